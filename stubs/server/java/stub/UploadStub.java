/*
 * Stand-in for the picture upload server: saves the posted multipart file under the user of the
 * query (userid) and answers its URL, which it then serves.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class UploadStub {
	/** Where the uploaded files are kept. */
	public static File folder;

	static void register(HttpServer server) throws IOException {
		folder = Files.createTempDirectory("stub-uploads").toFile();
		server.createContext("/upload", UploadStub::upload);
		server.createContext("/wanda/upload", UploadStub::upload);
		server.createContext("/files/", ex -> {
			File file = new File(folder, ex.getRequestURI().getPath().substring("/files/".length()));
			StubServer.send(ex, file.isFile() ? 200 : 404, "image/jpeg",
					file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
		});
	}

	private static void upload(HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
		byte[] body = ex.getRequestBody().readAllBytes();
		// ISO-8859-1 keeps one char per byte, so text offsets are byte offsets.
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int head = text.indexOf(boundary);
		int nameAt = text.indexOf("filename=\"", head) + "filename=\"".length();
		String name = new File(text.substring(nameAt, text.indexOf('"', nameAt))).getName();
		int start = text.indexOf("\r\n\r\n", nameAt) + 4;
		int end = text.indexOf("\r\n" + boundary, start);
		String query = ex.getRequestURI().getQuery();
		String user = query != null && query.startsWith("userid=") ? query.substring(7) : "";
		String saved = user.isEmpty() ? name : user + "/" + name;
		File file = new File(folder, saved);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), java.util.Arrays.copyOfRange(body, start, end));
		StubServer.sendText(ex, "application/json", "{\"rspCode\":\"000\",\"filePathList\":[{\"filepath\":\"http://"
				+ ex.getRequestHeaders().getFirst("Host") + "/files/" + saved + "\"}]}");
	}
}
