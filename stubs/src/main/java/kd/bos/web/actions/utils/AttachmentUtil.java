// Stand-in for the platform's AttachmentUtil: the content type of a file by its name, and a stored file written to the client.
package kd.bos.web.actions.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

public class AttachmentUtil {

	private AttachmentUtil() {
	}

	/** The type that the file name's extension stands for, else application/octet-stream. */
	public static String getFileContentType(String fileName) {
		String type = fileName == null ? null : URLConnection.guessContentTypeFromName(fileName.toLowerCase());
		return type == null ? "application/octet-stream" : type;
	}

	/**
	 * Writes the file's content with the type of its name (the last part of a path), to be saved under that name
	 * or, inline, to be shown; no content (an unknown file) answers 404.
	 */
	public static void writeFile(HttpServletResponse response, InputStream content, String fileName, boolean inline)
			throws IOException {
		if (content == null || fileName == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		String name = fileName.substring(fileName.lastIndexOf('/') + 1);
		response.setContentType(getFileContentType(name));
		response.setHeader("Content-Disposition", (inline ? "inline" : "attachment") + ";filename*=UTF-8''"
				+ URLEncoder.encode(name, "UTF-8").replace("+", "%20"));
		try (InputStream in = content) {
			IOUtils.copy(in, response.getOutputStream());
		}
	}
}
