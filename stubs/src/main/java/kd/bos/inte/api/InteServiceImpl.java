// Stand-in for the platform's internationalisation service: the languages of the setting "inte.enabledLangs"
// (every language the platform names by default) and the default formats, as no user keeps formats of his own here.
package kd.bos.inte.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.lang.Lang;

public class InteServiceImpl implements IInteService {

	@Override
	public List<EnabledLang> getEnabledLang() {
		String setting = System.getProperty("inte.enabledLangs", "").trim();
		List<EnabledLang> langs = new ArrayList<>();
		for (Lang lang : Lang.values()) {
			if (setting.isEmpty() || ("," + setting + ",").contains("," + lang.name() + ",")) {
				langs.add(new EnabledLang(lang.name(), lang.getLocale().toLanguageTag(),
						lang.getLocale().getDisplayName(lang.getLocale()), lang == Lang.defaultLang()));
			}
		}
		return langs;
	}

	@Override
	public List<EnabledLang> getMultiLangEnabledLang() {
		return getEnabledLang();
	}

	/** The formats of numbers, currencies, times and dates; empty parts keep the platform's defaults. */
	@Override
	public Map<String, Object> getUserFormat(long userId) {
		Map<String, Object> format = new HashMap<>();
		format.put("numberFormat", new HashMap<String, Object>());
		format.put("currencyFormat", new HashMap<String, Object>());
		format.put("timeFormat", new HashMap<String, Object>());
		format.put("dateFormat", "yyyy-MM-dd");
		return format;
	}

	@Override
	public Map<String, Object> getUserFormFormat(long userId) {
		return getUserFormat(userId);
	}
}
