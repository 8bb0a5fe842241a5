// Stand-in for the platform's algo DataType: the type of a DataSet field.
package kd.bos.algo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Types;

public class DataType implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final DataType IntegerType = new DataType("Integer", Integer.class);
	public static final DataType LongType = new DataType("Long", Long.class);
	public static final DataType BigDecimalType = new DataType("BigDecimal", BigDecimal.class);
	public static final DataType DoubleType = new DataType("Double", Double.class);
	public static final DataType BooleanType = new DataType("Boolean", Boolean.class);
	public static final DataType StringType = new DataType("String", String.class);
	public static final DataType DateType = new DataType("Date", java.util.Date.class);
	public static final DataType TimestampType = new DataType("Timestamp", java.sql.Timestamp.class);
	public static final DataType AnyType = new DataType("Any", Object.class);

	private final String name;
	private final Class<?> javaType;

	private DataType(String name, Class<?> javaType) {
		this.name = name;
		this.javaType = javaType;
	}

	public Class<?> getJavaType() {
		return javaType;
	}

	/** The type of a JDBC column type. */
	public static DataType fromSqlType(int sqlType) {
		switch (sqlType) {
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
			return IntegerType;
		case Types.BIGINT:
			return LongType;
		case Types.DECIMAL:
		case Types.NUMERIC:
			return BigDecimalType;
		case Types.REAL:
		case Types.FLOAT:
		case Types.DOUBLE:
			return DoubleType;
		case Types.BIT:
		case Types.BOOLEAN:
			return BooleanType;
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.LONGVARCHAR:
		case Types.LONGNVARCHAR:
		case Types.CLOB:
		case Types.NCLOB:
			return StringType;
		case Types.DATE:
			return DateType;
		case Types.TIMESTAMP:
		case Types.TIMESTAMP_WITH_TIMEZONE:
			return TimestampType;
		default:
			return AnyType;
		}
	}

	@Override
	public String toString() {
		return name;
	}
}
