package com.github.sytero.aott.desktop.client.core.report.dashboard.proctree.component.renderer;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A check box telling whether the row's process belongs to the column's category. Rows without a
 * value (window titles) show an empty cell.
 */
public class CategoryTableCellRenderer extends DefaultTableCellRenderer {

    private final JCheckBox checkBox;

    public CategoryTableCellRenderer() {
        checkBox = new JCheckBox();
        checkBox.setHorizontalAlignment(SwingConstants.CENTER);
        checkBox.setOpaque(true);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component label = super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
        if (value == null) {
            return label;
        }
        checkBox.setSelected((Boolean) value);
        checkBox.setEnabled(table.isCellEditable(row, column));
        checkBox.setBackground(label.getBackground());
        return checkBox;
    }
}
