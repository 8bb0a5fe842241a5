// Stand-in for the platform's IExporter: writes rows of data under the given columns to an export file.
package kd.bos.export;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.NumberFormatProvider;

public interface IExporter<T> {

	/** Writes the rows under the columns; returns the file's address, if it made one. */
	String export(List<T> columns, DynamicObjectCollection data, NumberFormatProvider numberFormatProvider);
}
