/*
 * One relation between two tables. MultiWrapperInner reads it to pick a join's parent and side and
 * to build the on clause, and the executor reads it for the one-or-many and require checks.
 */
package com.dravevia.mtq.service.multiwrapper.entity;

import com.dravevia.mtq.service.multiwrapper.constant.MultiConstant.ClassRelationOneOrManyEnum;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 两张表之间的关系，表名为实体类名首字母小写
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MultiClassRelation {
    /**
     * 关系编码，也是关联表的别名和父对象中存放关联数据的属性名
     */
    private String code;
    private String className1;
    private String className2;
    /**
     * 关联所用的属性
     */
    private String class1KeyProp;
    /**
     * These are property names, not column names; MultiWrapperInner.column maps each one through
     * MultiTableField, e.g. deptId on staff.
     */
    private String class2KeyProp;
    /**
     * 对方一条数据对应该侧的数量
     */
    private ClassRelationOneOrManyEnum class1OneOrMany;
    private ClassRelationOneOrManyEnum class2OneOrMany;
    /**
     * 对方每条数据在该侧是否必须有数据
     */
    private Boolean class1Require;
    private Boolean class2Require;
}
