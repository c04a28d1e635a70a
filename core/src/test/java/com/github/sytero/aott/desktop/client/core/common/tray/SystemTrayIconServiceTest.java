/*
 * Drives SystemTrayIconService with real collaborators built by hand instead of a Spring context.
 * Published events are collected in a list, a clock shifted by clockOffset lets a pause expire at
 * once, and the ImageUtils subclass records which asset each image came from, so the tests can
 * tell which icon the tray shows. Each test opens the popup through the icon's mouse listener,
 * reads or clicks items by their text, and then checks the published events, the icon and the
 * tasks queued on the scheduler. setUp skips everything when the platform has no system tray;
 * tearDown removes the icon and shuts down both thread pools.
 */
package com.github.sytero.aott.desktop.client.core.common.tray;

import com.github.sytero.aott.desktop.client.core.common.clock.ClockService;
import com.github.sytero.aott.desktop.client.core.common.desktop.DesktopServiceDefaultImpl;
import com.github.sytero.aott.desktop.client.core.common.event.ApplicationEventPublisher;
import com.github.sytero.aott.desktop.client.core.common.event.ContinueAnalysisEvent;
import com.github.sytero.aott.desktop.client.core.common.event.EventPublisher;
import com.github.sytero.aott.desktop.client.core.common.event.ExitApplicationEvent;
import com.github.sytero.aott.desktop.client.core.common.event.PauseAnalysisEvent;
import com.github.sytero.aott.desktop.client.core.common.setting.ApplicationSettings;
import com.github.sytero.aott.desktop.client.core.common.statup.AutoStartupService;
import com.github.sytero.aott.desktop.client.core.common.util.Assets;
import com.github.sytero.aott.desktop.client.core.common.util.AwaitUtils;
import com.github.sytero.aott.desktop.client.core.common.util.BackgroundWorkerDefaultImpl;
import com.github.sytero.aott.desktop.client.core.common.util.ImageUtils;
import com.github.sytero.aott.desktop.client.core.common.util.UIUtilsDefaultImpl;

import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.MouseEvent;
import java.awt.Image;
import java.awt.Window;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * Drives the tray menu as a user does: a click on the tray icon builds the popup, an item is
 * clicked by its text. Needs a system tray host (run under Xvfb with trayer).
 */
class SystemTrayIconServiceTest {

    /**
     * Copy-on-write because events may be added off the test thread, such as by a scheduled
     * continue, while waitFor reads the list.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private final ApplicationSettings settings = new ApplicationSettings();
    /** Names each image it makes, since the icons may look alike. */
    private final Map<Image, String> imageNames = Collections.synchronizedMap(new IdentityHashMap<>());
    /**
     * Every image the service creates passes through here, and its asset name is recorded for
     * showsImage.
     */
    private final ImageUtils imageUtils = new ImageUtils(new Assets()) {
        @Override
        public Image createImage(String name) {
            Image image = super.createImage(name);
            imageNames.put(image, name);
            return image;
        }
    };
    /**
     * The expected first menu entry: client name with the build version in parentheses.
     */
    private final String title = settings.getDesktopClientName() + " (" + settings.getBuildVersion() + ")";
    private final ThreadPoolTaskScheduler scheduler = new ThreadPoolTaskScheduler();
    private final ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
    /**
     * Written by the test thread and read by now() on whichever thread asks the clock, so it must
     * be volatile for the change to be seen.
     */
    private volatile long clockOffset;
    private SystemTrayIconService service;

    @BeforeEach
    void setUp() {
        // Aborts before anything is initialized when the platform has no tray.
        assumeTrue(SystemTray.isSupported(), "needs a system tray host");
        // Both pools must be initialized before the service schedules or submits work; tearDown
        // shuts them down so their threads do not outlive the test.
        scheduler.initialize();
        executor.initialize();
        // Real time plus clockOffset; with a zero offset it behaves like the system clock.
        ClockService clockService = new ClockService() {
            @Override
            public long now() {
                return System.currentTimeMillis() + clockOffset;
            }
        };
        // Everything published through this ApplicationEventPublisher ends up in events via
        // events::add.
        service = new SystemTrayIconService(settings, new ApplicationEventPublisher(new EventPublisher(events::add), clockService),
                new DesktopServiceDefaultImpl(), new AutoStartupService(settings), new BackgroundWorkerDefaultImpl(executor),
                new AwaitUtils(), new UIUtilsDefaultImpl(), imageUtils, clockService, scheduler);
        // Must run before trayIcon() can find the icon by its tooltip.
        service.create();
    }

    @AfterEach
    void tearDown() {
        service.remove();
        scheduler.shutdown();
        executor.shutdown();
    }

    @Test
    void pauseEndsInAutomaticContinue() throws Exception {
        // Not paused, so all three pause choices are shown between the dashboard and auto start.
        assertEquals(List.of(title, "Go to Dashboard", "Pause for 15 minutes", "Pause for 1 hour", "Pause until tomorrow", "Auto start", "About", "Exit"), menuTexts());
        // Started from classes folders, auto start is UNKNOWN and its item greyed out.
        assertFalse(menuItem("Auto start").isEnabled());

        // The clock lags 15 minutes behind, so the 15 minutes pause is over at once.
        clockOffset = -15 * 60 * 1000L;
        click("Pause for 15 minutes");
        // Waits up to 5 s for exactly a pause and a continue and the normal icon; on timeout the
        // last argument fails the test with the events seen so far.
        new AwaitUtils().waitFor(() -> events.size() == 2 && showsImage("tray-icon.png"), () -> { }, 5000, () -> fail("No automatic continue: " + events));
        assertEquals(List.of(PauseAnalysisEvent.class, ContinueAnalysisEvent.class), eventTypes());
        // After the continue the pause choices are back in the menu.
        assertTrue(menuTexts().contains("Pause for 1 hour"));
    }

    @Test
    void userContinueAndExitCancelThePendingContinue() throws Exception {
        click("Pause for 1 hour");
        assertTrue(showsImage("tray-icon-paused.png"));
        // While paused, the three pause choices are replaced by the single Continue analysis item.
        assertEquals(List.of(title, "Go to Dashboard", "Continue analysis", "Auto start", "About", "Exit"), menuTexts());
        // The head of the scheduler's queue is taken as the pending automatic continue for the
        // hour-long pause.
        Future<?> pending = (Future<?>) scheduler.getScheduledThreadPoolExecutor().getQueue().element();

        click("Continue analysis");
        // A manual continue must cancel the scheduled one, so it cannot publish a second
        // ContinueAnalysisEvent later.
        assertTrue(pending.isCancelled());
        assertTrue(showsImage("tray-icon.png"));
        assertEquals(List.of(PauseAnalysisEvent.class, ContinueAnalysisEvent.class), eventTypes());

        click("Pause until tomorrow");
        // A cancelled task can stay in the scheduler's queue, so the first one not cancelled is
        // the continue that belongs to the new pause.
        Future<?> pendingAtExit = (Future<?>) scheduler.getScheduledThreadPoolExecutor().getQueue().stream().filter(f -> !((Future<?>) f).isCancelled()).findFirst().orElseThrow();
        click("Exit");
        assertTrue(pendingAtExit.isCancelled());
        // Exit is the last event published, after the pause and continue events.
        assertEquals(ExitApplicationEvent.class, events.get(events.size() - 1).getClass());
    }

    @Test
    void closingTheMenuDisposesTheFrameItWasShownIn() throws Exception {
        // Opens and closes the menu once, only for that side effect.
        menuTexts();
        // No UTILITY window may stay displayable once the menu is closed.
        assertTrue(Arrays.stream(Window.getWindows()).noneMatch(w -> w.getType() == Window.Type.UTILITY && w.isDisplayable()));
    }

    /**
     * Matched by tooltip, so icons of other programs in the same tray are skipped.
     */
    private TrayIcon trayIcon() {
        return Arrays.stream(SystemTray.getSystemTray().getTrayIcons()).filter(i -> settings.getDesktopClientName().equals(i.getToolTip())).findFirst().orElseThrow();
    }

    /** Clicks the tray icon and returns the popup it shows. */
    private JPopupMenu openMenu() throws Exception {
        TrayIcon trayIcon = trayIcon();
        JPopupMenu[] popup = new JPopupMenu[1];
        // Runs on the EDT and waits, so the popup exists and is selected before it is read.
        SwingUtilities.invokeAndWait(() -> {
            // Calls the first mouse listener directly with a single left click at (10, 10) instead
            // of clicking the real tray.
            trayIcon.getMouseListeners()[0].mouseClicked(new MouseEvent(new JLabel(), MouseEvent.MOUSE_CLICKED, 0, 0, 10, 10, 10, 10, 1, false, MouseEvent.BUTTON1));
            // The shown popup is the first element of the MenuSelectionManager's selected path.
            popup[0] = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
        });
        return popup[0];
    }

    private List<JMenuItem> menuItems() throws Exception {
        // Only JMenuItem children are kept, so separators and other components drop out of the
        // texts compared above.
        List<JMenuItem> items = Arrays.stream(openMenu().getComponents()).filter(JMenuItem.class::isInstance).map(JMenuItem.class::cast).collect(Collectors.toList());
        // Clearing the selected path closes the menu, so each helper call starts with no popup
        // open.
        SwingUtilities.invokeAndWait(() -> MenuSelectionManager.defaultManager().clearSelectedPath());
        return items;
    }

    private List<String> menuTexts() throws Exception {
        return menuItems().stream().map(JMenuItem::getText).collect(Collectors.toList());
    }

    private JMenuItem menuItem(String text) throws Exception {
        return menuItems().stream().filter(i -> i.getText().equals(text)).findFirst().orElseThrow();
    }

    private void click(String text) throws Exception {
        JMenuItem item = menuItem(text);
        // doClick(0) presses and releases without delay, on the EDT like a real click.
        SwingUtilities.invokeAndWait(() -> item.doClick(0));
    }

    private List<Class<?>> eventTypes() {
        return events.stream().map(Object::getClass).collect(Collectors.toList());
    }

    private boolean showsImage(String name) {
        // Identity lookup: an image not created through imageUtils has no name, so the result is
        // false.
        return name.equals(imageNames.get(trayIcon().getImage()));
    }
}
