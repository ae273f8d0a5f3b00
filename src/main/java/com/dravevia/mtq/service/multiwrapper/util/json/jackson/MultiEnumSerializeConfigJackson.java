/*
 * Changes the given ObjectMapper in place, so every user of that mapper sees the new settings.
 * Under them Staff.Grade.SENIOR is written and read as "senior", and null fields are left out.
 */
package com.dravevia.mtq.service.multiwrapper.util.json.jackson;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/**
 * jackson配置：忽略null属性，枚举按toString()读写
 */
public class MultiEnumSerializeConfigJackson {

    public static void addEnumAndNotNullConfigs(ObjectMapper objectMapper) {
        objectMapper.setDefaultPropertyInclusion(JsonInclude.Include.NON_NULL);
        objectMapper.configure(SerializationFeature.WRITE_ENUMS_USING_TO_STRING, true);
        // Reading matches the JSON text against each constant's toString, so those values must
        // differ within an enum.
        objectMapper.configure(DeserializationFeature.READ_ENUMS_USING_TO_STRING, true);
    }
}
