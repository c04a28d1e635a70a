package com.github.sytero.aott.desktop.client.core.report.dashboard.catchart;

import java.awt.Color;
import java.util.Date;
import java.util.List;

/**
 * One category's bars: milliseconds per bucket, with a tooltip per bucket.
 */
public class AggregatedCategorySeries {

    private final String category;

    private final List<Date> xData;

    private final List<Long> yData;

    private final Color color;

    private final String[] toolTips;

    public AggregatedCategorySeries(String category, List<Date> xData, List<Long> yData, Color color, String[] toolTips) {
        this.category = category;
        this.xData = xData;
        this.yData = yData;
        this.color = color;
        this.toolTips = toolTips;
    }

    public String getCategory() {
        return category;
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

    public String[] getToolTips() {
        return toolTips;
    }
}
