/*
 * Assembles the dashboard panel: controls along the top, and below them a vertical split whose
 * upper half is a grid of category chart, category donut and process chart, and whose lower half
 * is the process tree. Each part comes from its own service, and this class only arranges the
 * parts and forwards category selection to the controls service. Building the panel also publishes
 * a dashboard update request, so callers build it once and reuse it, as MainWindow does.
 */
package com.github.sytero.aott.desktop.client.core.report.dashboard;

import com.github.sytero.aott.desktop.client.core.report.dashboard.catchart.CategoryChartPanelService;
import com.github.sytero.aott.desktop.client.core.report.dashboard.catdonut.CategoryDonutPanelService;
import com.github.sytero.aott.desktop.client.core.report.dashboard.component.SnagToEdgesJSplitPanePropertyChangeListener;
import com.github.sytero.aott.desktop.client.core.report.dashboard.control.ControlsPanelService;
import com.github.sytero.aott.desktop.client.core.report.dashboard.procchart.ProcessChartPanelService;
import com.github.sytero.aott.desktop.client.core.report.dashboard.proctree.ProcessTreePanelService;
import com.pagosoft.plaf.PgsSplitPaneUI;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DashboardTab {

    private final ControlsPanelService controlsPanelService;
    private final ProcessChartPanelService processChartPanelService;
    private final CategoryChartPanelService categoryChartPanelService;
    private final CategoryDonutPanelService categoryDonutPanelService;
    private final ProcessTreePanelService processTreePanelService;
    private final DashboardEventPublisher dashboardEventPublisher;

    @Autowired
    public DashboardTab(ControlsPanelService controlsPanelService,
                        ProcessChartPanelService processChartPanelService,
                        CategoryChartPanelService categoryChartPanelService,
                        CategoryDonutPanelService categoryDonutPanelService,
                        ProcessTreePanelService processTreePanelService,
                        DashboardEventPublisher dashboardEventPublisher) {
        this.controlsPanelService = controlsPanelService;
        this.processChartPanelService = processChartPanelService;
        this.categoryChartPanelService = categoryChartPanelService;
        this.categoryDonutPanelService = categoryDonutPanelService;
        this.processTreePanelService = processTreePanelService;
        this.dashboardEventPublisher = dashboardEventPublisher;
    }

    /**
     * Each call builds a new main split pane with new chart and tree panels obtained from their
     * services.
     */
    public JPanel createDashboardPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(controlsPanelService.getControlsPanel(), BorderLayout.NORTH);
        panel.add(createMainPanel(), BorderLayout.CENTER);

        // The update request goes out after both children are added, so the chart panels already
        // exist when it is published.
        dashboardEventPublisher.updateDashboard();

        return panel;
    }

    /**
     * Only forwards the category; no panel is rebuilt here.
     */
    public void setSelectedCategory(DashboardCategory category) {
        controlsPanelService.setSelectedCategory(category);
    }

    /**
     * The grid has the category chart at (0,0), the process chart at (0,1), and the donut in
     * column 1 spanning both rows; equal weights share extra space evenly between the two columns
     * and the two rows.
     */
    private JComponent createMainPanel() {
        JPanel categoryChartDonutAndProcessChart = new JPanel(new GridBagLayout());
        categoryChartDonutAndProcessChart.setBackground(Colors.CONTENT_BACKGROUND);
        // A zero minimum size lets JSplitPane move the divider all the way to the top edge instead
        // of stopping at this panel's minimum.
        categoryChartDonutAndProcessChart.setMinimumSize(new Dimension(0, 0));

        categoryChartDonutAndProcessChart.add(categoryChartPanelService.createCategoryChartPanel(),
                new GridBagConstraints(
                        0, 0, 1, 1, 1D, 1D,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(0, 0, 0, 0), 0, 0)
        );

        categoryChartDonutAndProcessChart.add(categoryDonutPanelService.createCategoryDonutPanel(),
                new GridBagConstraints(
                        1, 0, 1, 2, 1D, 1D,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(0, 0, 0, 0), 0, 0)
        );

        categoryChartDonutAndProcessChart.add(processChartPanelService.createProcessChartPanel(),
                new GridBagConstraints(
                        0, 1, 1, 1, 1D, 1D,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(0, 0, 0, 0), 0, 0)
        );

        JPanel processTreePanel = processTreePanelService.createProcessTreePanel();
        // Same zero minimum as the upper half, so the divider can also reach the bottom edge.
        processTreePanel.setMinimumSize(new Dimension(0, 0));

        JSplitPane mainSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, categoryChartDonutAndProcessChart, processTreePanel);
        PgsSplitPaneUI pgsSplitPaneUI = new PgsSplitPaneUI();
        mainSplitPane.setUI(pgsSplitPaneUI);
        // The divider belongs to the UI just installed, so its border and background are styled
        // after setUI; installing another UI later would replace these settings.
        pgsSplitPaneUI.getDivider().setBorder(BorderFactory.createEmptyBorder());
        pgsSplitPaneUI.getDivider().setBackground(Colors.CONTENT_BACKGROUND);
        mainSplitPane.setContinuousLayout(true);
        mainSplitPane.setBorder(BorderFactory.createEmptyBorder());
        mainSplitPane.setOneTouchExpandable(false);
        // Extra height is shared equally; growing the window by 200 pixels adds 100 to each half.
        mainSplitPane.setResizeWeight(0.5D);
        // Registered for dividerLocation only, so it runs on every divider move, including each
        // step while dragging with continuous layout on.
        mainSplitPane.addPropertyChangeListener("dividerLocation", new SnagToEdgesJSplitPanePropertyChangeListener(mainSplitPane));

        return mainSplitPane;
    }
}
