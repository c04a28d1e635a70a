/*
 * Builds and shows the main application frame, with a scrollable side navigation on the left and a
 * content panel on the right whose single child is swapped as screens are selected. The
 * constructor starts a thread that waits about a second and then calls showMainWindow, which can
 * also be triggered by ShowMainWindowEvent. showMainWindow assembles the layout and then, on the
 * Swing event thread, requests the daily dashboard; the resulting ShowScreenEvent comes back
 * through showScreenEventHandler, which builds the dashboard once, selects its category and places
 * it in content. showScreen relies on jFrame and content having been set by showMainWindow first.
 */
package com.github.sytero.aott.desktop.client.core.report;

import com.github.sytero.aott.desktop.client.core.common.event.ShowMainWindowEvent;
import com.github.sytero.aott.desktop.client.core.common.setting.ApplicationSettings;
import com.github.sytero.aott.desktop.client.core.common.util.ImageUtils;
import com.github.sytero.aott.desktop.client.core.report.dashboard.DashboardCategory;
import com.github.sytero.aott.desktop.client.core.report.dashboard.DashboardTab;
import com.github.sytero.aott.desktop.client.core.report.datasource.DatasourceTab;
import com.github.sytero.aott.desktop.client.core.report.event.ShowScreenEvent;
import com.github.sytero.aott.desktop.client.core.report.sidenav.SidenavService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
public class MainWindow {

    private final SidenavService sidenavService;
    private final DashboardTab dashboardTab;
    private final DatasourceTab datasourceTab;
    private final MainWindowEventPublisher mainWindowEventPublisher;
    private final ApplicationSettings applicationSettings;
    private final ImageUtils imageUtils;
    /**
     * Assigned by showMainWindow; each call replaces it with a newly built frame.
     */
    private JFrame jFrame;
    /**
     * Right-hand container whose only child is replaced by showScreen.
     */
    private JPanel content;
    /**
     * Built lazily by whichever dashboard screen is shown first, then reused for all four
     * dashboard categories, so switching category only changes the selection and never rebuilds
     * the panel.
     */
    private JPanel dashboardJPanel;

    @Autowired
    public MainWindow(SidenavService sidenavService, DashboardTab dashboardTab, DatasourceTab datasourceTab, MainWindowEventPublisher mainWindowEventPublisher, ApplicationSettings applicationSettings, ImageUtils imageUtils) {
        this.sidenavService = sidenavService;
        this.dashboardTab = dashboardTab;
        this.datasourceTab = datasourceTab;
        this.mainWindowEventPublisher = mainWindowEventPublisher;
        this.applicationSettings = applicationSettings;
        this.imageUtils = imageUtils;

        // opens the window shortly after startup
        new Thread(() -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // ignore
            }

            showMainWindow();
        }).start();
    }

    /**
     * The constructor's thread calls this method on the object directly, not through a Spring
     * proxy, so these annotations apply only to calls that arrive via the container.
     */
    @Async
    @EventListener(ShowMainWindowEvent.class)
    public void showMainWindow() {
        Dimension screenDimension = Toolkit.getDefaultToolkit().getScreenSize();

        jFrame = new JFrame(applicationSettings.getDesktopClientName());
        jFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        jFrame.setMinimumSize(new Dimension(640, 500));
        // The preferred size leaves room around the frame but never drops below the minimum; a
        // 1920x1080 screen gives 1600x880, while an 800x600 screen gives max(640, 480) = 640 by
        // max(500, 400) = 500.
        jFrame.setPreferredSize(new Dimension(Math.max(640, (int) (screenDimension.getWidth() - 320)), Math.max(500, (int) (screenDimension.getHeight() - 200))));

        JScrollPane sidenav = new JScrollPane(sidenavService.createSidenav());
        sidenav.setBorder(BorderFactory.createEmptyBorder());
        // Gives GridBagLayout a floor for the navigation column when the window is too small for
        // preferred sizes.
        sidenav.setMinimumSize(new Dimension(183, 500));

        content = new JPanel(new BorderLayout());
        content.setBackground(Color.CYAN);

        JPanel windowPane = new JPanel(new GridBagLayout());
        // Column 0 with zero weights, so the navigation keeps its own width and never takes extra
        // space.
        windowPane.add(sidenav, new GridBagConstraints(0, 0, 1, 1,
                0, 0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0
        ));

        // A gridwidth and gridheight of 0 equal GridBagConstraints.REMAINDER, making this the last
        // cell of its row and column; its weights of 1 let it absorb all extra space on resize.
        windowPane.add(content, new GridBagConstraints(1, 0, 0, 0,
                1, 1,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0
        ));

        // Frame assembly and display are done on the Swing event thread.
        SwingUtilities.invokeLater(() -> {
            // The daily dashboard is requested through the event path rather than shown here, so
            // the content is filled by showScreenEventHandler in its own event-thread task.
            mainWindowEventPublisher.showScreen(Screen.DASHBOARD_DAILY);

            jFrame.add(windowPane);
            jFrame.setIconImage(imageUtils.createImage("tray-icon.png"));
            jFrame.pack();
            jFrame.setVisible(true);
            // Centring uses the packed size; a 1600x880 frame on a 1920x1080 screen lands at 960 -
            // 800 = 160 and 540 - 440 = 100.
            jFrame.setLocation(screenDimension.width / 2 - jFrame.getSize().width / 2, screenDimension.height / 2 - jFrame.getSize().height / 2);
        });
    }

    @Async
    @EventListener(ShowScreenEvent.class)
    public void showScreenEventHandler(ShowScreenEvent showScreenEvent) {
        showScreen(showScreenEvent.getScreen());
    }

    /**
     * Maps a screen to the panel for content; for example, DASHBOARD_WEEKLY after DASHBOARD_DAILY
     * reuses the same panel and only switches the selected category to WEEKLY.
     */
    private void showScreen(Screen screen) {
        JPanel panelToShow;
        switch (screen) {
            case DASHBOARD_DAILY: {
                // Whichever dashboard case runs first creates the panel, and creating it also
                // publishes a dashboard update request.
                if (dashboardJPanel == null) {
                    dashboardJPanel = dashboardTab.createDashboardPanel();
                }

                dashboardTab.setSelectedCategory(DashboardCategory.DAILY);
                panelToShow = dashboardJPanel;
            }
            break;
            case DASHBOARD_WEEKLY: {
                if (dashboardJPanel == null) {
                    dashboardJPanel = dashboardTab.createDashboardPanel();
                }

                dashboardTab.setSelectedCategory(DashboardCategory.WEEKLY);
                panelToShow = dashboardJPanel;
            }
            break;
            case DASHBOARD_MONTHLY: {
                if (dashboardJPanel == null) {
                    dashboardJPanel = dashboardTab.createDashboardPanel();
                }

                dashboardTab.setSelectedCategory(DashboardCategory.MONTHLY);
                panelToShow = dashboardJPanel;
            }
            break;
            case DASHBOARD_YEARLY: {
                if (dashboardJPanel == null) {
                    dashboardJPanel = dashboardTab.createDashboardPanel();
                }

                dashboardTab.setSelectedCategory(DashboardCategory.YEARLY);
                panelToShow = dashboardJPanel;
            }
            break;
            // The settings and contact screens return early and leave the current content
            // unchanged.
            case SETTINGS_GENERAL:
                return;
            case SETTINGS_LICENSE:
                return;
            case CONTACT_FEEDBACK:
                return;
            case CONTACT_SUPPORT:
                return;
            // Reached only by a Screen constant that has no case above.
            default:
                throw new IllegalStateException("Must not happen");
        }

        // The swap runs on the event thread; removeAll before add keeps exactly one child in the
        // BorderLayout centre, and validate lays the frame out again with the new panel.
        SwingUtilities.invokeLater(() -> {
            content.removeAll();
            content.add(panelToShow);
            jFrame.validate();
        });
    }
}
