/*
 * Stand-in for the app's update server: the version list and the files it names, from the data
 * folder beside this source.
 */
package stub;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

class UpdateStub {
	static void register(HttpServer server) {
		server.createContext("/version.json", ex -> StubServer.send(ex, 200, "application/json",
				Files.readAllBytes(new File(StubServer.DATA + "version.json").toPath())));
		server.createContext("/apk/", ex -> {
			String path = ex.getRequestURI().getPath();
			File file = new File(StubServer.DATA + path.substring(path.lastIndexOf('/') + 1));
			if (file.isFile()) {
				StubServer.send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(file.toPath()));
			} else {
				StubServer.send(ex, 404, "text/plain", new byte[0]);
			}
		});
	}
}
