/*
 * Holds one process's finished chart series: x and y coordinate arrays plus a colour. The
 * constructor rejects a blank process, null arrays, arrays of unequal length and a null colour, so
 * every instance passes those checks when it is created. The arrays are stored and returned as the
 * same objects, so callers share them with the series.
 */
package com.github.sytero.aott.desktop.client.core.report.window;

import java.awt.Color;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class WindowSeries {

    private final String process;

    private final double[] xData;

    private final double[] yData;

    private final Color color;

    public WindowSeries(String process, double[] xData, double[] yData, Color color) {
        if (StringUtils.isBlank(process)) {
            throw new IllegalArgumentException("Process must not be blank");
        }
        if (xData == null) {
            throw new IllegalArgumentException("XData must not be null");
        }
        if (yData == null) {
            throw new IllegalArgumentException("YData must not be null");
        }
        // Each x pairs with the y at the same index, so unequal lengths would leave points without
        // a partner.
        if (xData.length != yData.length) {
            throw new IllegalArgumentException("XData and YData must have the same length! XData.length: " + xData.length + ", yData.length: " + yData.length);
        }
        if (color == null) {
            throw new IllegalArgumentException("Color must not be null");
        }
        this.process = process;
        // The arrays are not copied. Changing them after construction changes this series, and the
        // length check only held when the constructor ran.
        this.xData = xData;
        this.yData = yData;
        this.color = color;
    }

    public String getProcess() {
        return process;
    }

    public double[] getXData() {
        return xData;
    }

    public double[] getYData() {
        return yData;
    }

    public Color getColor() {
        return color;
    }

    @Override
    public String toString() {
        // JSON_STYLE leaves out the class name, so the empty-valued "WindowSeries" entry labels
        // the output. ToStringBuilder writes the arrays element by element.
        return new ToStringBuilder("WindowSeries", ToStringStyle.JSON_STYLE)
                .append("WindowSeries", "")
                .append("process", process)
                .append("xData", xData)
                .append("yData", yData)
                .append("color", color)
                .toString();
    }
}
