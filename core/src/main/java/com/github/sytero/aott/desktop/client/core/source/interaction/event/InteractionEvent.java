package com.github.sytero.aott.desktop.client.core.source.interaction.event;

import com.github.sytero.aott.desktop.client.core.common.event.AbstractUserEvent;

/**
 * The user pressed keys or used the mouse: count is the number of such interactions since the
 * previous InteractionEvent. Which keys or where is not kept; the charts only count.
 */
public class InteractionEvent extends AbstractUserEvent {

    private final long count;

    public InteractionEvent(long count, long timestamp) {
        super(timestamp);
        this.count = count;
    }

    public long getCount() {
        return count;
    }
}
