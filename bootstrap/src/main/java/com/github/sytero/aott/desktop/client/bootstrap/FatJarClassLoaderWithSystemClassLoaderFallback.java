/*
 * Loads classes from one jar first, and asks the system class loader only when neither the jar nor
 * the bootstrap classes have the name.
 */
package com.github.sytero.aott.desktop.client.bootstrap;

import java.net.URL;
import java.net.URLClassLoader;

public class FatJarClassLoaderWithSystemClassLoaderFallback extends URLClassLoader {

    private ClassLoader systemClassLoader;

    public FatJarClassLoaderWithSystemClassLoaderFallback(URL fatJar) {
        // A null parent skips the application classpath, so jar classes win over duplicates there.
        super("FatJarClassLoader", new URL[]{fatJar}, null);
        systemClassLoader = getSystemClassLoader();
    }

    @Override
    public Class<?> loadClass(String name) throws ClassNotFoundException {
        try {
            return super.loadClass(name);
        } catch (ClassNotFoundException e) {
            return systemClassLoader.loadClass(name);
        }
    }
}
