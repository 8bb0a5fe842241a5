// Stand-in for the platform's ActionUtil: writes a web action's reply to the client.
package kd.bos.actiondispatcher;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletResponse;

public class ActionUtil {

	private ActionUtil() {
	}

	/**
	 * Writes the text as the reply body, as UTF-8 JSON unless the action set a content type; to the reply's stream
	 * where the action has taken it.
	 */
	public static void writeResponseJson(HttpServletResponse response, String json) throws IOException {
		if (response.getContentType() == null) {
			response.setContentType("application/json;charset=UTF-8");
		}
		response.setCharacterEncoding("UTF-8");
		String text = json == null ? "" : json;
		PrintWriter writer;
		try {
			writer = response.getWriter();
		} catch (IllegalStateException e) {
			OutputStream out = response.getOutputStream();
			out.write(text.getBytes(StandardCharsets.UTF_8));
			out.flush();
			return;
		}
		writer.write(text);
		writer.flush();
	}
}
