package kd.bos.form.operate;

import java.util.Map;

/**
 * The operation of a dynamic form that has no entity operation of its own: it runs through the
 * form operation's common steps (right check, confirm, plug-in events), and its subclasses do
 * the work in invokeOperation.
 */
public class DefaultDynamicFormOperate extends FormOperate {

	/**
	 * The entry an entry operation works on: the "entryId" of its metadata's parameter.
	 */
	@SuppressWarnings("unchecked")
	protected String getEntryKey() {
		Map<String, Object> parameter = (Map<String, Object>) getOpMeta().get("parameter");
		return parameter == null ? null : (String) parameter.get("entryId");
	}
}
