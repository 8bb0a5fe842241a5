package kd.bos.form.operate;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.form.FormMetadataCache;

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

	/**
	 * The parameter that a page of the form is opened with: a base data page's for a form of base data, else a
	 * bill page's.
	 */
	protected BillShowParameter createBillShowParameter(String formId) {
		BillShowParameter parameter = "base".equals(FormMetadataCache.getFormConfig(formId).getModelType())
				? new BaseShowParameter() : new BillShowParameter();
		parameter.setFormId(formId);
		return parameter;
	}
}
