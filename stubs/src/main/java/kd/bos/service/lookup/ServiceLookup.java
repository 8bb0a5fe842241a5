// Stand-in for the platform's ServiceLookup: the app that serves a given app id; every service runs in this one process, the "bos" app.
package kd.bos.service.lookup;

public class ServiceLookup {

	private static final String PROCESS_APP_ID = "bos";

	private ServiceLookup() {
	}

	public static String getServiceAppId(String appId) {
		return PROCESS_APP_ID;
	}
}
