/*
 * Gives each chart title one colour and keeps it for the life of the instance. The first nine
 * different titles get red, green, magenta, dark grey, orange, pink, cyan, yellow and blue in that
 * order, and every later title gets black. All colours are 25% opaque. A map remembers each
 * title's colour, so asking again for the same title returns the same colour. The instance holds
 * mutable state and has no synchronisation.
 */
package com.github.sytero.aott.desktop.client.core.report.window;

import java.awt.Color;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class WindowChartColorService {

    private final List<Color> availableColors;

    private final Color noMoreAvailableColor;

    private final Map<String, Color> takenColors;

    public WindowChartColorService() {
        this.availableColors = initTransparentColor(Arrays.asList(Color.RED, Color.GREEN, Color.MAGENTA, Color.DARK_GRAY, Color.ORANGE, Color.PINK, Color.CYAN, Color.YELLOW, Color.BLUE));
        this.noMoreAvailableColor = convertToTransparentColor(Color.BLACK);
        this.takenColors = new HashMap<>();
    }

    public Color getColor(String title) {
        Color color = takenColors.get(title);

        boolean alreadyAssigned = color != null;
        if (alreadyAssigned) {
            return color;
        }

        boolean canAssignNewColor = !availableColors.isEmpty();
        if (!canAssignNewColor) {
            // The fallback is stored too, so later calls for this title return from the cache
            // check above.
            takenColors.put(title, noMoreAvailableColor);
            return noMoreAvailableColor;
        }

        // Removing from the head hands the palette out in list order, and a colour is never given
        // to two titles.
        Color newColor = availableColors.remove(0);
        takenColors.put(title, newColor);
        return newColor;
    }

    private List<Color> initTransparentColor(List<Color> colors) {
        return colors.stream()
                .map(this::convertToTransparentColor)
                .collect(Collectors.toList());
    }

    private Color convertToTransparentColor(Color color) {
        // The float constructor takes components from 0 to 1, hence the division by 255. For
        // example, orange's 200 green becomes about 0.784, and alpha is fixed at 0.25.
        return new Color((float) (color.getRed() / 255.0), (float) (color.getGreen() / 255.0), (float) (color.getBlue() / 255.0), 0.25f);
    }
}
