package kd.bos.entity.botp.plugin.args;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.BillEntityType;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * 准备属性事件Args
 */
@KSObject
public class PreparePropertysEventArgs extends WriteBackEventArgs {
	/**
	 * Both fields are package-visible; only the field keys have a setter.
	 */
	BillEntityType mainType;
	List<String> fieldKeys;

	/**
	 * The event of an entity operation, whose plug-ins add the fields it has to load.
	 */
	public PreparePropertysEventArgs() {
		this.fieldKeys = new ArrayList<>();
	}

	public PreparePropertysEventArgs(BillEntityType mainType, List<String> fieldKeys) {
		this.mainType = mainType;
		// Keeps the caller's list, so keys added through getFieldKeys also reach the caller.
		this.fieldKeys = fieldKeys;
	}

	public @KSMethod BillEntityType getMainType() {
		return mainType;
	}

	public @KSMethod List<String> getFieldKeys() {
		return fieldKeys;
	}

	public void setFieldKeys(List<String> fieldKeys) {
		this.fieldKeys = fieldKeys;
	}
}
