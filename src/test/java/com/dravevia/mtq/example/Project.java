/*
 * Row class for the project table, joined from dept; name is read from the project_name column,
 * and every other field from the column of the same name.
 */
package com.dravevia.mtq.example;

import com.dravevia.mtq.service.multiwrapper.annotations.MultiTableField;
import lombok.Data;

import java.time.LocalDateTime;

/**
 * 项目表 project，从部门关联
 */
@Data
public class Project {
    private Long id;
    private Long deptId;
    @MultiTableField("project_name")
    private String name;
    private Integer members;
    private LocalDateTime startedAt;
}
