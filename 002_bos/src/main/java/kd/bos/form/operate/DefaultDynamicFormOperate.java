package kd.bos.form.operate;

/**
 * The operation of a dynamic form that has no entity operation of its own: it runs through the
 * form operation's common steps (right check, confirm, plug-in events), and its subclasses do
 * the work in invokeOperation.
 */
public class DefaultDynamicFormOperate extends FormOperate {

	/**
	 * The entry an entry operation works on: the "entryId" of its metadata's parameter.
	 */
	protected String getEntryKey() {
		return (String) getParameter().get("entryId");
	}
}
