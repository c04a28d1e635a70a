/*
 * Builds a two-by-two Swing panel. Its top-left cell draws an area chart of the active application
 * over time, its bottom-left cell draws keyboard and mouse interaction counts, and the other two
 * cells only show a label. createDatasourcePanel sets up the shared state and both charts, then
 * calls update. update loads user events from storage on the background worker, aggregates them
 * for the current time window in two parallel tasks, and hands each result to the Swing event
 * thread. Mouse drags pan and wheel turns zoom: each replaces the volatile window field, using the
 * loaded event span as bounds, and calls update again.
 */
package com.github.sytero.aott.desktop.client.core.report.datasource;

import com.github.sytero.aott.desktop.client.core.common.clock.ClockService;
import com.github.sytero.aott.desktop.client.core.common.event.AbstractUserEvent;
import com.github.sytero.aott.desktop.client.core.common.util.BackgroundWorker;
import com.github.sytero.aott.desktop.client.core.report.datasource.chart.interaction.InteractionChartData;
import com.github.sytero.aott.desktop.client.core.report.datasource.chart.process.ActiveAppRealTimeChartData;
import com.github.sytero.aott.desktop.client.core.report.datasource.chart.process.ActiveAppRealTimeSeries;
import com.github.sytero.aott.desktop.client.core.report.datasource.chart.util.Aggregation;
import com.github.sytero.aott.desktop.client.core.report.datasource.chart.util.RoundUtils;
import com.github.sytero.aott.desktop.client.core.report.datasource.chart.util.XChartsUtils;
import com.github.sytero.aott.desktop.client.core.report.datasource.chart.util.XYChartFromToAggregation;
import com.github.sytero.aott.desktop.client.core.report.util.ProcessColorService;
import com.github.sytero.aott.desktop.client.core.storage.UserEventsStorage;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.knowm.xchart.XYChart;
import org.knowm.xchart.XYChartBuilder;
import org.knowm.xchart.XYSeries;
import org.knowm.xchart.internal.chartpart.Chart;
import org.knowm.xchart.internal.chartpart.Plot_;
import org.knowm.xchart.internal.chartpart.ToolTips;
import org.knowm.xchart.internal.series.Series;
import org.knowm.xchart.style.Styler;
import org.knowm.xchart.style.colors.XChartSeriesColors;
import org.knowm.xchart.style.lines.SeriesLines;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * createDatasourcePanel must run before any other method, since it creates the lock, the window
 * and the charts that the rest of the code reads. Each call resets these shared fields, so they
 * then belong to the newest panel.
 */
@Component
public class DatasourceService {

    private static final Logger LOG = LoggerFactory.getLogger(DatasourceService.class);

    /**
     * Fraction of the visible span added or removed per wheel event. With a span of 8000 ms, one
     * notch moves the two edges by 1000 ms in total.
     */
    private static final double ZOOM_STEP = 0.125;

    private final UserEventsStorage userEventsStorage;
    private final BackgroundWorker backgroundWorker;
    private final ProcessColorService processColorService;
    private final ClockService clockService;

    /**
     * Events read from storage and shared by both aggregation tasks. While the list is empty, the
     * next update reads storage again.
     */
    private volatile List<AbstractUserEvent> userEvents;
    /**
     * Start of the loaded events. Panning and zooming clamp the window to this value and
     * userEventsTo.
     */
    private volatile long userEventsFrom;
    private volatile long userEventsTo;
    /**
     * Visible window with its bucket size in millis. It is written by the gesture handlers and by
     * the first update, and read by update and the handlers. Each change replaces the whole
     * object, so update can spot a change made while it ran by comparing references.
     */
    private volatile XYChartFromToAggregation xyChartFromToAggregation;
    /**
     * Set by the first update, once the window covers all loaded events. Until then neither chart
     * panel paints, and each keeps its loading label.
     */
    private volatile boolean firstPopulateDone;
    private Lock lock;

    private JPanel jPanel;
    private JPanel jPanelNW;
    private JPanel jPanelNE;
    private JPanel jPanelSW;
    private JPanel jPanelSE;

    /**
     * Drawn into the bottom-left panel. Its single series is named "Keyboard/Mouse", and updateUI
     * replaces that series' data by name.
     */
    private XYChart interactionsChart;
    /**
     * Drawn into the top-left panel. updateUI removes all its series and adds one per process on
     * every update.
     */
    private XYChart activeAppRealTimeChart;

    @Autowired
    public DatasourceService(UserEventsStorage userEventsStorage,
                             BackgroundWorker backgroundWorker,
                             ProcessColorService processColorService,
                             ClockService clockService) {

        this.userEventsStorage = userEventsStorage;
        this.backgroundWorker = backgroundWorker;
        this.processColorService = processColorService;
        this.clockService = clockService;
    }

    public JPanel createDatasourcePanel() {
        // An empty list makes the first update read storage.
        userEvents = new ArrayList<>();
        userEventsFrom = clockService.now();
        // Placeholder window of 320 minimum-size buckets starting now. It matches the bounds
        // update uses when no events exist, and 320 is also the width passed to both chart
        // builders.
        userEventsTo = userEventsFrom + 320L * Aggregation.MINIMUM.getMillis();
        xyChartFromToAggregation = RoundUtils.roundForZoomOut(userEventsFrom, userEventsTo, 320);
        firstPopulateDone = false;
        lock = new ReentrantLock();

        interactionsChart = new XYChartBuilder()
                .width(320)
                .height(200)
                .xAxisTitle("Date/Time")
                .yAxisTitle("Interactions")
                .build();
        // The series starts with the data of an empty window, so the chart already holds the
        // series name that updateUI later updates.
        InteractionChartData emptyInteractionChartData = new InteractionChartData(xyChartFromToAggregation);
        XYSeries interactionSeries = interactionsChart.addSeries("Keyboard/Mouse", emptyInteractionChartData.getXData(), emptyInteractionChartData.getYData());
        interactionSeries.setLineColor(XChartSeriesColors.BLUE);
        interactionsChart.getStyler().setLegendPosition(Styler.LegendPosition.InsideNE);
        styleChart(interactionsChart);

        activeAppRealTimeChart = new XYChartBuilder()
                .width(320)
                .height(200)
                .build();
        // Area style with no markers, legend or y ticks, so each process shows only as a filled
        // band in its own color.
        activeAppRealTimeChart.getStyler().setDefaultSeriesRenderStyle(XYSeries.XYSeriesRenderStyle.Area);
        activeAppRealTimeChart.getStyler().setMarkerSize(0);
        activeAppRealTimeChart.getStyler().setLegendVisible(false);
        activeAppRealTimeChart.getStyler().setYAxisTicksVisible(false);
        styleChart(activeAppRealTimeChart);

        JLabel loadingJLabelNW = new JLabel("Loading data...");
        JLabel loadingJLabelNE = new JLabel("Not implemented");
        JLabel loadingJLabelSW = new JLabel("Loading data...");
        JLabel loadingJLabelSE = new JLabel("Not implemented");

        jPanelNW = new JPanel(new GridBagLayout()) {
            @Override
            protected void paintComponent(Graphics g) {
                // Before the first update only the child label is painted. Afterwards the label is
                // hidden and the chart is drawn at the panel's current size, on a copy of the
                // graphics context that is then disposed.
                if (firstPopulateDone) {
                    loadingJLabelNW.setVisible(false);
                    super.paintComponent(g);
                    Graphics2D g2d = (Graphics2D) g.create();
                    activeAppRealTimeChart.paint(g2d, getWidth(), getHeight());
                    g2d.dispose();
                }
            }
        };
        jPanelNW.setBorder(BorderFactory.createLineBorder(Color.RED));
        // Gestures on either chart panel change the same window field, so panning or zooming one
        // chart moves both.
        initGestures(jPanelNW, activeAppRealTimeChart);
        jPanelNE = new JPanel(new GridBagLayout());
        jPanelNE.setBorder(BorderFactory.createLineBorder(Color.GREEN));
        jPanelSW = new JPanel(new GridBagLayout()) {
            @Override
            protected void paintComponent(Graphics g) {
                if (firstPopulateDone) {
                    loadingJLabelSW.setVisible(false);
                    super.paintComponent(g);
                    Graphics2D g2d = (Graphics2D) g.create();
                    interactionsChart.paint(g2d, getWidth(), getHeight());
                    g2d.dispose();
                }
            }
        };
        jPanelSW.setBorder(BorderFactory.createLineBorder(Color.BLUE));
        initGestures(jPanelSW, interactionsChart);
        jPanelSE = new JPanel(new GridBagLayout());
        jPanelSE.setBorder(BorderFactory.createLineBorder(Color.BLACK));

        jPanelNW.add(loadingJLabelNW);
        jPanelNE.add(loadingJLabelNE);
        jPanelSW.add(loadingJLabelSW);
        jPanelSE.add(loadingJLabelSE);

        // The grid fills row by row: top-left, top-right, bottom-left, bottom-right.
        jPanel = new JPanel(new GridLayout(2, 2));
        jPanel.add(jPanelNW);
        jPanel.add(jPanelNE);
        jPanel.add(jPanelSW);
        jPanel.add(jPanelSE);

        // The load runs on the background worker, so the panel is returned while it still shows
        // its loading labels.
        update();

        return jPanel;
    }

    /**
     * Loads and aggregates events on the background worker. The tryLock with a 10 ms wait drops a
     * request while another update runs, so a burst of drag or wheel events yields only a few
     * updates, each using the window current when it starts. An update runs once more when the
     * window has moved while it ran, so the last step is never lost.
     */
    private void update() {
        // The lock of this panel; creating the panel again replaces the field.
        Lock lock = this.lock;
        backgroundWorker.start(() -> {
            boolean acquired;
            try {
                acquired = lock.tryLock(10, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and drops this request without touching the window.
                Thread.currentThread().interrupt();
                LOG.warn("Update interrupted", e);
                return;
            }
            if (acquired) {
                XYChartFromToAggregation window;
                try {
                    LOG.debug("Update start");
                    // Storage is read only while the list is empty; later updates reuse the events
                    // already loaded.
                    if (userEvents.isEmpty()) {
                        userEvents = userEventsStorage.read();
                    }
                    // The first element gives the start and the last gives the end, so the list is
                    // taken to be in timestamp order. With no events, the bounds match the
                    // placeholder from createDatasourcePanel, measured from the current time.
                    userEventsFrom = userEvents.isEmpty() ? clockService.now() : userEvents.get(0).getTimestamp();
                    userEventsTo = userEvents.isEmpty()
                            ? userEventsFrom + 320L * Aggregation.MINIMUM.getMillis()
                            : userEvents.get(userEvents.size() - 1).getTimestamp();
                    // The first run that gets the lock widens the window to cover all loaded
                    // events. Later runs keep whatever window the gestures set.
                    if (!firstPopulateDone) {
                        xyChartFromToAggregation = RoundUtils.roundForZoomOut(userEventsFrom, userEventsTo, 320);
                        firstPopulateDone = true;
                        LOG.debug("XYChartFromToAggregation: {}", xyChartFromToAggregation);
                    }
                    // Both charts use the window read here.
                    window = xyChartFromToAggregation;
                    // Both aggregations run in parallel on the worker. Each builds fresh data from
                    // the same window and events and passes it to its own updateUI overload.
                    Future<?> jPanelNWFuture = backgroundWorker.start(() -> {
                        InteractionChartData interactionChartData = new InteractionChartData(window);
                        long start = clockService.now();
                        interactionChartData.populate(userEvents);
                        LOG.debug("InteractionChartData populate: {}", clockService.now() - start);
                        updateUI(interactionChartData);
                    });
                    Future<?> jPanelSWFuture = backgroundWorker.start(() -> {
                        ActiveAppRealTimeChartData activeAppRealTimeChartData = new ActiveAppRealTimeChartData(window, processColorService);
                        long start = clockService.now();
                        activeAppRealTimeChartData.populate(userEvents);
                        LOG.debug("ActiveAppRealTimeChartData populate: {}", clockService.now() - start);
                        updateUI(activeAppRealTimeChartData);
                    });
                    // Each updateUI blocks in invokeAndWait, so waiting here keeps the lock held
                    // until the charts are updated on the event thread. Failures inside the tasks
                    // arrive as ExecutionException and are only logged.
                    try {
                        jPanelNWFuture.get();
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
                // A reference comparison. Any window a gesture set while this run held the lock,
                // even one with equal bounds, starts a new update after the lock is released.
                if (window != xyChartFromToAggregation) {
                    update();
                }
            } else {
                LOG.debug("Update skipped");
            }
        });
    }

    /**
     * Runs on a worker thread and blocks until the event thread has replaced the interaction
     * series and requested a repaint of the bottom-left panel.
     */
    private void updateUI(InteractionChartData interactionChartData) {
        try {
            SwingUtilities.invokeAndWait(() -> {
                // The fourth argument is the error-bar data, here one zero per x value.
                interactionsChart.updateXYSeries(
                        "Keyboard/Mouse",
                        interactionChartData.getXData(),
                        interactionChartData.getYData(),
                        Collections.nCopies(interactionChartData.getXData().size(), 0));
                jPanelSW.repaint();
            });
        } catch (InterruptedException | InvocationTargetException e) {
            // Errors are rethrown unchecked, so update's Future.get reports them as
            // ExecutionException.
            throw new IllegalStateException("Must not happen", e);
        }
    }

    /**
     * Runs on a worker thread and blocks until the event thread has rebuilt the process series of
     * the area chart.
     */
    private void updateUI(ActiveAppRealTimeChartData activeAppRealTimeChartData) {
        try {
            SwingUtilities.invokeAndWait(() -> {
                // The key set is copied first, because removing series changes the map that would
                // otherwise be iterated.
                new HashSet<>(activeAppRealTimeChart.getSeriesMap().keySet())
                        .forEach(activeAppRealTimeChart::removeSeries);
                for (ActiveAppRealTimeSeries activeAppRealTimeSeries : activeAppRealTimeChartData.getActiveAppRealTimeSeriesList()) {
                    // Each series is named after its process. The lookups below fetch it by that
                    // name to hide its line, fill it with the process color and attach its
                    // tooltips.
                    activeAppRealTimeChart.addSeries(activeAppRealTimeSeries.getProcess(),
                            activeAppRealTimeSeries.getXData(),
                            activeAppRealTimeSeries.getYData());
                    activeAppRealTimeChart.getSeriesMap().get(activeAppRealTimeSeries.getProcess()).setLineStyle(SeriesLines.NONE);
                    activeAppRealTimeChart.getSeriesMap().get(activeAppRealTimeSeries.getProcess()).setFillColor(activeAppRealTimeSeries.getColor());
                    activeAppRealTimeChart.getSeriesMap().get(activeAppRealTimeSeries.getProcess()).setToolTips(activeAppRealTimeSeries.getToolTips());
                }
                jPanelNW.repaint();
            });
        } catch (InterruptedException | InvocationTargetException e) {
            throw new IllegalStateException("Must not happen", e);
        }
    }

    /**
     * Wires tooltips, drag panning and wheel zooming for one chart panel. Both gesture handlers
     * end by calling update.
     */
    private void initGestures(JPanel jPanel, Chart<? extends Styler, ? extends Series> chart) {
        ToolTips toolTips = chart.getToolTips();

        if (toolTips != null) {
            MouseMotionListener mml = toolTips.getMouseMotionListener();
            if (mml != null) {
                jPanel.addMouseMotionListener(mml);
                // Passes the exit event to the tooltip listener as a move, so it receives a last
                // pointer position as the pointer leaves the panel.
                jPanel.addMouseListener(new MouseAdapter() {
                    public void mouseExited(MouseEvent e) {
                        toolTips.getMouseMotionListener().mouseMoved(e);
                    }
                });
            }
        }
        jPanel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        jPanel.addMouseMotionListener(new MouseMotionAdapter() {
            // Last pointer position, kept so each drag event can measure its horizontal step in
            // pixels.
            private Point point;

            public void mouseMoved(MouseEvent e) {
                point = e.getPoint();
            }

            public void mouseDragged(MouseEvent e) {
                // Without a move before the drag, its first event only sets the point.
                int dx = point == null ? 0 : e.getX() - point.x;
                point = e.getPoint();

                boolean noHorizontalDrag = dx == 0;
                if (noHorizontalDrag) {
                    return;
                }

                // A positive dx moves the window to earlier times, so it stops once the window
                // start has reached the first event. A negative dx stops at the last event.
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

                // Each pixel moves the window by one bucket. With a bucket of 60000 ms and dx = 3,
                // both edges move 180000 ms earlier.
                long newFrom = xyChartFromToAggregation.getFrom() - dx * xyChartFromToAggregation.getAggregation();
                long newTo = xyChartFromToAggregation.getTo() - dx * xyChartFromToAggregation.getAggregation();

                // Overshooting a bound shifts the other edge by the same amount, so the span stays
                // the same. Example: from 1000, to 2000, bound 900, shift 300 gives 700 and 1700
                // at first, then 900 and 1900 after clamping.
                if (newFrom < userEventsFrom) {
                    newTo = newTo + (userEventsFrom - newFrom);
                    newFrom = userEventsFrom;
                }
                if (newTo > userEventsTo) {
                    newFrom = newFrom + (userEventsTo - newTo);
                    newTo = userEventsTo;
                }
                // The window is built from its two ends only; the rounding helpers used for
                // zooming are not applied here.
                xyChartFromToAggregation = new XYChartFromToAggregation(newFrom, newTo);
                LOG.debug("Dragged: {}", dx);
                LOG.debug("XYChartFromToAggregation: {}", xyChartFromToAggregation);
                update();
            }
        });
        // Zooms around the pointer by ZOOM_STEP of the span. A negative wheel rotation zooms in.
        jPanel.addMouseWheelListener(e -> {
            Plot_<Styler, Series> plot = XChartsUtils.getPlot(chart);
            Rectangle2D bounds = plot.getBounds();
            // The plot has no bounds until the chart has been painted once.
            boolean notInitializedYet = bounds == null;
            if (notInitializedYet) {
                return;
            }
            double plotWidth = (int) bounds.getWidth();
            Point mousePosition = jPanel.getMousePosition();
            // getMousePosition returns null when the pointer is not over the panel.
            boolean userSwitchedToOtherApp = mousePosition == null;
            if (userSwitchedToOtherApp) {
                return;
            }
            double mouseXRelativeToPlot = mousePosition.getX() - bounds.getX();
            // Pointer position across the plot, from 0 at the left edge to 1 at the right. Values
            // near either edge snap to that edge, so zooming there keeps that edge fixed.
            double fromToWeighting = mouseXRelativeToPlot / plotWidth;
            if (fromToWeighting < 0.15) {
                fromToWeighting = 0.0;
            } else if (fromToWeighting > 0.85) {
                fromToWeighting = 1.0;
            }

            final int wheelRotation = e.getWheelRotation();
            boolean zoomIn = wheelRotation < 0;
            if (zoomIn) {
                // Zooming stops at the smallest bucket size when going in and at the largest when
                // going out.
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
            // The bucket size serves as a lower limit, so a window whose ends are equal still
            // changes.
            long period = Math.max(xyChartFromToAggregation.getTo() - xyChartFromToAggregation.getFrom(), xyChartFromToAggregation.getAggregation());
            // The span change is split between the two ends by the weighting. Zooming in on 0 to
            // 8000 with the pointer in the middle gives 500 and 7500. With the pointer at the left
            // edge it gives 0 and 7000. Zooming out moves the edges the other way.
            long newFrom = (long) (xyChartFromToAggregation.getFrom() - ((zoomIn ? -1 : 1) * period * ZOOM_STEP * fromToWeighting));
            // Each new edge is clamped into the loaded event span.
            if (newFrom < userEventsFrom) {
                newFrom = userEventsFrom;
            } else if (newFrom > userEventsTo) {
                newFrom = userEventsTo;
            }
            long newTo = (long) (xyChartFromToAggregation.getTo() + ((zoomIn ? -1 : 1) * period * ZOOM_STEP * (1.0 - fromToWeighting)));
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
            // The rounding helper chosen by direction turns the raw ends into the new window, with
            // the same 320 used when the panel is created.
            xyChartFromToAggregation = zoomIn
                    ? RoundUtils.roundForZoomIn(newFrom, newTo, 320)
                    : RoundUtils.roundForZoomOut(newFrom, newTo, 320);
            LOG.debug("Zoom: {}, where: {}", zoomIn ? "in" : "out", Math.round(fromToWeighting * 100));
            LOG.debug("XYChartFromToAggregation: {}", xyChartFromToAggregation);
            update();
        });
    }

    /**
     * Applied to both charts before their panels are wired in initGestures. Axis titles set on the
     * builder stay hidden.
     */
    private void styleChart(XYChart xyChart) {
        xyChart.getStyler().setToolTipsEnabled(true);
        xyChart.getStyler().setAxisTitlesVisible(false);
        xyChart.getStyler().setDatePattern("yyyy-MM-dd HH:mm:ss");
    }
}
