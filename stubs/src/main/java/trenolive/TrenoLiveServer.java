package trenolive;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the TRENOLive web service, which can't be had here. A small HTTP server that answers the
 * requests of the simulator's TrenoLiveConnection (connection URL {@code http://localhost:PORT}) from a folder
 * of files laid out as the request paths:
 * <ul>
 * <li>GET of a path ending in "/" sends the file index.xml of that folder, e.g. projects/index.xml,
 * projects/P/scenarios/index.xml, projects/P/registers/index.xml, projects/P/trainsets/index.xml,
 * projects/P/scenarios/S/timetables/index.xml: the lists in the XML the connection reads, such as
 * {@code <projects><project code="P" name="Project"/></projects>};</li>
 * <li>GET of any other path sends the file of that path, e.g. projects/P/speedtypes,
 * projects/P/powersupplies, projects/P/scenarios/S/macro.zip, projects/P/scenarios/S/timetables/T/timetable.zip;</li>
 * <li>PUT stores the request body as the file of its path (micros/M/micro.zip, results.zip,
 * rollingstock.zip uploads).</li>
 * </ul>
 * A missing file answers 404. Query strings (registers, skipUnusedTrainsets) and credentials are not looked at.
 * <p>
 * Start: {@code java -cp target/treno-trilogy-1.0-SNAPSHOT.jar trenolive.TrenoLiveServer PORT FOLDER}
 */
public class TrenoLiveServer {

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("Usage: java -cp treno-trilogy-1.0-SNAPSHOT.jar trenolive.TrenoLiveServer PORT FOLDER");
            System.exit(1);
        }
        HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("Serving " + Path.of(args[1]).toAbsolutePath() + " on port " + server.getAddress().getPort());
    }

    /**
     * Starts the server on the given port (0: any free port) for the given folder.
     */
    public static HttpServer start(int port, Path folder) throws IOException {
        Path root = folder.toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", exchange -> {
            try (exchange) {
                answer(exchange, root);
            }
        });
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, Path root) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Path file = root.resolve(path.substring(1) + (path.endsWith("/") ? "index.xml" : "")).normalize();
        if (!file.startsWith(root)) {
            exchange.sendResponseHeaders(403, -1);
        } else if (exchange.getRequestMethod().equals("GET")) {
            if (!Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", file.toString().endsWith(".zip") ? "application/zip"
                    : "application/xml");
            exchange.sendResponseHeaders(200, Files.size(file));
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file, out);
            }
        } else if (exchange.getRequestMethod().equals("PUT")) {
            Files.createDirectories(file.getParent());
            try (InputStream in = exchange.getRequestBody()) {
                Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
            }
            exchange.sendResponseHeaders(200, -1);
        } else {
            exchange.sendResponseHeaders(405, -1);
        }
    }
}
