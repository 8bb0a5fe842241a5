// Stand-in for the platform's RowMeta: the fields of a DataSet's rows, found by name without regard to case.
package kd.bos.algo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

public class RowMeta implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Field[] fields;
	private final Map<String, Integer> indexes = new HashMap<>();

	public RowMeta(Field[] fields) {
		this.fields = fields;
		for (int i = fields.length - 1; i >= 0; i--) {
			indexes.put(key(fields[i].getName()), i);
		}
	}

	private static String key(String name) {
		return name.toLowerCase(Locale.ROOT);
	}

	public Field[] getFields() {
		return fields.clone();
	}

	public int getFieldCount() {
		return fields.length;
	}

	public Field getField(int index) {
		return fields[index];
	}

	public String getFieldName(int index) {
		return fields[index].getName();
	}

	public String[] getFieldNames() {
		String[] names = new String[fields.length];
		for (int i = 0; i < fields.length; i++) {
			names[i] = fields[i].getName();
		}
		return names;
	}

	/** The data types of the fields, in field order. */
	public List<DataType> getTypes() {
		List<DataType> types = new ArrayList<>();
		for (Field field : fields) {
			types.add(field.getDataType());
		}
		return types;
	}

	public int getFieldIndex(String name) {
		return getFieldIndex(name, true);
	}

	/** The index of the field; -1 for a missing one, or an error where failIfMissing. */
	public int getFieldIndex(String name, boolean failIfMissing) {
		Integer index = name == null ? null : indexes.get(key(name));
		if (index == null) {
			if (failIfMissing) {
				throw new KDException(BosErrorCode.fieldNotExist, "Field not found: " + name);
			}
			return -1;
		}
		return index;
	}

	@Override
	public String toString() {
		return java.util.Arrays.toString(fields);
	}
}
