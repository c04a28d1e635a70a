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
        return getCategoryOfConvertedProcess(ProcessConverterUtils.convert(process));
    }

    /**
     * The same for a process name that is already converted, as the process table holds it: a
     * second conversion would drop one more extension.
     */
    public synchronized String getCategoryOfConvertedProcess(String convertedProcess) {
        if (convertedProcess.equals(ProcessConverterUtils.WINDOWS_ID) || convertedProcess.equals(ProcessConverterUtils.INACTIVE)) {
            return convertedProcess;
        }
        return categoryPerProcess.getOrDefault(convertedProcess, UNCATEGORIZED);
    }

    /**
     * Puts the converted process into the category; the catch-all category takes it out of any
     * other.
     */
    public synchronized void setCategory(String convertedProcess, String category) {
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
        if (!isFreeName(category)) {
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
        if (index == -1 || !isFreeName(newCategory)) {
            return false;
        }
        categories.set(index, newCategory);
        categoryPerProcess.replaceAll((process, category) -> category.equals(oldCategory) ? newCategory : category);
        return true;
    }

    /**
     * Whether a category may take the name: it is neither blank nor any category's yet.
     */
    public synchronized boolean isFreeName(String category) {
        return !category.isBlank() && !getCategories().contains(category);
    }
}
