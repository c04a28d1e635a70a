/*
 * Snaps a split pane's divider to an edge when it is dragged close to it, hiding the component
 * there. It pulls the divider back to a fixed offset when it is dragged away from an edge it sits
 * on. Each event compares the divider's location with the one stored after the previous event, so
 * the direction of movement picks the action.
 */
package com.github.sytero.aott.desktop.client.core.report.dashboard.component;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JSplitPane;

public class SnagToEdgesJSplitPanePropertyChangeListener implements PropertyChangeListener {

    private final JSplitPane jSplitPane;

    /**
     * -1 until the first event, which only records a position.
     */
    private final AtomicInteger lastDividerLocation;

    public SnagToEdgesJSplitPanePropertyChangeListener(JSplitPane jSplitPane) {
        this.jSplitPane = jSplitPane;
        this.lastDividerLocation = new AtomicInteger(-1);
    }

    @Override
    public void propertyChange(PropertyChangeEvent ignore) {
        int min = jSplitPane.getMinimumDividerLocation();
        int max = jSplitPane.getMaximumDividerLocation();
        int previous = lastDividerLocation.get();
        int actual = jSplitPane.getDividerLocation();
        boolean initial = previous == -1;
        // With min 0 and max 400 the marks are 60 and 340. Moving from 100 to 50 snaps to the top;
        // moving from 300 to 350 snaps to the bottom.
        boolean snagToTop = actual < ((max - min) * 0.15) && previous > actual;
        boolean snagToBottom = actual > ((max - min) * 0.85) && actual > previous;
        boolean detachFromTop = previous == min && actual > previous;
        boolean detachFromBottom = previous == max && actual < previous;
        if (!initial) {
            if (snagToTop) {
                jSplitPane.setDividerLocation(min);
                jSplitPane.getTopComponent().setVisible(false);
            } else if (detachFromTop) {
                jSplitPane.setDividerLocation((int) ((max - min) * 0.15));
                jSplitPane.getTopComponent().setVisible(true);
            } else if (snagToBottom) {
                jSplitPane.setDividerLocation(max);
                jSplitPane.getBottomComponent().setVisible(false);
            } else if (detachFromBottom) {
                jSplitPane.setDividerLocation((int) ((max - min) * 0.85));
                jSplitPane.getBottomComponent().setVisible(true);
            }
        }
        // Stored on every event, read again after any snap (whose own nested event has already
        // run), so the next call compares against where the divider now stands.
        lastDividerLocation.set(jSplitPane.getDividerLocation());
    }
}
