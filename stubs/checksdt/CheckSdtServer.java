// A plain stand-in for the ad-config server behind checksdt.php, which can't be had here. It answers
// GET /checksdt.php with {"id": ID}, the ID given at its start (app part and ad place id joined by '&'),
// and prints each query it gets. Run it with the JDK alone: java stubs/checksdt/CheckSdtServer.java PORT ID
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class CheckSdtServer {
	public static void main(String[] args) throws Exception {
		byte[] body = ("{\"id\": \"" + args[1] + "\"}").getBytes(StandardCharsets.UTF_8);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/checksdt.php", exchange -> {
			System.out.println("query: " + exchange.getRequestURI().getRawQuery());
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.out.println("checksdt stand-in on 127.0.0.1:" + args[0] + ", answering " + args[1]);
	}
}
