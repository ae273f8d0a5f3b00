/*
 * Row class for the staff table, the example's main table; name maps to staff_name and each other
 * field to the column of the same name.
 */
package com.dravevia.mtq.example;

import com.dravevia.mtq.service.multiwrapper.annotations.MultiTableField;
import lombok.Data;

import java.math.BigDecimal;
import java.time.LocalDate;

/**
 * 员工表 staff，示例的主表
 */
@Data
public class Staff {
    private Long id;
    @MultiTableField("staff_name")
    private String name;
    private Long deptId;
    private BigDecimal salary;
    private LocalDate hiredOn;
    private Grade grade;
    private Boolean active;

    /**
     * JSON中按toString()读写
     */
    public enum Grade {
        JUNIOR, SENIOR;

        @Override
        public String toString() {
            // The lowercase form is what JSON shows, e.g. "senior", while name() keeps the
            // constant's own spelling.
            return name().toLowerCase();
        }
    }
}
