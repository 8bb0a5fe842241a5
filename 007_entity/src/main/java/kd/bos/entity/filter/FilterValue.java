package kd.bos.entity.filter;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * 过滤行的一个比较值
 */
public class FilterValue {

	private Object value;

	public FilterValue() {
	}

	public FilterValue(Object value) {
		this.value = value;
	}

	@SimplePropertyAttribute
	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
