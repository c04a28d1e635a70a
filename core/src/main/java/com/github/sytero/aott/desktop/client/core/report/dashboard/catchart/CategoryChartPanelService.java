package com.github.sytero.aott.desktop.client.core.report.dashboard.catchart;

import com.github.sytero.aott.desktop.client.core.common.event.AbstractUserEvent;
import com.github.sytero.aott.desktop.client.core.report.categories.CategoryService;
import com.github.sytero.aott.desktop.client.core.report.dashboard.Colors;
import com.github.sytero.aott.desktop.client.core.report.dashboard.DashboardCategory;
import com.github.sytero.aott.desktop.client.core.report.dashboard.control.ControlsPanelService;
import com.github.sytero.aott.desktop.client.core.report.dashboard.control.DashboardFilter;
import com.github.sytero.aott.desktop.client.core.report.dashboard.event.UpdateDashboardEvent;
import com.github.sytero.aott.desktop.client.core.report.dashboard.event.UpdateDerivedComponents;
import com.github.sytero.aott.desktop.client.core.report.util.CategoryColorService;
import com.github.sytero.aott.desktop.client.core.storage.UserEventsStorage;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.MouseMotionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.knowm.xchart.CategoryChart;
import org.knowm.xchart.CategoryChartBuilder;
import org.knowm.xchart.CategorySeries;
import org.knowm.xchart.internal.chartpart.Chart;
import org.knowm.xchart.internal.chartpart.ToolTips;
import org.knowm.xchart.internal.series.Series;
import org.knowm.xchart.style.Styler;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

/**
 * Spring bean owning one stacked bar chart of time per category. createCategoryChartPanel must run
 * before any update, since update works on the chart and panel it builds.
 */
@Component
public class CategoryChartPanelService {

    private final ControlsPanelService controlsPanelService;

    private final CategoryService categoryService;

    private final CategoryColorService categoryColorService;

    private final UserEventsStorage userEventsStorage;

    private JPanel jPanel;

    private CategoryChart chart;

    private JLabel loadingLabel;

    /**
     * Read by paintComponent on the Swing thread. It stays true until the first update has filled
     * the chart.
     */
    private boolean loading;

    @Autowired
    public CategoryChartPanelService(ControlsPanelService controlsPanelService,
                                     CategoryService categoryService,
                                     CategoryColorService categoryColorService,
                                     UserEventsStorage userEventsStorage) {
        this.controlsPanelService = controlsPanelService;
        this.categoryService = categoryService;
        this.categoryColorService = categoryColorService;
        this.userEventsStorage = userEventsStorage;
        this.loading = true;
    }

    public JPanel createCategoryChartPanel() {
        loadingLabel = new JLabel("Loading data...");

        chart = new CategoryChartBuilder().width(320).height(200).build();
        chart.getStyler().setChartBackgroundColor(Colors.CONTENT_BACKGROUND);
        chart.getStyler().setPlotBorderVisible(false);
        chart.getStyler().setDefaultSeriesRenderStyle(CategorySeries.CategorySeriesRenderStyle.Bar);
        chart.getStyler().setStacked(true);
        chart.getStyler().setOverlapped(true);
        chart.getStyler().setLegendVisible(false);
        chart.getStyler().setYAxisTicksVisible(false);
        chart.getStyler().setToolTipsEnabled(true);
        chart.getStyler().setAxisTitlesVisible(false);

        jPanel = new JPanel(new GridLayout()) {
            @Override
            protected void paintComponent(Graphics g) {
                // While loading, only the background and label are painted. The chart is drawn
                // into a copy of the Graphics, so its settings do not leak into the caller's
                // context.
                if (!loading) {
                    super.paintComponent(g);
                    Graphics2D g2d = (Graphics2D) g.create();
                    chart.paint(g2d, getWidth(), getHeight());
                    g2d.dispose();
                } else {
                    super.paintComponent(g);
                }
            }
        };
        jPanel.setBackground(Colors.CONTENT_BACKGROUND);
        jPanel.add(loadingLabel);

        // Hover tooltips are wired only if the chart exposes a mouse listener. Otherwise the panel
        // gets none.
        initGestures(jPanel, chart);

        setStateLoading();

        return jPanel;
    }

    /**
     * Runs off the Swing thread, one call at a time. Data is read and aggregated here, while every
     * chart and panel change is posted to the Swing thread.
     */
    @Async
    @EventListener({UpdateDashboardEvent.class, UpdateDerivedComponents.class})
    public synchronized void update() {
        SwingUtilities.invokeLater(this::setStateLoading);

        List<AbstractUserEvent> userEvents = userEventsStorage.read();

        // The filter is read once here, so the data, date pattern and axis labels all follow it.
        DashboardFilter dashboardFilter = controlsPanelService.getDashboardFilter();
        AggregatedCategoryChartData aggregatedCategoryChartData = new AggregatedCategoryChartData(dashboardFilter, categoryService, categoryColorService);
        aggregatedCategoryChartData.populate(userEvents);

        SwingUtilities.invokeLater(() -> {
            // The keys are copied first because removing series while iterating the live map would
            // fail.
            new HashSet<>(chart.getSeriesMap().keySet())
                    .forEach(chart::removeSeries);

            // Series are looked up again by category name, so each category must appear only once
            // in the list.
            for (AggregatedCategorySeries aggregatedCategorySeries : aggregatedCategoryChartData.getCategorySeriesList()) {
                chart.addSeries(aggregatedCategorySeries.getCategory(), aggregatedCategorySeries.getXData(), aggregatedCategorySeries.getYData());
                chart.getSeriesMap().get(aggregatedCategorySeries.getCategory()).setLineColor(aggregatedCategorySeries.getColor());
                chart.getSeriesMap().get(aggregatedCategorySeries.getCategory()).setFillColor(aggregatedCategorySeries.getColor());
                chart.getSeriesMap().get(aggregatedCategorySeries.getCategory()).setToolTips(aggregatedCategorySeries.getToolTips());
            }

            chart.getStyler().setDatePattern(getDatePattern(dashboardFilter));
            chart.setXAxisLabelOverrideMap(getXAxisLabelMap(dashboardFilter));

            jPanel.repaint();

            // Switching the layout hides the label and lets GridLayout give the chart the whole
            // panel.
            setStateLoaded();
        });
    }

    private String getDatePattern(DashboardFilter dashboardFilter) {
        DashboardCategory category = dashboardFilter.getCategory();
        // Every category needs a pattern here; a new enum value without one throws.
        switch (category) {
            case DAILY:
                return "HH:mm";
            case WEEKLY:
                return "EEE";
            case MONTHLY:
                return "d";
            case YEARLY:
                return "MMM";
            default:
                throw new IllegalStateException("Not implemented, category: " + category);
        }
    }

    /**
     * Keys are the x positions 0 to 23 as doubles. Only the daily view overrides labels; the other
     * views return null.
     */
    private Map<Double, Object> getXAxisLabelMap(DashboardFilter dashboardFilter) {
        DashboardCategory category = dashboardFilter.getCategory();
        switch (category) {
            case DAILY:
                long from = dashboardFilter.getFrom();
                DateFormat dateFormat = new SimpleDateFormat("HH:mm");
                // label every third hour, leave the others blank
                return LongStream.range(0, 24).boxed().collect(Collectors.toMap(i -> (double) i, i -> {
                    if (i % 3 == 0) {
                        // Adds i hours to from in UTC, which is from + i × 3,600,000 ms. With i =
                        // 6 this is from + 21,600,000.
                        return dateFormat.format(new Date(LocalDateTime.ofInstant(Instant.ofEpochMilli(from), ZoneOffset.UTC).plusHours(i).toInstant(ZoneOffset.UTC).toEpochMilli()));
                    } else {
                        // Unlabelled hours still get an entry, holding a single space.
                        return " ";
                    }
                }));
            case WEEKLY:
            case MONTHLY:
            case YEARLY:
                return null;
            default:
                throw new IllegalStateException("Not implemented, category: " + category);
        }
    }

    /**
     * GridBagLayout centres the lone loading label.
     */
    private void setStateLoading() {
        loading = true;
        loadingLabel.setVisible(true);
        jPanel.setLayout(new GridBagLayout());
    }

    private void setStateLoaded() {
        loading = false;
        loadingLabel.setVisible(false);
        jPanel.setLayout(new GridLayout());
    }

    private void initGestures(JPanel jPanel, Chart<? extends Styler, ? extends Series> chart) {
        ToolTips toolTips = chart.getToolTips();
        if (toolTips != null) {
            MouseMotionListener mml = toolTips.getMouseMotionListener();
            if (mml != null) {
                jPanel.addMouseMotionListener(mml);
            }
        }
    }
}
