/*
 * Right-aligns the total time, which must be a Long for the cast, and turns it into text with
 * DurationFormatterUtils.format; a null value leaves the cell empty.
 */
package com.github.sytero.aott.desktop.client.core.report.dashboard.proctree.component.renderer;

import com.github.sytero.aott.desktop.client.core.report.util.DurationFormatterUtils;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The time spent, such as "1 hour 5 minutes".
 */
public class TotalTimeTableCellRenderer extends DefaultTableCellRenderer {

    public TotalTimeTableCellRenderer() {
        setHorizontalAlignment(SwingConstants.RIGHT);
    }

    @Override
    protected void setValue(Object value) {
        setText(value != null ? DurationFormatterUtils.format((Long) value) : "");
    }
}
