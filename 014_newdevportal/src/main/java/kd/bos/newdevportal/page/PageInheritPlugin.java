package kd.bos.newdevportal.page;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.devportal.util.DevportalUtil;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;

/**
 * 继承页面: a new page of the number and name entered that inherits the page "parentId" (its layout and its entity),
 * made by the designer's data layer in the function group "bizunitid" of the app "bizAppId". OK hands the caller
 * "success" with the new page's cloud, app, group and id, or the reason in "message".
 */
public class PageInheritPlugin extends AbstractFormPlugin {

	@Override
	public void registerListener(EventObject e) {
		this.addClickListeners("btnok");
	}

	@Override
	public void click(EventObject evt) {
		Map<String, Object> params = numberAndName(this);
		if (params == null) {
			return;
		}
		FormShowParameter parameter = this.getView().getFormShowParameter();
		String bizAppId = (String) parameter.getCustomParam("bizAppId");
		String bizUnitId = (String) parameter.getCustomParam("bizunitid");
		params.put("modelType", parameter.getCustomParam("modeltype"));
		params.put("parentId", parameter.getCustomParam("parentId"));
		params.put("bizappid", bizAppId);
		Map<String, Object> message = DevportalUtil.buildNewLayout(params, bizAppId, bizUnitId, this.getView(), false);
		Map<String, Object> result = new HashMap<>();
		String error = (String) message.get("isvcheckresult");
		result.put("success", StringUtils.isBlank(error));
		result.put("message", error);
		if (StringUtils.isBlank(error)) {
			result.put("bizcloudid", AppMetaServiceHelper.loadAppMetadataFromCacheById(bizAppId, false).getBizCloudID());
			result.put("bizappid", bizAppId);
			result.put("bizunitid", bizUnitId);
			result.put("bizpageid", message.get("formid"));
		}
		this.getView().returnDataToParent(result);
		this.getView().close();
	}

	/**
	 * The number ("id") and name of the new page the user entered, or null, with a tip, when one is blank.
	 */
	static Map<String, Object> numberAndName(AbstractFormPlugin plugin) {
		String number = (String) plugin.getModel().getValue("number");
		String name = (String) plugin.getModel().getValue("name");
		if (StringUtils.isBlank(number) || StringUtils.isBlank(name)) {
			plugin.getView().showTipNotification(ResManager.loadKDString("请录入编码和名称。", "PageInheritPlugin_0",
					"bos-devportal-plugin", new Object[0]));
			return null;
		}
		Map<String, Object> params = new HashMap<>();
		params.put("id", number);
		params.put("name", name);
		return params;
	}
}
