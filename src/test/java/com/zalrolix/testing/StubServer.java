/*
 * The first call to start runs the server script as a child process and caches its base URL for
 * the rest of the JVM. Every call then exports that URL as the server.url system property. await
 * pumps the Robolectric main looper while it waits on a condition, and records fetches the
 * server's call log over HTTP.
 */
package com.zalrolix.testing;

import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Starts stubs/server.py (the replacement backend) once per JVM and points the app at it. */
public final class StubServer {
    private static String baseUrl;

    public static synchronized String start() {
        if (baseUrl == null) {
            try {
                final Process process = new ProcessBuilder("python3", "stubs/server.py", "--port", "0")
                        .redirectError(ProcessBuilder.Redirect.DISCARD).start();
                // The hook destroys the child process when the JVM exits.
                Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
                String line = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)).readLine();
                if (line == null || !line.startsWith("listening on ")) {
                    throw new IllegalStateException("stubs/server.py did not start: " + line);
                }
                baseUrl = "http://localhost:" + line.substring("listening on ".length()).trim() + "/";
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        // The property is set on every call, not only the first, so calling start again restores
        // it after a test has changed it.
        System.setProperty("server.url", baseUrl);
        return baseUrl;
    }

    /** Under Robolectric: runs the main looper until done (ApiClient answers there) or millis pass. */
    public static boolean await(BooleanSupplier done, long millis) throws InterruptedException {
        // Each pass runs the main-looper work that is due, then sleeps 20 ms; the condition's
        // final value is returned, so a timeout gives false instead of throwing.
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    /** Every call the server recorded, oldest first: {"path":..., "fields":{...}}. */
    public static JSONArray records() throws Exception {
        // Going through start means the server runs even if the test never started it.
        try (InputStream in = new URL(start() + "records").openStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("records");
        }
    }
}
