package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * A click on an item of a toolbar, menu or search box; the source is the control that holds the
 * item.
 */
@KSObject
public class ItemClickEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private String itemKey;
	private String operationKey;
	private Map<String, Object> paramsMap = new HashMap<>();

	public ItemClickEvent(Object source, String itemKey, String operationKey) {
		super(source);
		this.itemKey = itemKey;
		this.operationKey = operationKey;
	}

	/**
	 * Takes the item and operation keys from the posted arguments ("itemKey", "operationKey") and
	 * keeps all of them.
	 */
	public ItemClickEvent(Object source, Map<String, Object> args) {
		super(source);
		if (args != null) {
			this.paramsMap = args;
			Object item = args.get("itemKey");
			Object operation = args.get("operationKey");
			this.itemKey = item == null ? null : item.toString();
			this.operationKey = operation == null ? null : operation.toString();
		}
	}

	@KSMethod
	public String getItemKey() {
		return itemKey;
	}

	@KSMethod
	public String getOperationKey() {
		return operationKey;
	}

	public Map<String, Object> getParamsMap() {
		return paramsMap;
	}
}
