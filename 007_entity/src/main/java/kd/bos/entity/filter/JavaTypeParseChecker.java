/*
 * Parses filter compare text into primitive Java types, trimming it first. Any parse failure,
 * including null text, is rethrown as a KDBizException whose localized message quotes the raw
 * value.
 */
package kd.bos.entity.filter;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;

/**
 * 把过滤比较值文本转为字段的Java类型；不能转换时给出无效输入值的错误
 */
public class JavaTypeParseChecker {

	private JavaTypeParseChecker() {
	}

	public static short parseShort(String value) {
		try {
			return Short.parseShort(value.trim());
		} catch (RuntimeException e) {
			throw invalid(value);
		}
	}

	public static byte parseByte(String value) {
		try {
			return Byte.parseByte(value.trim());
		} catch (RuntimeException e) {
			throw invalid(value);
		}
	}

	public static int parseInt(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (RuntimeException e) {
			throw invalid(value);
		}
	}

	public static long parseLong(String value) {
		try {
			return Long.parseLong(value.trim());
		} catch (RuntimeException e) {
			throw invalid(value);
		}
	}

	public static float parseFloat(String value) {
		try {
			return Float.parseFloat(value.trim());
		} catch (RuntimeException e) {
			throw invalid(value);
		}
	}

	public static double parseDouble(String value) {
		try {
			return Double.parseDouble(value.trim());
		} catch (RuntimeException e) {
			throw invalid(value);
		}
	}

	/**
	 * "true"、"1"为真，"false"、"0"为假，其他为无效值
	 */
	public static boolean parseBoolean(String value) {
		String text = value == null ? "" : value.trim();
		// Case is ignored for the words, so "TRUE" and " False " parse, but "yes" or "2" throw.
		if ("true".equalsIgnoreCase(text) || "1".equals(text)) {
			return true;
		}
		if ("false".equalsIgnoreCase(text) || "0".equals(text)) {
			return false;
		}
		throw invalid(value);
	}

	/**
	 * Returns the exception rather than throwing it, so callers write throw invalid(...) and the
	 * compiler sees that the method ends there.
	 */
	private static KDBizException invalid(String value) {
		return new KDBizException(BosErrorCode.filterSqlBuilder,
				String.format(ResManager.loadKDString("%s不是有效的比较值", "JavaTypeParseChecker_0", "bos-entity-core"), value));
	}
}
