/*
 * Draws a stacked bar chart of per-process data for the dashboard's current filter, and shows a
 * "Loading data..." label while the data is built. createProcessChartPanel must run before update,
 * because update and the state methods use the chart, label and panel fields it sets. On each
 * dashboard update event, update reads the stored user events and aggregates them for the current
 * filter. It then swaps the chart's series, date pattern and axis labels on the Swing thread and
 * switches to the loaded state. The loading flag links these steps to the panel's paint method.
 */
package com.github.sytero.aott.desktop.client.core.report.dashboard.procchart;

import com.github.sytero.aott.desktop.client.core.common.event.AbstractUserEvent;
import com.github.sytero.aott.desktop.client.core.report.dashboard.Colors;
import com.github.sytero.aott.desktop.client.core.report.dashboard.DashboardCategory;
import com.github.sytero.aott.desktop.client.core.report.dashboard.control.ControlsPanelService;
import com.github.sytero.aott.desktop.client.core.report.dashboard.control.DashboardFilter;
import com.github.sytero.aott.desktop.client.core.report.dashboard.event.UpdateDashboardEvent;
import com.github.sytero.aott.desktop.client.core.report.util.ProcessColorService;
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

@Component
public class ProcessChartPanelService {

	private final ControlsPanelService controlsPanelService;

	private final ProcessColorService processColorService;

	private final UserEventsStorage userEventsStorage;

	private JPanel jPanel;

	private CategoryChart chart;

	private JLabel loadingLabel;

	/**
	 * Read by the panel's paintComponent. It is true until the first update finishes and is set
	 * again at the start of each update.
	 */
	private boolean loading;

	@Autowired
	public ProcessChartPanelService(ControlsPanelService controlsPanelService,
									ProcessColorService processColorService,
									UserEventsStorage userEventsStorage) {
		this.controlsPanelService = controlsPanelService;
		this.processColorService = processColorService;
		this.userEventsStorage = userEventsStorage;

		loading = true;
	}

	public JPanel createProcessChartPanel() {
		loadingLabel = new JLabel("Loading data...");

		// paint is given the panel's current width and height, so this builder size is not what is
		// shown.
		chart = new CategoryChartBuilder().width(320).height(200).build();
		chart.getStyler().setChartBackgroundColor(Colors.CONTENT_BACKGROUND);
		chart.getStyler().setPlotBorderVisible(false);
		chart.getStyler().setDefaultSeriesRenderStyle(CategorySeries.CategorySeriesRenderStyle.Bar);
		chart.getStyler().setStacked(true);
		chart.getStyler().setOverlapped(true);
		// With the legend hidden, the per-series tooltips set in update are how a bar's process is
		// identified.
		chart.getStyler().setLegendVisible(false);
		chart.getStyler().setYAxisTicksVisible(false);
		chart.getStyler().setToolTipsEnabled(true);
		chart.getStyler().setAxisTitlesVisible(false);

		// While loading, only the background and label are painted. Once loaded, the chart fills
		// the whole panel, drawn on a Graphics copy that is disposed afterwards. A range without
		// processes has no series, which xchart cannot paint, so only the background is painted.
		jPanel = new JPanel(new GridLayout()) {
			@Override
			protected void paintComponent(Graphics g) {
				if (!loading && !chart.getSeriesMap().isEmpty()) {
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
		// The label is the panel's only child. In the loading state GridBagLayout centres it; in
		// the loaded state it is hidden and the chart is painted directly.
		jPanel.add(loadingLabel);

		initGestures(jPanel, chart);

		// Applies GridBagLayout at once, so the label is centred from the first display.
		setStateLoading();

		return jPanel;
	}

	@Async
	@EventListener(UpdateDashboardEvent.class)
	public synchronized void update() {
		SwingUtilities.invokeLater(this::setStateLoading);

		List<AbstractUserEvent> userEvents = userEventsStorage.read();

		// The filter is read once here, so the data, date pattern and axis labels all follow it.
		DashboardFilter dashboardFilter = controlsPanelService.getDashboardFilter();
		AggregatedProcessChartData aggregatedProcessChartData = new AggregatedProcessChartData(dashboardFilter, processColorService);
		aggregatedProcessChartData.populate(userEvents);

		SwingUtilities.invokeLater(() -> {
			// The names are copied into a new set first, so removeSeries is not changing the map
			// being iterated.
			new HashSet<>(chart.getSeriesMap().keySet()).forEach(chart::removeSeries);

			for (AggregatedProcessSeries aggregatedProcessSeries : aggregatedProcessChartData.getCategorySeriesList()) {
				chart.addSeries(aggregatedProcessSeries.getProcess(), aggregatedProcessSeries.getXData(), aggregatedProcessSeries.getYData());
				// Each series is looked up by its process name, and xchart rejects a repeated
				// series name, so process names must be unique in the list.
				chart.getSeriesMap().get(aggregatedProcessSeries.getProcess()).setLineColor(aggregatedProcessSeries.getColor());
				chart.getSeriesMap().get(aggregatedProcessSeries.getProcess()).setFillColor(aggregatedProcessSeries.getColor());
				chart.getSeriesMap().get(aggregatedProcessSeries.getProcess()).setToolTips(aggregatedProcessSeries.getToolTips());
			}

			// The same filter that built the data also drives the pattern and labels, so the axis
			// always matches the bars.
			chart.getStyler().setDatePattern(getDatePattern(dashboardFilter));
			chart.setXAxisLabelOverrideMap(getXAxisLabelMap(dashboardFilter));

			// repaint only queues a paint. setStateLoaded runs later in this same event, so the
			// queued paint already sees loading as false.
			jPanel.repaint();

			setStateLoaded();
		});
	}

	/**
	 * Each category formats dates by its own unit: hours and minutes for DAILY, weekday names for
	 * WEEKLY, day of month for MONTHLY and month names for YEARLY.
	 */
	private String getDatePattern(DashboardFilter dashboardFilter) {
		DashboardCategory category = dashboardFilter.getCategory();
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
	 * Only DAILY overrides labels: x positions 0 to 23 stand for hours after the filter's start.
	 * Only every third hour gets text; the others get a single space so no label shows. Other
	 * categories return null, so an earlier DAILY map is not kept.
	 */
	private Map<Double, Object> getXAxisLabelMap(DashboardFilter dashboardFilter) {
		DashboardCategory category = dashboardFilter.getCategory();
		switch (category) {
			case DAILY:
				long from = dashboardFilter.getFrom();

				DateFormat dateFormat = new SimpleDateFormat("HH:mm");

				return LongStream.range(0, 24).boxed().collect(Collectors.toMap(hour -> hour.doubleValue(), hour -> {
					// Going through LocalDateTime at UTC and back adds whole hours to the epoch
					// time. For hour 3 the label is from plus 10,800,000 ms, formatted in the
					// JVM's default time zone.
					return hour % 3 == 0 ? dateFormat.format(new Date(LocalDateTime.ofInstant(Instant.ofEpochMilli(from), ZoneOffset.UTC)
							.plusHours(hour).toInstant(ZoneOffset.UTC).toEpochMilli())) : " ";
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
	 * Must run on the Swing thread, as update ensures through invokeLater.
	 */
	private void setStateLoading() {
		loading = true;
		loadingLabel.setVisible(true);
		jPanel.setLayout(new GridBagLayout());
	}

	/**
	 * GridLayout stretches the hidden label across the panel; the chart is painted by
	 * paintComponent, not laid out.
	 */
	private void setStateLoaded() {
		loading = false;
		loadingLabel.setVisible(false);
		jPanel.setLayout(new GridLayout());
	}

	/**
	 * Wires xchart's tooltip mouse-motion listener into the panel only when one exists; without
	 * it, hovering shows no tooltips.
	 */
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
