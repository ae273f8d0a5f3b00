insert into dept (id, name) values (1, 'R&D'), (2, 'Sales'), (3, 'Legal');
insert into project (id, deptId, project_name, members, startedAt) values
(1, 1, 'Engine', 5, '2026-01-05 09:00:00'), (2, 1, 'Portal', 3, '2026-03-10 14:30:00'), (3, 2, 'Expo', 2, '2026-06-01 08:00:00');
insert into staff (id, staff_name, deptId, salary, hiredOn, grade, active) values
(1, 'Wang Fang', 2, 7000.00, '2021-05-20', 'SENIOR', false), (2, 'Zhao Yun', null, 5000.00, '2026-11-02', 'JUNIOR', true),
(3, 'Li Lei', 1, 8000.00, '2020-03-01', 'SENIOR', true), (4, 'Han Mei', 1, 6500.50, '2022-07-15', 'JUNIOR', true);
