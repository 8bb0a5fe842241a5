// Stand-in for the platform's NameCombineCreateUIElemntListener: places a name-combination field dropped onto a form designer as a field control bound to it.
package kd.bos.ext.form.control.events;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.form.control.FormDesigner;
import kd.bos.form.control.events.CreateUIElemntByEntityItemEvent;
import kd.bos.form.control.events.CreateUIElemntListener;
import kd.bos.servicehelper.DBServiceHelper;

public class NameCombineCreateUIElemntListener implements CreateUIElemntListener {
	private static final String NAME_COMBINE_FIELD = "NameCombineField";

	private final IFormView view;

	public NameCombineCreateUIElemntListener(IFormView view) {
		this.view = view;
	}

	@Override
	public void createUIElemntByEntityItem(CreateUIElemntByEntityItemEvent e) {
		Map<String, Object> item = e.getItem();
		if (!NAME_COMBINE_FIELD.equals(item.get("_Type_")) && !NAME_COMBINE_FIELD.equals(item.get("Type"))) {
			return;
		}
		Map<String, Object> control = new HashMap<>(8);
		control.put("_Type_", "FieldAp");
		control.put("Id", DBServiceHelper.genStringId());
		control.put("Key", item.get("Key"));
		control.put("Name", item.get("Name"));
		control.put("FieldId", item.get("Id"));
		control.put("ParentId", e.getContainer().get("Id"));
		((FormDesigner) e.getSource()).createUIElement(control, e.getContainer());
	}
}
