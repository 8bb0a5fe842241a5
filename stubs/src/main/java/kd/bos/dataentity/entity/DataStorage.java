// Stand-in for the platform's row storage: the values a DynamicObject holds, one slot per property ordinal.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.Arrays;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataStorage implements Serializable {
	private static final long serialVersionUID = 1L;

	private Object[] values = new Object[0];
	/** Which slots were written, so a written null is told apart from a never written one. */
	private boolean[] written = new boolean[0];

	/** The value written for the property, without any default; null when none was. */
	public Object getLocalValue(IDataEntityProperty prop) {
		return getLocalValue(prop.getOrdinal());
	}

	public void setLocalValue(IDataEntityProperty prop, Object value) {
		setLocalValue(prop.getOrdinal(), value);
	}

	public Object getLocalValue(int ordinal) {
		return ordinal >= 0 && ordinal < values.length ? values[ordinal] : null;
	}

	public boolean isLocalValueSet(int ordinal) {
		return ordinal >= 0 && ordinal < written.length && written[ordinal];
	}

	public void setLocalValue(int ordinal, Object value) {
		if (ordinal < 0) {
			throw new IllegalArgumentException("ordinal " + ordinal);
		}
		if (ordinal >= values.length) {
			values = Arrays.copyOf(values, ordinal + 1);
			written = Arrays.copyOf(written, ordinal + 1);
		}
		values[ordinal] = value;
		written[ordinal] = true;
	}

	/** A copy holding the same values (not copies of them). */
	public DataStorage copy() {
		DataStorage copy = new DataStorage();
		copy.values = values.clone();
		copy.written = written.clone();
		return copy;
	}
}
