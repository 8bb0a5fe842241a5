// Stand-in for the platform's IndustryVersionInfo: the installed version of one industry product.
package kd.bos.dbversion;

public class IndustryVersionInfo {

	private final String version;

	public IndustryVersionInfo(String version) {
		this.version = version;
	}

	public String getVersion() {
		return version;
	}
}
