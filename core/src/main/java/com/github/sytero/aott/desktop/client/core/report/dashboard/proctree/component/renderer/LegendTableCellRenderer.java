/*
 * Draws the legend swatch: getTableCellRendererComponent stores the process's colour in a field,
 * and paintComponent, which paints that same cell afterwards, fills a centred rectangle over the
 * usual background.
 */
package com.github.sytero.aott.desktop.client.core.report.dashboard.proctree.component.renderer;

import com.github.sytero.aott.desktop.client.core.report.util.ProcessColorService;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A swatch of the process's colour, the same the process chart uses. Title rows have no process
 * value and stay empty.
 */
public class LegendTableCellRenderer extends DefaultTableCellRenderer {

    private final ProcessColorService processColorService;

    private Color color;

    public LegendTableCellRenderer(ProcessColorService processColorService) {
        this.processColorService = processColorService;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // A null value, as on title rows, clears the colour left from the previous cell, so no
        // swatch is drawn.
        color = value != null ? processColorService.getColor(value.toString()) : null;
        return super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (color != null) {
            g.setColor(color);
            // The swatch is 24 by 10 pixels: in a 100 by 20 cell it spans x 38 to 62 and y 5 to
            // 15.
            g.fillRect(getWidth() / 2 - 12, getHeight() / 2 - 5, 24, 10);
        }
    }
}
