// Stand-in for the platform's Row: one row of a DataSet, read by field name or index.
package kd.bos.algo;

import java.util.Date;

public interface Row {

	Object get(int index);

	Object get(String field);

	String getString(int index);

	String getString(String field);

	Long getLong(int index);

	Long getLong(String field);

	Boolean getBoolean(String field);

	Date getDate(String field);
}
