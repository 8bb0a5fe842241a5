// Stand-in for the platform's AttachmentUtil: the content type of a file by its name.
package kd.bos.web.actions.utils;

import java.net.URLConnection;

public class AttachmentUtil {

	private AttachmentUtil() {
	}

	/** The type that the file name's extension stands for, else application/octet-stream. */
	public static String getFileContentType(String fileName) {
		String type = fileName == null ? null : URLConnection.guessContentTypeFromName(fileName.toLowerCase());
		return type == null ? "application/octet-stream" : type;
	}
}
