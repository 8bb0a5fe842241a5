// Stand-in for the platform's UserConfig: one user's saved settings of a form (columns, filters, defaults), as JSON text.
package kd.bos.entity.userconfig;

public class UserConfig {

	private final long userId;
	private final String formId;
	private final String setting;

	public UserConfig(long userId, String formId, String setting) {
		this.userId = userId;
		this.formId = formId;
		this.setting = setting;
	}

	public long getUserId() {
		return userId;
	}

	public String getFormId() {
		return formId;
	}

	/** The settings as JSON text, null when the user saved none. */
	public String getSetting() {
		return setting;
	}
}
