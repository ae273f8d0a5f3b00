package com.dravevia.mtq.service.multiwrapper;

import com.dravevia.mtq.service.multiwrapper.entity.MultiClassRelation;

import java.util.List;

/**
 * 多表关系配置加载服务
 */
public interface MultiTableRelationService {
    /**
     * 加载多表间关系配置
     *
     * @return 多表间关系信息
     */
    public List<MultiClassRelation> loadRelation();
}
