package com.github.sytero.aott.desktop.client.core.report.dashboard.proctree.component.renderer;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * How often the user came back to the process or title, right-aligned like a number.
 */
public class InterruptionsTableCellRenderer extends DefaultTableCellRenderer {

    public InterruptionsTableCellRenderer() {
        setHorizontalAlignment(SwingConstants.RIGHT);
    }
}
