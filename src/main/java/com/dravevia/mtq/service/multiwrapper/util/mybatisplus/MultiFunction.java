package com.dravevia.mtq.service.multiwrapper.util.mybatisplus;

import java.io.Serializable;
import java.util.function.Function;

/**
 * @description 代表一个接受一个参数并产生结果的函数。
 * T - 函数输入的类型
 * R - 函数结果的类型
 */
@FunctionalInterface
public interface MultiFunction<T,R> extends Function<T,R>, Serializable {
}
