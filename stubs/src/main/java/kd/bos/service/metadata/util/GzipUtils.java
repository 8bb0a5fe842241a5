// Stand-in for the platform's GzipUtils: reads text sent gzip-compressed and Base64-encoded.
package kd.bos.service.metadata.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.zip.GZIPInputStream;

public class GzipUtils {

	private GzipUtils() {
	}

	public static String uncompress(String base64Gzip, String charset) throws IOException {
		byte[] compressed = Base64.getDecoder().decode(base64Gzip);
		try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(compressed));
				ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toString(charset);
		}
	}
}
