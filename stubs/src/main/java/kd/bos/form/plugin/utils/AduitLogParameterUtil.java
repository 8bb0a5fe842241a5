// Stand-in for the platform's AduitLogParameterUtil: the audit log settings of the public parameters, with their defaults.
package kd.bos.form.plugin.utils;

import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class AduitLogParameterUtil {

	private static final String MONITORING_FIELD_MAX_LENGTH = "aduitlog_fieldmaxlength";

	private static final int DEFAULT_MONITORING_FIELD_MAX_LENGTH = 255;

	private AduitLogParameterUtil() {
	}

	/**
	 * The longest text field the audit log may watch: the public parameter, else 255.
	 */
	public static int getMonitoringFieldMaxLength() {
		Object value = SystemParamServiceHelper.loadPublicParameterFromCache(MONITORING_FIELD_MAX_LENGTH);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (value != null && value.toString().trim().matches("\\d+")) {
			return Integer.parseInt(value.toString().trim());
		}
		return DEFAULT_MONITORING_FIELD_MAX_LENGTH;
	}
}
