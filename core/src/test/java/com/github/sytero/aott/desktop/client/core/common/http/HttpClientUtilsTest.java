/*
 * Checks the User-Agent header that HttpClientUtils sends. A JDK HttpServer on loopback records
 * the header of each request and answers 204 with no body; a GET is sent through a client built
 * from fresh ApplicationSettings, and the recorded value must be the client name followed by the
 * build version in parentheses.
 */
package com.github.sytero.aott.desktop.client.core.common.http;

import com.github.sytero.aott.desktop.client.core.common.setting.ApplicationSettings;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class HttpClientUtilsTest {

    @Test
    void requestsCarryTheClientNameAndBuildAsUserAgent() throws Exception {
        AtomicReference<String> userAgent = new AtomicReference<>();
        // Port 0 lets the system choose a free port; the actual one is read back from getAddress
        // to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            userAgent.set(exchange.getRequestHeaders().getFirst("User-Agent"));
            // A length of -1 sends no body, as a 204 response requires.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        ApplicationSettings applicationSettings = new ApplicationSettings();
        HttpClientUtils httpClientUtils = new HttpClientUtils(applicationSettings);
        // The client is set up by create before the request and released by close in the finally
        // block.
        httpClientUtils.create();
        try (CloseableHttpResponse response = httpClientUtils.execute(new HttpGet("http://127.0.0.1:" + server.getAddress().getPort() + "/"))) {
            assertEquals(204, response.getStatusLine().getStatusCode());
        } finally {
            httpClientUtils.close();
            server.stop(0);
        }

        // Checked once the server is stopped: the version must start with digits, a dot and
        // digits.
        assertTrue(applicationSettings.getBuildVersion().matches("\\d+\\.\\d+.*"), applicationSettings.getBuildVersion());
        assertEquals("Desktop Client (" + applicationSettings.getBuildVersion() + ")", userAgent.get());
    }
}
