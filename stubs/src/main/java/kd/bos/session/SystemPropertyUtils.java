// Stand-in for the platform's SystemPropertyUtils: a setting for one tenant ("key.tenantId"), else the setting itself.
package kd.bos.session;

public class SystemPropertyUtils {

	private SystemPropertyUtils() {
	}

	public static String getProptyByTenant(String key, String tenantId) {
		String value = tenantId == null ? null : System.getProperty(key + "." + tenantId);
		return value != null ? value : System.getProperty(key);
	}
}
