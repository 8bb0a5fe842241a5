// Stand-in for the platform's Lang: the languages the code names, and the current request's language.
package kd.bos.lang;

import java.util.Locale;

import kd.bos.context.RequestContext;

public enum Lang {

	zh_CN(Locale.SIMPLIFIED_CHINESE), zh_TW(Locale.TRADITIONAL_CHINESE), en_US(Locale.US);

	private final Locale locale;

	Lang(Locale locale) {
		this.locale = locale;
	}

	public Locale getLocale() {
		return locale;
	}

	/** The language as an IETF tag, such as "zh-CN". */
	public String getLangTag() {
		return locale.toLanguageTag();
	}

	/** The language of the current request, or the default language. */
	public static Lang get() {
		RequestContext rc = RequestContext.get();
		return rc == null ? defaultLang() : rc.getLang();
	}

	public static Lang defaultLang() {
		return zh_CN;
	}

	/** The language named by a locale id such as "zh_CN" or "en-US"; the default language when none matches. */
	public static Lang from(String localeId) {
		if (localeId != null) {
			String name = localeId.replace('-', '_');
			for (Lang lang : values()) {
				if (lang.name().equalsIgnoreCase(name)) {
					return lang;
				}
			}
		}
		return defaultLang();
	}
}
