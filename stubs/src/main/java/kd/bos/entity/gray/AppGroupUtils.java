// Stand-in for the platform's AppGroupUtils: gray-release app group of this node (set by the appgroup setting, default group otherwise) and its table names.
package kd.bos.entity.gray;

import kd.bos.dataentity.utils.StringUtils;

public class AppGroupUtils {

	public static final String DEFAULT_GROUP = "defaultGroup";

	private AppGroupUtils() {
	}

	public static String getCurrentAppGroup() {
		String group = System.getProperty("appgroup");
		return StringUtils.isBlank(group) ? DEFAULT_GROUP : group;
	}

	public static boolean isGrayGroup() {
		return !DEFAULT_GROUP.equals(getCurrentAppGroup());
	}

	/**
	 * 灰度分组使用带分组后缀的表，默认分组使用原表
	 */
	public static String getAppGroupTableName(String appGroup, String tableName) {
		if (StringUtils.isBlank(appGroup) || DEFAULT_GROUP.equals(appGroup)) {
			return tableName;
		}
		return tableName + "_" + appGroup;
	}

	public static String getCurrentAppGroupTableName(String tableName) {
		return getAppGroupTableName(getCurrentAppGroup(), tableName);
	}
}
