// Stand-in for Modrinth's API (not reachable here): a tiny HTTP server on 127.0.0.1 that serves Aevum's version list.
package host;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/** Serves {@code GET /v2/project/aevum-was-taken/version} as Modrinth would, newest version first; else 404. */
public final class ModrinthStandIn {

    private static final String PATH = "/v2/project/aevum-was-taken/version";

    private final HttpServer server;
    private final byte[] body;

    private ModrinthStandIn(HttpServer server, byte[] body) {
        this.server = server;
        this.body = body;
    }

    /** Runs the stand-in: {@code <port> <version>...}, the newest version first. */
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("Usage: java -cp server.jar host.ModrinthStandIn <port> <version>...");
            System.exit(2);
        }
        ModrinthStandIn standIn = start(Integer.parseInt(args[0]), Arrays.asList(args).subList(1, args.length));
        System.out.println("Modrinth stand-in on http://127.0.0.1:" + standIn.port() + "/v2");
    }

    /** Starts serving {@code versions} (newest first) on {@code port} of 127.0.0.1; port 0 takes any free one. */
    public static ModrinthStandIn start(int port, List<String> versions) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ModrinthStandIn standIn = new ModrinthStandIn(server, versionList(versions));
        server.createContext("/", standIn::answer);
        server.start();
        return standIn;
    }

    /** The port it listens on. */
    public int port() {
        return server.getAddress().getPort();
    }

    /** Stops serving. */
    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        try (exchange) {
            // The query string is ignored, so Modrinth's loaders and game_versions filters have no
            // effect. Any other method or path gets 404.
            boolean found = exchange.getRequestMethod().equals("GET")
                    && exchange.getRequestURI().getPath().equals(PATH);
            byte[] bytes = found ? body : "{\"error\":\"not_found\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(found ? 200 : 404, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static byte[] versionList(List<String> versions) {
        Instant newest = Instant.now().truncatedTo(ChronoUnit.SECONDS);
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < versions.size(); i++) {
            String version = versions.get(i);
            // Entries have fewer fields than Modrinth's version objects, with no files,
            // dependencies or changelog. Game versions and loaders are fixed, and publish dates go
            // back one day per entry from now.
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("id", String.format("%08x", version.hashCode()));
            entry.put("project_id", "aevumWT1");
            entry.put("name", "Aevum " + version);
            entry.put("version_number", version);
            entry.put("version_type", "release");
            entry.put("date_published", newest.minus(Duration.ofDays(i)).toString());
            entry.put("game_versions", List.of("1.20.6", "1.21", "1.21.1", "1.21.4"));
            entry.put("loaders", List.of("paper", "purpur"));
            list.add(entry);
        }
        return new Gson().toJson(list).getBytes(StandardCharsets.UTF_8);
    }
}
