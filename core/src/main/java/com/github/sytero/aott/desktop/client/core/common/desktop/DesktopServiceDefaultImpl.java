/*
 * Opens a URL string in the platform's browser through java.awt.Desktop, turning both parse
 * failures and browse failures into IllegalStateException so callers need not handle checked
 * exceptions.
 */
package com.github.sytero.aott.desktop.client.core.common.desktop;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class DesktopServiceDefaultImpl implements DesktopService {

    private static final Logger LOG = LoggerFactory.getLogger(DesktopServiceDefaultImpl.class);

    @Override
    public Desktop getDesktop() {
        return Desktop.getDesktop();
    }

    @Override
    public void browse(String url) {
        Desktop desktop = getDesktop();
        // The string is parsed before the browser is asked, so a malformed URL fails here and
        // nothing opens.
        URI uri = parseURL(url);
        try {
            desktop.browse(uri);
            // Logged only after browse returns without an IOException.
            LOG.info("Open: {}", uri);
        } catch (IOException e) {
            throw new IllegalStateException("Failed to open url: " + url, e);
        }
    }

    /**
     * Keeps both the input and the original URISyntaxException as the cause.
     */
    private URI parseURL(String url) {
        try {
            return new URI(url);
        } catch (URISyntaxException e) {
            throw new IllegalStateException("Failed to parse url: " + url, e);
        }
    }
}
