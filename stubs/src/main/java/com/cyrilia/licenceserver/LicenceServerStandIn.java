// STAND-IN: this is not the licence vendor's server. It stands in for the licence server that
// com.cyrilia.keygensh.ProductLicense calls (system property treno.license.url), so that the licence
// dialog gets a server's answer instead of a connection error. It holds no licences: it always
// refuses, makes no key and grants no entitlement.
//   java -cp treno-trilogy-1.0-SNAPSHOT-timetable.jar com.cyrilia.licenceserver.LicenceServerStandIn [port]
// (port 8765 by default), then start the program with -Dtreno.license.url=http://localhost:PORT
package com.cyrilia.licenceserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LicenceServerStandIn {

    private static final Pattern NONCE = Pattern.compile("\"nonce\"\\s*:\\s*(-?\\d+)");

    private LicenceServerStandIn() {
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Licence server stand-in on http://localhost:" + server.getAddress().getPort() + " (it refuses every licence)");
    }

    /** Starts the server on the port (0: any free port) and returns it running. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", LicenceServerStandIn::answer);
        server.start();
        return server;
    }

    /**
     * validate-key: the key is not valid, as no licence is held here. Other calls of the API are
     * forbidden, as their key or token belongs to no licence; anything else is not found.
     */
    private static void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // Every key gets valid false with code NOT_FOUND, and only the nonce is echoed back; a
        // real licence server answers by the licences it holds.
        if (path.matches("/v1/accounts/[^/]*/licenses/actions/validate-key") && "POST".equals(exchange.getRequestMethod())) {
            Matcher nonce = NONCE.matcher(body);
            send(exchange, 200, "{\"meta\":{\"ts\":\"" + Instant.now() + "\",\"valid\":false,\"code\":\"NOT_FOUND\","
                    + "\"detail\":\"The licence key is not valid.\",\"nonce\":" + (nonce.find() ? nonce.group(1) : "0") + "},"
                    + "\"data\":null," + error("Licence key not valid", "The licence server holds no licence with this key.", "NOT_FOUND") + "}");
        } else if (path.startsWith("/v1/accounts/")) {
            send(exchange, 403, "{\"data\":null," + error("Forbidden", "The licence server holds no licence for this key.", "FORBIDDEN") + "}");
        } else {
            send(exchange, 404, "{\"data\":null," + error("Not found", "The licence server has no such address.", "NOT_FOUND") + "}");
        }
    }

    private static String error(String title, String detail, String code) {
        return "\"errors\":[{\"title\":\"" + title + "\",\"detail\":\"" + detail + "\",\"code\":\"" + code + "\"}]";
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.api+json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
