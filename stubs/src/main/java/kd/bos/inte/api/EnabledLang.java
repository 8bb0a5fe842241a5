// Stand-in for the platform's EnabledLang: a language switched on for this data center.
package kd.bos.inte.api;

public class EnabledLang {

	public final String number;
	private final String langCode;
	public final String name;
	private final boolean isDefault;

	public EnabledLang(String number, String langCode, String name, boolean isDefault) {
		this.number = number;
		this.langCode = langCode;
		this.name = name;
		this.isDefault = isDefault;
	}

	/** The language's number, such as "zh_CN". */
	public String getNumber() {
		return number;
	}

	/** The language's code, such as "zh-CN". */
	public String getLangCode() {
		return langCode;
	}

	public String getName() {
		return name;
	}

	public boolean getIsDefault() {
		return isDefault;
	}
}
