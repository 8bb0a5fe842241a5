package kd.bos.designer;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.dao.DesignerData;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * The form list's dialogs that name a new design: ide_newform (a form of the model type and app picked) and
 * ide_newprinttemplate (a print template of the form the list passes as "selectRow", in that form's app). OK checks
 * that the number and name are entered and that no form has the number yet, and returns the map the designer makes
 * the design from (DesignerData.createBlankModel, or createPrintModel where "isprint" is set); cancel returns nothing.
 */
public class NewFormPlugin extends AbstractFormPlugin {

	private static final String BOS_DESIGNER_PLUGIN = "bos-designer-plugin";
	private static final String SELECT_ROW = "selectRow";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		addClickListeners("btnok", "btncancel");
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		Map<String, Object> form = getView().getFormShowParameter().getCustomParam(SELECT_ROW);
		if (form != null) {
			getModel().setValue("formname", form.get("name"));
		}
	}

	@Override
	public void click(EventObject evt) {
		if ("btnok".equals(((Control) evt.getSource()).getKey())) {
			Map<String, Object> design = design();
			if (design == null) {
				return;
			}
			getView().returnDataToParent(design);
		}
		getView().close();
	}

	/** The map of the new design, or null, with a tip, where a value is missing or the number is taken. */
	private Map<String, Object> design() {
		String number = (String) getModel().getValue("number");
		String name = (String) getModel().getValue("name");
		Map<String, Object> form = getView().getFormShowParameter().getCustomParam(SELECT_ROW);
		DynamicObject app = form == null ? (DynamicObject) getModel().getValue("bizapp") : null;
		String tip = null;
		if (StringUtils.isBlank(number) || StringUtils.isBlank(name)) {
			tip = ResManager.loadKDString("请录入编码和名称。", "NewFormPlugin_0", BOS_DESIGNER_PLUGIN);
		} else if (form == null ? app == null : StringUtils.isBlank(form.get("id"))) {
			tip = form == null ? ResManager.loadKDString("请选择应用。", "NewFormPlugin_1", BOS_DESIGNER_PLUGIN)
					: ResManager.loadKDString("请先在列表中选择表单。", "NewFormPlugin_2", BOS_DESIGNER_PLUGIN);
		} else if (new DesignerData().checkNumber(number)) {
			tip = String.format(ResManager.loadKDString("编码%s已存在。", "NewFormPlugin_3", BOS_DESIGNER_PLUGIN), number);
		}
		if (tip != null) {
			getView().showTipNotification(tip);
			return null;
		}
		Map<String, Object> design = new HashMap<>();
		design.put("id", number);
		design.put("name", name);
		design.put("devType", "0");
		design.put("islayout", false);
		if (form == null) {
			design.put("modelType", getModel().getValue("modeltype"));
			design.put("bizappid", app.getPkValue());
			design.put("isprint", false);
		} else {
			design.put("modelType", "PrintModel");
			design.put("entityId", form.get("entityId"));
			design.put("bizappid", BusinessDataServiceHelper.loadSingleFromCache(form.get("id"), "bos_formmeta", "bizappid")
					.getString("bizappid"));
			design.put("subFnumber", form.get("subFnumber"));
			design.put("isprint", true);
		}
		return design;
	}
}
