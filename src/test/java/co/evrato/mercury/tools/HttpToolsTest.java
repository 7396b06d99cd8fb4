/*
 * Runs HttpTools against an embedded JDK HTTP server that each test starts on a free loopback port
 * and stops afterwards. The sign handler answers 200 or 400 depending on the request body, and the
 * mp3 handler counts how often it is fetched. One test checks that httpPostExtra returns the
 * status and body for both outcomes, while httpGet throws on a 404. The other checks that
 * downloadAndCache fetches a URL only once, serves the second request from its cache and reports
 * null when the download fails.
 */
package co.evrato.mercury.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.util.Pair;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class HttpToolsTest {

    private HttpServer server;
    private String base;
    /**
     * Counts requests that reach the mp3 handler, so a cached answer can be told apart from a
     * second download; JUnit makes a new instance for each test, so the count starts at zero.
     */
    private final AtomicInteger downloads = new AtomicInteger();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS choose a free port; base is then built from the port that was
        // actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sign", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The same body check picks both the reply and the status: a body with that key gets
            // the user JSON and 200, and any other body gets the code JSON and 400.
            byte[] reply = body.contains("ticket") ? "{\"user_id\":\"u1\"}".getBytes() : "{\"code\":400}".getBytes();
            exchange.sendResponseHeaders(body.contains("ticket") ? 200 : 400, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.createContext("/beep.mp3", exchange -> {
            downloads.incrementAndGet();
            // The declared length of 3 matches the three bytes written, which is the file size the
            // download test expects.
            exchange.sendResponseHeaders(200, 3);
            exchange.getResponseBody().write(new byte[]{1, 2, 3});
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void postExtraReturnsTheErrorBodyWhilePostAndGetThrow() throws Exception {
        Pair<Integer, String> ok = HttpTools.httpPostExtra(base + "/sign", "{\"ticket\":\"t\"}");
        assertEquals(200, (int) ok.first);
        assertEquals("{\"user_id\":\"u1\"}", ok.second);

        // The empty object lacks the key, so the server answers 400; httpPostExtra still hands
        // back the status and error body instead of throwing.
        Pair<Integer, String> refused = HttpTools.httpPostExtra(base + "/sign", "{}");
        assertEquals(400, (int) refused.first);
        assertEquals("{\"code\":400}", refused.second);

        try {
            // No context is registered for this path, so the server answers 404, and httpGet must
            // surface that as FileNotFoundException.
            HttpTools.httpGet(base + "/nothing");
            fail();
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void downloadIsCachedOnceAndFailureGivesNull() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BlockingQueue<Object> results = new ArrayBlockingQueue<>(3);
        for (int i = 0; i < 2; i++) {
            HttpTools.downloadAndCache(app, base + "/beep.mp3", ".mp3", (o, path) -> results.add(path));
            // Waits up to ten seconds for the callback to deliver the cached file's path.
            String path = (String) results.poll(10, TimeUnit.SECONDS);
            assertEquals(3, new File(path).length());
        }
        // Two calls made only one request: the second was served from the cache.
        assertEquals(1, downloads.get());

        // ArrayBlockingQueue rejects null elements, so String.valueOf turns a null path into the
        // string "null" before queueing it.
        HttpTools.downloadAndCache(app, base + "/missing.mp3", ".mp3", (o, path) -> results.add(String.valueOf(path)));
        assertEquals("null", results.poll(10, TimeUnit.SECONDS));
    }
}
