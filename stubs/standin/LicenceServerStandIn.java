package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stands in for the pen maker's licence server (RecorderApiClient asks it about the app key, the
 * pen's serial numbers and the statistics upload). It runs on this machine's loopback address
 * and refuses every request: HTTP 403 with {"code":403}. Point the setting
 * RecorderApiClient.SERVER_KEY at url().
 */
public class LicenceServerStandIn {
    public final HttpServer server;
    public final AtomicInteger refused = new AtomicInteger();

    public LicenceServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            refused.incrementAndGet();
            byte[] body = "{\"code\":403,\"msg\":\"refused\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(403, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
