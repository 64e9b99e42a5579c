/*
 * Starts a Node server from stubs/server/server.js on a fixed local port unless one already
 * answers, and gives tests helpers that read from it over HTTP, sign a user in and pump the main
 * looper. Both start() and metrics() use the v2/metrics endpoint: start() only checks that it
 * answers, and metrics() parses its body as a JSON list of maps, which hasMetric() scans. Call
 * start() before get, metrics or hasMetric, since all three need the server at URL.
 */
package me.welretor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import me.welretor.image.Utils;
import me.welretor.model.GlobalUser;

/** Starts the stand-in server of stubs/server once per test run, and waits for the app's answers from it. */
public final class TestServer {
    static final String URL = "http://127.0.0.1:18089/";

    static synchronized void start() throws Exception {
        // A server that already answers, whether left by an earlier start() or run outside the
        // tests, is reused, so a second call starts no second process.
        if (answers()) {
            return;
        }
        Process server = new ProcessBuilder("node", "stubs/server/server.js").inheritIO().start();
        // The hook destroys the node process when the JVM exits, so it does not outlive the test
        // run and hold the port.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Polls at most 200 times with 25 ms sleeps, about 5 s; if the server never answers,
        // start() still returns normally and later requests fail.
        for (int i = 0; i < 200 && !answers(); i++) {
            Thread.sleep(25);
        }
    }

    private static boolean answers() {
        try {
            get("v2/metrics");
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    static String get(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(URL + path).openConnection();
        // For a 4xx or 5xx status getInputStream throws, so callers get an IOException rather than
        // an error body.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The metrics the server has kept. */
    static List<Map<String, Object>> metrics() throws IOException {
        return new Gson().fromJson(get("v2/metrics"), new TypeToken<List<Map<String, Object>>>() {}.getType());
    }

    static boolean hasMetric(String type, String identifier) throws IOException {
        for (Map<String, Object> metric : metrics()) {
            // Calling equals on the arguments keeps a missing key from matching, but a null type
            // or identifier argument throws.
            if (type.equals(metric.get("type")) && identifier.equals(metric.get("identifier"))) {
                return true;
            }
        }
        return false;
    }

    static void signIn(String userId, String userName) {
        // The JSON is built from the two strings and parsed with the app's own Gson parser, so
        // only userId and userName are set on the GlobalUser.
        StateManager.setGlobalUser(WelreTorApplication.getInstance(), Utils.createGsonParser().fromJson(
                "{\"userId\":\"" + userId + "\",\"userName\":\"" + userName + "\"}", GlobalUser.class));
    }

    /** Runs the main looper, where Volley and background tasks answer, until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // 400 rounds of 25 ms give the 10 s in the failure message; idle() runs queued main-looper
        // tasks before each check, so results posted there can change the condition.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("condition not met in 10 s");
    }
}
