/*
 * Static helpers for the library: a null assertion, Java serialization to bytes, class loading by
 * name, and lowercasing of the first letter.
 */
package com.dravevia.mtq.service.multiwrapper.util;

import lombok.SneakyThrows;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

/**
 * 多表查询通用工具
 */
public class MultiUtil {

    /**
     * 对象为null时抛出 {@link MultiException}
     */
    public static void assertNoNull(Object o, String message) {
        if (o == null) {
            throw new MultiException(message);
        }
    }

    /**
     * Java序列化为字节数组
     */
    @SneakyThrows
    public static byte[] serialize(Object o) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream before toByteArray flushes any buffered object data, so the returned
        // bytes are complete.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(o);
        }
        return bytes.toByteArray();
    }

    /**
     * 按类名加载类，找不到时抛出ClassNotFoundException
     */
    @SneakyThrows
    public static Class<?> toClassConfident(String name) {
        // SneakyThrows rethrows the checked exception as is, without wrapping it.
        return Class.forName(name);
    }

    /**
     * 首字母小写，如 UserStaff -> userStaff
     */
    public static String firstToLowerCase(String s) {
        // The string must be non-empty, since substring(0, 1) throws otherwise.
        return s.substring(0, 1).toLowerCase() + s.substring(1);
    }
}
