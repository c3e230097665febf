// Stand-in for the time service that DDHelper.fetchServerTime POSTs to, which can't be had here.
// It answers every POST to /gettime/ with JSON whose "date" is this machine's clock in seconds.
// The hosts file beside this folder (stubs/hosts, given to the JVM as jdk.net.hosts.file) points
// time-service.example at 127.0.0.1.
package timeservers;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class TimeService {
    private final HttpServer server;

    public TimeService(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/gettime/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            byte[] body = ("{\"date\":" + System.currentTimeMillis() / 1000 + "}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders("POST".equals(exchange.getRequestMethod()) ? 200 : 405, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
