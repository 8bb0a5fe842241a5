// Stand-in for the management console's WebClientFiles: which ISV's web client files a tenant uses.
package kd.bos.mc.webclient;

public class WebClientFiles {

	private final String isv;

	public WebClientFiles(String isv) {
		this.isv = isv;
	}

	public String getIsv() {
		return isv;
	}
}
