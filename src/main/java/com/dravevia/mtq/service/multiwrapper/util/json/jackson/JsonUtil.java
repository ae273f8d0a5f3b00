/*
 * Exposes a Spring-injected Jackson ObjectMapper through static methods. Spring calls the setter
 * on this component, which configures the mapper and stores it in a static field that every static
 * method reads. Until that injection happens, toString falls back to the object's own toString,
 * while both fromString overloads fail the null assertion.
 */
package com.dravevia.mtq.service.multiwrapper.util.json.jackson;

import com.dravevia.mtq.service.multiwrapper.util.MultiUtil;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import lombok.SneakyThrows;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @description jackson序列化工具
 */
@Component
public class JsonUtil {

    private static ObjectMapper objectMapper;

    @Autowired
    public void setObjectMapper(ObjectMapper objectMapper) {
        // Applies the enum and not-null settings to the injected mapper itself before the static
        // field exposes it, so the container's shared mapper carries them too.
        MultiEnumSerializeConfigJackson.addEnumAndNotNullConfigs(objectMapper);
        JsonUtil.objectMapper = objectMapper;
    }

    @SneakyThrows
    public static String toString(Object o) {
        if (objectMapper == null) {
            return o.toString();
        }
        return objectMapper.writeValueAsString(o);
    }

    @SneakyThrows
    public static <T> T fromString(String string, Class<T> classType) {
        MultiUtil.assertNoNull(objectMapper, "请先引入jackson框架,确保spring注入了com.fasterxml.jackson.databind.ObjectMapper");
        return objectMapper.readValue(string, classType);
    }

    @SneakyThrows
    public static <T> T fromString(String string, TypeReference<T> valueTypeRef) {
        MultiUtil.assertNoNull(objectMapper, "请先引入jackson框架,确保spring注入了com.fasterxml.jackson.databind.ObjectMapper");
        return objectMapper.readValue(string, valueTypeRef);
    }

}
