package com.github.sytero.aott.desktop.client.core.common.desktop;

import java.awt.Desktop;

/**
 * The desktop's own actions, such as opening a page in the user's browser.
 */
public interface DesktopService {

    Desktop getDesktop();

    void browse(String url);
}
