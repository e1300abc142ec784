/*
 * Runs the conversion flow end to end: a click id sent as a sticky broadcast before
 * ConversionRequest.init, the id callbacks from AnalyticsStandIn, and the launch event POST, which
 * a local HTTP server captures. It then checks the body's fields and that a later ReportTask run
 * sends nothing more.
 */
package conversion.core;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import analytics.standin.AnalyticsStandIn;
import app.convert.reporter.EventReporter;
import app.convert.reporter.ReportTask;
import conversion.api.ConversionResult;
import conversion.sticky.StickyReceiverManager;

@RunWith(RobolectricTestRunner.class)
public class ConversionRequestTest {
    /**
     * The queue is static so the server's handler and the test share it, and polling it lets the
     * test wait for a body.
     */
    private static final BlockingQueue<String> bodies = new LinkedBlockingQueue<>();

    /** The launch event's https address is sent to a server on 127.0.0.1 instead. */
    @BeforeClass
    public static void pointHttpsAtLocalServer() throws IOException {
        // Port 0 lets the system choose a free port, which is read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        int port = server.getAddress().getPort();
        // A JVM accepts this factory only once, hence class-level setup. Returning null for other
        // protocols keeps their default handlers.
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                // getFile keeps the path and query, so only the scheme, host and port change.
                return new URL("http", "127.0.0.1", port, url.getFile()).openConnection();
            }
        });
    }

    @Test
    public void postsOneLaunchEventCarryingTheStickyClickId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The broadcast is sent before init, so the receiver that init registers gets it as a
        // sticky intent.
        app.sendStickyBroadcast(new Intent(StickyReceiverManager.ACTION_CLICK_ID)
                .putExtra("data", "{\"click_id\":\"click-7\"}"));
        AnalyticsStandIn service = new AnalyticsStandIn();
        ConversionRequest.init(app, service);
        // Queued main-looper work, including storing the click id, runs here before the ids
        // arrive.
        shadowOf(Looper.getMainLooper()).idle();
        service.init(app, new ConversionResult());

        String sent = bodies.poll(10, SECONDS);
        assertNotNull(sent);
        JSONObject body = new JSONObject(sent);
        assertEquals("launch_app", body.getString("event_name"));
        assertEquals(service.sessionId, body.getJSONObject("user").getString("user_unique_id"));
        JSONObject header = body.getJSONObject("header");
        assertEquals(app.getPackageName(), header.getString("app_package"));
        assertEquals(service.oaid, header.getString("oaid"));
        assertEquals("click-7", header.getString("click_id"));

        // Running the delayed task by hand after the event went out sends nothing within a second,
        // so the launch event is sent once.
        new ReportTask((EventReporter) service.listener).run();
        assertNull(bodies.poll(1, SECONDS));
    }
}
