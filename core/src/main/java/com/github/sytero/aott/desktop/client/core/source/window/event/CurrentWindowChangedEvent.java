package com.github.sytero.aott.desktop.client.core.source.window.event;

import com.github.sytero.aott.desktop.client.core.common.event.AbstractUserEvent;

/**
 * The user's foreground window changed: process is the executable's path, title the window's
 * title. The window stays current until the next such event.
 */
public class CurrentWindowChangedEvent extends AbstractUserEvent {

    private final String process;

    private final String title;

    public CurrentWindowChangedEvent(String process, String title, long timestamp) {
        super(timestamp);
        this.process = process;
        this.title = title;
    }

    public String getProcess() {
        return process;
    }

    public String getTitle() {
        return title;
    }
}
