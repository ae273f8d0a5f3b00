package com.dravevia.mtq.service.multiwrapper.dto;

import java.util.List;

/**
 * <p>
 * 分页接口
 * </p>
 **/
public interface IMultiPage<T> {
    /**
     * 分页大小
     */
    Long getPageSize();

    /**
     * 当前页数
     */
    Long getCurrPage();

    /**
     * 查询到到集合数据
     */
    List<T> getRecords();

    /**
     * 查询符合条件的总数
     */
    Long getTotal();

    /**
     * 聚合查询结果
     */
    MultiAggregateResult getAggregateResult();

    /**
     * 自定义属性记录，未内置在 {@link com.dravevia.mtq.service.multiwrapper.dto.MultiPage}
     */
    Object getAttach();


    /**
     * 分页大小
     */
    void setPageSize(Long pageSize);

    /**
     * 当前页数
     */
    void setCurrPage(Long currPage);

    /**
     * 查询到到集合数据
     */
    void setRecords(List<T> records);

    /**
     * 查询符合条件的总数
     */
    void setTotal(Long total);

    /**
     * 聚合查询结果
     */
    void setAggregateResult(MultiAggregateResult aggregateResult);

    /**
     * 自定义属性记录，未内置在 MultiPage
     */
    void setAttach(Object attach);

}
