package kd.bos.list;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * The rows an F7 list opens with selected: those whose given field holds one of the values.
 */
public class SelectedRowCondition implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Object> values = new ArrayList<>();

	private String fieldName;

	public SelectedRowCondition() {
	}

	public SelectedRowCondition(List<Object> values, String fieldName) {
		this.values = values;
		this.fieldName = fieldName;
	}

	public List<Object> getValues() {
		return values;
	}

	public void setValues(List<Object> values) {
		this.values = values;
	}

	@SimplePropertyAttribute
	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
}
