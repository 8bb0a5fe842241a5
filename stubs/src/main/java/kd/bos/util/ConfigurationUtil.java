// Stand-in for the platform's ConfigurationUtil: reads settings from system properties; no configuration centre pushes changes here.
package kd.bos.util;

public class ConfigurationUtil {

	private ConfigurationUtil() {
	}

	public static Integer getInteger(String key, Integer defaultValue) {
		String value = System.getProperty(key);
		if (value == null || value.trim().isEmpty()) {
			return defaultValue;
		}
		try {
			return Integer.valueOf(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/** Settings are system properties fixed at start, so a listener is never told of a change. */
	public static void observeChange(String key, ConfigurationChangeListener listener) {
	}
}
