/*
 * Test helper that loads the default-package BackendServer class by reflection and calls its
 * static start(), then reads HTTP responses whole as UTF-8 strings. Reflection and I/O errors
 * become IllegalStateException, so a test fails at once.
 */
package com.valrono.voice;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/** Starts the backend stand-in (stubs/server, default package) once and calls its test-only paths. */
public final class Backend {

    public static void start() {
        try {
            Class.forName("BackendServer").getMethod("start").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String get(String url) {
        start();
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body; hasNext() guards a body with no content, on which next() would throw.
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
