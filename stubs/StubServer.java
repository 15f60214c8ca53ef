/*
 * Stand-in for the map server and the tracking server. From the project's root:
 * java stubs/StubServer.java [port, 8087 by default]
 * GET /maps/B.json gives stubs/maps/B.json; POST /track keeps a record, GET /track lists them.
 */
import com.sun.net.httpserver.*;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.*;
import java.util.*;

public class StubServer {

	public static void main(String[] args) throws IOException {
		List<String> tracked = Collections.synchronizedList(new ArrayList<>());
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost",
				args.length > 0 ? Integer.parseInt(args[0]) : 8087), 0);
		server.createContext("/maps/", exchange -> {
			Path file = Path.of("stubs", exchange.getRequestURI().getPath());
			reply(exchange, Files.isRegularFile(file) ? Files.readAllBytes(file) : null);
		});
		server.createContext("/track", exchange -> {
			if (exchange.getRequestMethod().equals("POST")) {
				tracked.add(new String(exchange.getRequestBody().readAllBytes()));
			}
			reply(exchange, String.join("\n", tracked).getBytes());
		});
		server.start();
	}

	private static void reply(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}
}
