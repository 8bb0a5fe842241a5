/*
 * Holds the platform version string that runtime metadata versions begin with, and reads the
 * platform's cloud ids from a system property. checkBosVersionExpire cuts a stored version down to
 * the platform part and compares the two as strings.
 */
package kd.bos.entity;

import kd.bos.dataentity.utils.StringUtils;

/**
 * 平台运行时信息：平台版本（运行期元数据版本号的前缀），及平台所属的云
 */
public class BOSRuntime {

	/**
	 * 平台版本，固定8个字符，运行期元数据版本以它开头
	 */
	private static final String VERSION = "1.0.0001";

	/**
	 * 平台云ID的系统参数，多个以逗号分隔
	 */
	private static final String BOS_CLOUD_IDS = "bos.cloudids";

	private BOSRuntime() {
	}

	public static String getVersion() {
		return VERSION;
	}

	/**
	 * 运行期元数据的平台版本是否早于当前平台版本，早于时需要重建运行期元数据
	 * 
	 * @param version 运行期元数据版本的平台版本部分
	 */
	public static boolean checkBosVersionExpire(String version) {
		// A blank version is reported as not expired.
		if (StringUtils.isBlank(version)) {
			return false;
		}
		// Example: "1.0.0000xyz" is cut to "1.0.0000", which sorts before "1.0.0001", so it is
		// expired; this is a plain string comparison, not a numeric one.
		String bosVer = version.length() > VERSION.length() ? version.substring(0, VERSION.length()) : version;
		return bosVer.compareTo(VERSION) < 0;
	}

	/**
	 * 是否是平台所属的云
	 */
	public static boolean isBOSCloud(String cloudId) {
		if (StringUtils.isBlank(cloudId)) {
			return false;
		}
		// When the property is unset, the empty default matches no non-blank cloud id, so the
		// method returns false.
		String ids = System.getProperty(BOS_CLOUD_IDS, "");
		for (String id : ids.split(",")) {
			if (cloudId.equals(id.trim())) {
				return true;
			}
		}
		return false;
	}
}
