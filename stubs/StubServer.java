/*
 * Stand-in for the map and tracking server, run from the project's root.
 * GET /maps/B.json gives stubs/maps/B.json; POST /track keeps a record, GET /track lists them.
 */
import com.sun.net.httpserver.*;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.*;
import java.util.*;

public class StubServer {

	public static void main(String[] args) throws IOException {
		List<String> tracked = new Vector<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost",
				args.length > 0 ? Integer.parseInt(args[0]) : 8087), 0);
		server.createContext("/", exchange -> {
			Path file = Path.of("stubs", exchange.getRequestURI().getPath());
			if (exchange.getRequestMethod().equals("POST")) {
				tracked.add(new String(exchange.getRequestBody().readAllBytes()));
			}
			byte[] body = file.startsWith("stubs/track") ? String.join("\n", tracked).getBytes()
					: Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
	}
}
