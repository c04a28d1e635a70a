package com.github.sytero.aott.desktop.client.core.report.dashboard.catdonut;

import com.github.sytero.aott.desktop.client.core.common.event.AbstractUserEvent;
import com.github.sytero.aott.desktop.client.core.report.categories.CategoryService;
import com.github.sytero.aott.desktop.client.core.report.dashboard.Colors;
import com.github.sytero.aott.desktop.client.core.report.dashboard.DashboardBuckets;
import com.github.sytero.aott.desktop.client.core.report.dashboard.control.ControlsPanelService;
import com.github.sytero.aott.desktop.client.core.report.dashboard.control.DashboardFilter;
import com.github.sytero.aott.desktop.client.core.report.dashboard.event.UpdateDashboardEvent;
import com.github.sytero.aott.desktop.client.core.report.dashboard.event.UpdateDerivedComponents;
import com.github.sytero.aott.desktop.client.core.report.util.CategoryColorService;
import com.github.sytero.aott.desktop.client.core.report.util.DurationFormatterUtils;
import com.github.sytero.aott.desktop.client.core.source.window.event.CurrentWindowChangedEvent;
import com.github.sytero.aott.desktop.client.core.storage.UserEventsStorage;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.MouseMotionListener;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.knowm.xchart.PieChart;
import org.knowm.xchart.PieChartBuilder;
import org.knowm.xchart.PieSeries;
import org.knowm.xchart.internal.chartpart.Chart;
import org.knowm.xchart.internal.chartpart.ToolTips;
import org.knowm.xchart.internal.series.Series;
import org.knowm.xchart.style.PieStyler;
import org.knowm.xchart.style.Styler;
import org.knowm.xchart.style.colors.BaseSeriesColors;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

/**
 * Spring bean owning the donut of time per category. createCategoryDonutPanel must run before any
 * update.
 */
@Component
public class CategoryDonutPanelService {

    private final ControlsPanelService controlsPanelService;

    private final CategoryService categoryService;

    private final CategoryColorService categoryColorService;

    private final UserEventsStorage userEventsStorage;

    private JPanel jPanel;

    private PieChart chart;

    private JLabel loadingLabel;

    private boolean loading;

    @Autowired
    public CategoryDonutPanelService(ControlsPanelService controlsPanelService,
                                     CategoryService categoryService,
                                     CategoryColorService categoryColorService,
                                     UserEventsStorage userEventsStorage) {
        this.controlsPanelService = controlsPanelService;
        this.categoryService = categoryService;
        this.categoryColorService = categoryColorService;
        this.userEventsStorage = userEventsStorage;
        this.loading = true;
    }

    public JPanel createCategoryDonutPanel() {
        loadingLabel = new JLabel("Loading data...");

        chart = new PieChartBuilder().width(320).height(200).build();
        chart.getStyler().setChartBackgroundColor(Colors.CONTENT_BACKGROUND);
        chart.getStyler().setPlotBorderVisible(false);
        chart.getStyler().setChartTitleVisible(false);
        chart.getStyler().setLegendVisible(false);
        chart.getStyler().setAnnotationType(PieStyler.AnnotationType.Label);
        chart.getStyler().setDrawAllAnnotations(true);
        chart.getStyler().setAnnotationDistance(0.82);
        chart.getStyler().setPlotContentSize(.92);
        chart.getStyler().setDefaultSeriesRenderStyle(PieSeries.PieSeriesRenderStyle.Donut);
        // Slice values and the sum in the centre are shown without decimals.
        chart.getStyler().setDecimalPattern("#");
        chart.getStyler().setToolTipsEnabled(true);
        chart.getStyler().setSeriesColors(new BaseSeriesColors().getSeriesColors());
        chart.getStyler().setSumVisible(true);
        chart.getStyler().setSumFontSize(20.0f);

        jPanel = new JPanel(new GridLayout()) {
            @Override
            protected void paintComponent(Graphics g) {
                if (!loading) {
                    super.paintComponent(g);
                    Graphics2D g2d = (Graphics2D) g.create();
                    try {
                        // The chart gets 20 px less than the panel height, leaving a strip at the
                        // bottom.
                        chart.paint(g2d, getWidth(), getHeight() - 20);
                    } catch (NullPointerException npe) {
                        // painting errors of the chart are ignored
                    }
                    g2d.dispose();
                } else {
                    super.paintComponent(g);
                }
            }
        };
        jPanel.setBackground(Colors.CONTENT_BACKGROUND);
        jPanel.add(loadingLabel);

        initGestures(jPanel, chart);

        setStateLoading();

        return jPanel;
    }

    /**
     * Runs off the Swing thread, one call at a time. Totals are computed here, and the chart is
     * rebuilt on the Swing thread.
     */
    @Async
    @EventListener({UpdateDashboardEvent.class, UpdateDerivedComponents.class})
    public synchronized void update() {
        SwingUtilities.invokeLater(this::setStateLoading);

        Map<String, Long> donutData = createDonutData();

        SwingUtilities.invokeLater(() -> {
            // The keys are copied first because removing series while iterating the live map would
            // fail.
            new HashSet<>(chart.getSeriesMap().keySet())
                    .forEach(chart::removeSeries);

            // Slices are added smallest first. Entries with equal time have no fixed order, since
            // the map is a HashMap.
            donutData
                    .entrySet().stream()
                    .sorted(Comparator.comparingLong(Map.Entry::getValue))
                    .forEachOrdered(e -> {
                        PieSeries pieSeries = chart.addSeries(e.getKey(), e.getValue());
                        // The fill comes from the category's colour, overriding the palette set at
                        // creation.
                        pieSeries.setFillColor(categoryColorService.getColor(e.getKey()));
                        pieSeries.setToolTip(String.format("%s (%s)", e.getKey(), DurationFormatterUtils.format(e.getValue())));
                    });

            jPanel.repaint();

            setStateLoaded();
        });
    }

    /**
     * Sums time per category from window-change events in the filter range. An empty range gives
     * an empty map and an empty donut.
     */
    private Map<String, Long> createDonutData() {
        List<AbstractUserEvent> userEvents = userEventsStorage.read();

        DashboardFilter dashboardFilter = controlsPanelService.getDashboardFilter();
        // Events starting up to 5000 ms before the range are kept, matching the 5000 ms cap on
        // each event. Events must be in timestamp order, because each event's time is the gap to
        // the next one.
        List<CurrentWindowChangedEvent> currentWindowsChangedEvents = userEvents.stream()
                .filter(e -> e.getTimestamp() >= dashboardFilter.getFrom() - DashboardBuckets.MAX_TIME_TO_COUNT)
                .filter(e -> e.getTimestamp() < dashboardFilter.getTo())
                .filter(CurrentWindowChangedEvent.class::isInstance)
                .map(CurrentWindowChangedEvent.class::cast)
                .collect(Collectors.toList());

        Map<String, Long> timePerCategory = new HashMap<>();

        for (int i = 0; i < currentWindowsChangedEvents.size(); i++) {
            CurrentWindowChangedEvent currentWindowChangedEvent = currentWindowsChangedEvents.get(i);
            CurrentWindowChangedEvent nextWindowChangedEvent = null;

            if (i < currentWindowsChangedEvents.size() - 1) {
                nextWindowChangedEvent = currentWindowsChangedEvents.get(i + 1);
            }

            long timestamp = currentWindowChangedEvent.getTimestamp();
            String category = categoryService.getCategory(currentWindowChangedEvent.getProcess(), currentWindowChangedEvent.getTitle());

            // The last event has no successor, so it is given 5000 ms.
            long timeUntilNextEvent = nextWindowChangedEvent != null ? nextWindowChangedEvent.getTimestamp() - timestamp : DashboardBuckets.MAX_TIME_TO_COUNT;

            long timeUntilNextBlock = dashboardFilter.getTo() - timestamp;
            // Each event counts at most 5000 ms, never past the range end and never before the
            // range start. Example: an event at to − 2,000 whose next event comes 8,000 later gives
            // min(5000, 8000, 2000) = 2000. A 3,000 gap well inside the range gives 3000, and an
            // event at from − 3,000 followed by one at from + 2,000 gives 5000 − 3000 = 2000.
            long addTime = Math.max(0, Math.min(DashboardBuckets.MAX_TIME_TO_COUNT, Math.min(timeUntilNextEvent, timeUntilNextBlock)) - Math.max(0, dashboardFilter.getFrom() - timestamp));

            timePerCategory.compute(category, (p, ov) -> ov == null ? addTime : ov + addTime);
        }

        // These two categories are dropped after summing, so they appear neither as slices nor in
        // the sum.
        timePerCategory.remove("Windows");
        timePerCategory.remove("Inactive");

        return timePerCategory;
    }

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
