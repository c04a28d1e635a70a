/*
 * Builds and refreshes the dashboard panel that shows stored user events as a process tree table,
 * with one extra column per category. createProcessTreePanel must run first, because it creates
 * the panel, scroll pane and loading label that update and the two state methods reuse. Each
 * UpdateDashboardEvent runs update on another thread. That thread reads the events and the current
 * filter and aggregates them into nodes under a fresh model. It then queues a task on the Swing
 * thread that rebuilds the whole table through initJTree and swaps the loading label for it.
 * Double-clicking a category header opens a rename and recolor popup, and any change there
 * publishes another dashboard update.
 */
package com.github.sytero.aott.desktop.client.core.report.dashboard.proctree;

import com.github.sytero.aott.desktop.client.core.common.event.AbstractUserEvent;
import com.github.sytero.aott.desktop.client.core.report.categories.CategoryService;
import com.github.sytero.aott.desktop.client.core.report.dashboard.Colors;
import com.github.sytero.aott.desktop.client.core.report.dashboard.DashboardEventPublisher;
import com.github.sytero.aott.desktop.client.core.report.dashboard.control.ControlsPanelService;
import com.github.sytero.aott.desktop.client.core.report.dashboard.control.DashboardFilter;
import com.github.sytero.aott.desktop.client.core.report.dashboard.event.UpdateDashboardEvent;
import com.github.sytero.aott.desktop.client.core.report.dashboard.proctree.component.CategoryManagerColumnControlButton;
import com.github.sytero.aott.desktop.client.core.report.dashboard.proctree.component.ProcessTreeNode;
import com.github.sytero.aott.desktop.client.core.report.dashboard.proctree.component.ProcessTreeTableColumn;
import com.github.sytero.aott.desktop.client.core.report.dashboard.proctree.component.ProcessTreeTableModel;
import com.github.sytero.aott.desktop.client.core.report.dashboard.proctree.component.renderer.CategoryTableCellEditor;
import com.github.sytero.aott.desktop.client.core.report.dashboard.proctree.component.renderer.CategoryTableCellRenderer;
import com.github.sytero.aott.desktop.client.core.report.dashboard.proctree.component.renderer.CategoryTableHeaderCellRenderer;
import com.github.sytero.aott.desktop.client.core.report.dashboard.proctree.component.renderer.InterruptionsTableCellRenderer;
import com.github.sytero.aott.desktop.client.core.report.dashboard.proctree.component.renderer.LegendTableCellRenderer;
import com.github.sytero.aott.desktop.client.core.report.dashboard.proctree.component.renderer.NameTreeTableCellRenderer;
import com.github.sytero.aott.desktop.client.core.report.dashboard.proctree.component.renderer.PercentageTableCellRenderer;
import com.github.sytero.aott.desktop.client.core.report.dashboard.proctree.component.renderer.TotalTimeTableCellRenderer;
import com.github.sytero.aott.desktop.client.core.report.dashboard.proctree.component.renderer.UsageTableCellRenderer;
import com.github.sytero.aott.desktop.client.core.report.dashboard.proctree.service.ProcessTreeDataAggregator;
import com.github.sytero.aott.desktop.client.core.report.util.CategoryColorService;
import com.github.sytero.aott.desktop.client.core.report.util.ProcessColorService;
import com.github.sytero.aott.desktop.client.core.storage.UserEventsStorage;

import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.VerticalLayout;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
public class ProcessTreePanelService {

    private final ControlsPanelService controlsPanelService;

    private final ProcessColorService processColorService;

    private final CategoryService categoryService;

    private final CategoryColorService categoryColorService;

    private final UserEventsStorage userEventsStorage;

    private final DashboardEventPublisher dashboardEventPublisher;

    /**
     * createProcessTreePanel must run before any update, since the queued state changes read this
     * field, loadingLabel and jScrollPane.
     */
    private JPanel jPanel;

    private JLabel loadingLabel;

    private JScrollPane jScrollPane;

    /**
     * Replaced with a new instance, together with jTreeModel, on every update, and only touched
     * from Swing-thread code.
     */
    private JXTreeTable jTree;

    private ProcessTreeTableModel jTreeModel;

    /**
     * Spring injects the six collaborators here; the Swing parts are created later by
     * createProcessTreePanel.
     */
    @Autowired
    public ProcessTreePanelService(ControlsPanelService controlsPanelService, ProcessColorService processColorService, CategoryService categoryService, CategoryColorService categoryColorService, UserEventsStorage userEventsStorage, DashboardEventPublisher dashboardEventPublisher) {
        this.controlsPanelService = controlsPanelService;
        this.processColorService = processColorService;
        this.categoryService = categoryService;
        this.categoryColorService = categoryColorService;
        this.userEventsStorage = userEventsStorage;
        this.dashboardEventPublisher = dashboardEventPublisher;
    }

    public JPanel createProcessTreePanel() {
        loadingLabel = new JLabel("Loading data...");

        jScrollPane = new JScrollPane();
        jScrollPane.setBorder(BorderFactory.createEmptyBorder());
        jScrollPane.setBackground(Colors.CONTENT_BACKGROUND);

        // GridLayout makes the single scroll pane fill the panel inside the 10-pixel empty border.
        jPanel = new JPanel(new GridLayout());
        jPanel.add(jScrollPane);
        jPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        jPanel.setBackground(Colors.CONTENT_BACKGROUND);
        // The panel starts in the loading state, which hides the still empty scroll pane until the
        // first update fills it.
        setStateLoading();

        return jPanel;
    }

    private void initJTree() {
        // Each call builds a new table over the current jTreeModel, so headers, widths and
        // renderers match the categories read below instead of piling onto an old table.
        jTree = new JXTreeTable(jTreeModel);
        jTree.setTreeCellRenderer(new NameTreeTableCellRenderer());

        // Fixed columns get equal minimum and maximum widths, so they cannot be resized; LEGEND,
        // for example, stays at 55 pixels.
        jTree.getColumnExt(ProcessTreeTableColumn.LEGEND.getIndex()).setCellRenderer(new LegendTableCellRenderer(processColorService));
        jTree.getColumnExt(ProcessTreeTableColumn.LEGEND.getIndex()).setMinWidth(55);
        jTree.getColumnExt(ProcessTreeTableColumn.LEGEND.getIndex()).setMaxWidth(55);

        jTree.getColumnExt(ProcessTreeTableColumn.USAGE.getIndex()).setCellRenderer(new UsageTableCellRenderer());
        jTree.getColumnExt(ProcessTreeTableColumn.USAGE.getIndex()).setMinWidth(60);
        jTree.getColumnExt(ProcessTreeTableColumn.USAGE.getIndex()).setMaxWidth(60);

        jTree.getColumnExt(ProcessTreeTableColumn.PERCENTAGE.getIndex()).setCellRenderer(new PercentageTableCellRenderer());
        jTree.getColumnExt(ProcessTreeTableColumn.PERCENTAGE.getIndex()).setMinWidth(80);
        jTree.getColumnExt(ProcessTreeTableColumn.PERCENTAGE.getIndex()).setMaxWidth(80);

        jTree.getColumnExt(ProcessTreeTableColumn.TOTAL_TIME.getIndex()).setCellRenderer(new TotalTimeTableCellRenderer());
        jTree.getColumnExt(ProcessTreeTableColumn.TOTAL_TIME.getIndex()).setMinWidth(140);
        jTree.getColumnExt(ProcessTreeTableColumn.TOTAL_TIME.getIndex()).setMaxWidth(140);

        jTree.getColumnExt(ProcessTreeTableColumn.INTERRUPTIONS.getIndex()).setCellRenderer(new InterruptionsTableCellRenderer());
        jTree.getColumnExt(ProcessTreeTableColumn.INTERRUPTIONS.getIndex()).setMinWidth(80);
        jTree.getColumnExt(ProcessTreeTableColumn.INTERRUPTIONS.getIndex()).setMaxWidth(80);

        // These moves work on view positions: the view column at 1 goes to 0, then the one now at
        // 2 goes to 1, while model indexes stay unchanged.
        jTree.moveColumn(1, 0);
        jTree.moveColumn(2, 1);

        List<String> categories = categoryService.getCategories();
        for (int i = 0; i < categories.size(); i++) {
            // Counts back from the right edge of the view, so the last categories.size() columns
            // get the category setup; with 9 view columns and 3 categories, i = 0, 1, 2 gives
            // positions 8, 7, 6.
            int columnIndex = (jTree.getColumnModel().getColumnCount() - i) - 1;

            // Unlike the fixed columns, category columns can be resized between 18 and 1200
            // pixels, start at 140, and get a cell editor.
            jTree.getColumnExt(columnIndex).setMinWidth(18);
            jTree.getColumnExt(columnIndex).setPreferredWidth(140);
            jTree.getColumnExt(columnIndex).setMaxWidth(1200);

            jTree.getColumnExt(columnIndex).setCellRenderer(new CategoryTableCellRenderer());
            jTree.getColumnExt(columnIndex).setCellEditor(new CategoryTableCellEditor());
            jTree.getColumnExt(columnIndex).setHeaderRenderer(new CategoryTableHeaderCellRenderer(categoryColorService));
        }

        jTree.getTableHeader().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                boolean doubleClick = event.getClickCount() == 2;
                if (doubleClick) {
                    JTableHeader header = jTree.getTableHeader();
                    Point p = event.getPoint();
                    TableColumnModel columnModel = header.getColumnModel();
                    // columnAtPoint gives a view position, which is used for the header rectangle,
                    // while the model index read below decides what kind of column was hit.
                    int columnIndexFromPoint = header.columnAtPoint(p);

                    TableColumn column = columnModel.getColumn(columnIndexFromPoint);

                    int columnIndex = column.getModelIndex();

                    // Model indexes below the number of ProcessTreeTableColumn constants are the
                    // fixed columns, so only indexes past them are treated as categories.
                    boolean isFixedColumn = columnIndex < ProcessTreeTableColumn.values().length;
                    if (isFixedColumn) {
                        return;
                    }

                    // The column whose model index equals the last view position is left alone
                    // too; with 9 columns that is model index 8.
                    boolean isUncategorizedCategory = columnIndex == (header.getColumnModel().getColumnCount() - 1);
                    if (isUncategorizedCategory) {
                        return;
                    }

                    Rectangle columnRectangle = header.getHeaderRect(columnIndexFromPoint);

                    Object headerValue = column.getHeaderValue();

                    String category = headerValue.toString();
                    Color color = categoryColorService.getColor(category);

                    JTextField text = new JTextField();
                    text.setText(category);

                    JColorChooser jColorChooser = new JColorChooser();
                    // Keeps only the swatch panel, matched by its simple class name, and blanks
                    // the preview with an empty panel, so the popup holds just the name field and
                    // the swatches.
                    Arrays.stream(jColorChooser.getChooserPanels()).filter(e -> !e.getClass().getSimpleName().equals("DefaultSwatchChooserPanel")).forEach(jColorChooser::removeChooserPanel);
                    jColorChooser.setPreviewPanel(new JPanel());
                    jColorChooser.setColor(color);
                    // After the filter, the swatch panel is the only chooser panel; removing child
                    // 2 before child 1 keeps child 1 at its index for the second call.
                    JPanel defaultSwatchChooserPanel = (JPanel) jColorChooser.getChooserPanels()[0].getComponent(0);
                    defaultSwatchChooserPanel.remove(2);
                    defaultSwatchChooserPanel.remove(1);

                    JPopupMenu renamePopup = new JPopupMenu();
                    renamePopup.setLayout(new VerticalLayout());
                    renamePopup.add(text);
                    renamePopup.add(jColorChooser);

                    // The popup opens at the top-left corner of the clicked header cell, and the
                    // name field gets focus with its text selected so typing replaces the old
                    // name.
                    renamePopup.show(header, columnRectangle.x, columnRectangle.y);
                    text.requestFocusInWindow();
                    text.selectAll();

                    text.addKeyListener(new KeyAdapter() {
                        @Override
                        public void keyPressed(KeyEvent e) {
                            // Both Enter and Escape apply the typed name and the
                            // chosen color; neither one discards them.
                            if (e.getKeyChar() == '\n' || e.getKeyChar() == KeyEvent.VK_ESCAPE) {
                                String newCategory = text.getText();
                                Color newColor = jColorChooser.getColor();

                                // The header text is set before the services run, so the new name
                                // shows even when none of them reports a change.
                                renamePopup.setVisible(false);
                                column.setHeaderValue(newCategory);

                                // The color is stored under the old name before the rename, and |=
                                // rather than || makes all three updates run; if any returns true,
                                // a dashboard update rebuilds the whole table through update.
                                boolean categoryChanged = categoryColorService.updateCategoryColor(category, newColor);
                                categoryChanged |= categoryColorService.updateCategoryName(category, newCategory);

                                categoryChanged |= categoryService.updateCategoryName(category, newCategory);
                                if (categoryChanged) {
                                    dashboardEventPublisher.updateDashboard();
                                }
                            }
                        }
                    });
                }
            }
        });

        // Each call takes the view column at the position given by that constant's index and moves
        // it categories.size() places right, which shifts the columns in between one place left;
        // with 3 categories, a column at 2 ends at 5.
        jTree.moveColumn(ProcessTreeTableColumn.INTERRUPTIONS.getIndex(), ProcessTreeTableColumn.INTERRUPTIONS.getIndex() + categories.size());
        jTree.moveColumn(ProcessTreeTableColumn.TOTAL_TIME.getIndex(), ProcessTreeTableColumn.TOTAL_TIME.getIndex() + categories.size());
        jTree.moveColumn(ProcessTreeTableColumn.PERCENTAGE.getIndex(), ProcessTreeTableColumn.PERCENTAGE.getIndex() + categories.size());

        // With the root hidden, the nodes built under the model root appear as top-level rows with
        // their own expand handles.
        jTree.setRootVisible(false);
        jTree.setShowsRootHandles(true);
        jTree.setColumnControlVisible(true);

        // The default column control is replaced with a button that manages categories and can
        // publish dashboard updates.
        jTree.setColumnControl(new CategoryManagerColumnControlButton(jTree, categoryService, dashboardEventPublisher));

        // Setting the new table as the viewport view drops the previous table from the panel.
        jScrollPane.setViewportView(jTree);
    }

    @Async
    @EventListener(UpdateDashboardEvent.class)
    public synchronized void update() { // synchronized for preventing concurrent execution i.e. using the Swing comp in parallel
        // Queued first, so the loading label shows while events are read and aggregated off the
        // Swing thread; Swing runs queued tasks in order, so this task comes before the matching
        // loaded-state task.
        SwingUtilities.invokeLater(this::setStateLoading);

        // Storage and the filter are read on this async thread, not on the Swing thread.
        List<AbstractUserEvent> userEvents = userEventsStorage.read();
        DashboardFilter dashboardFilter = controlsPanelService.getDashboardFilter();

        // A new model is built for every update and is handed to initJTree by the queued task
        // below, so a later update cannot swap it before that task runs.
        ProcessTreeTableModel processTreeTableModel = new ProcessTreeTableModel(categoryService, dashboardEventPublisher);
        // Nodes are attached under the new model's root here, before that model is bound to any
        // table.
        List<ProcessTreeNode> processTreeNodes = new ProcessTreeDataAggregator().createProcessTreeNodes(processTreeTableModel.getRoot(), userEvents, dashboardFilter, categoryService);

        SwingUtilities.invokeLater(() -> {
            // Model swap, table rebuild, data load and the loaded state run in one Swing task and
            // in this order: initJTree reads jTreeModel, and the process list is then set on a
            // model already bound to the new table.
            jTreeModel = processTreeTableModel;
            initJTree(); // reset the component in order to reset the header and columns according to the categories
            jTreeModel.setProcessList(processTreeNodes);
            jTree.updateUI();
            setStateLoaded();
        });
    }

    /**
     * Hides the table and centers the label, since GridBagLayout with default constraints places a
     * single visible component in the middle of the panel.
     */
    private void setStateLoading() {
        jScrollPane.setVisible(false);
        loadingLabel.setVisible(true);
        jPanel.add(loadingLabel);
        jPanel.setLayout(new GridBagLayout());
    }

    /**
     * Reverses setStateLoading: the label leaves the panel and GridLayout lets the scroll pane
     * fill it again.
     */
    private void setStateLoaded() {
        loadingLabel.setVisible(false);
        jScrollPane.setVisible(true);
        jPanel.remove(loadingLabel);
        jPanel.setLayout(new GridLayout());
    }
}
