package com.github.sytero.aott.desktop.client.core.common.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.module.paramnames.ParameterNamesModule;

import org.springframework.stereotype.Component;

/**
 * JSON through Jackson. Events keep their fields final, so they are read back through their
 * constructors, matched by parameter name (the core is compiled with -parameters).
 */
@Component
public class SerializerUtils {

    private final ObjectMapper objectMapper;

    public SerializerUtils() {
        this.objectMapper = new ObjectMapper()
                .registerModule(new ParameterNamesModule())
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    public <T> T toObject(String json, Class<T> type) {
        try {
            return objectMapper.readValue(json, type);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException("Failed to read " + type.getName() + " from: " + json, e);
        }
    }
}
