/*
 * Edits one registered KS script plugin entry passed in the "plugin" custom parameter, showing its
 * class name, enabled flag and description. Confirming writes the description to the
 * ide_pluginscript record keyed by FPK. It then updates the same map with Enabled, Description and
 * rowKey, returns it to the parent page and closes. The script button opens bos_devp_kde in a new
 * window, with app, cloud and script ids resolved from the "formnumber" parameter. Exit closes
 * without returning anything.
 */
package kd.bos.designer.property;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 注册KS脚本插件编辑页
 */
public class RegistKSEditPlugin extends AbstractFormPlugin {

	private static final String PLUGIN = "plugin";

	private static final String DESCRIPTION = "description";

	@Override
	public void initialize() {
		addClickListeners("ok", "exit", "editscript");
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		Map<String, Object> pluginList = (Map<String, Object>) this.getView().getFormShowParameter().getCustomParam(PLUGIN);
		// Without a plugin parameter the fields keep their default values.
		if (pluginList != null) {
			this.getModel().setValue("scriptname", pluginList.get("ClassName"));
			this.getModel().setValue("enabled", pluginList.get("Enabled"));
			this.getModel().setValue("description", pluginList.get("Description"));
		}
	}

	@Override
	public void click(EventObject evt) {
		String btnKey = ((Button) evt.getSource()).getKey();
		// Keys other than these three are ignored.
		switch (btnKey) {
			case "ok" :
				this.ok();
				break;
			case "exit" :
				this.exit();
				break;
			case "editscript" :
				this.openScriptIDE();
				break;
		}
	}

	private void ok() {
		// ok needs the plugin parameter, and its FPK must name an existing ide_pluginscript
		// record.
		Map<String, Object> pluginList = (Map<String, Object>) this.getView().getFormShowParameter().getCustomParam(PLUGIN);
		boolean enabled = (boolean) this.getModel().getValue("enabled");
		String description = (String) this.getModel().getValue(DESCRIPTION);
		// 更新ide脚本插件的描述信息
		String fpk = (String) pluginList.get("FPK");
		// Any failure while loading or saving is reported as the script having been deleted, and
		// it stops the method before the map is changed or returned.
		try {
			DynamicObject scriptInfo = BusinessDataServiceHelper.loadSingle(fpk, "ide_pluginscript");
			scriptInfo.set(DESCRIPTION, description);
			SaveServiceHelper.update(new DynamicObject[]{scriptInfo});
		} catch (Exception e) {
			throw new KDBizException(ResManager.loadKDString("当前ks脚本插件已经被删除。", "RegistKSEditPlugin_0", "bos-designer-plugin", new Object[0]));
		}
		// The map taken from the open parameters is changed and returned to the parent, and the
		// rowKey from those parameters is passed back with it.
		pluginList.put("Enabled", enabled);
		pluginList.put("Description", description);
		pluginList.put("rowKey", this.getView().getFormShowParameter().getCustomParam("rowKey"));
		this.getView().returnDataToParent(pluginList);
		this.getView().close();
	}

	private void exit() {
		this.getView().close();
	}

	private void openScriptIDE() {
		Map<String, Object> pluginList = (Map<String, Object>) this.getView().getFormShowParameter().getCustomParam(PLUGIN);
		String formNumber = (String) this.getView().getFormShowParameter().getCustomParam("formnumber");
		// Without formnumber the method returns early and no window is opened.
		if (formNumber == null) {
			return;
		}
		DynamicObject formmeta = getPageIdByPageInfo(formNumber);
		// If no form metadata matches the number, the form id and app id become empty strings.
		String bizFormId = formmeta == null ? "" : formmeta.getString("id");
		String bizAppId = formmeta == null ? "" : formmeta.getString("bizappid");
		DynamicObject appObject = BizAppServiceHelp.getBizAppByID(bizAppId);
		String bizCloudId = appObject.getString("bizcloud_id");
		String bizScriptId = (String) pluginList.get("FPK");
		FormShowParameter parameter = new FormShowParameter();
		parameter.getOpenStyle().setShowType(ShowType.NewWindow);
		parameter.setFormId("bos_devp_kde");
		parameter.setCustomParam("bizappid", bizAppId);
		parameter.setCustomParam("bizcloudid", bizCloudId);
		parameter.setCustomParam("bizscriptid", bizScriptId);
		if (StringUtils.isNotBlank(bizScriptId) && bizScriptId.contains(bizScriptId)) {
			parameter.setCustomParam("bizformid", bizFormId);
		}
		this.getView().showForm(parameter);
	}

	/**
	 * Loads bos_formmeta rows whose number equals formNumber through the cache, reading id, number
	 * and bizappid. It returns the first value in the result map, or null if there is none.
	 */
	private DynamicObject getPageIdByPageInfo(String formNumber) {
		QFilter nameFilter = new QFilter("number", "=", formNumber);
		QFilter[] filters = {nameFilter};
		Map<Object, DynamicObject> pageObjects = BusinessDataServiceHelper.loadFromCache("bos_formmeta", "id,number,bizappid", filters);
		if (pageObjects.size() > 0) {
			return (DynamicObject) pageObjects.values().toArray()[0];
		}
		return null;
	}
}
