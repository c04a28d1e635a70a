package com.github.sytero.aott.desktop.client.core.report.dashboard.proctree.component;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the process tree table: a process (its converted name) or, as its child, one of its
 * window titles. The root holds neither and is not shown.
 */
public class ProcessTreeNode {

    private final ProcessTreeNode parent;

    private final String process;

    private final String title;

    private final long totalTime;

    private final double percentage;

    private final int interruptions;

    private final List<ProcessTreeNode> children;

    /**
     * title is null for a process row; percentage runs from 0 to 100.
     */
    public ProcessTreeNode(ProcessTreeNode parent, String process, String title, long totalTime, double percentage, int interruptions) {
        this.parent = parent;
        this.process = process;
        this.title = title;
        this.totalTime = totalTime;
        this.percentage = percentage;
        this.interruptions = interruptions;
        this.children = new ArrayList<>();
    }

    public ProcessTreeNode getParent() {
        return parent;
    }

    public String getProcess() {
        return process;
    }

    /**
     * The text of the tree column: the title of a title row, else the process.
     */
    public String getName() {
        return title != null ? title : process;
    }

    public boolean isProcess() {
        return process != null && title == null;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public double getPercentage() {
        return percentage;
    }

    public int getInterruptions() {
        return interruptions;
    }

    public List<ProcessTreeNode> getChildren() {
        return children;
    }

    @Override
    public String toString() {
        return getName();
    }
}
