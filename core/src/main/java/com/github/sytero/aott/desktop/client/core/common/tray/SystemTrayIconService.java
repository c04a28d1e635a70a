/*
 * Puts the client's icon in the system tray and keeps it in step with the application. The icon
 * image shows the normal, ignored or paused state, a popup menu offers dashboard, pause, continue,
 * auto start, about and exit, and notifications appear as tray messages. Every later lookup finds
 * the icon by its tooltip, so create must run first. Pausing publishes an event, swaps the image
 * and schedules an automatic continue on the shared task scheduler; a user continue, a new pause
 * or exit cancels that schedule. Pause and continue are synchronized and own the paused flag,
 * which the ignore and consider handlers read so they leave the paused image alone.
 */
package com.github.sytero.aott.desktop.client.core.common.tray;

import com.github.sytero.aott.desktop.client.core.common.clock.ClockService;
import com.github.sytero.aott.desktop.client.core.common.desktop.DesktopService;
import com.github.sytero.aott.desktop.client.core.common.event.ApplicationEventPublisher;
import com.github.sytero.aott.desktop.client.core.common.event.ConsiderUserEventsEvent;
import com.github.sytero.aott.desktop.client.core.common.event.IgnoreUserEventsEvent;
import com.github.sytero.aott.desktop.client.core.common.setting.ApplicationSettings;
import com.github.sytero.aott.desktop.client.core.common.statup.AutoStartState;
import com.github.sytero.aott.desktop.client.core.common.statup.AutoStartupService;
import com.github.sytero.aott.desktop.client.core.common.util.AwaitUtils;
import com.github.sytero.aott.desktop.client.core.common.util.BackgroundWorker;
import com.github.sytero.aott.desktop.client.core.common.util.ImageUtils;
import com.github.sytero.aott.desktop.client.core.common.util.UIUtils;

import java.awt.AWTException;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ScheduledFuture;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.stereotype.Component;

@Component
public class SystemTrayIconService {

    private static final Logger LOG = LoggerFactory.getLogger(SystemTrayIconService.class);

    /**
     * Opened through the desktop service by the About menu item.
     */
    private static final String URL_ABOUT = "https://desktop-client.example/about";

    private final ApplicationSettings applicationSettings;
    private final ApplicationEventPublisher applicationEventPublisher;
    private final DesktopService desktopService;
    private final AutoStartupService autoStartupService;
    private final BackgroundWorker backgroundWorker;
    private final AwaitUtils awaitUtils;
    private final UIUtils uiUtils;
    private final ImageUtils imageUtils;
    private final ClockService clockService;
    private final ThreadPoolTaskScheduler threadPoolTaskScheduler;

    /**
     * Written by the pause/continue menu actions. While true, ignore/consider events leave the
     * paused icon alone.
     * Read and written both from menu actions and from the scheduler thread that runs the
     * automatic continue, so it is volatile and changed only inside the synchronized pause and
     * continue.
     */
    private volatile boolean paused;
    /**
     * Future of the pending automatic continue. Each pause that finds the icon sets it, and a
     * later pause, a user continue or exit cancels it. It is never reset to null, but cancelling a
     * future that has already finished has no effect.
     */
    private volatile ScheduledFuture<?> scheduledContinue;

    @Autowired
    public SystemTrayIconService(ApplicationSettings applicationSettings,
                                 ApplicationEventPublisher applicationEventPublisher,
                                 DesktopService desktopService,
                                 AutoStartupService autoStartupService,
                                 BackgroundWorker backgroundWorker,
                                 AwaitUtils awaitUtils,
                                 UIUtils uiUtils,
                                 ImageUtils imageUtils,
                                 ClockService clockService,
                                 ThreadPoolTaskScheduler threadPoolTaskScheduler) {
        this.applicationSettings = applicationSettings;
        this.applicationEventPublisher = applicationEventPublisher;
        this.desktopService = desktopService;
        this.autoStartupService = autoStartupService;
        this.backgroundWorker = backgroundWorker;
        this.awaitUtils = awaitUtils;
        this.uiUtils = uiUtils;
        this.imageUtils = imageUtils;
        this.clockService = clockService;
        this.threadPoolTaskScheduler = threadPoolTaskScheduler;
    }

    /**
     * Only logs when the platform has no tray. The add runs on the background worker, and this
     * method then hands awaitUtils a check on the icon lookup with a limit of 1000, logging
     * success or a warning; neither outcome throws.
     */
    public void create() {
        if (!SystemTray.isSupported()) {
            LOG.error("SystemTray is not supported");
            return;
        }

        TrayIcon trayIcon = new TrayIcon(imageUtils.createImage("tray-icon.png"));
        // The tooltip is also the key getSystemTrayIcon matches on, so it must equal the client
        // name read at lookup time.
        trayIcon.setToolTip(applicationSettings.getDesktopClientName());
        // Lets the tray scale the image to its slot instead of showing it at its own size.
        trayIcon.setImageAutoSize(true);
        // Any mouse click rebuilds the popup, so the pause items and the auto-start checkbox
        // reflect the current state.
        trayIcon.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                JPopupMenu popup = createPopupMenu();

                // JPopupMenu needs an invoker component. This visible, undecorated utility frame
                // keeps its default location of (0,0), so screen coordinates can be used as
                // invoker coordinates.
                // The frame is disposed when it loses focus, which closes the menu on an outside
                // click, and when the menu closes, for example after an item is chosen.
                JFrame frame = new JFrame();
                frame.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowDeactivated(WindowEvent e) {
                        frame.dispose();
                    }
                });
                frame.setType(Window.Type.UTILITY);
                frame.setUndecorated(true);
                frame.setVisible(true);
                frame.add(popup);
                popup.addPropertyChangeListener("visible", event -> {
                    if (!popup.isVisible()) {
                        frame.dispose();
                    }
                });

                popup.show(frame, e.getXOnScreen(), e.getYOnScreen());
            }
        });

        // The tray is fetched on this thread, but the add runs on the background worker, so
        // waitFor's lookup is the only sign that the add has finished.
        SystemTray systemTray = getSystemTray();
        backgroundWorker.start(() -> {
            try {
                systemTray.add(trayIcon);
            } catch (AWTException e) {
                LOG.error("Failed to add tray icon", e);
            }
        });
        awaitUtils.waitFor(() -> getSystemTrayIcon().isPresent(), () -> LOG.info("Tray icon added"), 1000, () -> LOG.warn("Failed to add tray icon"));
    }

    /**
     * Mirror of create. It does nothing when no icon with the client name is present; otherwise it
     * removes the icon on the background worker and logs whether the lookup stopped finding it.
     */
    public void remove() {
        if (!SystemTray.isSupported()) {
            LOG.warn("SystemTray is not supported");
            return;
        }

        Optional<TrayIcon> optionalSystemTrayIcon = getSystemTrayIcon();
        if (optionalSystemTrayIcon.isPresent()) {
            TrayIcon trayIcon = optionalSystemTrayIcon.get();
            SystemTray systemTray = getSystemTray();
            backgroundWorker.start(() -> systemTray.remove(trayIcon));
            awaitUtils.waitFor(() -> !getSystemTrayIcon().isPresent(), () -> LOG.info("Tray icon removed"), 1000, () -> LOG.warn("Failed to remove tray icon"));
        }
    }

    /**
     * The paused image takes precedence over the ignored one and stays until continueAnalysis,
     * which then restores the normal image whatever the ignore state was.
     */
    @EventListener(IgnoreUserEventsEvent.class)
    public void ignoreUserEvents() {
        if (paused) {
            return;
        }

        Optional<TrayIcon> optionalSystemTrayIcon = getSystemTrayIcon();
        if (!optionalSystemTrayIcon.isPresent()) {
            LOG.error("Failed to set icon to ignored, tray icon was not found");
            return;
        }

        TrayIcon trayIcon = optionalSystemTrayIcon.get();
        trayIcon.setImage(imageUtils.createImage("tray-icon-ignored.png"));
    }

    /**
     * Counterpart of ignoreUserEvents: it restores the normal image, again only while not paused,
     * and logs an error if create has not yet placed the icon.
     */
    @EventListener(ConsiderUserEventsEvent.class)
    public void considerUserEventsEvent() {
        if (paused) {
            return;
        }

        Optional<TrayIcon> optionalSystemTrayIcon = getSystemTrayIcon();
        if (!optionalSystemTrayIcon.isPresent()) {
            LOG.error("Failed to set icon to active, tray icon was not found");
            return;
        }

        TrayIcon trayIcon = optionalSystemTrayIcon.get();
        trayIcon.setImage(imageUtils.createImage("tray-icon.png"));
    }

    /**
     * showInfo, showWarning and showError differ only in the message type. All of them return at
     * once, and the message is shown later from the background worker.
     */
    public void showInfo(String title, String text) {
        showNotification(title, text, TrayIcon.MessageType.INFO);
    }

    public void showWarning(String title, String text) {
        showNotification(title, text, TrayIcon.MessageType.WARNING);
    }

    public void showError(String title, String text) {
        showNotification(title, text, TrayIcon.MessageType.ERROR);
    }

    private void showNotification(String title, String text, TrayIcon.MessageType messageType) {
        // Runs on the background worker, so callers never block on the tray.
        // The title, text and type are handed to backgroundWorker. Headless mode and a missing
        // icon are only logged there, never thrown.
        backgroundWorker.start(() -> showNotificationInternal(title, text, messageType));
    }

    private void showNotificationInternal(String title, String text, TrayIcon.MessageType type) {
        // Headless runs only log the notification.
        // Checked first because SystemTray.getSystemTray() throws HeadlessException in headless
        // mode.
        if (uiUtils.isHeadless()) {
            LOG.warn("Running in headless mode. Cannot show notification, title: {}, text: {}, type: {}", title, text, type);
            return;
        }

        LOG.info("Show notification, title: {}, text: {}, type: {}", title, text, type);
        // A notification requested before create's add has finished is dropped with an error log,
        // not queued.
        Optional<TrayIcon> optionalSystemTrayIcon = getSystemTrayIcon();
        if (!optionalSystemTrayIcon.isPresent()) {
            LOG.error("Failed to show notification, tray icon was not found");
            return;
        }

        TrayIcon trayIcon = optionalSystemTrayIcon.get();
        trayIcon.displayMessage(title, text, type);
    }

    /**
     * Four groups divided by separators: title, dashboard, the pause or continue items with auto
     * start and about, and exit. The paused flag and the auto start state are each read once here.
     */
    private JPopupMenu createPopupMenu() {
        JMenuItem titleItem = new JMenuItem(String.format("%s (%s)", applicationSettings.getDesktopClientName(), applicationSettings.getBuildVersion()));
        titleItem.addActionListener(e -> {
            showInfo(applicationSettings.getDesktopClientName(), String.format("Current build: %s", applicationSettings.getBuildVersion()));
        });

        JMenuItem chartsItem = new JMenuItem("Go to Dashboard");
        chartsItem.setIcon(imageUtils.createImageIcon("menu-icon-pie-chart.png"));
        chartsItem.addActionListener(e -> {
            LOG.info("Show charts");
            applicationEventPublisher.showCharts();
        });

        List<JMenuItem> pauseOrContinueItems = new ArrayList<>();
        // The menu offers either the three pause choices or the single continue, never both.
        // The label and action are fixed when the menu is built from paused.
        if (!paused) {
            JMenuItem pauseFor15MinutesItem = new JMenuItem("Pause for 15 minutes");
            pauseFor15MinutesItem.addActionListener(new PauseActionListener(PauseType.FIFTEEN_MINUTES));

            JMenuItem pauseFor1HourItem = new JMenuItem("Pause for 1 hour");
            pauseFor1HourItem.addActionListener(new PauseActionListener(PauseType.ONE_HOUR));

            JMenuItem pauseUntilTomorrow = new JMenuItem("Pause until tomorrow");
            pauseUntilTomorrow.addActionListener(new PauseActionListener(PauseType.UNTIL_TOMORROW));

            pauseOrContinueItems.add(pauseFor15MinutesItem);
            pauseOrContinueItems.add(pauseFor1HourItem);
            pauseOrContinueItems.add(pauseUntilTomorrow);
        } else {
            JMenuItem continueItem = new JMenuItem("Continue analysis");
            continueItem.addActionListener(new ContinueActionListener());
            pauseOrContinueItems.add(continueItem);
        }

        // The state is queried once per menu. Only ENABLED shows a check, so DISABLED and UNKNOWN
        // both appear unchecked.
        AutoStartState autoStartState = autoStartupService.getState();
        boolean isAutoStartEnabled = autoStartState == AutoStartState.ENABLED;
        JCheckBoxMenuItem autoStartItem = new JCheckBoxMenuItem("Auto start", isAutoStartEnabled);
        // Acts on the state captured when the menu was built, not on the checkbox, which holds
        // because the menu is rebuilt on each click. A checked item disables auto start and an
        // unchecked one enables it, and setState pins the shown check to that result.
        autoStartItem.addItemListener(e -> {
            if (isAutoStartEnabled) {
                autoStartupService.disable();
                autoStartItem.setState(false);
            } else {
                autoStartupService.enable();
                autoStartItem.setState(true);
            }
        });
        // With UNKNOWN the item is greyed out, so the user cannot toggle a state the service
        // reports as unknown.
        boolean isAutoStartKnown = autoStartState != AutoStartState.UNKNOWN;
        autoStartItem.setEnabled(isAutoStartKnown);

        JMenuItem aboutItem = new JMenuItem("About");
        aboutItem.addActionListener(e -> desktopService.browse(URL_ABOUT));

        JMenuItem exitItem = new JMenuItem("Exit");
        exitItem.addActionListener(e -> {
            LOG.info("Exit");

            // Cancelling first keeps a pending automatic continue from running continueAnalysis
            // while the application exits.
            if (scheduledContinue != null) {
                scheduledContinue.cancel(true);
            }
            applicationEventPublisher.exit();
        });

        JPopupMenu popup = new JPopupMenu();
        popup.add(titleItem);
        popup.addSeparator();
        popup.add(chartsItem);
        popup.addSeparator();
        pauseOrContinueItems.forEach(popup::add);
        popup.add(autoStartItem);
        popup.add(aboutItem);
        popup.addSeparator();
        popup.add(exitItem);

        return popup;
    }

    /**
     * Scans every tray icon, skips nulls and returns the first whose tooltip equals the client
     * name, or empty when none matches, for example before create's add has run or after remove.
     * SystemTray.getSystemTray throws when the tray is unsupported, and create and remove check
     * isSupported before calling it.
     */
    private Optional<TrayIcon> getSystemTrayIcon() {
        SystemTray systemTray = getSystemTray();

        String applicationName = applicationSettings.getDesktopClientName();
        return Arrays.stream(systemTray.getTrayIcons())
                .filter(Objects::nonNull)
                .filter(i -> i.getToolTip().equals(applicationName))
                .findFirst();
    }

    private SystemTray getSystemTray() {
        return SystemTray.getSystemTray();
    }

    /**
     * Chooses how PauseActionListener computes the end of a pause.
     */
    public enum PauseType {
        FIFTEEN_MINUTES, ONE_HOUR, UNTIL_TOMORROW;
    }

    /**
     * USER comes from the Continue menu item and cancels the pending schedule. SCHEDULED is the
     * timed run, which gives up if a cancel has interrupted it.
     */
    public enum ContinueType {
        USER, SCHEDULED;
    }

    /**
     * One instance per pause menu item. On click it turns its type into an absolute end time in
     * epoch milliseconds and passes it to pauseAnalysis.
     */
    private class PauseActionListener implements ActionListener {

        private final PauseType pauseType;

        public PauseActionListener(PauseType pauseType) {
            this.pauseType = pauseType;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            long pauseUntil;
            switch (pauseType) {
                case FIFTEEN_MINUTES:
                    // 15 * 60 * 1000 = 900,000 ms, so a click at clock value 1,000,000 pauses
                    // until 1,900,000.
                    pauseUntil = clockService.now() + 15 * 60 * 1000L;
                    break;
                case ONE_HOUR:
                    // 60 * 60 * 1000 = 3,600,000 ms after the clock service's current time.
                    pauseUntil = clockService.now() + 60 * 60 * 1000L;
                    break;
                case UNTIL_TOMORROW:
                    // Ends at the next local midnight in the system zone, so a click at 23:50
                    // pauses for ten minutes and one at 00:10 for almost a full day. atStartOfDay
                    // gives the earliest valid time of that day when a zone change skips midnight.
                    ZoneId zoneId = ZoneId.systemDefault();
                    ZonedDateTime now = ZonedDateTime.now(zoneId);
                    LocalDate tomorrow = now.toLocalDate().plusDays(1);
                    ZonedDateTime tomorrowStart = tomorrow.atStartOfDay(zoneId);
                    // toEpochSecond counts seconds; multiplying by 1000 gives the millisecond
                    // value the other cases produce.
                    pauseUntil = tomorrowStart.toEpochSecond() * 1000;
                    break;
                default:
                    // Unreachable with the three current constants; it is reached only by a
                    // PauseType that has no case here.
                    throw new IllegalStateException("Must not happen: " + pauseType);
            }
            pauseAnalysis(pauseType, pauseUntil);
        }
    }

    private class ContinueActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            continueAnalysis(ContinueType.USER);
        }

    }

    /**
     * Synchronized with continueAnalysis, so the paused flag, the pending future and the icon
     * image change as one step for both menu threads and the scheduler thread.
     */
    private synchronized void pauseAnalysis(PauseType pauseType, long pauseUntil) {
        Instant instant = Instant.ofEpochMilli(pauseUntil);
        LOG.info("Pause, type: {}, until: {}", pauseType, instant);

        // Set before the event is published, so any ignore or consider event handled from here on
        // leaves the icon alone.
        paused = true;
        // Only the newest end time may resume analysis, so any older pending continue is
        // cancelled.
        if (scheduledContinue != null) {
            scheduledContinue.cancel(true);
        }

        applicationEventPublisher.pauseAnalysis();

        Optional<TrayIcon> optionalSystemTrayIcon = getSystemTrayIcon();
        if (!optionalSystemTrayIcon.isPresent()) {
            LOG.error("Tray icon was not found");
            return;
        }

        TrayIcon trayIcon = optionalSystemTrayIcon.get();
        trayIcon.setImage(imageUtils.createImage("tray-icon-paused.png"));

        // At pauseUntil a scheduler thread runs the continue, which enters through the
        // synchronized continueAnalysis. The future is kept so a user continue, a new pause or
        // exit can cancel it.
        scheduledContinue = threadPoolTaskScheduler.schedule(() -> continueAnalysis(ContinueType.SCHEDULED), new Date(pauseUntil));
    }

    /**
     * Reached from the Continue menu item or from the timed task scheduled in pauseAnalysis. It
     * clears paused, publishes the continue event and then restores the normal image.
     */
    private synchronized void continueAnalysis(ContinueType continueType) {
        // A scheduled continue that a pause or a user continue cancelled while it waited here has
        // been interrupted by that cancel, so it must not undo the pause.
        if (continueType == ContinueType.SCHEDULED && Thread.currentThread().isInterrupted()) {
            return;
        }
        LOG.info("Continue, type: {}", continueType);

        paused = false;
        // Only a user continue cancels the pending future. The scheduled run skips this, because
        // that future is the task already running on this thread.
        if (continueType == ContinueType.USER && scheduledContinue != null) {
            scheduledContinue.cancel(true);
        }
        applicationEventPublisher.continueAnalysis();

        Optional<TrayIcon> optionalSystemTrayIcon = getSystemTrayIcon();
        if (!optionalSystemTrayIcon.isPresent()) {
            LOG.error("Tray icon was not found");
            return;
        }

        TrayIcon trayIcon = optionalSystemTrayIcon.get();
        // Always the normal image, even if user events were being ignored before the pause; the
        // next ignore event sets the ignored image again.
        trayIcon.setImage(imageUtils.createImage("tray-icon.png"));
    }

}
