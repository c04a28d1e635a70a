/*
 * Immutable event that carries the Screen to show, with a timestamp passed to the parent event
 * type; SidenavService listens for it to track the selected screen.
 */
package com.github.sytero.aott.desktop.client.core.report.event;

import com.github.sytero.aott.desktop.client.core.common.event.AbstractEvent;
import com.github.sytero.aott.desktop.client.core.report.Screen;

public class ShowScreenEvent extends AbstractEvent {

    private final Screen screen;

    public ShowScreenEvent(Screen screen, long timestamp) {
        super(timestamp);
        this.screen = screen;
    }

    public Screen getScreen() {
        return screen;
    }
}
