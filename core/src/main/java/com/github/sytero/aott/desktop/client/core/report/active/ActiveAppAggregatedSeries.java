/*
 * Holds one process's series for the aggregated chart: its name, one date per block, one
 * percentage per block, and its color. The constructor checks that nothing is missing and that
 * both lists have the same length. The lists are stored and returned as given, so the caller fills
 * in yData after construction.
 */
package com.github.sytero.aott.desktop.client.core.report.active;

import java.awt.Color;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class ActiveAppAggregatedSeries {

    private final String process;

    private final List<Date> xData;

    /**
     * Percent of the block per entry; the list stays open to changes through getYData.
     */
    private final List<Long> yData;

    private final Color color;

    /**
     * Rejects a blank name, null lists, a null color and lists of different length, all with
     * IllegalArgumentException.
     */
    public ActiveAppAggregatedSeries(String process, List<Date> xData, List<Long> yData, Color color) {
        if (StringUtils.isBlank(process)) {
            throw new IllegalArgumentException("Process must not be blank");
        }

        if (xData == null) {
            throw new IllegalArgumentException("XData must not be null");
        }

        if (yData == null) {
            throw new IllegalArgumentException("YData must not be null");
        }

        if (xData.size() != yData.size()) {
            throw new IllegalArgumentException("XData and YData must have the same length! XData.length: " + xData.size() + ", yData.length: " + yData.size());
        }

        if (color == null) {
            throw new IllegalArgumentException("Color must not be null");
        }

        this.process = process;
        this.xData = xData;
        this.yData = yData;
        this.color = color;
    }

    public String getProcess() {
        return process;
    }

    public List<Date> getXData() {
        return xData;
    }

    public List<Long> getYData() {
        return yData;
    }

    public Color getColor() {
        return color;
    }

    @Override
    public String toString() {
        // Prints only the list sizes; the null branches never apply, since the constructor rejects
        // null lists.
        return new ToStringBuilder("ActiveAppAggregatedSeries", ToStringStyle.JSON_STYLE).append("ActiveAppAggregatedSeries", "")
                .append("process", process)
                .append("xData", xData != null ? xData.size() : null)
                .append("yData", yData != null ? yData.size() : null)
                .append("color", color)
                .toString();
    }
}
