package com.github.sytero.aott.desktop.client.core.report.dashboard.proctree.component.renderer;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

/**
 * A check box that ticks or unticks the row's process in the column's category; the click
 * stops editing at once, so the model takes the value.
 */
public class CategoryTableCellEditor extends DefaultCellEditor {

    public CategoryTableCellEditor() {
        super(new JCheckBox());
        ((JCheckBox) getComponent()).setHorizontalAlignment(SwingConstants.CENTER);
    }
}
