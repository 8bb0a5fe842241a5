package kd.bos.entity.filter;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid16;

/**
 * 过滤行的一个比较值
 */
public class FilterValue {

	private String id;
	private Object value;

	public FilterValue() {
	}

	public FilterValue(Object value) {
		this.value = value;
	}

	/** The value's key among the values of its row, made the first time it is read where it has none: saving a rule asks a key of each value. */
	@SimplePropertyAttribute(isPrimaryKey = true)
	public String getId() {
		if (StringUtils.isBlank(id)) {
			id = Uuid16.create().toString();
		}
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute
	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
