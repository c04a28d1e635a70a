/*
 * Holds one shared Apache HTTP client, configured from application settings, and runs requests
 * through it. create must run before execute or close, because the client field starts null. The
 * client uses short timeouts, no retries or redirects, a four-connection pool and a user agent
 * made from the client name and build version.
 */
package com.github.sytero.aott.desktop.client.core.common.http;

import com.github.sytero.aott.desktop.client.core.common.setting.ApplicationSettings;

import java.io.IOException;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class HttpClientUtils {

    private static final Logger LOG = LoggerFactory.getLogger(HttpClientUtils.class);

    /**
     * Used as both the per-route and the total pool size, so at most four requests run at once.
     */
    private static final int CONNECTIONS_MAX = 4;

    private final ApplicationSettings applicationSettings;

    /**
     * Volatile so that a client built by create on one thread is visible to threads that call
     * execute.
     */
    private volatile CloseableHttpClient httpClient;

    @Autowired
    public HttpClientUtils(ApplicationSettings applicationSettings) {
        this.applicationSettings = applicationSettings;
    }

    public CloseableHttpResponse execute(HttpUriRequest httpUriRequest) throws IOException {
        // The caller owns the returned response and must close it to give its connection back to
        // the pool.
        return httpClient.execute(httpUriRequest);
    }

    public void create() {
        String userAgent = getUserAgent();
        // Timeouts are in milliseconds: 2000 to connect and to wait between socket reads, and 500
        // to lease a pooled connection. useSystemProperties lets JVM proxy settings apply.
        httpClient = HttpClientBuilder.create()
                .disableAutomaticRetries()
                .setMaxConnPerRoute(CONNECTIONS_MAX)
                .setMaxConnTotal(CONNECTIONS_MAX)
                .setUserAgent(userAgent)
                .setDefaultRequestConfig(RequestConfig.custom()
                        .setSocketTimeout(2000)
                        .setConnectTimeout(2000)
                        .setConnectionRequestTimeout(500)
                        .setRedirectsEnabled(false)
                        .build())
                .useSystemProperties()
                .build();
        LOG.info("HttpClient create, userAgent: {}", userAgent);
    }

    public void close() {
        try {
            httpClient.close();
        } catch (IOException e) {
        }
    }

    private String getUserAgent() {
        String applicationName = applicationSettings.getDesktopClientName();
        String buildVersion = applicationSettings.getBuildVersion();
        // For example, name X and version 1.2 give "X (1.2)".
        return String.format("%s (%s)", applicationName, buildVersion);
    }
}
