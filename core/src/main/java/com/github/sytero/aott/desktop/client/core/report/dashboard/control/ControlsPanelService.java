/*
 * Builds the dashboard's date control (back arrow, date picker, forward arrow) and keeps the
 * DashboardFilter that other parts read through getDashboardFilter. The filter's category sets the
 * arrows' step size and how a chosen date becomes a new filter. Every date change ends in
 * updateControls, whether it comes from the arrows, the picker or a category switch.
 * updateControls replaces the filter, moves the picker to the filter's start and asks the
 * publisher to refresh the dashboard. The filter and the picker model are state that all these
 * handlers overwrite in turn.
 */
package com.github.sytero.aott.desktop.client.core.report.dashboard.control;

import com.github.sytero.aott.desktop.client.core.common.util.ImageUtils;
import com.github.sytero.aott.desktop.client.core.report.dashboard.Colors;
import com.github.sytero.aott.desktop.client.core.report.dashboard.DashboardCategory;
import com.github.sytero.aott.desktop.client.core.report.dashboard.DashboardEventPublisher;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.time.DateUtils;
import org.jdatepicker.JDatePicker;
import org.jdatepicker.UtilDateModel;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ControlsPanelService {

	private final ImageUtils imageUtils;

	private final DashboardEventPublisher dashboardEventPublisher;

	/**
	 * Built once in the constructor, so every caller of getControlsPanel gets the same instance.
	 */
	private final JPanel controlsPanel;

	/**
	 * step reads this as the base date for the arrows, and updateControls writes the filter's
	 * start back into it.
	 */
	private final UtilDateModel datePickerModel;

	/**
	 * Replaced as a whole on each change; its category is what step and updateControls switch on.
	 */
	private DashboardFilter dashboardFilter;

	@Autowired
	public ControlsPanelService(ImageUtils imageUtils, DashboardEventPublisher dashboardEventPublisher) {
		this.imageUtils = imageUtils;
		this.dashboardEventPublisher = dashboardEventPublisher;

		// The filter must be assigned before the model, because the model's first date is the
		// filter's start.
		this.dashboardFilter = DashboardFilter.currentDay();
		this.datePickerModel = new UtilDateModel(new Date(dashboardFilter.getFrom()));

		controlsPanel = new JPanel(new FlowLayout());
		controlsPanel.setBackground(Colors.CONTENT_BACKGROUND);
		// createDatePicker uses datePickerModel and imageUtils, so it can only run after both are
		// assigned.
		controlsPanel.add(createDatePicker());
	}

	public JPanel getControlsPanel() {
		return controlsPanel;
	}

	public DashboardFilter getDashboardFilter() {
		return dashboardFilter;
	}

	/**
	 * Builds the new filter from the start of the current day, so switching category drops any
	 * date the user had stepped to.
	 */
	public void setSelectedCategory(DashboardCategory category) {
		switch (category) {
			case DAILY:
				this.dashboardFilter = DashboardFilter.currentDay();
				break;
			case WEEKLY:
				this.dashboardFilter = DashboardFilter.week(DashboardFilter.currentDay().getFrom());
				break;
			case MONTHLY:
				this.dashboardFilter = DashboardFilter.month(DashboardFilter.currentDay().getFrom());
				break;
			case YEARLY:
				this.dashboardFilter = DashboardFilter.year(DashboardFilter.currentDay().getFrom());
				break;
			default:
				throw new IllegalStateException("Must not happen, category: " + category);
		}
		// The picker update and the refresh are queued on the Swing event thread. updateControls
		// rebuilds the filter from this date using the category just set.
		SwingUtilities.invokeLater(() -> updateControls(new Date(dashboardFilter.getFrom())));
	}

	private JComponent createDatePicker() {
		JPanel jPanel = new JPanel(new FlowLayout());
		jPanel.setBackground(Colors.CONTENT_BACKGROUND);

		JButton leftButton = new JButton(imageUtils.createImageIcon("report/arrow-left.png", 18, 18));
		leftButton.addActionListener(this::dateStepBackward);
		styleDatePickerArrowButtons(leftButton);
		jPanel.add(leftButton);

		// toPattern exists only on SimpleDateFormat, hence the cast; FULL gives the locale's full
		// date style for the picker text.
		SimpleDateFormat dateInstance = (SimpleDateFormat) SimpleDateFormat.getDateInstance(DateFormat.FULL);

		JDatePicker jDatePicker = new JDatePicker(datePickerModel, dateInstance.toPattern());
		jDatePicker.getFormattedTextField().setBackground(Colors.CONTENT_BACKGROUND);
		// Copies the default label font so the date text matches the other labels.
		jDatePicker.getFormattedTextField().setFont(new JLabel("").getFont());
		jDatePicker.getFormattedTextField().setHorizontalAlignment(JLabel.CENTER);
		// Not focusable, so the date cannot be typed in; it changes only through the picker and
		// the arrows.
		jDatePicker.getFormattedTextField().setFocusable(false);
		jDatePicker.setPreferredSize(new Dimension(230, 26));
		jDatePicker.setButtonFocusable(false);
		jDatePicker.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		jDatePicker.addActionListener(this::dateChanged);
		jPanel.add(jDatePicker);

		JButton rightButton = new JButton(imageUtils.createImageIcon("report/arrow-right.png", 18, 18));
		rightButton.addActionListener(this::dateStepForward);
		styleDatePickerArrowButtons(rightButton);
		jPanel.add(rightButton);

		return jPanel;
	}

	/**
	 * The picked date goes through updateControls, which may move the picker to the start of the
	 * filter's range.
	 */
	private void dateChanged(ActionEvent ignore) {
		updateControls(datePickerModel.getValue());
	}

	private void dateStepBackward(ActionEvent ignore) {
		step(-1);
	}

	private void dateStepForward(ActionEvent ignore) {
		step(+1);
	}

	/**
	 * Shifts the picker's date by one period of the current category. For example, WEEKLY with
	 * amount -1 subtracts 7 days through DateUtils.addWeeks. The result then goes to
	 * updateControls.
	 */
	private void step(int amount) {
		DashboardCategory category = this.dashboardFilter.getCategory();
		switch (category) {
			case DAILY:
				updateControls(DateUtils.addDays(this.datePickerModel.getValue(), amount));
				break;
			case WEEKLY:
				updateControls(DateUtils.addWeeks(this.datePickerModel.getValue(), amount));
				break;
			case MONTHLY:
				updateControls(DateUtils.addMonths(this.datePickerModel.getValue(), amount));
				break;
			case YEARLY:
				updateControls(DateUtils.addYears(this.datePickerModel.getValue(), amount));
				break;
			default:
				throw new IllegalStateException("Must not happen, category: " + category);
		}
	}

	/**
	 * Keeps the current filter's category and builds a new filter of that category from the given
	 * time. The picker then shows the filter's start, not necessarily the date passed in. An
	 * unknown category throws before the dashboard is refreshed.
	 */
	private void updateControls(Date date) {
		long time = date.getTime();

		DashboardCategory category = this.dashboardFilter.getCategory();
		switch (category) {
			case DAILY:
				this.dashboardFilter = DashboardFilter.day(time);
				this.datePickerModel.setValue(new Date(this.dashboardFilter.getFrom()));
				break;
			case WEEKLY:
				this.dashboardFilter = DashboardFilter.week(time);
				this.datePickerModel.setValue(new Date(this.dashboardFilter.getFrom()));
				break;
			case MONTHLY:
				this.dashboardFilter = DashboardFilter.month(time);
				this.datePickerModel.setValue(new Date(this.dashboardFilter.getFrom()));
				break;
			case YEARLY:
				this.dashboardFilter = DashboardFilter.year(time);
				this.datePickerModel.setValue(new Date(this.dashboardFilter.getFrom()));
				break;
			default:
				throw new IllegalStateException("Must not happen, category: " + category);
		}

		dashboardEventPublisher.updateDashboard();
	}

	/**
	 * Removes the button's background, border and focus so only the 18x18 icon shows, with the
	 * same hand cursor as the picker.
	 */
	private void styleDatePickerArrowButtons(JButton jButton) {
		jButton.setPreferredSize(new Dimension(18, 18));
		jButton.setOpaque(false);
		jButton.setContentAreaFilled(false);
		jButton.setBorderPainted(false);
		jButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		jButton.setFocusable(false);
	}
}
