package com.github.sytero.aott.desktop.client.core.common.setting;

import java.nio.file.Path;

/**
 * Tells where the current user's session keeps its files.
 */
public interface SessionSettingsProvider {

    Path getLogsDirectory();
}
