// Stand-in for the platform's FormatFactory: the user's display formats (from the internationalisation service) and the Format of each kind.
package kd.bos.entity.format;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.TimeZone;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.inte.api.IInteService;
import kd.bos.service.ServiceFactory;

public class FormatFactory {

	private FormatFactory() {
	}

	/**
	 * The user's formats, or null when the user has none.
	 */
	@SuppressWarnings("unchecked")
	public static FormatObject getFormat(Long userId) {
		IInteService service = ServiceFactory.getService(IInteService.class);
		Map<String, Object> userFormat = service == null ? null : service.getUserFormat(userId);
		if (userFormat == null || userFormat.isEmpty()) {
			return null;
		}
		FormatObject fo = new FormatObject();
		Object number = userFormat.get("numberFormat");
		if (number instanceof Map && !((Map<String, Object>) number).isEmpty()) {
			fo.setNumberFormat(SerializationUtils.fromJsonString(SerializationUtils.toJsonString(number), NumberFormatObject.class));
		}
		Object currency = userFormat.get("currencyFormat");
		if (currency instanceof Map && !((Map<String, Object>) currency).isEmpty()) {
			fo.setCurrencyFormat(SerializationUtils.fromJsonString(SerializationUtils.toJsonString(currency), CurrencyFormatObject.class));
		}
		Object time = userFormat.get("timeFormat");
		if (time instanceof Map && !((Map<String, Object>) time).isEmpty()) {
			fo.setTimeFormat(SerializationUtils.fromJsonString(SerializationUtils.toJsonString(time), TimeFormatObject.class));
		}
		Object date = userFormat.get("dateFormat");
		if (date != null && StringUtils.isNotBlank(date.toString())) {
			fo.setDateFormat(new DateFormatObject(date.toString()));
		}
		return fo;
	}

	public static IFormat get(FormatTypes type) {
		switch (type) {
		case Date:
		case DateTime:
			return fo -> dateFormat(fo.getDateFormat().getDateFormat(), fo.getDateFormat().getTimeArea());
		case Time:
			return fo -> dateFormat(fo.getTimeFormat().getTimeFormat(), fo.getTimeFormat().getTimeArea());
		case Currency:
			return fo -> numberFormat(fo.getCurrencyFormat(), fo.getCurrencyFormat().getCurrencySymbols());
		default:
			return fo -> numberFormat(fo.getNumberFormat(), "");
		}
	}

	private static SimpleDateFormat dateFormat(String pattern, String timeArea) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		if (StringUtils.isNotBlank(timeArea)) {
			format.setTimeZone(TimeZone.getTimeZone(timeArea));
		}
		return format;
	}

	private static DecimalFormat numberFormat(NumberFormatObject nfo, String prefix) {
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		if (StringUtils.isNotBlank(nfo.getDecimalSeparator())) {
			symbols.setDecimalSeparator(nfo.getDecimalSeparator().charAt(0));
		}
		if (StringUtils.isNotBlank(nfo.getGroupingSeparator())) {
			symbols.setGroupingSeparator(nfo.getGroupingSeparator().charAt(0));
		}
		DecimalFormat format = new DecimalFormat("", symbols);
		format.setGroupingUsed(nfo.getGroupingSize() > 0);
		format.setGroupingSize(nfo.getGroupingSize());
		format.setMinimumFractionDigits(nfo.getMinimumFractionDigits());
		format.setMaximumFractionDigits(Math.max(nfo.getMinimumFractionDigits(), 10));
		format.setPositivePrefix(prefix == null ? "" : prefix);
		format.setNegativePrefix((prefix == null ? "" : prefix) + "-");
		return format;
	}
}
