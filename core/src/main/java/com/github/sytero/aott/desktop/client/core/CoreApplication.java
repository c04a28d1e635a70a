/*
 * Builds the Spring context by scanning this package, then creates the http client and the tray
 * icon from its beans in that order. The close listener tears these down in reverse and closes the
 * context last. The exit listener runs the same close before ending the JVM with status 0, so both
 * paths share one shutdown.
 */
package com.github.sytero.aott.desktop.client.core;

import com.github.sytero.aott.desktop.client.core.common.event.CloseApplicationEvent;
import com.github.sytero.aott.desktop.client.core.common.event.ExitApplicationEvent;
import com.github.sytero.aott.desktop.client.core.common.http.HttpClientUtils;
import com.github.sytero.aott.desktop.client.core.common.tray.SystemTrayIconService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

/**
 * The core's start: the Spring context over this package, the http client and the tray icon;
 * MainWindow then opens itself. Closing removes them again, exiting also ends the JVM.
 */
@Component
public class CoreApplication {

    private static final Logger LOG = LoggerFactory.getLogger(CoreApplication.class);

    private final ConfigurableApplicationContext applicationContext;

    private final HttpClientUtils httpClientUtils;

    private final SystemTrayIconService systemTrayIconService;

    /**
     * The context is injected as a bean of itself, which lets close shut down the very context
     * that holds this listener.
     */
    @Autowired
    public CoreApplication(ConfigurableApplicationContext applicationContext, HttpClientUtils httpClientUtils, SystemTrayIconService systemTrayIconService) {
        this.applicationContext = applicationContext;
        this.httpClientUtils = httpClientUtils;
        this.systemTrayIconService = systemTrayIconService;
    }

    /**
     * The arguments are ignored, and the context returned by start is dropped here; it stays alive
     * until a close event.
     */
    public static void main(String[] args) {
        start();
    }

    public static ConfigurableApplicationContext start() {
        // The scan registers every @Component under the core package, this class included, so its
        // event listeners are active once the constructor returns.
        ConfigurableApplicationContext applicationContext = new AnnotationConfigApplicationContext(CoreApplication.class.getPackageName());
        applicationContext.getBean(HttpClientUtils.class).create();
        applicationContext.getBean(SystemTrayIconService.class).create();
        LOG.info("Started");
        return applicationContext;
    }

    @EventListener(CloseApplicationEvent.class)
    public void close() {
        LOG.info("Close");
        // The tray goes first, so no menu action can use the http client after it is closed.
        systemTrayIconService.remove();
        httpClientUtils.close();
        applicationContext.close();
    }

    @EventListener(ExitApplicationEvent.class)
    public void exit() {
        close();
        LOG.info("Exit");
        // Exit status 0 is reached only after close has returned.
        System.exit(0);
    }
}
