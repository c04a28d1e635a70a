package com.github.sytero.aott.desktop.client.core.report.datasource;

import org.springframework.stereotype.Component;

/**
 * The data source tab of the main window. MainWindow receives it, and nothing calls a member of it
 * yet.
 */
@Component
public class DatasourceTab {
}
