// Stand-in for the platform's VerityConfiguration: switches for the checks of posted values, read from system properties.
package kd.bos.config;

public class VerityConfiguration {

	private VerityConfiguration() {
	}

	/** Whether posted texts are checked against the length of their field; off unless text.length.check is true. */
	public static boolean needCheckTextLength() {
		return Boolean.parseBoolean(System.getProperty("text.length.check", "false"));
	}
}
