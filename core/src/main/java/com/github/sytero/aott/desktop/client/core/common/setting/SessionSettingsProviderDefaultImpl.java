/*
 * Derives the logs folder from the client name in ApplicationSettings on each call. It resolves it
 * against the user.home system property, so nothing is cached.
 */
package com.github.sytero.aott.desktop.client.core.common.setting;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SessionSettingsProviderDefaultImpl implements SessionSettingsProvider {

    private final ApplicationSettings applicationSettings;

    @Autowired
    public SessionSettingsProviderDefaultImpl(ApplicationSettings applicationSettings) {
        this.applicationSettings = applicationSettings;
    }

    /**
     * A folder under the user's home named after the client: "Desktop Client" gives
     * ~/.desktop-client/logs.
     */
    @Override
    public Path getLogsDirectory() {
        // Only spaces become hyphens, one per space, and lower-casing uses the default locale. For
        // example, "My  App 2" gives ".my--app-2".
        String folder = "." + applicationSettings.getDesktopClientName().toLowerCase().replace(' ', '-');
        return Paths.get(System.getProperty("user.home"), folder, "logs");
    }
}
