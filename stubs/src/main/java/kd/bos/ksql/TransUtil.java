// Stand-in for the platform's KSQL translator: KSQL is kept as the portable SQL that the embedded database runs.
package kd.bos.ksql;

import kd.bos.ksql.exception.SqlTranslateException;
import kd.bos.ksql.formater.FormatOptions;

public class TransUtil {

	private TransUtil() {
	}

	/** The statement for the database type; blank statements and negative types cannot be translated. */
	public static String translate(String ksql, int dbType) {
		if (ksql == null || ksql.trim().isEmpty() || dbType < 0) {
			throw new SqlTranslateException("Cannot translate '" + ksql + "' for database type " + dbType);
		}
		return ksql.trim();
	}

	/** The statement for the database type, written with the options. */
	public static String translate(String ksql, int dbType, FormatOptions options) {
		return translate(ksql, dbType);
	}
}
