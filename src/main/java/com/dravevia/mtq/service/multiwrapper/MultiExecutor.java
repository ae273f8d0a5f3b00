package com.dravevia.mtq.service.multiwrapper;

import com.dravevia.mtq.service.multiwrapper.dto.IMultiPage;
import com.dravevia.mtq.service.multiwrapper.dto.MultiAggregateResult;
import com.dravevia.mtq.service.multiwrapper.executor.MultiExecutorInner;
import com.dravevia.mtq.service.multiwrapper.wrapper.MultiWrapper;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 多表关联查询执行器，通过内部类的方式提供功能暴露
 */
@Service
public class MultiExecutor {

	private static final Logger log = LoggerFactory.getLogger(MultiExecutor.class);

	/**
	 * 查询List
	 *
	 * @param wrapper 多表查询wrapper
	 * @param <MAIN>  主表po类型
	 * @param <DTO>   主表dto类型
	 * @return 结果集合
	 */
	public static <MAIN, DTO> List<DTO> list(MultiWrapper<MAIN, DTO> wrapper) {
		// The executor works on the wrapper's inner form, not on MultiWrapper itself.
		return MultiExecutorInner.list(wrapper.getWrapperInner());
	}


	/**
	 * 查询一条数据
	 *
	 * @param wrapper 多表查询wrapper
	 * @param <MAIN>  主表po类型
	 * @param <DTO>   主表dto类型
	 * @return 结果
	 */
	public static <MAIN, DTO> DTO getOne(MultiWrapper<MAIN, DTO> wrapper) {
		return MultiExecutorInner.getOne(wrapper.getWrapperInner());
	}


	/**
	 * 分页查询方法
	 *
	 * @param page    分页参数
	 * @param wrapper 多表查询wrapper
	 * @param <MAIN>  主表po类型
	 * @param <DTO>   主表dto类型
	 * @return 分页结果
	 */
	public static <MAIN, DTO> IMultiPage<DTO> page(IMultiPage<DTO> page, MultiWrapper<MAIN, DTO> wrapper) {
		// The page is handed on together with the inner wrapper.
		return MultiExecutorInner.page(page, wrapper.getWrapperInner());
	}

	/**
	 * 聚合查询，需配合 {@link MultiWrapper} 使用，先通过MultiWrapper构建聚合查询所需参数，再调用该方法获取结果
	 *
	 * <pre>
	 * {@code  MultiAggregateResult finalAgg = MultiExecutor.aggregate(new MultiWrapper( ).aggregate( AggregatestatisticsAgg.class, b -> {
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
	 * @param wrapper 多表查询wrapper
	 * @param <MAIN>  主表po类型
	 * @param <DTO>   主表dto类型
	 * @return 聚合查询结果，{@link MultiAggregateResult}
	 */
	public static <MAIN, DTO> MultiAggregateResult aggregate(MultiWrapper<MAIN, DTO> wrapper) {
		// The aggregates must already be registered on the wrapper, as in the example above.
		return MultiExecutorInner.aggregate(wrapper.getWrapperInner());
	}

}
