// Stand-in for the platform's PushServiceHelper: web-socket pushes to users or sessions; no push server runs here, so each push is logged.
package kd.bos.servicehelper.pushMessage;

import java.util.Arrays;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class PushServiceHelper {

	private static final Log log = LogFactory.getLog(PushServiceHelper.class);

	private PushServiceHelper() {
	}

	public static void sendWebSocketAction(String actionName, Object param, List<String> userIds) {
		log.info("web-socket action " + actionName + " to users " + userIds + ": " + param);
	}

	public static void sendWebSocketActionBySession(String actionName, Object param, String[] sessionIds) {
		log.info("web-socket action " + actionName + " to sessions " + Arrays.toString(sessionIds) + ": " + param);
	}
}
