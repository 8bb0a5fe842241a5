// Stand-in for the platform's script DebugConfig: script debugging is allowed only when the setting script.debug.enable is true.
package kd.bos.script.debug;

public class DebugConfig {

	private DebugConfig() {
	}

	public static boolean isDebugEnabled() {
		return Boolean.parseBoolean(System.getProperty("script.debug.enable", "false"));
	}
}
