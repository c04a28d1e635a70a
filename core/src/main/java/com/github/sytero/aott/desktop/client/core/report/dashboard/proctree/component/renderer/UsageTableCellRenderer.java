/*
 * Draws the usage bar: getTableCellRendererComponent keeps the percentage in a field and renders
 * no text, then paintComponent draws the bar over the background.
 */
package com.github.sytero.aott.desktop.client.core.report.dashboard.proctree.component.renderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A bar as long as the row's share of the range (the percentage, 0 to 100).
 */
public class UsageTableCellRenderer extends DefaultTableCellRenderer {

    private static final Color BAR = new Color(76, 175, 80);

    private double percentage;

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // A null value counts as 0, which draws a bar of width 0.
        percentage = value != null ? (Double) value : 0;
        return super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        g.setColor(BAR);
        // The bar is inset 3 pixels at the sides and 4 at top and bottom: at 50 % in a 106 pixel
        // wide cell it is 50 pixels long.
        g.fillRect(3, 4, (int) Math.round((getWidth() - 6) * percentage / 100), getHeight() - 8);
    }
}
