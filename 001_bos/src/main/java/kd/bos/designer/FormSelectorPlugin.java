/*
 * Lists the forms whose model type matches the "modeltype" custom parameter and hands the chosen
 * one's id back to the opener. afterCreateNewData fills the grid once from the query, and click
 * reads the selection from that same grid, so both must use the ENTRY key.
 */
package kd.bos.designer;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The form list's picker of a new parent (ide_formselector): lists the forms of the model type the list passes
 * ("modeltype"), and OK returns {id} of the form picked; cancel returns nothing.
 */
public class FormSelectorPlugin extends AbstractFormPlugin {

	private static final String ENTRY = "entryentity";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		addClickListeners("btnok", "btncancel");
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		IDataModel model = getModel();
		QFilter modelType = new QFilter("modeltype", "=", getView().getFormShowParameter().getCustomParam("modeltype"));
		// Sorted by number, so grid rows follow form numbers; each query row becomes one entry
		// row.
		for (DynamicObject form : QueryServiceHelper.query("bos_formmeta", "id,number,name", new QFilter[] { modelType }, "number")) {
			int row = model.createNewEntryRow(ENTRY);
			model.setValue("formid", form.getString("id"), row);
			model.setValue("number", form.getString("number"), row);
			model.setValue("name", form.getString("name"), row);
		}
	}

	@Override
	public void click(EventObject evt) {
		if ("btnok".equals(((Control) evt.getSource()).getKey())) {
			// Only the first selected row counts: with rows {2, 5} selected, row 2's formid is
			// returned.
			int[] rows = ((AbstractGrid) getControl(ENTRY)).getEntryState().getSelectedRows();
			// Returning before close keeps the dialog open after the tip, so the user can still
			// pick a form.
			if (rows.length == 0) {
				getView().showTipNotification(ResManager.loadKDString("请选择父表单。", "FormSelectorPlugin_0", "bos-designer-plugin"));
				return;
			}
			Map<String, Object> parent = new HashMap<>();
			parent.put("id", getModel().getValue("formid", rows[0]));
			getView().returnDataToParent(parent);
		}
		// Cancel, and OK after returning the map, both end here.
		getView().close();
	}
}
