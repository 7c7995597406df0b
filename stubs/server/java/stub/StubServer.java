/*
 * Stand-in for the app's outside servers, all on one local port: the update files, the picture
 * upload, the LianPay server and the checkout gateway. The app keeps its own .example URLs and
 * reaches this server through the JVM proxy settings (-Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=N); requests are told apart by the path of the absolute URI.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class StubServer {
	/** The data files (version list, update files, accounts) ship beside this source. */
	public static final String DATA = "stubs/server/data/";

	/** Starts the server on the port (0 for any free one) and points the JVM's proxy at it. */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		UpdateStub.register(server);
		UploadStub.register(server);
		GatewayStub.register(server);
		LianPayStub.register(server);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}

	public static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	public static void sendText(HttpExchange ex, String type, String text) throws IOException {
		send(ex, 200, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("stub server on 127.0.0.1:" + server.getAddress().getPort());
	}
}
