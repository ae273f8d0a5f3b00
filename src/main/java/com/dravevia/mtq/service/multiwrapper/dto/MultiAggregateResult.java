package com.dravevia.mtq.service.multiwrapper.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * 聚合查询结果类
 *
 * <pre>
 *     {@code  MultiAggregateResult finalAgg = MultiExecutor.aggregate(new MultiWrapper( ).aggregate( AggregatestatisticsAgg.class, b -> {
 *         b.sum( ).sumFunc( BsStatisticsagg::getMediFeeTotal ).addAggregate( );
 *         b.sum( ).sumFunc( BsStatisticsagg::getAQuality ).addAggregate( );
 *         b.sum( ).sumFunc( BsStatisticsagg::getBQuality ).addAggregate( );
 *         b.count( ).addAggregate( );
 *         b.countDistinct( ).countDistinct( BsStatisticsagg::getTemplateId ).addAggregate( );
 *         b.avg( ).avgFunc( BsStatisticsagg::getMediFeeTotal ).addAggregate( );
 *         b.max( ).maxFunc( BsStatisticsagg::getMediFeeTotal ).addAggregate( );
 *         b.min( ).minFunc( BsStatisticsagg::getMediFeeTotal ).addAggregate( );
 *         b.groupConcat( ).groupConcatFunc( BsStatisticsagg::getDerivedId ).addAggregate( );
 *         b.groupConcat( ).groupConcatFunc( BsStatisticsagg::getExtId ).addAggregate( );
 *     }) );
 * }
 * </pre>
 *
 */
@Data
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
public class MultiAggregateResult {
	/**
	 * 全部 sum(key) 集合
	 */
	@Builder.Default
	private MultiHashMap<String, ?> sum = MultiHashMap.emptyMap();

	/**
	 * 全部 avg(key) 集合
	 */
	@Builder.Default
	private MultiHashMap<String, ?> avg = MultiHashMap.emptyMap();

	/**
	 * count(*) 结果
	 */
	private Long count;

	/**
	 * 按不同字段区分的 countDistinct(key) 集合
	 */
	@Builder.Default
	private MultiHashMap<String, Long> countDistinct = MultiHashMap.emptyMap();

	/**
	 * max(key) 结果集合
	 */
	@Builder.Default
	private MultiHashMap<String, ?> max = MultiHashMap.emptyMap();

	/**
	 * min(key) 结果集合
	 */
	@Builder.Default
	private MultiHashMap<String, ?> min = MultiHashMap.emptyMap();

	/**
	 * groupConcat(key) 结果集合，值为拼接后的字符串
	 */
	@Builder.Default
	private MultiHashMap<String, String> groupConcat = MultiHashMap.emptyMap();

}
