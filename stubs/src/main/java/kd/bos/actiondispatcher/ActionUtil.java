// Stand-in for the platform's ActionUtil: writes a web action's reply to the client.
package kd.bos.actiondispatcher;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

public class ActionUtil {

	private ActionUtil() {
	}

	/** Writes the text as the reply body, as UTF-8 JSON unless the action set a content type. */
	public static void writeResponseJson(HttpServletResponse response, String json) throws IOException {
		if (response.getContentType() == null) {
			response.setContentType("application/json;charset=UTF-8");
		}
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(json == null ? "" : json);
		response.getWriter().flush();
	}
}
