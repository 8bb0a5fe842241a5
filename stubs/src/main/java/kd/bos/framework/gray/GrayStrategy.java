// Stand-in for the platform's GrayStrategy: the gray (canary) release group of each app for a user; no gray release runs here, so there are none.
package kd.bos.framework.gray;

import java.util.Collections;
import java.util.Map;

public class GrayStrategy {

	private GrayStrategy() {
	}

	/** App id to gray group; empty, since no app is in a gray release. */
	public static Map<String, String> getUserAppGroup(String userId, String accountId) {
		return Collections.emptyMap();
	}
}
