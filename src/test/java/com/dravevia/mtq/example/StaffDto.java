/*
 * Staff plus dept, which holds the joined dept row because its name matches the relation code.
 */
package com.dravevia.mtq.example;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 员工及其部门（关系 dept）
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class StaffDto extends Staff {
    private Dept dept;
}
