package com.dravevia.mtq.service.multiwrapper.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用来给 {@link MultiClass} 中注明表字段
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface MultiTableField {
    /**
     * 表中的字段名，未填写时默认使用字段名
     */
    String value() default "";


    /**
     * 默认为true，在查询时会去加载该字段，设为false则不去加载它
     */
    boolean exist() default true;
}
