/*
 * Row class for the dept table; projects matches a relation code, so it holds joined project rows
 * rather than a column.
 */
package com.dravevia.mtq.example;

import lombok.Data;

import java.util.List;

/**
 * 部门表 dept，从员工关联，带有它的项目（关系 projects）
 */
@Data
public class Dept {
    private Long id;
    private String name;
    private List<Project> projects;
}
