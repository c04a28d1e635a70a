package com.github.sytero.aott.desktop.client.bootstrap;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Arrays;
import java.util.jar.JarFile;

/**
 * Starts the core from its fat jar, named by the first argument; the other arguments go on to the
 * core's main.
 */
public class BootstrapApplication {

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("Usage: java -jar desktop-client-bootstrap.jar <desktop-client-core.jar>");
            System.exit(2);
        }
        File coreJar = new File(args[0]).getAbsoluteFile();
        URL coreJarUrl = coreJar.toURI().toURL();

        ClassLoader classLoader = new FatJarClassLoaderWithSystemClassLoaderFallback(coreJarUrl);
        // Spring scans the core's packages through the thread's context class loader.
        Thread.currentThread().setContextClassLoader(classLoader);

        Class<?> mainClass = classLoader.loadClass(readMainClass(coreJar));
        Method main = mainClass.getMethod("main", String[].class);
        main.invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
    }

    private static String readMainClass(File coreJar) throws IOException {
        try (JarFile jarFile = new JarFile(coreJar)) {
            return jarFile.getManifest().getMainAttributes().getValue("Main-Class");
        }
    }
}
