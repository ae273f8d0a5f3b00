/*
 * Once Jackson's auto-configuration has run and an ObjectMapper bean exists, hands that mapper to
 * MultiEnumSerializeConfigJackson.addEnumAndNotNullConfigs and exposes the same instance again as
 * a bean; without Jackson on the classpath nothing here loads.
 */
package com.dravevia.mtq.service.multiwrapper.config;

import com.dravevia.mtq.service.multiwrapper.util.json.jackson.MultiEnumSerializeConfigJackson;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.jackson.JacksonAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration(proxyBeanMethods = false)
@ConditionalOnClass(ObjectMapper.class)
@AutoConfigureAfter(JacksonAutoConfiguration.class)
public class MultiConfigJsonJackson {
    /**
     * The returned mapper is the one injected, not a copy, so the helper's settings stay on the
     * application's shared mapper.
     */
    @Bean
    @ConditionalOnBean(ObjectMapper.class)
    public ObjectMapper objectMapperAddConfigs(ObjectMapper objectMapper) {
        MultiEnumSerializeConfigJackson.addEnumAndNotNullConfigs(objectMapper);
        return objectMapper;
    }
}
