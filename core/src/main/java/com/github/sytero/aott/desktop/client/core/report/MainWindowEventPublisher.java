/*
 * Requests that the main window switch to a given screen.
 */
package com.github.sytero.aott.desktop.client.core.report;

public interface MainWindowEventPublisher {

    void showScreen(Screen screen);
}
