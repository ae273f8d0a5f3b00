/*
 * Constants for the multi-table query: how many rows one side of a relation holds for each row of
 * the other, and the aggregate types, each with the SQL template that
 * MultiWrapperInner.aggregateSelect fills with alias.column.
 */
package com.dravevia.mtq.service.multiwrapper.constant;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 多表查询常量
 */
public class MultiConstant {

    /**
     * 关系一侧的数量：对方一条数据对应该侧一条(ONE)或多条(MANY)
     */
    public enum ClassRelationOneOrManyEnum {
        ONE, MANY
    }

    /**
     * 聚合类型及其SQL，%s 为 别名.列名
     */
    @Getter
    @AllArgsConstructor
    public enum MultiAggregateTypeEnum {
        SUM("sum(%s)"),
        AVG("avg(%s)"),
        /**
         * There is no %s here, so the null column passed for a count is ignored and every row of
         * the joined result is counted.
         */
        COUNT("count(*)"),
        COUNT_DISTINCT("count(distinct %s)"),
        MAX("max(%s)"),
        MIN("min(%s)"),
        GROUP_CONCAT("group_concat(%s)");

        private final String sql;
    }
}
