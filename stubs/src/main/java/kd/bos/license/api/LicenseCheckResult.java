// Stand-in for the platform's LicenseCheckResult: the answer of a licence check and its message.
package kd.bos.license.api;

public class LicenseCheckResult {

	private final boolean hasLicense;
	private final String msg;

	public LicenseCheckResult(boolean hasLicense, String msg) {
		this.hasLicense = hasLicense;
		this.msg = msg;
	}

	public boolean getHasLicense() {
		return hasLicense;
	}

	public String getMsg() {
		return msg;
	}
}
