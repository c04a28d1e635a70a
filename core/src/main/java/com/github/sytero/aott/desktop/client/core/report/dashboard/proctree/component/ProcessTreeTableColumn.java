package com.github.sytero.aott.desktop.client.core.report.dashboard.proctree.component;

/**
 * The fixed columns of the process tree table, by model index. The category columns follow them,
 * one per category.
 */
public enum ProcessTreeTableColumn {

    NAME(0, "Name"),
    LEGEND(1, "Legend"),
    USAGE(2, "Usage"),
    PERCENTAGE(3, "Percentage"),
    TOTAL_TIME(4, "Total time"),
    INTERRUPTIONS(5, "Interruptions");

    private final int index;

    private final String header;

    ProcessTreeTableColumn(int index, String header) {
        this.index = index;
        this.header = header;
    }

    public int getIndex() {
        return index;
    }

    public String getHeader() {
        return header;
    }
}
