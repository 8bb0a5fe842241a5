// Stand-in for the platform's ResManager: returns the message text it is given, in place of a translated one, filled with its arguments.
package kd.bos.dataentity.resource;

import java.text.MessageFormat;
import java.util.IllegalFormatException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.lang.Lang;

public class ResManager {
	private static final Pattern INDEXED = Pattern.compile("\\{\\d+\\}");
	private static final Pattern NUMBERED = Pattern.compile("%(\\d+)");

	private ResManager() {
	}

	/**
	 * The text for the resource key, in the text's own words. With arguments, "{0}" style places
	 * are filled as by MessageFormat and "%s" style places as by String.format; without
	 * arguments the text comes back as it is, for the caller to fill.
	 */
	public static String loadKDString(String text, String resourceId, String systemType, Object... args) {
		return format(text, args);
	}

	public static String loadKDString(String text, String resourceId, SubSystemType systemType, Object... args) {
		return format(text, args);
	}

	/** Fills "%1", "%2"... with the first, second... argument. */
	public static String loadResFormat(String text, String resourceId, String systemType, Object... args) {
		if (text == null || args == null || args.length == 0) {
			return text;
		}
		Matcher m = NUMBERED.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			int i = Integer.parseInt(m.group(1)) - 1;
			String value = i >= 0 && i < args.length ? String.valueOf(args[i]) : m.group();
			m.appendReplacement(sb, Matcher.quoteReplacement(value));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/** The text as the current language's entry of a LocaleString. */
	public static LocaleString getLocaleString(String text, String resourceId, String systemType) {
		return new LocaleString(getLanguage(), text);
	}

	/** The current request's language id, such as "zh_CN". */
	public static String getLanguage() {
		Lang lang = Lang.get();
		return (lang == null ? Lang.defaultLang() : lang).name();
	}

	private static String format(String text, Object... args) {
		if (text == null || args == null || args.length == 0) {
			return text;
		}
		if (INDEXED.matcher(text).find()) {
			return MessageFormat.format(text, args);
		}
		try {
			return String.format(text, args);
		} catch (IllegalFormatException e) {
			return text;
		}
	}
}
