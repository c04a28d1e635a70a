/*
 * Opens a desktop window with a two-by-two grid of XChart charts built from user events read from
 * a log file, and redraws them as the user pans by dragging and zooms with the mouse wheel.
 * showCharts resets the shared state, builds the charts and panels, shows the frame on the Swing
 * event thread and then calls update. update runs on the background worker: it reads the events
 * once, sets the visible ranges on its first run, then fills three chart data objects in parallel,
 * and each hands its result to an updateUI overload that rewrites one chart on the event thread
 * and repaints its panel. Drag and wheel listeners write new visible ranges into the volatile
 * range fields and call update again. Paint code, gesture listeners and background tasks all share
 * these fields.
 */
package com.github.sytero.aott.desktop.client.core.report;

import com.github.sytero.aott.desktop.client.core.common.event.AbstractEvent;
import com.github.sytero.aott.desktop.client.core.common.event.AbstractUserEvent;
import com.github.sytero.aott.desktop.client.core.common.event.ShowChartsEvent;
import com.github.sytero.aott.desktop.client.core.common.json.SerializerUtils;
import com.github.sytero.aott.desktop.client.core.common.setting.ApplicationSettings;
import com.github.sytero.aott.desktop.client.core.common.setting.SessionSettingsProvider;
import com.github.sytero.aott.desktop.client.core.common.setting.SessionSettingsProviderDefaultImpl;
import com.github.sytero.aott.desktop.client.core.common.util.Assets;
import com.github.sytero.aott.desktop.client.core.common.util.BackgroundWorker;
import com.github.sytero.aott.desktop.client.core.common.util.BackgroundWorkerDefaultImpl;
import com.github.sytero.aott.desktop.client.core.common.util.ImageUtils;
import com.github.sytero.aott.desktop.client.core.report.active.ActiveAppAggregatedChartData;
import com.github.sytero.aott.desktop.client.core.report.active.ActiveAppAggregatedSeries;
import com.github.sytero.aott.desktop.client.core.report.active.ActiveAppRealTimeChartData;
import com.github.sytero.aott.desktop.client.core.report.active.ActiveAppRealTimeSeries;
import com.github.sytero.aott.desktop.client.core.report.interaction.InteractionChartData;
import com.github.sytero.aott.desktop.client.core.report.internal.XChartsUtils;
import com.github.sytero.aott.desktop.client.core.report.util.Aggregation;
import com.github.sytero.aott.desktop.client.core.report.util.CategoryChartFromToAggregation;
import com.github.sytero.aott.desktop.client.core.report.util.RoundUtils;
import com.github.sytero.aott.desktop.client.core.report.util.XYChartFromToAggregation;
import com.github.sytero.aott.desktop.client.core.report.window.WindowChartColorService;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.knowm.xchart.CategoryChart;
import org.knowm.xchart.CategoryChartBuilder;
import org.knowm.xchart.CategorySeries;
import org.knowm.xchart.XYChart;
import org.knowm.xchart.XYChartBuilder;
import org.knowm.xchart.XYSeries;
import org.knowm.xchart.internal.chartpart.Chart;
import org.knowm.xchart.internal.chartpart.Plot_;
import org.knowm.xchart.internal.chartpart.ToolTips;
import org.knowm.xchart.internal.series.Series;
import org.knowm.xchart.style.Styler;
import org.knowm.xchart.style.colors.XChartSeriesColors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Component;

/**
 * One Spring bean; each ShowChartsEvent reassigns every field below in showCharts.
 */
@Component
public class ChartsService {

    private static final Logger LOG = LoggerFactory.getLogger(ChartsService.class);

    /**
     * Share of the visible period that one wheel notch adds or removes, split between the two ends
     * by the pointer position; for a one-hour window it is 450,000 ms.
     */
    private static final double ZOOM_STEP = 0.125;

    private final SessionSettingsProvider sessionSettingsProvider;
    private final SerializerUtils serializerUtils;
    private final ImageUtils imageUtils;
    private final ApplicationSettings applicationSettings;
    private final BackgroundWorker backgroundWorker;

    /**
     * Handed to both the aggregated and the real-time chart data, so both builders use this one
     * instance.
     */
    private WindowChartColorService chartColorService;
    /**
     * Empty after showCharts; update then replaces it with the events read from disk, sorted by
     * timestamp. If the file yields no events the list stays empty, so every update reads the file
     * again.
     */
    private volatile List<AbstractUserEvent> userEvents;
    /**
     * Timestamps of the first and last event, recomputed on every update. Drag and zoom clamp the
     * visible range to these bounds.
     */
    private volatile long userEventsFrom;
    private volatile long userEventsTo;
    /**
     * Visible time range of the two XY charts. Gesture listeners write it on the event thread and
     * background tasks read it, hence volatile; update compares the reference to spot a change
     * made while it ran.
     */
    private volatile XYChartFromToAggregation xyChartFromToAggregation;
    /**
     * Visible range of the category chart, recomputed next to the XY range on every change.
     */
    private volatile CategoryChartFromToAggregation categoryChartFromToAggregation;
    /**
     * Panels paint nothing but their loading label until the first update has set the ranges from
     * real data.
     */
    private volatile boolean firstPopulateDone;
    /**
     * Created anew per window; update only reads it once, before it starts background work.
     */
    private Lock lock;

    /**
     * Outer grid; the corner panels hold the aggregated, interactions and real-time charts, and
     * the south-east one holds a placeholder label.
     */
    private JPanel jPanel;
    private JPanel jPanelNW;
    private JPanel jPanelNE;
    private JPanel jPanelSW;
    private JPanel jPanelSE;

    private CategoryChart activeAppAggregatedChart;
    private XYChart interactionsChart;
    private XYChart activeAppRealTimeChart;

    @Autowired
    public ChartsService(SessionSettingsProvider sessionSettingsProvider,
                         SerializerUtils serializerUtils,
                         ImageUtils imageUtils,
                         ApplicationSettings applicationSettings,
                         BackgroundWorker backgroundWorker) {
        this.sessionSettingsProvider = sessionSettingsProvider;
        this.serializerUtils = serializerUtils;
        this.imageUtils = imageUtils;
        this.applicationSettings = applicationSettings;
        this.backgroundWorker = backgroundWorker;
    }

    public static void main(String[] args) {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setCorePoolSize(4);
        executor.setMaxPoolSize(4);
        executor.initialize();
        ChartsService chartsService = new ChartsService(new SessionSettingsProviderDefaultImpl(new ApplicationSettings()),
                new SerializerUtils(),
                new ImageUtils(new Assets()),
                new ApplicationSettings(),
                new BackgroundWorkerDefaultImpl(executor));
        chartsService.showCharts();
    }

    /**
     * Spring runs this on an executor thread, so everything up to the invokeAndWait below happens
     * off the event thread. The state is reset before the panels exist because their paint code
     * and gesture listeners read it.
     */
    @Async
    @EventListener(ShowChartsEvent.class)
    public void showCharts() {
        chartColorService = new WindowChartColorService();

        userEvents = new ArrayList<>();

        userEventsFrom = System.currentTimeMillis();
        // Placeholder range from now, BUCKETS steps of the minimum aggregation long, so the charts
        // have a range before any events are loaded.
        userEventsTo = userEventsFrom + XYChartFromToAggregation.BUCKETS * Aggregation.MINIMUM.getMillis();

        xyChartFromToAggregation = RoundUtils.roundForZoomOut(userEventsFrom, userEventsTo, XYChartFromToAggregation.BUCKETS);
        categoryChartFromToAggregation = RoundUtils.roundForZoomCategory(userEventsFrom, userEventsTo, XYChartFromToAggregation.BUCKETS, ActiveAppAggregatedChartData.NUMBER_OF_CATEGORIES);

        // Reset before the new panels exist, so they show "Loading data..." until this window's
        // first update sets the ranges.
        firstPopulateDone = false;

        lock = new ReentrantLock();

        // Bars are stacked and overlapped with one series per process. The series are added later
        // in updateUI, so the chart starts empty.
        activeAppAggregatedChart = new CategoryChartBuilder().width(320).height(200).xAxisTitle("Date/Time").yAxisTitle("App").build();
        activeAppAggregatedChart.getStyler().setDefaultSeriesRenderStyle(CategorySeries.CategorySeriesRenderStyle.Bar);
        activeAppAggregatedChart.getStyler().setStacked(true);
        activeAppAggregatedChart.getStyler().setOverlapped(true);
        activeAppAggregatedChart.getStyler().setToolTipType(Styler.ToolTipType.yLabels);
        activeAppAggregatedChart.getStyler().setLegendPosition(Styler.LegendPosition.InsideNE);
        styleChart(activeAppAggregatedChart);

        interactionsChart = new XYChartBuilder().width(320).height(200).xAxisTitle("Date/Time").yAxisTitle("Interactions").build();
        // The interactions chart gets its only series here, filled from an empty data object.
        // updateUI later replaces that series' data by its name, so both places must use the same
        // series name.
        InteractionChartData emptyInteractionChartData = new InteractionChartData(xyChartFromToAggregation);
        XYSeries interactionSeries = interactionsChart.addSeries(
                "Keyboard/Mouse",
                emptyInteractionChartData.getXData(),
                emptyInteractionChartData.getYData());
        interactionSeries.setLineColor(XChartSeriesColors.BLUE);
        interactionsChart.getStyler().setLegendPosition(Styler.LegendPosition.InsideNE);
        styleChart(interactionsChart);

        // No series yet; updateUI adds one step-area series per process on each update.
        activeAppRealTimeChart = new XYChartBuilder().width(320).height(200).build();
        activeAppRealTimeChart.getStyler().setDefaultSeriesRenderStyle(XYSeries.XYSeriesRenderStyle.StepArea);
        activeAppRealTimeChart.getStyler().setToolTipType(Styler.ToolTipType.xLabels);
        activeAppRealTimeChart.getStyler().setMarkerSize(0);
        activeAppRealTimeChart.getStyler().setLegendPosition(Styler.LegendPosition.InsideNE);
        styleChart(activeAppRealTimeChart);

        JLabel loadingJLabelNW = new JLabel("Loading data...");
        JLabel loadingJLabelNE = new JLabel("Loading data...");
        JLabel loadingJLabelSW = new JLabel("Loading data...");
        JLabel loadingJLabelSE = new JLabel("Not implemented");

        // Until the first populate this skips even super.paintComponent, so only the child loading
        // label is drawn. After that, each paint hides the label and draws the chart scaled to the
        // panel's current size.
        jPanelNW = new JPanel(new GridBagLayout()) {
            @Override
            protected void paintComponent(Graphics g) {
                if (firstPopulateDone) {
                    loadingJLabelNW.setVisible(false);
                    super.paintComponent(g);
                    // Draws on a copy of the Graphics so the chart's changes to its state do not
                    // reach the caller's Graphics; the copy is disposed afterwards.
                    Graphics2D g2d = (Graphics2D) g.create();
                    activeAppAggregatedChart.paint(g2d, getWidth(), getHeight());
                    g2d.dispose();
                }
            }
        };
        jPanelNW.setBorder(BorderFactory.createLineBorder(Color.RED));
        // Each chart panel gets its own listeners, but all of them move the same shared range, so
        // panning or zooming one panel refreshes all three charts.
        initGestures(jPanelNW, activeAppAggregatedChart);

        jPanelNE = new JPanel(new GridBagLayout()) {
            @Override
            protected void paintComponent(Graphics g) {
                if (firstPopulateDone) {
                    loadingJLabelNE.setVisible(false);
                    super.paintComponent(g);
                    Graphics2D g2d = (Graphics2D) g.create();
                    interactionsChart.paint(g2d, getWidth(), getHeight());
                    g2d.dispose();
                }
            }
        };
        jPanelNE.setBorder(BorderFactory.createLineBorder(Color.GREEN));
        initGestures(jPanelNE, interactionsChart);

        jPanelSW = new JPanel(new GridBagLayout()) {
            @Override
            protected void paintComponent(Graphics g) {
                if (firstPopulateDone) {
                    loadingJLabelSW.setVisible(false);
                    super.paintComponent(g);
                    Graphics2D g2d = (Graphics2D) g.create();
                    activeAppRealTimeChart.paint(g2d, getWidth(), getHeight());
                    g2d.dispose();
                }
            }
        };
        jPanelSW.setBorder(BorderFactory.createLineBorder(Color.BLUE));
        initGestures(jPanelSW, activeAppRealTimeChart);

        // Plain panel with no chart and no gestures.
        jPanelSE = new JPanel(new GridBagLayout());
        jPanelSE.setBorder(BorderFactory.createLineBorder(Color.BLACK));

        jPanelNW.add(loadingJLabelNW);
        jPanelNE.add(loadingJLabelNE);
        jPanelSW.add(loadingJLabelSW);
        jPanelSE.add(loadingJLabelSE);

        // GridLayout fills row by row, so the order of the adds puts the panels at NW, NE, SW and
        // SE.
        jPanel = new JPanel(new GridLayout(2, 2));
        jPanel.add(jPanelNW);
        jPanel.add(jPanelNE);
        jPanel.add(jPanelSW);
        jPanel.add(jPanelSE);

        Dimension screenDimension = Toolkit.getDefaultToolkit().getScreenSize();
        // Window size is the screen size less 320 by 200 pixels, with a 10-pixel empty margin
        // inside.
        jPanel.setPreferredSize(new Dimension((int) (screenDimension.getWidth() - 320), (int) (screenDimension.getHeight() - 200)));
        jPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        final JFrame jFrame = new JFrame(String.format("%s - Charts", applicationSettings.getDesktopClientName()));
        // Closing the window disposes only this frame, not the application.
        jFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        try {
            // Frame assembly is handed to the event thread, and this thread waits for it. The
            // location is set after pack and setVisible so the frame's size is known; the frame is
            // centred on the screen.
            SwingUtilities.invokeAndWait(() -> {
                jFrame.add(jPanel);
                jFrame.setIconImage(imageUtils.createImage("tray-icon.png"));
                jFrame.pack();
                jFrame.setVisible(true);
                jFrame.setLocation(screenDimension.width / 2 - jFrame.getSize().width / 2,
                        screenDimension.height / 2 - jFrame.getSize().height / 2);
            });
        } catch (InterruptedException | InvocationTargetException e) {
            throw new IllegalStateException("Must not happen", e);
        }

        // First load starts only after the frame is visible, so the loading labels show while the
        // file is read.
        update();
    }

    /**
     * Runs on the background worker. A call that cannot take the lock within 10 ms is dropped, not
     * queued, so rapid drag and wheel events collapse into whichever update holds the lock; that
     * update runs once more when the range has moved meanwhile.
     */
    private void update() {
        // The lock of this window; opening the charts again replaces the field.
        Lock lock = this.lock;
        backgroundWorker.start(() -> {
            // tryLock with a timeout, so this task waits at most 10 ms for an update that is
            // already running.
            boolean acquired;
            try {
                acquired = lock.tryLock(10, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                LOG.warn("Update interrupted", e);
                return;
            }
            // Only the task holding the lock reads the file or changes the ranges; the lock is
            // released in the finally below even if reading or populating throws.
            if (acquired) {
                XYChartFromToAggregation xyRange;
                try {
                    LOG.debug("Update start");
                    // The file is read on the first update only, unless it produced no events.
                    if (userEvents.isEmpty()) {
                        LOG.info("Reading events started");
                        userEvents = readUserEventsFromDisk();
                        LOG.info("Reading events finished");
                    }
                    // Bounds come from the first and last list entries, which works because
                    // readUserEventsFromDisk sorts by timestamp. With no events, a fresh
                    // placeholder range starting now is used.
                    userEventsFrom = userEvents.isEmpty() ? System.currentTimeMillis() : userEvents.get(0).getTimestamp();
                    userEventsTo = userEvents.isEmpty() ? userEventsFrom + XYChartFromToAggregation.BUCKETS * Aggregation.MINIMUM.getMillis() : userEvents.get(userEvents.size() - 1).getTimestamp();
                    // On the first run the ranges are set to cover all events, zoomed out. Later
                    // runs keep whatever range the gestures have set.
                    if (!firstPopulateDone) {
                        xyChartFromToAggregation = RoundUtils.roundForZoomOut(userEventsFrom, userEventsTo, XYChartFromToAggregation.BUCKETS);
                        categoryChartFromToAggregation = RoundUtils.roundForZoomCategory(userEventsFrom, userEventsTo, XYChartFromToAggregation.BUCKETS, ActiveAppAggregatedChartData.NUMBER_OF_CATEGORIES);
                        firstPopulateDone = true;
                        LOG.info("XYChartFromToAggregation: {}", xyChartFromToAggregation);
                        LOG.info("CategoryChartFromToAggregation: {}", categoryChartFromToAggregation);
                    }
                    // The three charts are populated in parallel from the ranges read here, and each
                    // task pushes its result through updateUI. userEvents is only read here, never
                    // modified.
                    xyRange = xyChartFromToAggregation;
                    CategoryChartFromToAggregation categoryRange = categoryChartFromToAggregation;
                    Future<?> jPanelNWFuture = backgroundWorker.start(() -> {
                        ActiveAppAggregatedChartData activeAppAggregatedChartData = new ActiveAppAggregatedChartData(categoryRange, chartColorService);
                        long start = System.currentTimeMillis();
                        activeAppAggregatedChartData.populate(userEvents);
                        LOG.debug("ActiveAppAggregatedChartData populate: {}", System.currentTimeMillis() - start);
                        updateUI(activeAppAggregatedChartData);
                    });
                    Future<?> jPanelNEFuture = backgroundWorker.start(() -> {
                        InteractionChartData interactionChartData = new InteractionChartData(xyRange);
                        long start = System.currentTimeMillis();
                        interactionChartData.populate(userEvents);
                        LOG.info("InteractionChartData populate: {}", System.currentTimeMillis() - start);
                        updateUI(interactionChartData);
                    });
                    Future<?> jPanelSWFuture = backgroundWorker.start(() -> {
                        ActiveAppRealTimeChartData activeAppRealTimeChartData = new ActiveAppRealTimeChartData(xyRange, chartColorService);
                        long start = System.currentTimeMillis();
                        activeAppRealTimeChartData.populate(userEvents);
                        LOG.info("ActiveAppRealTimeChartData populate: {}", System.currentTimeMillis() - start);
                        updateUI(activeAppRealTimeChartData);
                    });
                    // Waiting for all three tasks keeps the lock held until every chart has been
                    // rewritten, so the next update cannot overlap this one. A task failure is
                    // logged; an interrupt restores the flag and skips the remaining waits.
                    try {
                        jPanelNWFuture.get();
                        jPanelNEFuture.get();
                        jPanelSWFuture.get();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    } catch (ExecutionException e) {
                        LOG.error("Failed to complete UI update", e);
                    }
                    LOG.debug("Update finished");
                } finally {
                    lock.unlock();
                }
                // A drag or wheel step dropped while this update ran has moved the range since.
                if (xyRange != xyChartFromToAggregation) {
                    update();
                }
            } else {
                LOG.debug("Update skipped");
            }
        });
    }

    /**
     * Each line holds a fully qualified event class name, a pipe, and that event as JSON. The
     * split limit of 2 keeps any pipes inside the JSON. A line without a pipe throws
     * ArrayIndexOutOfBoundsException, an unknown class name throws IllegalStateException, and an
     * I/O error becomes a RuntimeException.
     */
    private List<AbstractUserEvent> readUserEventsFromDisk() {
        Path logsDirectory = sessionSettingsProvider.getLogsDirectory();
        Path userEventsFile = logsDirectory.resolve("user.events.log");
        List<AbstractUserEvent> userEvents;
        // Files.lines keeps the file open until the stream is closed, which try-with-resources
        // does.
        try (Stream<String> lines = Files.lines(userEventsFile)) {
            userEvents = lines
                    .map(line -> {
                        String[] split = line.split("\\|", 2);
                        String fqcn = split[0];
                        String json = split[1];
                        Class<? extends AbstractUserEvent> clazz;
                        try {
                            clazz = (Class<? extends AbstractUserEvent>) Class.forName(fqcn);
                        } catch (ClassNotFoundException e) {
                            throw new IllegalStateException("Must not happen", e);
                        }
                        return serializerUtils.toObject(json, clazz);
                    })
                    .collect(Collectors.toList());
        } catch (IOException e) {
            throw new RuntimeException("Must not happen", e);
        }
        // Sorted ascending by timestamp and returned as an unmodifiable list. update relies on the
        // first and last entries being the earliest and latest events.
        return userEvents.stream()
                .sorted(Comparator.comparingLong(AbstractEvent::getTimestamp))
                .collect(Collectors.toUnmodifiableList());
    }

    /**
     * Runs on the event thread and blocks the calling task until the chart has been rebuilt. The
     * chart is never changed while a paint is running, because paint also runs on that thread.
     */
    private void updateUI(ActiveAppAggregatedChartData activeAppAggregatedChartData) {
        try {
            SwingUtilities.invokeAndWait(() -> {
                // Series names are copied to a new set first, so the removals do not change the
                // map while its keys are being walked.
                new HashSet<>(activeAppAggregatedChart.getSeriesMap().keySet()).forEach(activeAppAggregatedChart::removeSeries);
                for (ActiveAppAggregatedSeries activeAppAggregatedSeries : activeAppAggregatedChartData.getCategorySeriesList()) {
                    activeAppAggregatedChart.addSeries(
                            activeAppAggregatedSeries.getProcess(),
                            activeAppAggregatedSeries.getXData(),
                            activeAppAggregatedSeries.getYData()
                    );
                    // Each series is looked up by its process name to colour its line and fill
                    // alike. XChart rejects a duplicate series name, so process names in the list
                    // must be unique.
                    activeAppAggregatedChart.getSeriesMap().get(activeAppAggregatedSeries.getProcess()).setLineColor(activeAppAggregatedSeries.getColor());
                    activeAppAggregatedChart.getSeriesMap().get(activeAppAggregatedSeries.getProcess()).setFillColor(activeAppAggregatedSeries.getColor());
                }
                // Unlike the XY charts, whose date pattern styleChart sets once, the category
                // chart takes its date pattern from each data object.
                activeAppAggregatedChart.getStyler().setDatePattern(activeAppAggregatedChartData.getDatePattern());
                jPanelNW.repaint();
            });
        } catch (InterruptedException | InvocationTargetException e) {
            throw new IllegalStateException("Must not happen", e);
        }
    }

    private void updateUI(InteractionChartData interactionChartData) {
        try {
            SwingUtilities.invokeAndWait(() -> {
                // Replaces the data of the series created in showCharts, keeping its colour. The
                // error-bar list is all zeros, sized to the x data so both lists have the same
                // length.
                interactionsChart.updateXYSeries("Keyboard/Mouse", interactionChartData.getXData(), interactionChartData.getYData(), Collections.nCopies(interactionChartData.getXData().size(), 0));
                jPanelNE.repaint();
            });
        } catch (InterruptedException | InvocationTargetException e) {
            throw new IllegalStateException("Must not happen", e);
        }
    }

    /**
     * Same remove-then-add pattern as the aggregated chart, with one step-area series per process
     * coloured by its data; this chart keeps the date pattern set in styleChart.
     */
    private void updateUI(ActiveAppRealTimeChartData activeAppRealTimeChartData) {
        try {
            SwingUtilities.invokeAndWait(() -> {
                new HashSet<>(activeAppRealTimeChart.getSeriesMap().keySet()).forEach(activeAppRealTimeChart::removeSeries);
                for (ActiveAppRealTimeSeries activeAppRealTimeSeries : activeAppRealTimeChartData.getActiveAppRealTimeSeriesList()) {
                    activeAppRealTimeChart.addSeries(
                            activeAppRealTimeSeries.getProcess(),
                            activeAppRealTimeSeries.getXData(),
                            activeAppRealTimeSeries.getYData()
                    );
                    activeAppRealTimeChart.getSeriesMap().get(activeAppRealTimeSeries.getProcess()).setLineColor(activeAppRealTimeSeries.getColor());
                    activeAppRealTimeChart.getSeriesMap().get(activeAppRealTimeSeries.getProcess()).setFillColor(activeAppRealTimeSeries.getColor());
                }
                jPanelSW.repaint();
            });
        } catch (InterruptedException | InvocationTargetException e) {
            throw new IllegalStateException("Must not happen", e);
        }
    }

    private void initGestures(JPanel jPanel, Chart<? extends Styler, ? extends Series> chart) {
        // The chart's tooltip listener is attached only if the chart has a tooltip object and that
        // object has a listener.
        ToolTips toolTips = chart.getToolTips();
        if (toolTips != null) {
            MouseMotionListener mml = toolTips.getMouseMotionListener();
            if (mml != null) {
                jPanel.addMouseMotionListener(mml);
            }
        }

        jPanel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        // The drag pans the range. The wheel zooms around the pointer.
        jPanel.addMouseMotionListener(new MouseMotionAdapter() {
            // Set by mouseMoved, so each drag delta is measured from the last known pointer
            // position. A drag that starts before any move measures from its own first event.
            private Point point;

            @Override
            public void mouseMoved(MouseEvent e) {
                point = e.getPoint();
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                // dx is the horizontal pointer movement in pixels since the last move or drag
                // event; with no earlier position the first drag event counts as zero.
                int dx = point == null ? 0 : e.getX() - point.x;
                point = e.getPoint();

                boolean noHorizontalDrag = dx == 0;
                if (noHorizontalDrag) {
                    return;
                }

                // Pointer moving right (dx > 0) shifts the range to earlier times and does nothing
                // once the start already reaches the first event. Moving left does the same at the
                // last event.
                boolean dragLeft = dx > 0;
                boolean startAlreadyReached = dragLeft && xyChartFromToAggregation.getFrom() <= userEventsFrom;
                if (startAlreadyReached) {
                    return;
                }

                boolean dragRight = dx < 0;
                boolean endAlreadyReached = dragRight && xyChartFromToAggregation.getTo() >= userEventsTo;
                if (endAlreadyReached) {
                    return;
                }

                // Each pixel shifts both ends by one aggregation step. For example, dx = 3 with a
                // 60,000 ms aggregation moves the range 180,000 ms earlier.
                long newFrom = xyChartFromToAggregation.getFrom() - dx * xyChartFromToAggregation.getAggregation();
                long newTo = xyChartFromToAggregation.getTo() - dx * xyChartFromToAggregation.getAggregation();
                // Clamping shifts the whole range back inside the data bounds and keeps its width.
                // If newFrom lands 100 ms before the first event, both ends move 100 ms later.
                // Both clamps can fire when the range is wider than the data.
                if (newFrom < userEventsFrom) {
                    newTo += userEventsFrom - newFrom;
                    newFrom = userEventsFrom;
                }
                if (newTo > userEventsTo) {
                    newFrom += userEventsTo - newTo;
                    newTo = userEventsTo;
                }
                // The panned range is built directly from the shifted times, without the rounding
                // used when zooming; only the category range is rounded.
                XYChartFromToAggregation newXYChartFromToAggregation = new XYChartFromToAggregation(newFrom, newTo);
                CategoryChartFromToAggregation newCategoryChartFromToAggregation = RoundUtils.roundForZoomCategory(newFrom, newTo, XYChartFromToAggregation.BUCKETS, ActiveAppAggregatedChartData.NUMBER_OF_CATEGORIES);
                // Set before update is called, so the new task reads them, and a running update
                // sees a new reference and runs once more.
                xyChartFromToAggregation = newXYChartFromToAggregation;
                categoryChartFromToAggregation = newCategoryChartFromToAggregation;
                LOG.info("Dragged: {}, fromToAggregation: {}", dx, xyChartFromToAggregation);
                LOG.info("XYChartFromToAggregation: {}", xyChartFromToAggregation);
                LOG.info("CategoryChartFromToAggregation: {}", categoryChartFromToAggregation);
                update();
            }
        });

        // The wheel zooms the range about the pointer's horizontal position in the plot area.
        jPanel.addMouseWheelListener(e -> {
            // Plot bounds are null until the chart has been painted once; until then the wheel is
            // ignored.
            Plot_<Styler, Series> plot = XChartsUtils.getPlot(chart);
            Rectangle2D bounds = plot.getBounds();
            boolean notInitializedYet = bounds == null;
            if (notInitializedYet) {
                return;
            }
            double plotWidth = (int) bounds.getWidth();
            // getMousePosition is null when the pointer is not over the panel.
            Point mousePosition = jPanel.getMousePosition();
            boolean userSwitchedToOtherApp = mousePosition == null;
            if (userSwitchedToOtherApp) {
                return;
            }
            // fromToWeighting is the pointer position across the plot from 0 to 1. For example, x
            // = 400 in an 800-pixel plot gives 0.5, so both ends move by the same amount.
            double mouseXRelativeToPlot = mousePosition.getX() - bounds.getX();
            double fromToWeighting = mouseXRelativeToPlot / plotWidth;
            // Within the outer 15 percent on either side the weighting snaps to that edge. At 0
            // only the end time moves and the start stays fixed; at 1 only the start moves.
            if (fromToWeighting < 0.15) {
                fromToWeighting = 0.0;
            } else if (fromToWeighting > 0.85) {
                fromToWeighting = 1.0;
            }
            // A negative rotation, turning the wheel away from the user, zooms in.
            int wheelRotation = e.getWheelRotation();
            boolean zoomIn = wheelRotation < 0;
            if (zoomIn) {
                // Zoom in stops at the finest aggregation and zoom out at the coarsest, compared
                // by their millisecond values.
                boolean maximumZoomLevelReached = xyChartFromToAggregation.getAggregation() == Aggregation.MINIMUM.getMillis();
                if (maximumZoomLevelReached) {
                    return;
                }
            } else {
                boolean minimumZoomLevelReached = xyChartFromToAggregation.getAggregation() == Aggregation.MAXIMUM.getMillis();
                if (minimumZoomLevelReached) {
                    return;
                }
            }
            // The period is at least one aggregation step, so a zero-width range can still widen.
            long period = Math.max(xyChartFromToAggregation.getTo() - xyChartFromToAggregation.getFrom(), xyChartFromToAggregation.getAggregation());
            // For zoom in, a one-hour period and weighting 0.5 give from + 225,000 ms and to -
            // 225,000 ms; zoom out moves both ends outward by the same amounts. Each result is
            // then clamped to the data bounds.
            long newFrom = (long) (xyChartFromToAggregation.getFrom() - (zoomIn ? -1 : 1) * period * ZOOM_STEP * fromToWeighting);
            if (newFrom < userEventsFrom) {
                newFrom = userEventsFrom;
            } else if (newFrom > userEventsTo) {
                newFrom = userEventsTo;
            }
            long newTo = (long) (xyChartFromToAggregation.getTo() + (zoomIn ? -1 : 1) * period * ZOOM_STEP * (1 - fromToWeighting));
            if (newTo > userEventsTo) {
                newTo = userEventsTo;
            } else if (newTo < userEventsFrom) {
                newTo = userEventsFrom;
            }
            boolean cannotZoomIn = newFrom > newTo;
            if (cannotZoomIn) {
                newFrom = xyChartFromToAggregation.getFrom();
                newTo = xyChartFromToAggregation.getTo();
                throw new IllegalStateException("Must not happen, newFrom: " + newFrom + ", newTo: " + newTo);
            }
            // Zoom in and zoom out round the range with different RoundUtils methods. The category
            // range is rounded from the same unrounded bounds.
            XYChartFromToAggregation newXYChartFromToAggregation = zoomIn ? RoundUtils.roundForZoomIn(newFrom, newTo, XYChartFromToAggregation.BUCKETS) : RoundUtils.roundForZoomOut(newFrom, newTo, XYChartFromToAggregation.BUCKETS);
            CategoryChartFromToAggregation newCategoryChartFromToAggregation = RoundUtils.roundForZoomCategory(newFrom, newTo, XYChartFromToAggregation.BUCKETS, ActiveAppAggregatedChartData.NUMBER_OF_CATEGORIES);
            // Both ranges are written before update, as in the drag handler, so the next update
            // reads the new values.
            xyChartFromToAggregation = newXYChartFromToAggregation;
            categoryChartFromToAggregation = newCategoryChartFromToAggregation;
            LOG.info("Zoom: {}, where: {}", zoomIn ? "in" : "out", Math.round(fromToWeighting * 100));
            LOG.info("XYChartFromToAggregation: {}", xyChartFromToAggregation);
            LOG.info("CategoryChartFromToAggregation: {}", categoryChartFromToAggregation);
            update();
        });
    }

    /**
     * Shared XY styling: tooltips on, axis titles hidden, a fixed date pattern and x labels turned
     * 45 degrees and right-aligned.
     */
    private void styleChart(XYChart xyChart) {
        xyChart.getStyler().setToolTipsEnabled(true);
        xyChart.getStyler().setAxisTitlesVisible(false);
        xyChart.getStyler().setDatePattern("yyyy-MM-dd HH:mm:ss");
        xyChart.getStyler().setXAxisLabelRotation(45);
        xyChart.getStyler().setXAxisLabelAlignment(Styler.TextAlignment.Right);
        xyChart.getStyler().setXAxisLabelAlignmentVertical(Styler.TextAlignment.Right);
        xyChart.getStyler().setLegendPadding(8);
    }

    /**
     * Category styling matches the XY styling but sets no date pattern, since updateUI takes that
     * pattern from each data object, and uses a smaller legend padding.
     */
    private void styleChart(CategoryChart categoryChart) {
        categoryChart.getStyler().setToolTipsEnabled(true);
        categoryChart.getStyler().setAxisTitlesVisible(false);
        categoryChart.getStyler().setXAxisLabelRotation(45);
        categoryChart.getStyler().setXAxisLabelAlignment(Styler.TextAlignment.Right);
        categoryChart.getStyler().setXAxisLabelAlignmentVertical(Styler.TextAlignment.Right);
        categoryChart.getStyler().setLegendPadding(3);
    }
}
