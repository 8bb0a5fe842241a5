// Stand-in for the platform's FlexControlMetaEvent: the client items of a flex panel about to be shown, which a flex service may change.
package kd.bos.form.flex.event;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class FlexControlMetaEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final String formId;
	private final String flexKey;
	private final transient DynamicObject baseData;
	private final List<Long> flexPropertyIds;
	private transient List<Map<String, Object>> items = new ArrayList<>();

	public FlexControlMetaEvent(Object source, String formId, String flexKey, DynamicObject baseData, List<Long> flexPropertyIds) {
		super(source);
		this.formId = formId;
		this.flexKey = flexKey;
		this.baseData = baseData;
		this.flexPropertyIds = flexPropertyIds;
	}

	public String getFormId() {
		return formId;
	}

	public String getFlexKey() {
		return flexKey;
	}

	public DynamicObject getBaseData() {
		return baseData;
	}

	public List<Long> getFlexPropertyIds() {
		return flexPropertyIds;
	}

	public List<Map<String, Object>> getItems() {
		return items;
	}

	public void setItems(List<Map<String, Object>> items) {
		this.items = items;
	}
}
