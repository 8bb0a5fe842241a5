// Stand-in for the platform's UserConfigQuery: reads users' form settings; the settings themselves are read through UserConfigServiceHelper.
package kd.bos.userconfig;

public class UserConfigQuery {

	private UserConfigQuery() {
	}
}
