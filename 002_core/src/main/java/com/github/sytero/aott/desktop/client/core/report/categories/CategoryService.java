package com.github.sytero.aott.desktop.client.core.report.categories;

import com.github.sytero.aott.desktop.client.core.report.util.ProcessConverterUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * The user's categories and which process belongs to which, kept in memory. Processes are keyed
 * by their converted name. Every process without a category belongs to the catch-all category,
 * which always comes last and can be neither renamed nor removed.
 */
@Component
public class CategoryService {

    public static final String UNCATEGORIZED = "Uncategorized";

    private final List<String> categories;

    private final Map<String, String> categoryPerProcess;

    public CategoryService() {
        this.categories = new ArrayList<>(List.of("Work", "Communication", "Entertainment"));
        this.categoryPerProcess = new HashMap<>();
    }

    /**
     * The user's categories in order, then the catch-all category.
     */
    public synchronized List<String> getCategories() {
        List<String> allCategories = new ArrayList<>(categories);
        allCategories.add(UNCATEGORIZED);
        return allCategories;
    }

    /**
     * Windows and Inactive come back as themselves. The title does not decide the category yet.
     */
    public synchronized String getCategory(String process, String title) {
        String convertedProcess = ProcessConverterUtils.convert(process);
        if (convertedProcess.equals(ProcessConverterUtils.WINDOWS_ID) || convertedProcess.equals(ProcessConverterUtils.INACTIVE)) {
            return convertedProcess;
        }
        return categoryPerProcess.getOrDefault(convertedProcess, UNCATEGORIZED);
    }

    /**
     * Puts the process into the category; the catch-all category takes it out of any other.
     */
    public synchronized void setCategory(String process, String category) {
        String convertedProcess = ProcessConverterUtils.convert(process);
        if (category.equals(UNCATEGORIZED)) {
            categoryPerProcess.remove(convertedProcess);
        } else if (categories.contains(category)) {
            categoryPerProcess.put(convertedProcess, category);
        }
    }

    /**
     * Adds a category before the catch-all one; false for a blank or existing name.
     */
    public synchronized boolean addCategory(String category) {
        if (category.isBlank() || getCategories().contains(category)) {
            return false;
        }
        return categories.add(category);
    }

    /**
     * Removes a category; its processes fall back to the catch-all category.
     */
    public synchronized boolean removeCategory(String category) {
        categoryPerProcess.values().removeIf(category::equals);
        return categories.remove(category);
    }

    public synchronized boolean updateCategoryName(String oldCategory, String newCategory) {
        int index = categories.indexOf(oldCategory);
        if (index == -1 || newCategory.isBlank() || getCategories().contains(newCategory)) {
            return false;
        }
        categories.set(index, newCategory);
        categoryPerProcess.replaceAll((process, category) -> category.equals(oldCategory) ? newCategory : category);
        return true;
    }
}
