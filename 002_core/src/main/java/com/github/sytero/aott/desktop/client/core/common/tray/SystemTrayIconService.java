package com.github.sytero.aott.desktop.client.core.common.tray;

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
import java.awt.Frame;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

/**
 * The TrayIcon is never kept in a field. Every method finds it again by matching its tooltip
 * against getDesktopClientName(), so the tooltip set in create() is the lookup key and must stay
 * equal to that name.
 */
@Component
public class SystemTrayIconService {

    private static final Logger LOG = LoggerFactory.getLogger(SystemTrayIconService.class);

    private static final String URL_ABOUT = "https://desktop-client.example/about";

    private final ApplicationSettings applicationSettings;

    private final ApplicationEventPublisher applicationEventPublisher;

    private final DesktopService desktopService;

    private final AutoStartupService autoStartupService;

    private final BackgroundWorker backgroundWorker;

    private final AwaitUtils awaitUtils;

    private final UIUtils uiUtils;

    private final ImageUtils imageUtils;

    /**
     * Written by the pause/continue menu actions. While true, ignore/consider events leave the
     * paused icon alone.
     */
    private boolean paused;

    @Autowired
    public SystemTrayIconService(ApplicationSettings applicationSettings,
                                 ApplicationEventPublisher applicationEventPublisher,
                                 DesktopService desktopService,
                                 AutoStartupService autoStartupService,
                                 BackgroundWorker backgroundWorker,
                                 AwaitUtils awaitUtils,
                                 UIUtils uiUtils,
                                 ImageUtils imageUtils) {
        this.applicationSettings = applicationSettings;
        this.applicationEventPublisher = applicationEventPublisher;
        this.desktopService = desktopService;
        this.autoStartupService = autoStartupService;
        this.backgroundWorker = backgroundWorker;
        this.awaitUtils = awaitUtils;
        this.uiUtils = uiUtils;
        this.imageUtils = imageUtils;
    }

    public void create() {
        if (!SystemTray.isSupported()) {
            LOG.error("SystemTray is not supported");
            return;
        }

        final TrayIcon trayIcon = new TrayIcon(imageUtils.createImage("tray-icon.png"));
        // This tooltip is what getSystemTrayIcon() matches on.
        trayIcon.setToolTip(applicationSettings.getDesktopClientName());
        trayIcon.setImageAutoSize(true);
        // Any mouse click rebuilds the popup, so the pause label and the auto-start checkbox
        // reflect the current state.
        trayIcon.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                JPopupMenu popup = createPopupMenu();
                // JPopupMenu needs an invoker component. This visible, undecorated utility frame
                // keeps its default location of (0,0), so screen coordinates can be used as
                // invoker coordinates.
                Frame frame = new Frame();
                frame.setType(Window.Type.UTILITY);
                frame.setUndecorated(true);
                frame.setVisible(true);
                frame.add(popup);
                popup.show(frame, e.getXOnScreen(), e.getYOnScreen());
            }
        });
        SystemTray tray = getSystemTray();
        try {
            tray.add(trayIcon);
        } catch (AWTException e) {
            LOG.error("Failed to add tray icon", e);
        }
        LOG.info("Tray icon created");
    }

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
        // The title, text and type are handed to backgroundWorker. Headless mode and a missing
        // icon are only logged there, never thrown.
        backgroundWorker.start(() -> showNotificationInternal(title, text, messageType));
    }

    private void showNotificationInternal(String title, String text, TrayIcon.MessageType type) {
        // Checked first because SystemTray.getSystemTray() throws HeadlessException in headless
        // mode.
        if (uiUtils.isHeadless()) {
            LOG.warn("Running in headless mode. Cannot show notification, title: {}, text: {}, type: {}", title, text, type);
            return;
        }

        LOG.info("Show notification, title: {}, text: {}, type: {}", title, text, type);
        Optional<TrayIcon> optionalSystemTrayIcon = getSystemTrayIcon();
        if (!optionalSystemTrayIcon.isPresent()) {
            LOG.error("Failed to show notification, tray icon was not found");
            return;
        }
        TrayIcon trayIcon = optionalSystemTrayIcon.get();
        trayIcon.displayMessage(title, text, type);
    }

    public void remove() {
        // Needed because SystemTray.getSystemTray() throws UnsupportedOperationException where the
        // tray is unsupported.
        if (!SystemTray.isSupported()) {
            LOG.warn("SystemTray is not supported");
            return;
        }
        Optional<TrayIcon> optionalSystemTrayIcon = getSystemTrayIcon();
        if (optionalSystemTrayIcon.isPresent()) {
            TrayIcon trayIcon = optionalSystemTrayIcon.get();
            SystemTray systemTray = getSystemTray();
            // Removal is handed to backgroundWorker. awaitUtils then waits, bounded by 1000L, for
            // the lookup to come back empty and logs either success or a warning.
            backgroundWorker.start(() -> systemTray.remove(trayIcon));
            awaitUtils.waitFor(() -> !getSystemTrayIcon().isPresent(), () -> LOG.info("Tray icon removed"), 1000L, () -> LOG.warn("Failed to remove tray icon"));
        }
    }

    @EventListener(IgnoreUserEventsEvent.class)
    public void ignoreUserEvents() {
        // While paused, user-activity events must not replace the paused icon.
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

    private JPopupMenu createPopupMenu() {
        JMenuItem titleItem = new JMenuItem(String.format("%s (%s)", applicationSettings.getDesktopClientName(), applicationSettings.getBuildVersion()));
        titleItem.addActionListener(e -> {
            showInfo(applicationSettings.getDesktopClientName(), String.format("Current build: %s", applicationSettings.getBuildVersion()));
        });

        JMenuItem chartsItem = new JMenuItem("Show charts");
        chartsItem.setIcon(imageUtils.createImageIcon("menu-icon-pie-chart.png"));
        chartsItem.addActionListener(e -> {
            LOG.info("Show charts");
            applicationEventPublisher.showCharts();
        });

        // The label and action are fixed when the menu is built from paused.
        final JMenuItem pauseOrContinueItem;
        if (!paused) {
            pauseOrContinueItem = new JMenuItem("Pause analysis");
            pauseOrContinueItem.addActionListener(e -> {
                LOG.info("Pause");
                // paused is set before publishing, so any ignore/consider event that follows keeps
                // the paused icon.
                paused = true;
                applicationEventPublisher.pauseAnalysis();

                Optional<TrayIcon> optionalSystemTrayIcon = getSystemTrayIcon();
                if (!optionalSystemTrayIcon.isPresent()) {
                    LOG.error("Tray icon was not found");
                    return;
                }
                TrayIcon trayIcon = optionalSystemTrayIcon.get();
                trayIcon.setImage(imageUtils.createImage("tray-icon-paused.png"));
            });
        } else {
            pauseOrContinueItem = new JMenuItem("Continue analysis");
            pauseOrContinueItem.addActionListener(e -> {
                LOG.info("Continue");
                // Cleared before publishing so the consider/ignore listeners react again. The icon
                // returns to the active image even if user events are currently ignored.
                paused = false;
                applicationEventPublisher.continueAnalysis();

                Optional<TrayIcon> optionalSystemTrayIcon = getSystemTrayIcon();
                if (!optionalSystemTrayIcon.isPresent()) {
                    LOG.error("Tray icon was not found");
                    return;
                }
                TrayIcon trayIcon = optionalSystemTrayIcon.get();
                trayIcon.setImage(imageUtils.createImage("tray-icon.png"));
            });
        }

        AutoStartState autoStartState = autoStartupService.getState();
        boolean isAutoStartEnabled = autoStartState == AutoStartState.ENABLED;
        JCheckBoxMenuItem autoStartItem = new JCheckBoxMenuItem("Auto start", isAutoStartEnabled);
        autoStartItem.addItemListener(e -> {
            // This uses the state captured when the menu was built, not the item's new check
            // state. Because the menu is rebuilt on every click, one toggle per opening stays
            // consistent.
            if (isAutoStartEnabled) {
                autoStartupService.disable();
                autoStartItem.setState(false);
            } else {
                autoStartupService.enable();
                autoStartItem.setState(true);
            }
        });
        // UNKNOWN greys the item out so it cannot be toggled.
        boolean isAutoStartKnown = autoStartState != AutoStartState.UNKNOWN;
        autoStartItem.setEnabled(isAutoStartKnown);

        JMenuItem aboutItem = new JMenuItem("About");
        // browse failures surface as IllegalStateException from this listener.
        aboutItem.addActionListener(e -> desktopService.browse(URL_ABOUT));

        JMenuItem exitItem = new JMenuItem("Exit");
        exitItem.addActionListener(e -> {
            LOG.info("Exit");
            applicationEventPublisher.exit();
        });

        JPopupMenu popup = new JPopupMenu();
        popup.add(titleItem);
        popup.addSeparator();
        popup.add(chartsItem);
        popup.addSeparator();
        popup.add(pauseOrContinueItem);
        popup.add(autoStartItem);
        popup.add(aboutItem);
        popup.addSeparator();
        popup.add(exitItem);
        return popup;
    }

    private Optional<TrayIcon> getSystemTrayIcon() {
        SystemTray systemTray = getSystemTray();
        String applicationName = applicationSettings.getDesktopClientName();
        // getTrayIcons() lists only this application's icons. Nulls are skipped and the first
        // tooltip match wins.
        return Arrays.stream(systemTray.getTrayIcons()).filter(Objects::nonNull).filter(i -> i.getToolTip().equals(applicationName)).findFirst();
    }

    private SystemTray getSystemTray() {
        return SystemTray.getSystemTray();
    }
}
