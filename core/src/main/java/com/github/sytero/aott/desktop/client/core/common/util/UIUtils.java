/*
 * Reports whether the current runtime has no display, keyboard or mouse.
 */
package com.github.sytero.aott.desktop.client.core.common.util;

public interface UIUtils {

    boolean isHeadless();
}
