// Stand-in for the platform's open-API ServiceType: a kind of open-API service that handles calls for an app.
package kd.bos.kcf;

public abstract class ServiceType {

	private String appId;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public abstract void execute(ServiceContext ctx);
}
