/*
 * Carries paging input in (pageSize, and currPage counted from 1) and total, records and
 * aggregateResult out; the executor does not touch attach.
 */
package com.dravevia.mtq.service.multiwrapper.dto;

import lombok.Data;

import java.util.List;

/**
 * 分页参数及结果
 */
@Data
public class MultiPage<T> implements IMultiPage<T> {
    private Long pageSize;
    private Long currPage;
    private List<T> records;
    private Long total;
    private MultiAggregateResult aggregateResult;
    private Object attach;
}
