/*
 * Splits an aggregate column alias of the form type.relationCode.propName into three parts,
 * turning the first into a MultiAggregateTypeEnum constant.
 */
package com.dravevia.mtq.service.multiwrapper.dto;

import com.dravevia.mtq.service.multiwrapper.constant.MultiConstant;
import lombok.Data;

/**
 * 用来解析聚合查询生成的字段
 */
@Data
public class MultiAggregateResultMap {
    /**
     * 聚合类型
     */
    private MultiConstant.MultiAggregateTypeEnum aggregateType;
    private String relationCode;
    private String propName;

    /**
     * @param append 形如 聚合类型.relationCode.propName 的字段名
     */
    public MultiAggregateResultMap(String append) {

        // Splitting "X.r.p" gives three parts; fewer parts throws ArrayIndexOutOfBoundsException,
        // extra dotted parts are ignored, and a first part that isn't an exact enum name makes
        // valueOf throw.
        String[] split = append.split("\\.");

        this.aggregateType = MultiConstant.MultiAggregateTypeEnum.valueOf(split[0]);
        this.relationCode = split[1];
        this.propName = split[2];
    }
}
