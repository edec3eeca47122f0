// Stand-in for the TestIt tests server, which can't be had here: an HTTP server on
// localhost:8080 that answers GET /test with the JSON array of tests held in the file named at
// its start. Run: java stubs/TestsServer.java stubs/tests.json
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class TestsServer {

	public static void main(String[] args) throws Exception {
		byte[] tests = Files.readString(Path.of(args[0])).trim().getBytes(StandardCharsets.UTF_8);
		if (tests.length == 0 || tests[0] != '[') {
			throw new IllegalArgumentException(args[0] + " holds no JSON array");
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
		server.createContext("/test", exchange -> {
			boolean found = exchange.getRequestURI().getPath().equals("/test");
			boolean get = exchange.getRequestMethod().equals("GET");
			byte[] body = found && get ? tests : new byte[0];
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(!found ? 404 : get ? 200 : 405, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.out.println("Tests server on http://localhost:8080/test serving " + args[0]);
	}
}
