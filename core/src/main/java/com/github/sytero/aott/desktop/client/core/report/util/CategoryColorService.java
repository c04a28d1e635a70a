package com.github.sytero.aott.desktop.client.core.report.util;

import com.github.sytero.aott.desktop.client.core.report.categories.CategoryService;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The colour of each category, the same in the category chart, the donut and the table headers.
 * A category without a colour yet takes the next one of the palette; the catch-all category is
 * grey.
 */
@Component
public class CategoryColorService {

    private static final Color[] PALETTE = {
            new Color(76, 175, 80), new Color(33, 150, 243), new Color(255, 152, 0), new Color(156, 39, 176),
            new Color(244, 67, 54), new Color(0, 150, 136), new Color(255, 193, 7), new Color(121, 85, 72)};

    private final CategoryService categoryService;

    private final Map<String, Color> colorPerCategory;

    private int nextColor;

    @Autowired
    public CategoryColorService(CategoryService categoryService) {
        this.categoryService = categoryService;
        this.colorPerCategory = new HashMap<>();
        this.colorPerCategory.put(CategoryService.UNCATEGORIZED, new Color(189, 189, 189));
    }

    public synchronized Color getColor(String category) {
        return colorPerCategory.computeIfAbsent(category, c -> PALETTE[nextColor++ % PALETTE.length]);
    }

    public synchronized boolean updateCategoryColor(String category, Color color) {
        return !color.equals(colorPerCategory.put(category, color));
    }

    /**
     * Runs before CategoryService renames the category, so the colour moves only to a name that
     * CategoryService will take. A refused name still gives true: the header already shows it and
     * is rebuilt with the old name.
     */
    public synchronized boolean updateCategoryName(String oldCategory, String newCategory) {
        if (oldCategory.equals(newCategory) || !colorPerCategory.containsKey(oldCategory)) {
            return false;
        }
        if (categoryService.isFreeName(newCategory)) {
            colorPerCategory.put(newCategory, colorPerCategory.remove(oldCategory));
        }
        return true;
    }
}
