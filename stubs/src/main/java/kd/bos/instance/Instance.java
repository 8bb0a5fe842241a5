// Stand-in for the platform's Instance: names this server instance (settings appName, clusterName).
package kd.bos.instance;

public class Instance {

	private Instance() {
	}

	public static String getAppName() {
		return System.getProperty("appName", "bos");
	}

	public static String getClusterName() {
		return System.getProperty("clusterName", "local");
	}
}
