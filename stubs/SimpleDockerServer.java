// Stand-in for the simple-docker server, which starts and stops containers on other machines.
// It commands no container: it keeps each name's state and prints each change.
// Run: java stubs/SimpleDockerServer.java <port>
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SimpleDockerServer {
    private static final Pattern PATH = Pattern.compile("^/containers/([^/]+)/(start|stop)$");
    private static final Map<String, String> STATES = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/containers/", SimpleDockerServer::handle);
        server.start();
        System.out.println("simple-docker stand-in listening on port " + port);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        Matcher matcher = PATH.matcher(exchange.getRequestURI().getPath());
        if (!"POST".equals(exchange.getRequestMethod()) || !matcher.matches()) {
            reply(exchange, 404, "{\"message\":\"not found\"}");
            return;
        }
        String name = matcher.group(1);
        String state = matcher.group(2).equals("start") ? "started" : "stopped";
        String before = STATES.put(name, state);
        System.out.println("container " + name + " " + state + (before == null ? "" : " (was " + before + ")"));
        reply(exchange, 200, "{\"name\":\"" + name + "\",\"state\":\"" + state + "\"}");
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
