/*
 * Holds the fixed RGB palette for the dashboard content area and the side navigation, covering the
 * navigation background, group titles, and item titles in their plain, OVER and SELECTED variants.
 */
package com.github.sytero.aott.desktop.client.core.report.dashboard;

import java.awt.Color;

public final class Colors {

    public static final Color CONTENT_BACKGROUND = new Color(250, 250, 250);

    public static final Color SIDENAV_BACKGROUND = new Color(235, 235, 235);
    public static final Color SIDENAV_GROUP_TITLE_BACKGROUND = new Color(76, 175, 80);
    public static final Color SIDENAV_GROUP_TITLE_FOREGROUND = new Color(255, 255, 255);
    public static final Color SIDENAV_TITLE_OVER_BACKGROUND = new Color(143, 143, 143);
    public static final Color SIDENAV_TITLE_OVER_FOREGROUND = new Color(255, 255, 255);
    public static final Color SIDENAV_TITLE_SELECTED_BACKGROUND = new Color(85, 85, 85);
    public static final Color SIDENAV_TITLE_SELECTED_FOREGROUND = new Color(255, 255, 255);
    /**
     * Same value as SIDENAV_BACKGROUND, so plain titles blend into the navigation and only the
     * OVER and SELECTED states stand out.
     */
    public static final Color SIDENAV_TITLE_BACKGROUND = new Color(235, 235, 235);
    public static final Color SIDENAV_TITLE_FOREGROUND = new Color(0, 0, 0);

    /**
     * A private constructor keeps the class as a holder of constants only.
     */
    private Colors() {
    }
}
