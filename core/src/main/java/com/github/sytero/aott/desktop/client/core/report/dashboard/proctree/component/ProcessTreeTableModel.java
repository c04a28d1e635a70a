package com.github.sytero.aott.desktop.client.core.report.dashboard.proctree.component;

import com.github.sytero.aott.desktop.client.core.report.categories.CategoryService;
import com.github.sytero.aott.desktop.client.core.report.dashboard.DashboardEventPublisher;

import java.util.List;
import java.util.stream.IntStream;

import javax.swing.tree.TreePath;

import org.jdesktop.swingx.treetable.AbstractTreeTableModel;

/**
 * The process tree table's data: the fixed columns of ProcessTreeTableColumn, then one column per
 * category, in the order CategoryService gave when the model was made. A category cell tells
 * whether the row's process belongs to that category; it is shown and editable on process rows
 * only, since a category is set per process.
 */
public class ProcessTreeTableModel extends AbstractTreeTableModel {

    private final CategoryService categoryService;

    private final DashboardEventPublisher dashboardEventPublisher;

    /**
     * Fixed for the model's life, so the columns stay those of the table built from it. A change
     * of categories rebuilds the table with a new model.
     */
    private final List<String> categories;

    public ProcessTreeTableModel(CategoryService categoryService, DashboardEventPublisher dashboardEventPublisher) {
        super(new ProcessTreeNode(null, null, null, 0, 0, 0));
        this.categoryService = categoryService;
        this.dashboardEventPublisher = dashboardEventPublisher;
        this.categories = categoryService.getCategories();
    }

    @Override
    public ProcessTreeNode getRoot() {
        return (ProcessTreeNode) root;
    }

    /**
     * Shows these process nodes under the root in place of any earlier ones. It fires removed and
     * added rows, not a new root: JXTreeTable takes a new root as a new table structure and would
     * recreate its columns, dropping their renderers, widths and order.
     */
    public void setProcessList(List<ProcessTreeNode> processTreeNodes) {
        TreePath rootPath = new TreePath(getRoot());
        List<ProcessTreeNode> children = getRoot().getChildren();
        if (!children.isEmpty()) {
            Object[] removed = children.toArray();
            children.clear();
            modelSupport.fireChildrenRemoved(rootPath, IntStream.range(0, removed.length).toArray(), removed);
        }
        children.addAll(processTreeNodes);
        modelSupport.fireChildrenAdded(rootPath, IntStream.range(0, children.size()).toArray(), children.toArray());
    }

    @Override
    public int getColumnCount() {
        return ProcessTreeTableColumn.values().length + categories.size();
    }

    @Override
    public String getColumnName(int column) {
        return isCategoryColumn(column) ? getCategory(column) : ProcessTreeTableColumn.values()[column].getHeader();
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return isCategoryColumn(column) ? Boolean.class : super.getColumnClass(column);
    }

    /**
     * The legend holds the process on process rows only, and the usage the percentage.
     */
    @Override
    public Object getValueAt(Object node, int column) {
        ProcessTreeNode processTreeNode = (ProcessTreeNode) node;
        if (isCategoryColumn(column)) {
            return processTreeNode.isProcess() ? getCategory(column).equals(categoryService.getCategoryOfConvertedProcess(processTreeNode.getProcess())) : null;
        }
        switch (ProcessTreeTableColumn.values()[column]) {
            case NAME:
                return processTreeNode.getName();
            case LEGEND:
                return processTreeNode.isProcess() ? processTreeNode.getProcess() : null;
            case USAGE:
            case PERCENTAGE:
                return processTreeNode.getPercentage();
            case TOTAL_TIME:
                return processTreeNode.getTotalTime();
            case INTERRUPTIONS:
                return processTreeNode.getInterruptions();
            default:
                throw new IllegalStateException("Not implemented, column: " + column);
        }
    }

    /**
     * Windows and Inactive are no category's, so their category cells cannot be ticked.
     */
    @Override
    public boolean isCellEditable(Object node, int column) {
        ProcessTreeNode processTreeNode = (ProcessTreeNode) node;
        return isCategoryColumn(column) && processTreeNode.isProcess() && categories.contains(categoryService.getCategoryOfConvertedProcess(processTreeNode.getProcess()));
    }

    /**
     * Ticking puts the process into the column's category, unticking back into the catch-all
     * one. The other category cells of the row are repainted, and only the panels derived from
     * the categories reload; the table is not rebuilt.
     */
    @Override
    public void setValueAt(Object value, Object node, int column) {
        ProcessTreeNode processTreeNode = (ProcessTreeNode) node;
        String category = Boolean.TRUE.equals(value) ? getCategory(column) : CategoryService.UNCATEGORIZED;
        categoryService.setCategory(processTreeNode.getProcess(), category);
        modelSupport.firePathChanged(new TreePath(new Object[]{processTreeNode.getParent(), processTreeNode}));
        dashboardEventPublisher.updateDerivedComponents();
    }

    @Override
    public Object getChild(Object parent, int index) {
        return ((ProcessTreeNode) parent).getChildren().get(index);
    }

    @Override
    public int getChildCount(Object parent) {
        return ((ProcessTreeNode) parent).getChildren().size();
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        return ((ProcessTreeNode) parent).getChildren().indexOf(child);
    }

    private boolean isCategoryColumn(int column) {
        return column >= ProcessTreeTableColumn.values().length;
    }

    private String getCategory(int column) {
        return categories.get(column - ProcessTreeTableColumn.values().length);
    }
}
