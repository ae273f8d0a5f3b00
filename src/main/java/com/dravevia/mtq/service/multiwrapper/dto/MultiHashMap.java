/*
 * A HashMap subtype that holds aggregate values keyed by "relationCode.propName".
 */
package com.dravevia.mtq.service.multiwrapper.dto;

import java.util.HashMap;

/**
 * 聚合结果使用的Map
 */
public class MultiHashMap<K, V> extends HashMap<K, V> {

    /**
     * 新建一个可写入的空Map
     */
    public static <K, V> MultiHashMap<K, V> emptyMap() {
        return new MultiHashMap<>();
    }
}
