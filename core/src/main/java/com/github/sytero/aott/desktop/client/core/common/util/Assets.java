package com.github.sytero.aott.desktop.client.core.common.util;

import java.io.InputStream;

import org.springframework.stereotype.Component;

/**
 * Opens the core's resources by name from the classpath root.
 */
@Component
public class Assets {

    public InputStream getClassPathInputStream(String name) {
        InputStream inputStream = Assets.class.getResourceAsStream("/" + name);
        if (inputStream == null) {
            throw new IllegalStateException("Resource not found: " + name);
        }
        return inputStream;
    }
}
