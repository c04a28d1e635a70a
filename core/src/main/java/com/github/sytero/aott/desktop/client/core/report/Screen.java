/*
 * Lists each screen the main window can be asked to show, grouped as dashboards, settings and
 * contact, each paired with its user-visible label.
 */
package com.github.sytero.aott.desktop.client.core.report;

public enum Screen {

    DASHBOARD_DAILY("Daily"),
    DASHBOARD_WEEKLY("Weekly"),
    DASHBOARD_MONTHLY("Monthly"),
    DASHBOARD_YEARLY("Yearly"),

    SETTINGS_GENERAL("General"),
    SETTINGS_LICENSE("License"),

    CONTACT_FEEDBACK("Feedback"),
    CONTACT_SUPPORT("Support"),
    ;

    private final String visibleName;

    Screen(String visibleName) {
        this.visibleName = visibleName;
    }

    public String getVisibleName() {
        return visibleName;
    }
}
