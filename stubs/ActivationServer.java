// Stand-in for the activation server, a licence server: it always refuses.
// It is reached as an HTTP proxy (absolute addresses), so the app's addresses stay as
// they are: run `java stubs/ActivationServer.java PORT` and give the app's JVM
// -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
//   /act/infoup.php?pkey=..&ikey=..  records the request and answers 200;
//   /act/OUT/<pkey>_<ikey>           for a recorded pair, a key file that refuses;
//   anything else                    404.
package com.telvevan.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivationServer {
    /** The query of each infoup.php request, decoded. */
    public final List<Map<String, String>> received = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public ActivationServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = null;
        if (path.equals("/act/infoup.php")) {
            received.add(parse(exchange.getRequestURI().getRawQuery()));
            body = "OK";
        } else if (path.startsWith("/act/OUT/")) {
            for (Map<String, String> query : received) {
                if (path.equals("/act/OUT/" + query.get("pkey") + "_" + query.get("ikey"))) {
                    body = "AKEY=REFUSED\nMSG=Product key " + query.get("pkey")
                            + " can not be activated.\n";
                }
            }
        }
        byte[] bytes = (body == null ? "Not found" : body).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> values = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(pair.substring(0, eq),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    public static void main(String[] args) throws IOException {
        ActivationServer server = new ActivationServer(Integer.parseInt(args[0]));
        System.out.println("Activation server stand-in on 127.0.0.1:" + server.port());
    }
}
