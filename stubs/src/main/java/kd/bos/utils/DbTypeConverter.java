// Stand-in for the platform's DbTypeConverter: turns a value into the Java type of a column's SQL type.
package kd.bos.utils;

import java.math.BigDecimal;
import java.sql.Types;

public class DbTypeConverter {

	private DbTypeConverter() {
	}

	/** The value as the SQL type's Java type (java.sql.Types); the value unchanged when it does not convert. */
	public static Object safeConvert(int dbType, Object value) {
		if (value == null) {
			return null;
		}
		String text = value.toString().trim();
		try {
			switch (dbType) {
			case Types.BIGINT:
				return value instanceof Long ? value : Long.valueOf(new BigDecimal(text).longValueExact());
			case Types.INTEGER:
			case Types.SMALLINT:
			case Types.TINYINT:
				return value instanceof Integer ? value : Integer.valueOf(new BigDecimal(text).intValueExact());
			case Types.DECIMAL:
			case Types.NUMERIC:
				return value instanceof BigDecimal ? value : new BigDecimal(text);
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.NCHAR:
			case Types.NVARCHAR:
			case Types.LONGVARCHAR:
			case Types.LONGNVARCHAR:
				return value.toString();
			default:
				return value;
			}
		} catch (NumberFormatException | ArithmeticException e) {
			return value;
		}
	}
}
