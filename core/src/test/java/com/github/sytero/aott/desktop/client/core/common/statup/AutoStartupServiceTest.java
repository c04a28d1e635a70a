/*
 * Tests the Linux autostart entry that AutoStartupService manages. Loaded from class folders, as
 * in a test run, the service reports UNKNOWN. The test then builds a jar holding only the
 * service's class file, sets java.class.path to an empty bootstrap jar and loads the service
 * through a loader that takes that one class from the jar. That copy must report DISABLED, write a
 * .desktop entry whose Exec runs java -jar with both jars on enable, and delete the entry on
 * disable. tearDown restores both changed system properties.
 */
package com.github.sytero.aott.desktop.client.core.common.statup;

import com.github.sytero.aott.desktop.client.core.common.setting.ApplicationSettings;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

class AutoStartupServiceTest {

    /**
     * Captured when the test instance is created, before the test changes them, so tearDown can
     * restore them.
     */
    private final String userHome = System.getProperty("user.home");
    private final String classPath = System.getProperty("java.class.path");

    @TempDir
    Path home;

    @AfterEach
    void tearDown() {
        System.setProperty("user.home", userHome);
        System.setProperty("java.class.path", classPath);
    }

    @Test
    void enableAndDisableTheXdgAutostartEntry() throws Exception {
        // Skipped elsewhere because the asserted entry path is the XDG default under ~/.config,
        // which applies only when XDG_CONFIG_HOME is unset.
        assumeTrue(System.getProperty("os.name").startsWith("Linux") && System.getenv("XDG_CONFIG_HOME") == null);
        System.setProperty("user.home", home.toString());
        // Started from classes folders, as in this test run, there is no command to start with.
        assertEquals(AutoStartState.UNKNOWN, new AutoStartupService(new ApplicationSettings()).getState());

        // Started from jars: the class path is the bootstrap jar, the service comes from a core jar.
        Path bootstrapJar = Files.createFile(home.resolve("desktop-client-bootstrap.jar"));
        // Holds only the service class, copied byte for byte from the current class path.
        Path coreJar = home.resolve("desktop-client-core.jar");
        // Resource name form, e.g. "com/github/.../AutoStartupService.class".
        String serviceClassFile = AutoStartupService.class.getName().replace('.', '/') + ".class";
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(coreJar));
             InputStream in = AutoStartupService.class.getClassLoader().getResourceAsStream(serviceClassFile)) {
            jar.putNextEntry(new JarEntry(serviceClassFile));
            in.transferTo(jar);
        }
        // The bootstrap jar path set here is what the Exec line asserted below must contain.
        System.setProperty("java.class.path", bootstrapJar.toString());
        // The parent is the test's own loader, so ApplicationSettings and AutoStartState are the
        // same types on both sides, and assertEquals can compare against the AutoStartState
        // constants directly.
        try (URLClassLoader coreJarLoader = new URLClassLoader(new URL[]{coreJar.toUri().toURL()}, getClass().getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // The service itself comes from the core jar first; everything else as usual.
                if (!name.equals(AutoStartupService.class.getName())) {
                    return super.loadClass(name, resolve);
                }
                // Same lock and already-loaded check as ClassLoader.loadClass, so a repeated
                // request returns the same Class instead of defining the class twice, which would
                // throw LinkageError.
                synchronized (getClassLoadingLock(name)) {
                    Class<?> loaded = findLoadedClass(name);
                    // findClass reads the bytes from the jar URL, so this class's code source is
                    // the core jar.
                    return loaded != null ? loaded : findClass(name);
                }
            }
        }) {
            // Reflection is needed because this Class differs from the AutoStartupService the test
            // compiled against, and a cast between them would fail.
            Class<?> type = coreJarLoader.loadClass(AutoStartupService.class.getName());
            Object service = type.getConstructor(ApplicationSettings.class).newInstance(new ApplicationSettings());
            Method getState = type.getMethod("getState");
            Path entry = home.resolve(".config/autostart/desktop-client.desktop");
            // The fresh temporary home has no entry yet.
            assertEquals(AutoStartState.DISABLED, getState.invoke(service));

            type.getMethod("enable").invoke(service);
            assertEquals(AutoStartState.ENABLED, getState.invoke(service));
            // The java launcher of the running JVM, taken from java.home.
            String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
            String content = Files.readString(entry);
            // Every argument is quoted: java, -jar, the bootstrap jar, then the core jar.
            assertTrue(content.contains("\nExec=\"" + java + "\" \"-jar\" \"" + bootstrapJar + "\" \"" + coreJar + "\"\n"), content);

            type.getMethod("disable").invoke(service);
            assertEquals(AutoStartState.DISABLED, getState.invoke(service));
            assertFalse(Files.exists(entry));
        }
    }
}
