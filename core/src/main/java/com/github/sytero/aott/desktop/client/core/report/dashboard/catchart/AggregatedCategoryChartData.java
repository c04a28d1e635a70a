/*
 * Builds the series of the category bar chart. populate derives the bucket bounds from the filter
 * and sums each window change's time into its category's array. It then adds one
 * AggregatedCategorySeries per listed category, with that category's color. The list is empty
 * until populate runs, and each call appends another full set of series.
 */
package com.github.sytero.aott.desktop.client.core.report.dashboard.catchart;

import com.github.sytero.aott.desktop.client.core.common.event.AbstractUserEvent;
import com.github.sytero.aott.desktop.client.core.report.categories.CategoryService;
import com.github.sytero.aott.desktop.client.core.report.dashboard.DashboardBuckets;
import com.github.sytero.aott.desktop.client.core.report.dashboard.control.DashboardFilter;
import com.github.sytero.aott.desktop.client.core.report.util.CategoryColorService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Time per category in each bucket of the filter's range, one series per category of
 * CategoryService in its order. Windows and Inactive belong to no category and are left out, as
 * in the donut.
 */
public class AggregatedCategoryChartData {

    private final DashboardFilter dashboardFilter;

    private final CategoryService categoryService;

    private final CategoryColorService categoryColorService;

    private final List<AggregatedCategorySeries> categorySeriesList;

    public AggregatedCategoryChartData(DashboardFilter dashboardFilter, CategoryService categoryService, CategoryColorService categoryColorService) {
        this.dashboardFilter = dashboardFilter;
        this.categoryService = categoryService;
        this.categoryColorService = categoryColorService;
        this.categorySeriesList = new ArrayList<>();
    }

    public void populate(List<AbstractUserEvent> userEvents) {
        List<Long> bounds = DashboardBuckets.getBounds(dashboardFilter);
        List<Date> xData = DashboardBuckets.getBucketStarts(bounds);
        // The key passes the title along, but getCategory ignores it, so all windows of one
        // converted process land in the same category.
        Map<String, long[]> timePerCategory = DashboardBuckets.getTimePerBucket(bounds, userEvents, e -> categoryService.getCategory(e.getProcess(), e.getTitle()));

        for (String category : categoryService.getCategories()) {
            // A category with no time in range still gets an all-zero array with one slot per
            // bucket. For example, a daily filter gives one zero per hour, so every series has as
            // many bars as xData has dates.
            long[] times = timePerCategory.getOrDefault(category, new long[xData.size()]);
            categorySeriesList.add(new AggregatedCategorySeries(category, xData, times, categoryColorService.getColor(category)));
        }
    }

    /**
     * This returns the live list, so any later populate call also shows up in what was returned
     * earlier.
     */
    public List<AggregatedCategorySeries> getCategorySeriesList() {
        return categorySeriesList;
    }
}
