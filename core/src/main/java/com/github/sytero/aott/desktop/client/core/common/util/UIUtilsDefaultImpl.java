/*
 * Answers the headless question by delegating to the process-wide AWT setting in
 * GraphicsEnvironment.
 */
package com.github.sytero.aott.desktop.client.core.common.util;

import java.awt.GraphicsEnvironment;

import org.springframework.stereotype.Component;

@Component
public class UIUtilsDefaultImpl implements UIUtils {

    @Override
    public boolean isHeadless() {
        return GraphicsEnvironment.isHeadless();
    }
}
