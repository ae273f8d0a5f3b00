package com.dravevia.mtq.service.multiwrapper.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 用来加载mtq配置参数
 */
@Data
@ConfigurationProperties(prefix = "multi-table-query")
public class MultiProperties {
	/**
	 * 关系校验开关，校验配置的字段是否有 matchConditionRequired = true 且 necessary = true 的配置
	 */
	Boolean checkRelationRequire = false;

	/**
	 * 关系校验开关，校验配置的字段是否有 单对多和多对单配置 且 necessary = true 的配置
	 */
	Boolean checkRelationOneOrMany = false;

}
