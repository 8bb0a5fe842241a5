package kd.bos.form.plugin.expt;

import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The pick of the template a list export writes by (bos_selectexporttemplate), which the export (ExportList) opens
 * when several templates fit the bill of its list ("EntityNumber" of the list's page) and its kind ("TemplateType"):
 * those the user may use are listed, and OK gives back the selected one as the export reads it, {id}.
 */
public class SelectExportTemplatePlugin extends AbstractFormPlugin {

	private static final String ENTRY = "entryentity";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		addClickListeners("btnok", "btncancel");
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		String entityNumber = getView().getParentView().getPageCache().get("EntityNumber");
		Long userId = Long.parseLong(RequestContext.get().getUserId());
		QFilter[] filters = { new QFilter("bizobject.number", "=", entityNumber),
				new QFilter("templatetype", "=", getView().getFormShowParameter().getCustomParam("TemplateType"))
						.or(new QFilter("templatetype", "is null", null)),
				new QFilter("applyscope", "=", "0").or("creator", "=", userId)
						.or(new QFilter("applyscope", "=", "1").and("users.fbasedataid.id", "in", userId)) };
		for (DynamicObject template : QueryServiceHelper.query("bos_importtemplate", "id, number", filters, "number")) {
			int row = getModel().createNewEntryRow(ENTRY);
			getModel().setValue("templateid", template.get("id"), row);
			getModel().setValue("number", template.get("number"), row);
		}
	}

	@Override
	public void click(EventObject evt) {
		if ("btnok".equals(((Control) evt.getSource()).getKey())) {
			int[] rows = ((EntryGrid) getControl(ENTRY)).getSelectRows();
			if (rows.length == 0) {
				getView().showTipNotification(ResManager.loadKDString("请选择引出模板。", "SelectExportTemplatePlugin_0",
						"bos-form-business", new Object[0]));
				return;
			}
			getView().returnDataToParent(new Object[] { getModel().getValue("templateid", rows[0]) });
		}
		getView().close();
	}
}
