// Stand-in for the platform's FormatFieldData: one cell of a list row as exported: the field, its formatted value and the value it stands for.
package kd.bos.entity.list;

public class FormatFieldData {

	private final String fieldKey;
	private final Object fieldValue;
	private Object fieldValueDesc;

	public FormatFieldData(String fieldKey, Object fieldValue) {
		this.fieldKey = fieldKey;
		this.fieldValue = fieldValue;
	}

	public String getFieldKey() {
		return fieldKey;
	}

	public Object getFieldValue() {
		return fieldValue;
	}

	public Object getFieldValueDesc() {
		return fieldValueDesc;
	}

	public void setFieldValueDesc(Object fieldValueDesc) {
		this.fieldValueDesc = fieldValueDesc;
	}
}
