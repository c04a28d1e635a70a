/*
 * Builds the vertical Swing side navigation panel: a logo label, then three groups, each with a
 * header label and one button per Screen. Clicking a button hands that screen to the
 * MainWindowEventPublisher, while the selected screen is only recorded when a ShowScreenEvent
 * arrives through Spring's event listener. Two shared fields, mouseOverScreen and selectedScreen,
 * decide every button's colors. Each button applies those colors in its overridden repaint, so
 * each state change repaints every button in menuButtons rather than just the one touched.
 */
package com.github.sytero.aott.desktop.client.core.report.sidenav;

import com.github.sytero.aott.desktop.client.core.common.util.ImageUtils;
import com.github.sytero.aott.desktop.client.core.report.MainWindowEventPublisher;
import com.github.sytero.aott.desktop.client.core.report.Screen;
import com.github.sytero.aott.desktop.client.core.report.event.ShowScreenEvent;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.VerticalLayout;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

import static com.github.sytero.aott.desktop.client.core.report.dashboard.Colors.SIDENAV_BACKGROUND;
import static com.github.sytero.aott.desktop.client.core.report.dashboard.Colors.SIDENAV_GROUP_TITLE_BACKGROUND;
import static com.github.sytero.aott.desktop.client.core.report.dashboard.Colors.SIDENAV_GROUP_TITLE_FOREGROUND;
import static com.github.sytero.aott.desktop.client.core.report.dashboard.Colors.SIDENAV_TITLE_BACKGROUND;
import static com.github.sytero.aott.desktop.client.core.report.dashboard.Colors.SIDENAV_TITLE_FOREGROUND;
import static com.github.sytero.aott.desktop.client.core.report.dashboard.Colors.SIDENAV_TITLE_OVER_BACKGROUND;
import static com.github.sytero.aott.desktop.client.core.report.dashboard.Colors.SIDENAV_TITLE_OVER_FOREGROUND;
import static com.github.sytero.aott.desktop.client.core.report.dashboard.Colors.SIDENAV_TITLE_SELECTED_BACKGROUND;
import static com.github.sytero.aott.desktop.client.core.report.dashboard.Colors.SIDENAV_TITLE_SELECTED_FOREGROUND;

@Component
public class SidenavService {

    private final ImageUtils imageUtils;

    private final MainWindowEventPublisher mainWindowEventPublisher;

    /**
     * Every button made by createMenuBarButtonGroup, kept so that one state change can recolor all
     * of them; it grows on every call to createSidenav.
     */
    private final List<JButton> menuButtons;

    /**
     * Screen whose button the pointer is over, or null when it is over none; it outranks
     * selectedScreen when a button picks its colors.
     */
    private Screen mouseOverScreen;

    /**
     * Screen from the latest ShowScreenEvent; it stays null until the first event, so no button
     * shows selected colors before then.
     */
    private Screen selectedScreen;

    @Autowired
    public SidenavService(ImageUtils imageUtils, MainWindowEventPublisher mainWindowEventPublisher) {
        this.imageUtils = imageUtils;
        this.mainWindowEventPublisher = mainWindowEventPublisher;
        this.menuButtons = new ArrayList<>();
    }

    /**
     * Groups are added in the fixed order Dashboard, Settings, Contact, and buttons inside a group
     * follow the order of the screens passed.
     */
    public JPanel createSidenav() {
        JPanel sideBarPane = new JPanel(new VerticalLayout());
        sideBarPane.setBackground(SIDENAV_BACKGROUND);
        sideBarPane.setBorder(BorderFactory.createEmptyBorder());

        sideBarPane.add(createMenuBarTopBrand());
        createMenuBarButtonGroup("sidenav-dashboard.png", "Dashboard", Screen.DASHBOARD_DAILY, Screen.DASHBOARD_WEEKLY, Screen.DASHBOARD_MONTHLY, Screen.DASHBOARD_YEARLY)
                .forEach(sideBarPane::add);
        createMenuBarButtonGroup("sidenav-settings.png", "Settings", Screen.SETTINGS_GENERAL, Screen.SETTINGS_LICENSE)
                .forEach(sideBarPane::add);
        createMenuBarButtonGroup("sidenav-contact.png", "Contact", Screen.CONTACT_FEEDBACK, Screen.CONTACT_SUPPORT)
                .forEach(sideBarPane::add);

        return sideBarPane;
    }

    /**
     * Spring calls this on the publishing thread, so the field is written there while the repaints
     * are queued with invokeLater onto the Swing event dispatch thread, where Swing components
     * should be touched.
     */
    @EventListener(ShowScreenEvent.class)
    public void showScreenEventHandler(ShowScreenEvent showScreenEvent) {
        selectedScreen = showScreenEvent.getScreen();
        SwingUtilities.invokeLater(() -> menuButtons.forEach(java.awt.Component::repaint));
    }

    /**
     * The label has an icon but null text; the empty border adds 5 pixels top and bottom and 15
     * pixels left and right.
     */
    private JComponent createMenuBarTopBrand() {
        JLabel brandLabel = new JLabel(null, imageUtils.createImageIcon("logo-small.png"), JLabel.CENTER);
        brandLabel.setBorder(BorderFactory.createEmptyBorder(5, 15, 5, 15));
        brandLabel.setOpaque(true);
        return brandLabel;
    }

    /**
     * Returns the header label first, then one button per screen in argument order; with no
     * screens the list holds only the header. Each button is also registered in menuButtons.
     */
    private List<JComponent> createMenuBarButtonGroup(String groupIconName, String groupName, Screen... screens) {
        List<JComponent> components = new ArrayList<>();

        Icon groupIcon = imageUtils.createImageIcon(groupIconName);
        JLabel groupLabel = new JLabel(groupName, groupIcon, JLabel.LEFT);
        groupLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 60));
        groupLabel.setBackground(SIDENAV_GROUP_TITLE_BACKGROUND);
        groupLabel.setForeground(SIDENAV_GROUP_TITLE_FOREGROUND);
        groupLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        groupLabel.setOpaque(true);
        components.add(groupLabel);

        for (Screen screen : screens) {
            // The anonymous subclass recomputes colors from the shared state on each repaint:
            // hover beats selection, which beats the default. For example, with DASHBOARD_DAILY
            // selected and the pointer over SETTINGS_GENERAL, the daily button gets the selected
            // colors, the settings button the over colors, and the rest the default colors.
            JButton menuButton = new JButton(screen.getVisibleName()) {
                @Override
                public void repaint() {
                    if (screen == mouseOverScreen) {
                        setBackground(SIDENAV_TITLE_OVER_BACKGROUND);
                        setForeground(SIDENAV_TITLE_OVER_FOREGROUND);
                    } else if (screen == selectedScreen) {
                        setBackground(SIDENAV_TITLE_SELECTED_BACKGROUND);
                        setForeground(SIDENAV_TITLE_SELECTED_FOREGROUND);
                    } else {
                        setBackground(SIDENAV_TITLE_BACKGROUND);
                        setForeground(SIDENAV_TITLE_FOREGROUND);
                    }

                    super.repaint();
                }
            };

            // These defaults hold until the first repaint applies the state-based colors.
            menuButton.setHorizontalAlignment(JLabel.LEFT);
            menuButton.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 60));
            menuButton.setBackground(SIDENAV_TITLE_BACKGROUND);
            menuButton.setForeground(SIDENAV_TITLE_FOREGROUND);
            menuButton.setFocusPainted(false);
            menuButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
            menuButton.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // selectedScreen is not set here, only in showScreenEventHandler, so this
                    // repaint uses whatever selection is current at the moment of the click.
                    mainWindowEventPublisher.showScreen(screen);
                    menuButtons.forEach(java.awt.Component::repaint);
                }

                @Override
                public void mouseEntered(MouseEvent e) {
                    // The colors are set directly as well as through the repaint loop below, so
                    // the hovered button changes even before its own repaint runs.
                    mouseOverScreen = screen;

                    menuButton.setBackground(SIDENAV_TITLE_OVER_BACKGROUND);
                    menuButton.setForeground(SIDENAV_TITLE_OVER_FOREGROUND);

                    menuButtons.forEach(java.awt.Component::repaint);
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    // Cleared before the repaint loop so every button falls back to the selected
                    // or default colors.
                    mouseOverScreen = null;

                    if (screen == selectedScreen) {
                        menuButton.setBackground(SIDENAV_TITLE_SELECTED_BACKGROUND);
                        menuButton.setForeground(SIDENAV_TITLE_SELECTED_FOREGROUND);
                    } else {
                        menuButton.setBackground(SIDENAV_TITLE_BACKGROUND);
                        menuButton.setForeground(SIDENAV_TITLE_FOREGROUND);
                    }

                    menuButtons.forEach(java.awt.Component::repaint);
                }
            });

            this.menuButtons.add(menuButton);
            components.add(menuButton);
        }

        return components;
    }
}
