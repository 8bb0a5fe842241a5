package kd.bos.designer;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.control.FormDesigner;
import kd.bos.form.control.events.CreateUIElemntByEntityItemEvent;
import kd.bos.form.control.events.CreateUIElemntListener;
import kd.bos.servicehelper.DBServiceHelper;

/**
 * Places an exchange rate field dropped from the entity tree onto the form: it gets a field
 * control of its own, bound to the field, in the container it was dropped on.
 */
public class ExchangeRateGroupCreateUIElemntListener implements CreateUIElemntListener {
	private static final String EXCHANGE_RATE_FIELD = "ExchangeRateField";

	@Override
	public void createUIElemntByEntityItem(CreateUIElemntByEntityItemEvent e) {
		Map<String, Object> item = e.getItem();
		if (!EXCHANGE_RATE_FIELD.equals(item.get("_Type_")) && !EXCHANGE_RATE_FIELD.equals(item.get("Type"))) {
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
