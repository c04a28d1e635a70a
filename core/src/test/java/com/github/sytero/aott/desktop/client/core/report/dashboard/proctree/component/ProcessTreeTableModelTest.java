/*
 * Drives ProcessTreeTableModel with a JXTreeTable and the category chart: ticking a category
 * column on a process row moves that process's time out of Uncategorized into the ticked category,
 * and each edit notifies the dashboard publisher once. Another test checks that replacing the
 * process list keeps a configured column renderer, and a third that a rename refused by
 * CategoryService leaves the name and the colour as they were. The model, the tree aggregator and
 * the chart data all share one CategoryService, which is how a tick in the table shows up in the
 * chart totals.
 */
package com.github.sytero.aott.desktop.client.core.report.dashboard.proctree.component;

import com.github.sytero.aott.desktop.client.core.common.event.AbstractUserEvent;
import com.github.sytero.aott.desktop.client.core.report.categories.CategoryService;
import com.github.sytero.aott.desktop.client.core.report.dashboard.DashboardEventPublisher;
import com.github.sytero.aott.desktop.client.core.report.dashboard.catchart.AggregatedCategoryChartData;
import com.github.sytero.aott.desktop.client.core.report.dashboard.catchart.AggregatedCategorySeries;
import com.github.sytero.aott.desktop.client.core.report.dashboard.control.DashboardFilter;
import com.github.sytero.aott.desktop.client.core.report.dashboard.proctree.service.ProcessTreeDataAggregator;
import com.github.sytero.aott.desktop.client.core.report.util.CategoryColorService;
import com.github.sytero.aott.desktop.client.core.source.window.event.CurrentWindowChangedEvent;

import java.awt.Color;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.jdesktop.swingx.JXTreeTable;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ProcessTreeTableModelTest {

    /**
     * A local 10:00, so all three events fall inside the day filter.
     */
    private static final long T = LocalDateTime.of(2026, 3, 10, 10, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();

    /**
     * editor runs 3 s until Photos, and Photos 4 s until explorer takes over.
     */
    private final List<AbstractUserEvent> events = List.of(
            new CurrentWindowChangedEvent("editor.exe", "a.txt", T),
            new CurrentWindowChangedEvent("C:\\Program Files\\WindowsApps\\Microsoft.Photos.exe", "News", T + 3000),
            new CurrentWindowChangedEvent("C:\\Windows\\explorer.exe", "Desktop", T + 7000));

    private final DashboardFilter filter = DashboardFilter.day(T);

    private final CategoryService categoryService = new CategoryService();

    /**
     * Counts calls to updateDerivedComponents made by the model.
     */
    private int derivedUpdates;

    @Test
    void tickingACategoryCellMovesTheProcessTimeToThatCategoryInTheCategoryChart() {
        // Publisher stub: only derived updates are counted, and updateDashboard does nothing.
        ProcessTreeTableModel model = new ProcessTreeTableModel(categoryService, new DashboardEventPublisher() {
            @Override
            public void updateDashboard() {
            }

            @Override
            public void updateDerivedComponents() {
                derivedUpdates++;
            }
        });
        // The nodes are built under the model's own root so that getChild on that root finds them.
        model.setProcessList(new ProcessTreeDataAggregator().createProcessTreeNodes(model.getRoot(), events, filter, categoryService));
        ProcessTreeNode windows = (ProcessTreeNode) model.getChild(model.getRoot(), 0);
        ProcessTreeNode photos = (ProcessTreeNode) model.getChild(model.getRoot(), 1);
        ProcessTreeNode news = (ProcessTreeNode) model.getChild(photos, 0);
        // Category columns follow all ProcessTreeTableColumn columns, in CategoryService order, so
        // Work's column is the fixed column count plus Work's index.
        int work = ProcessTreeTableColumn.values().length + categoryService.getCategories().indexOf("Work");
        // The last category column, Uncategorized by the list asserted in the third test.
        int uncategorized = ProcessTreeTableColumn.values().length + categoryService.getCategories().size() - 1;

        assertEquals("Microsoft.Photos", photos.getName());
        assertEquals("Work", model.getColumnName(work));
        // A process with no category starts ticked in Uncategorized.
        assertEquals(Boolean.TRUE, model.getValueAt(photos, uncategorized));
        // categories are set per process, and Windows belongs to none
        assertTrue(model.isCellEditable(photos, work));
        assertFalse(model.isCellEditable(news, work));
        // Title rows hold no value in category columns.
        assertNull(model.getValueAt(news, work));
        assertFalse(model.isCellEditable(windows, work));

        model.setValueAt(true, photos, work);
        assertEquals(Boolean.TRUE, model.getValueAt(photos, work));
        // Ticking Work clears Uncategorized for the same process, so its time is not counted in
        // both.
        assertEquals(Boolean.FALSE, model.getValueAt(photos, uncategorized));
        // One derived update per setValueAt call.
        assertEquals(1, derivedUpdates);
        // Photos' 4 s now counts as Work; editor's 3 s stays in Uncategorized.
        assertEquals(Map.of("Work", 4000L, "Communication", 0L, "Entertainment", 0L, "Uncategorized", 3000L), timePerCategory());

        model.setValueAt(false, photos, work);
        assertEquals(2, derivedUpdates);
        // Unticking puts Photos back: 7000 is editor's 3 s plus Photos' 4 s.
        assertEquals(Map.of("Work", 0L, "Communication", 0L, "Entertainment", 0L, "Uncategorized", 7000L), timePerCategory());
    }

    @Test
    void settingTheProcessListKeepsTheTableColumnsAsConfigured() throws Exception {
        // No publisher is passed, as this test never edits a cell.
        ProcessTreeTableModel model = new ProcessTreeTableModel(categoryService, null);
        JXTreeTable jTree = new JXTreeTable(model);
        jTree.setRootVisible(false);
        TableCellRenderer renderer = new DefaultTableCellRenderer();
        // The renderer is set before the list changes, so the later assertSame shows
        // setProcessList did not replace the column.
        jTree.getColumnExt(ProcessTreeTableColumn.LEGEND.getIndex()).setCellRenderer(renderer);

        model.setProcessList(new ProcessTreeDataAggregator().createProcessTreeNodes(model.getRoot(), events, filter, categoryService));
        // An empty task run with invokeAndWait only returns after the event-dispatch events queued
        // before it, so any table update posted by setProcessList has been applied by the
        // assertions.
        SwingUtilities.invokeAndWait(() -> {
        });

        // Only the three process rows show: the root is hidden and the title rows are not
        // expanded.
        assertEquals(3, jTree.getRowCount());
        assertSame(renderer, jTree.getColumnExt(ProcessTreeTableColumn.LEGEND.getIndex()).getCellRenderer());
    }

    @Test
    void aRefusedRenameLeavesTheCategoryNameAndColour() {
        CategoryColorService categoryColorService = new CategoryColorService(categoryService);
        // Kept to compare with the colour after the refused rename.
        Color work = categoryColorService.getColor("Work");

        // in the header listener's order: the colour first, then the name
        assertTrue(categoryColorService.updateCategoryName("Work", ""));
        // CategoryService refuses the empty name, even though the colour service returned true for
        // it.
        assertFalse(categoryService.updateCategoryName("Work", ""));

        assertEquals(List.of("Work", "Communication", "Entertainment", "Uncategorized"), categoryService.getCategories());
        // The colour is still found under the old name.
        assertEquals(work, categoryColorService.getColor("Work"));
    }

    /**
     * Builds fresh category chart data over the same events and shared CategoryService, and sums
     * each category's y series into one total for the day.
     */
    private Map<String, Long> timePerCategory() {
        AggregatedCategoryChartData data = new AggregatedCategoryChartData(filter, categoryService, new CategoryColorService(categoryService));
        data.populate(events);
        return data.getCategorySeriesList().stream()
                .collect(Collectors.toMap(AggregatedCategorySeries::getCategory, s -> s.getYData().stream().mapToLong(Long::longValue).sum()));
    }
}
