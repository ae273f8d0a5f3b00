/*
 * Public builder that callers fill in and pass to MultiExecutor. Every call writes straight into
 * the one MultiWrapperInner it owns, which keeps the state and builds the SQL. The constructor
 * fixes the main, dto and join classes; eq adds conditions whose values are bound in call order;
 * aggregate adds aggregate items.
 */
package com.dravevia.mtq.service.multiwrapper.wrapper;

import com.dravevia.mtq.service.multiwrapper.util.mybatisplus.MultiFunction;
import com.dravevia.mtq.service.multiwrapper.util.mybatisplus.SerializedLambda;
import lombok.Getter;

import java.util.Arrays;
import java.util.function.Consumer;

/**
 * 多表查询wrapper：主表、关联表、条件、聚合，状态与SQL都在 {@link MultiWrapperInner}
 *
 * @param <MAIN> 主表po类型
 * @param <DTO>  主表dto类型，通常继承主表po并加上关系属性
 */
public class MultiWrapper<MAIN, DTO> {

    @Getter
    private final MultiWrapperInner<MAIN, DTO> wrapperInner = new MultiWrapperInner<>();

    /**
     * Leaves the main class unset, so aggregate must set it before any query.
     */
    public MultiWrapper() {
    }

    /**
     * @param mainClass    主表po
     * @param dtoClass     主表每行数据的结果类
     * @param joinClasses 关联表，按顺序关联到主表或之前的关联表
     */
    public MultiWrapper(Class<MAIN> mainClass, Class<DTO> dtoClass, Class<?>... joinClasses) {
        wrapperInner.setMainClass(mainClass);
        wrapperInner.setDtoClass(dtoClass);
        // Join order matters: each class must relate to the main class or to a class listed before
        // it.
        wrapperInner.getJoinClasses().addAll(Arrays.asList(joinClasses));
    }

    /**
     * 主表条件 属性 = value，多个条件之间为and
     */
    public MultiWrapper<MAIN, DTO> eq(MultiFunction<MAIN, ?> getter, Object value) {
        // The condition and its value are added together, keeping the two lists aligned by index
        // for the ? placeholders.
        wrapperInner.getConditions().add(SerializedLambda.resolveCache(getter));
        wrapperInner.getParams().add(value);
        return this;
    }

    /**
     * 设置主表并添加聚合查询项，见 {@link MultiAggregateBuilder}
     */
    public MultiWrapper<MAIN, DTO> aggregate(Class<?> mainClass, Consumer<MultiAggregateBuilder> builder) {
        // Overwrites any main class set by the constructor.
        wrapperInner.setMainClass(mainClass);
        builder.accept(new MultiAggregateBuilder(wrapperInner));
        return this;
    }
}
