package com.github.sytero.aott.desktop.client.core.common.statup;

import com.github.sytero.aott.desktop.client.core.common.setting.ApplicationSettings;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.CodeSource;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Starts the program at login for the current user through the desktop's own autostart place: an
 * XDG autostart entry on Linux, a starter in the Startup folder on Windows. The entry runs the
 * program as it was started now, `java -jar <bootstrap jar> <core jar>`. Auto start is ENABLED
 * while that entry file exists.
 */
@Component
public class AutoStartupService {

    private static final Logger LOG = LoggerFactory.getLogger(AutoStartupService.class);

    private final ApplicationSettings applicationSettings;

    @Autowired
    public AutoStartupService(ApplicationSettings applicationSettings) {
        this.applicationSettings = applicationSettings;
    }

    public AutoStartState getState() {
        Optional<Path> entry = getEntry();
        if (entry.isEmpty()) {
            return AutoStartState.UNKNOWN;
        }
        return Files.exists(entry.get()) ? AutoStartState.ENABLED : AutoStartState.DISABLED;
    }

    public void enable() {
        Path entry = getEntry().orElseThrow(() -> new IllegalStateException("Auto start is not supported here"));
        List<String> command = getCommand().orElseThrow();
        String content;
        if (isWindows()) {
            // start returns at once, so the starter's console window closes.
            content = "@echo off\r\nstart \"\" " + command.stream().map(a -> "\"" + a + "\"").collect(Collectors.joining(" ")) + "\r\n";
        } else {
            content = "[Desktop Entry]\nType=Application\nName=" + applicationSettings.getDesktopClientName() + "\nExec="
                    + command.stream().map(AutoStartupService::quoteExecArgument).collect(Collectors.joining(" "))
                    + "\nX-GNOME-Autostart-enabled=true\n";
        }
        try {
            Files.createDirectories(entry.getParent());
            Files.writeString(entry, content);
        } catch (IOException e) {
            throw new IllegalStateException("Failed to write " + entry, e);
        }
        LOG.info("Auto start enabled: {}", entry);
    }

    public void disable() {
        Path entry = getEntry().orElseThrow(() -> new IllegalStateException("Auto start is not supported here"));
        try {
            Files.deleteIfExists(entry);
        } catch (IOException e) {
            throw new IllegalStateException("Failed to delete " + entry, e);
        }
        LOG.info("Auto start disabled: {}", entry);
    }

    /**
     * The entry file, named after the client, e.g. "desktop-client". Empty where the start command
     * can't be formed or the system has no autostart place known here.
     */
    private Optional<Path> getEntry() {
        if (getCommand().isEmpty()) {
            return Optional.empty();
        }
        String name = applicationSettings.getDesktopClientName().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
        String osName = System.getProperty("os.name");
        if (osName.startsWith("Linux")) {
            String configHome = System.getenv("XDG_CONFIG_HOME");
            Path configDirectory = configHome == null || configHome.isEmpty() ? Path.of(System.getProperty("user.home"), ".config") : Path.of(configHome);
            return Optional.of(configDirectory.resolve("autostart").resolve(name + ".desktop"));
        }
        String appData = System.getenv("APPDATA");
        if (isWindows() && appData != null) {
            return Optional.of(Path.of(appData, "Microsoft", "Windows", "Start Menu", "Programs", "Startup", name + ".bat"));
        }
        return Optional.empty();
    }

    /**
     * java -jar with absolute paths: the bootstrap jar is the whole class path, the core jar is
     * where this class was loaded from. Empty when the program was not started from these two
     * jars (e.g. from classes folders).
     */
    private Optional<List<String>> getCommand() {
        String classPath = System.getProperty("java.class.path");
        CodeSource codeSource = AutoStartupService.class.getProtectionDomain().getCodeSource();
        if (classPath == null || classPath.contains(File.pathSeparator) || codeSource == null || !"file".equals(codeSource.getLocation().getProtocol())) {
            return Optional.empty();
        }
        Path bootstrapJar = Path.of(classPath).toAbsolutePath();
        Path coreJar = toPath(codeSource.getLocation()).toAbsolutePath();
        if (!isJar(bootstrapJar) || !isJar(coreJar)) {
            return Optional.empty();
        }
        // javaw on Windows starts without a console window of its own.
        Path java = Path.of(System.getProperty("java.home"), "bin", isWindows() ? "javaw.exe" : "java");
        return Optional.of(List.of(java.toString(), "-jar", bootstrapJar.toString(), coreJar.toString()));
    }

    private static boolean isJar(Path path) {
        return Files.isRegularFile(path) && path.getFileName().toString().endsWith(".jar");
    }

    private static Path toPath(URL url) {
        try {
            return Path.of(url.toURI());
        } catch (URISyntaxException e) {
            throw new IllegalStateException("Failed to read location: " + url, e);
        }
    }

    private static boolean isWindows() {
        return System.getProperty("os.name").startsWith("Windows");
    }

    /**
     * Quotes one argument of an Exec key: inside quotes ", `, $ and \ take a backslash, then every
     * backslash is doubled for the string value, and % is doubled for the field codes.
     */
    private static String quoteExecArgument(String argument) {
        String quoted = argument.replaceAll("([\"`$\\\\])", "\\\\$1").replace("\\", "\\\\").replace("%", "%%");
        return "\"" + quoted + "\"";
    }
}
