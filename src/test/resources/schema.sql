drop table if exists staff;
drop table if exists dept;
drop table if exists project;
create table staff (id bigint primary key, staff_name varchar(50), deptId bigint, salary decimal(10, 2), hiredOn date, grade varchar(10), active boolean);
create table dept (id bigint primary key, name varchar(50));
create table project (id bigint primary key, deptId bigint, project_name varchar(50), members int, startedAt timestamp);
