/*
 * Checks the loader's lookup order by building a one-entry jar in a temporary folder that holds
 * BootstrapApplication's own class bytes. Loading that name must give a class defined by the
 * fat-jar loader, even though the application class path has it too. The test class is absent from
 * the jar, so loading it must fall through to the system class loader.
 */
package com.github.sytero.aott.desktop.client.bootstrap;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertSame;

class FatJarClassLoaderWithSystemClassLoaderFallbackTest {

    @TempDir
    Path folder;

    @Test
    void fatJarClassesWinAndTheApplicationClassPathIsTheFallback() throws Exception {
        // The fat jar holds a class that the application class path has too.
        String entryName = BootstrapApplication.class.getName().replace('.', '/') + ".class";
        Path fatJar = folder.resolve("core.jar");
        try (OutputStream outputStream = Files.newOutputStream(fatJar);
             JarOutputStream jar = new JarOutputStream(outputStream);
             InputStream classBytes = getClass().getClassLoader().getResourceAsStream(entryName)) {
            jar.putNextEntry(new JarEntry(entryName));
            // The entry gets the exact bytes the test's loader sees, so both loaders could define
            // the same class and only lookup order decides.
            classBytes.transferTo(jar);
        }

        try (FatJarClassLoaderWithSystemClassLoaderFallback classLoader = new FatJarClassLoaderWithSystemClassLoaderFallback(fatJar.toUri().toURL())) {
            // Comparing the defining loader, not the class name, proves that the jar's copy won
            // over the parent's.
            assertSame(classLoader, classLoader.loadClass(BootstrapApplication.class.getName()).getClassLoader());
            assertSame(ClassLoader.getSystemClassLoader(), classLoader.loadClass(getClass().getName()).getClassLoader());
        }
    }
}
