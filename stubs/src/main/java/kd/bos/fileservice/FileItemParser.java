// Stand-in for the platform's FileItemParser: reads the uploaded file of a multipart request.
package kd.bos.fileservice;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;

public class FileItemParser {

	private FileItemParser() {
	}

	/** The first file part of the request, as a FileItem named after the uploaded file. */
	public static FileItem parseHttpRequest(HttpServletRequest request) throws IOException {
		try {
			for (Part part : request.getParts()) {
				if (part.getSubmittedFileName() != null) {
					return new FileItem(part.getSubmittedFileName(), null, part.getInputStream());
				}
			}
		} catch (ServletException e) {
			throw new IOException(e.getMessage(), e);
		}
		throw new IOException("The request holds no file");
	}
}
