/*
 * Paints a category column's header cell: the default renderer sets the text, then the cell takes
 * the category's colour from CategoryColorService and the table header's border. One instance
 * serves all category columns.
 */
package com.github.sytero.aott.desktop.client.core.report.dashboard.proctree.component.renderer;

import com.github.sytero.aott.desktop.client.core.report.util.CategoryColorService;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A category column's header: the category's name on its colour, the same as in the charts.
 */
public class CategoryTableHeaderCellRenderer extends DefaultTableCellRenderer {

    private final CategoryColorService categoryColorService;

    public CategoryTableHeaderCellRenderer(CategoryColorService categoryColorService) {
        this.categoryColorService = categoryColorService;
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // A header cell is never selected or focused, so both are passed as false.
        super.getTableCellRendererComponent(table, value, false, false, row, column);
        setBackground(categoryColorService.getColor(String.valueOf(value)));
        // The super call set the renderer's own cell border, so the header border must be set
        // after it.
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        return this;
    }
}
