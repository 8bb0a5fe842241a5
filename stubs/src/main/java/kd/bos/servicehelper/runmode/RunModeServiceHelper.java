// Stand-in for the platform's RunModeServiceHelper: the run mode of the installation, from the setting "runmode.galaxy"; no run-mode blacklist is installed, so its filters hide nothing.
package kd.bos.servicehelper.runmode;

import kd.bos.orm.query.QFilter;

public class RunModeServiceHelper {

	private RunModeServiceHelper() {
	}

	public static boolean isGalaxyMode() {
		return Boolean.getBoolean("runmode.galaxy");
	}

	/** The filters with those that leave out apps the run mode hides; no run mode hides any here. */
	public static QFilter[] getAppIdBlacklistFilters(QFilter[] filters, String fieldName) {
		return filters;
	}

	/** The filters with those that leave out clouds the run mode hides; no run mode hides any here. */
	public static QFilter[] getCloudIdBlacklistFilters(QFilter[] filters, String fieldName) {
		return filters;
	}

	/** The filters with those that leave out entities the run mode hides; no run mode hides any here. */
	public static QFilter[] getEntityIdBlacklistFilters(QFilter[] filters, String fieldName) {
		return filters;
	}

	/** The filters with those that leave out apps and clouds the run mode hides; no run mode hides any here. */
	public static QFilter[] getAppAndCloudBlacklistFilters(QFilter[] filters, String appFieldName, String cloudFieldName) {
		return filters;
	}
}
