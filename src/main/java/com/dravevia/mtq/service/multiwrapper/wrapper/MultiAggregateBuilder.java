/*
 * Collects aggregate items one at a time into a MultiWrapperInner. A type call stores the type, a
 * getter call resolves the getter to its class and property, and addAggregate passes both on. The
 * calls must come in that order, because addAggregate reads whatever the two fields hold at that
 * moment. Every getter method does the same thing whatever its name, so the type comes only from
 * the last type call.
 */
package com.dravevia.mtq.service.multiwrapper.wrapper;

import com.dravevia.mtq.service.multiwrapper.constant.MultiConstant.MultiAggregateTypeEnum;
import com.dravevia.mtq.service.multiwrapper.util.mybatisplus.MultiFunction;
import com.dravevia.mtq.service.multiwrapper.util.mybatisplus.SerializedLambda;
import com.dravevia.mtq.service.multiwrapper.util.mybatisplus.SerializedLambdaData;

/**
 * 聚合查询项构建器：先选类型，再选属性（主表或关联表的getter），最后 addAggregate()
 *
 * <pre>{@code  b.sum().sumFunc(Staff::getSalary).addAggregate();  b.count().addAggregate(); }</pre>
 */
public class MultiAggregateBuilder {

    private final MultiWrapperInner<?, ?> wrapperInner;

    /**
     * addAggregate does not clear this, so an item added without a new type call repeats the
     * previous type.
     */
    private MultiAggregateTypeEnum type;

    /**
     * Null for count. It is cleared after each addAggregate, so a count that follows a sum carries
     * no property.
     */
    private SerializedLambdaData prop;

    /**
     * Package-private, so builders are made from within the wrapper package, as
     * MultiWrapper.aggregate does.
     */
    MultiAggregateBuilder(MultiWrapperInner<?, ?> wrapperInner) {
        this.wrapperInner = wrapperInner;
    }

    public MultiAggregateBuilder sum() {
        return type(MultiAggregateTypeEnum.SUM);
    }

    public MultiAggregateBuilder avg() {
        return type(MultiAggregateTypeEnum.AVG);
    }

    public MultiAggregateBuilder count() {
        return type(MultiAggregateTypeEnum.COUNT);
    }

    public MultiAggregateBuilder countDistinct() {
        return type(MultiAggregateTypeEnum.COUNT_DISTINCT);
    }

    public MultiAggregateBuilder max() {
        return type(MultiAggregateTypeEnum.MAX);
    }

    public MultiAggregateBuilder min() {
        return type(MultiAggregateTypeEnum.MIN);
    }

    public MultiAggregateBuilder groupConcat() {
        return type(MultiAggregateTypeEnum.GROUP_CONCAT);
    }

    /**
     * Sets only the property: sumFunc called after max() adds a MAX item.
     */
    public <T> MultiAggregateBuilder sumFunc(MultiFunction<T, ?> getter) {
        return prop(getter);
    }

    public <T> MultiAggregateBuilder avgFunc(MultiFunction<T, ?> getter) {
        return prop(getter);
    }

    /**
     * Shares its name with countDistinct() but only sets the property, so countDistinct() must
     * still be called to set the type.
     */
    public <T> MultiAggregateBuilder countDistinct(MultiFunction<T, ?> getter) {
        return prop(getter);
    }

    public <T> MultiAggregateBuilder maxFunc(MultiFunction<T, ?> getter) {
        return prop(getter);
    }

    public <T> MultiAggregateBuilder minFunc(MultiFunction<T, ?> getter) {
        return prop(getter);
    }

    public <T> MultiAggregateBuilder groupConcatFunc(MultiFunction<T, ?> getter) {
        return prop(getter);
    }

    /**
     * 把选好的聚合项加入wrapper
     */
    public void addAggregate() {
        // The wrapper may add the getter's class as a join here.
        wrapperInner.addAggregate(type, prop);
        prop = null;
    }

    private MultiAggregateBuilder type(MultiAggregateTypeEnum type) {
        this.type = type;
        return this;
    }

    private MultiAggregateBuilder prop(MultiFunction<?, ?> getter) {
        // Resolves the method reference to its class and property name, e.g. Project::getStartedAt
        // to Project and startedAt.
        this.prop = SerializedLambda.resolveCache(getter);
        return this;
    }
}
