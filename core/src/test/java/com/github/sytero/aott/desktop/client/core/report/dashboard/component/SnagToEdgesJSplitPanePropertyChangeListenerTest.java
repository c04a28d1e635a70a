package com.github.sytero.aott.desktop.client.core.report.dashboard.component;

import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SnagToEdgesJSplitPanePropertyChangeListenerTest {

    @Test
    void aDividerSnappedToTheTopComesBackOutWhenDraggedDown() {
        JPanel top = new JPanel();
        JPanel bottom = new JPanel();
        top.setMinimumSize(new Dimension(0, 0));
        bottom.setMinimumSize(new Dimension(0, 0));
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, top, bottom);
        // No border, as on the dashboard, so the top edge stays at 0 when the top side hides.
        splitPane.setBorder(null);
        splitPane.setSize(200, 410);
        splitPane.addPropertyChangeListener("dividerLocation", new SnagToEdgesJSplitPanePropertyChangeListener(splitPane));

        splitPane.setDividerLocation(200);
        // Dropped under 15 % of the height, the divider snaps to the top and hides the top side.
        splitPane.setDividerLocation(40);
        assertEquals(0, splitPane.getDividerLocation());
        assertFalse(top.isVisible());

        splitPane.setDividerLocation(50);
        assertTrue(top.isVisible());
        assertEquals((int) (splitPane.getMaximumDividerLocation() * 0.15), splitPane.getDividerLocation());
    }
}
