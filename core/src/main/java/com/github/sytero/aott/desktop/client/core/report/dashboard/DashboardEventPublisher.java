package com.github.sytero.aott.desktop.client.core.report.dashboard;

/**
 * Asks the dashboard's panels to refresh by event instead of a direct call.
 */
public interface DashboardEventPublisher {

    /**
     * Every panel reloads for the current filter.
     */
    void updateDashboard();

    /**
     * Only the panels derived from the categories reload: the category chart and the donut.
     */
    void updateDerivedComponents();
}
