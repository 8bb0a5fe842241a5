package kd.bos.designer.botp;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.botp.CRFormula;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * The picker of a combo's item (ide_comboitemsselect) that the rule designer opens for a constant of a combo field:
 * the items its caller passes in "comboProp" (each with its Value and Name) are listed; OK returns the focused one as
 * the constant (CRFormula JSON: the value, described by its name), and asks for one where none is focused.
 */
public class ComboItemsSelectEdit extends AbstractFormPlugin {

	private static final String ITEMS = "items";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		addClickListeners("btnok", "btncancel");
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		List<Map<String, Object>> items = getView().getFormShowParameter().getCustomParam("comboProp");
		for (Map<String, Object> item : items) {
			int row = getModel().createNewEntryRow(ITEMS);
			getModel().setValue("value", item.get("Value"), row);
			getModel().setValue("caption", item.get("Name"), row);
		}
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		if ("btnok".equals(((Control) evt.getSource()).getKey())) {
			int row = ((EntryGrid) getView().getControl(ITEMS)).getEntryState().getFocusRow();
			if (row < 0) {
				getView().showTipNotification(ResManager.loadKDString("请选择一项。", "ComboItemsSelectEdit_0", "bos-designer-plugin"));
				return;
			}
			CRFormula constant = new CRFormula();
			constant.setExpression((String) getModel().getValue("value", row));
			constant.setExprDesc((String) getModel().getValue("caption", row));
			constant.setExprTran(constant.getExprDesc());
			getView().returnDataToParent(SerializationUtils.toJsonString(constant));
		}
		getView().close();
	}
}
