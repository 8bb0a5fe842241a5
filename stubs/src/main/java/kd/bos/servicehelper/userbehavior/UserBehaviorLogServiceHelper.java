// Stand-in for the platform's UserBehaviorLogServiceHelper: the user behaviour log (what was called on which form, and how long it took), written to the log.
package kd.bos.servicehelper.userbehavior;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class UserBehaviorLogServiceHelper {

	private static final Log log = LogFactory.getLog(UserBehaviorLogServiceHelper.class);

	private UserBehaviorLogServiceHelper() {
	}

	public static void writeLog(String appId, String formId, String action, long cost) {
		log.debug("user behaviour: app " + appId + ", form " + formId + ", " + action + ", " + cost + " ms");
	}
}
