package com.github.sytero.aott.desktop.client.core.report.util;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * One colour per process name for the whole run, so the process chart and the table's legend
 * agree. Each new name takes the next hue, spaced by the golden angle so neighbours differ.
 */
@Component
public class ProcessColorService {

    private static final float GOLDEN_ANGLE = 0.381966f;

    private final Map<String, Color> colorPerProcess;

    public ProcessColorService() {
        this.colorPerProcess = new HashMap<>();
    }

    public synchronized Color getColor(String process) {
        return colorPerProcess.computeIfAbsent(process, p -> Color.getHSBColor((colorPerProcess.size() * GOLDEN_ANGLE) % 1f, 0.55f, 0.9f));
    }
}
