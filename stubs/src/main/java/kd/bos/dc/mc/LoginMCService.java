// Stand-in for the management console login service: no management console runs here, so it holds no tenant data.
package kd.bos.dc.mc;

import kd.bos.mc.webclient.WebClientFiles;

public class LoginMCService {

	private LoginMCService() {
	}

	public static LoginMCService create() {
		return new LoginMCService();
	}

	/** The tenant's data under the key; null, as no management console keeps any. */
	public String getMCData(String tenantId, String key) {
		return null;
	}

	/** The tenant's web client files; null, so the caller keeps its default ISV. */
	public WebClientFiles getWebClientFiles(String tenantId, String key) {
		return null;
	}
}
