package kd.bos.plugin.sample.bizcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class AttachmentUploadCaseTest {

	@Test
	public void postsTheFileAndItsStoragePathAsMultipartToTheSetUrl() throws Exception {
		File file = File.createTempFile("upload", ".png");
		file.deleteOnExit();
		Files.write(file.toPath(), "PNGDATA".getBytes(StandardCharsets.UTF_8));
		String[] received = new String[2];
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/upload.do", exchange -> {
			received[0] = exchange.getRequestURI().getQuery();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = exchange.getRequestBody()) {
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;) {
					body.write(buf, 0, n);
				}
			}
			received[1] = new String(body.toByteArray(), StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("ok".getBytes(StandardCharsets.UTF_8));
			exchange.close();
		});
		server.start();
		try {
			System.setProperty("attachment.upload.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/upload.do?");
			System.setProperty("attachment.upload.file", file.getPath());
			new AttachmentUploadCase().upload();
		} finally {
			server.stop(0);
			System.clearProperty("attachment.upload.url");
			System.clearProperty("attachment.upload.file");
		}
		assertEquals("access_token=xxx", received[0]);
		assertTrue(received[1].contains("name=\"file\"; filename=\"1.png\""));
		assertTrue(received[1].contains("PNGDATA"));
		assertTrue(received[1].contains("name=\"url\""));
		assertTrue(received[1].contains("201911/test01/test_mul111/images/Xy33MSKdjaD0CSzgsh/1121.png"));
	}
}
