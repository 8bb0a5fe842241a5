// Stand-in for the platform's IndustryVersionServiceHelper: the version of an industry product, from the setting "industry.version.<product>.<isv>"; none when unset.
package kd.bos.servicehelper.dbversion;

import kd.bos.dbversion.IndustryVersionInfo;

public class IndustryVersionServiceHelper {

	private IndustryVersionServiceHelper() {
	}

	public static IndustryVersionInfo getVersion(String productNumber, String isv) {
		String version = System.getProperty("industry.version." + productNumber + "." + isv);
		return version == null ? null : new IndustryVersionInfo(version);
	}
}
