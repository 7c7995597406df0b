/*
 * Checks HttpDownloader against a stub server on a free port. The server answers /a.txt with a
 * GB2312 body and 404 for any other path, and it counts every request it receives. download is
 * expected to return the decoded text. downFile is expected to save the file, to report an
 * existing file without fetching it again, and to fail on a 404. The finally block stops the
 * server and clears the HTTP proxy system properties.
 */
package com.lanvelix.shbf.http;

import static org.junit.Assert.*;

import android.os.Environment;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HttpDownloaderTest {
	@Test // download reads GB2312; downFile saves (0), then finds the file (1) unfetched, fails (-1)
	public void downloadAndDownFile() throws Exception {
		// The body is encoded as GB2312, so download must decode it with that charset to get the
		// text back.
		byte[] body = "你好\n世界".getBytes("GB2312");
		AtomicInteger hits = new AtomicInteger();
		HttpServer s = StubServer.start(0);
		s.createContext("/", ex -> {
			hits.incrementAndGet();
			StubServer.send(ex, ex.getRequestURI().getPath().equals("/a.txt") ? 200 : 404, "text/plain", body);
		});
		try {
			HttpDownloader d = new HttpDownloader();
			// The result is expected without the line break that is in the body.
			assertEquals("你好世界", d.download("http://dl.example/a.txt"));
			assertEquals(0, d.downFile("http://dl.example/a.txt", "shbf", "a.txt"));
			File dir = new File(Environment.getExternalStorageDirectory(), "shbf");
			assertArrayEquals(body, Files.readAllBytes(new File(dir, "a.txt").toPath()));
			// The file already exists, so the result is 1, and the hit count of 2 shows no third
			// request was made.
			assertEquals(1, d.downFile("http://dl.example/a.txt", "shbf", "a.txt"));
			assertEquals(2, hits.get());
			// A 404 gives -1 and leaves no partial file behind.
			assertEquals(-1, d.downFile("http://dl.example/b.txt", "shbf", "b.txt"));
			assertFalse(new File(dir, "b.txt").exists());
		} finally {
			s.stop(0);
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}
}
