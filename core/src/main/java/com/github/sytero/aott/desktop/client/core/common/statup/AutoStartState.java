package com.github.sytero.aott.desktop.client.core.common.statup;

/**
 * Whether the program starts at login. UNKNOWN where that can't be set up from here.
 */
public enum AutoStartState {
    ENABLED, DISABLED, UNKNOWN
}
