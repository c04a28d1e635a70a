package com.github.sytero.aott.desktop.client.core.common.setting;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.springframework.stereotype.Component;

/**
 * Reads the client's name and build from application.properties on the classpath; the build is
 * the Maven project version, filled in when the core is built.
 */
@Component
public class ApplicationSettings {

    private final Properties properties;

    public ApplicationSettings() {
        properties = new Properties();
        try (InputStream inputStream = ApplicationSettings.class.getResourceAsStream("/application.properties")) {
            properties.load(inputStream);
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("Failed to read application.properties", e);
        }
    }

    public String getDesktopClientName() {
        return properties.getProperty("desktop.client.name");
    }

    public String getBuildVersion() {
        return properties.getProperty("build.version");
    }
}
