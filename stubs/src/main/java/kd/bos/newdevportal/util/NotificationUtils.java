// Stand-in for the platform's NotificationUtils: the portal's "to be continued" flag (setting devportal.tobecontinued) and its notice.
package kd.bos.newdevportal.util;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;

public class NotificationUtils {

	/**
	 * Set while the portal's cards are not finished: every click then only shows the notice.
	 */
	public static boolean isTobeContinued = Boolean.getBoolean("devportal.tobecontinued");

	public static void showToBeContinuedNotification(IFormView view) {
		view.showTipNotification(ResManager.loadKDString("功能开发中，敬请期待。", "NotificationUtils_0", "bos-devportal-plugin"));
	}
}
