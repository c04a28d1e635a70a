package com.github.sytero.aott.desktop.client.core.report.dashboard.proctree.component;

import com.github.sytero.aott.desktop.client.core.report.categories.CategoryService;
import com.github.sytero.aott.desktop.client.core.report.dashboard.DashboardEventPublisher;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;

import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.table.ColumnControlButton;

/**
 * The column control of the process tree table: instead of showing and hiding columns, its popup
 * adds a category and removes one (never the catch-all). Either change republishes the dashboard,
 * which rebuilds the table with the new category columns.
 */
public class CategoryManagerColumnControlButton extends ColumnControlButton {

    private final JXTreeTable jTree;

    private final CategoryService categoryService;

    private final DashboardEventPublisher dashboardEventPublisher;

    public CategoryManagerColumnControlButton(JXTreeTable jTree, CategoryService categoryService, DashboardEventPublisher dashboardEventPublisher) {
        super(jTree);
        this.jTree = jTree;
        this.categoryService = categoryService;
        this.dashboardEventPublisher = dashboardEventPublisher;
        populatePopup();
    }

    /**
     * The super constructor calls this before the fields are set; the constructor calls it again
     * once they are.
     */
    @Override
    protected void populatePopup() {
        clearAll();
        if (categoryService == null) {
            return;
        }

        List<Action> actions = new ArrayList<>();
        actions.add(new AbstractAction("Add category...") {
            @Override
            public void actionPerformed(ActionEvent e) {
                String category = JOptionPane.showInputDialog(jTree, "Name of the new category:", "Add category", JOptionPane.PLAIN_MESSAGE);
                if (category != null && categoryService.addCategory(category.trim())) {
                    dashboardEventPublisher.updateDashboard();
                }
            }
        });
        categoryService.getCategories().stream()
                .filter(category -> !category.equals(CategoryService.UNCATEGORIZED))
                .forEach(category -> actions.add(new AbstractAction("Remove " + category) {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        if (categoryService.removeCategory(category)) {
                            dashboardEventPublisher.updateDashboard();
                        }
                    }
                }));
        getColumnControlPopup().addAdditionalActionItems(actions);
    }
}
