/*
 * Right-aligns the percentage with one decimal, so 12.46 shows "12.5 %", using the default
 * locale's decimal separator; a null value leaves the cell empty.
 */
package com.github.sytero.aott.desktop.client.core.report.dashboard.proctree.component.renderer;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The share of the range, such as "12.5 %".
 */
public class PercentageTableCellRenderer extends DefaultTableCellRenderer {

    public PercentageTableCellRenderer() {
        setHorizontalAlignment(SwingConstants.RIGHT);
    }

    @Override
    protected void setValue(Object value) {
        setText(value != null ? String.format("%.1f %%", (Double) value) : "");
    }
}
