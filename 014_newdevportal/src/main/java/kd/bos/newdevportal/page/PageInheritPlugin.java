package kd.bos.newdevportal.page;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.devportal.util.DevportalUtil;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;

/**
 * 继承页面: a new page of the number and name entered that inherits the page "parentId" (its layout and its entity),
 * made by the designer's data layer in the function group "bizunitid" of the app "bizAppId". OK hands the caller
 * "success" with the new page's cloud, app, group and id, or the reason in "message". The page list's other dialogs
 * that make a page of the number and name entered make theirs in their own way (make).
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
		this.getView().returnDataToParent(make(params, this.getView().getFormShowParameter()));
		this.getView().close();
	}

	/**
	 * Makes the page of the number ("id") and name entered, as the dialog's parameters say, and answers what its caller
	 * reads.
	 */
	protected Map<String, Object> make(Map<String, Object> params, FormShowParameter parameter) {
		String bizAppId = (String) parameter.getCustomParam("bizAppId");
		String bizUnitId = (String) parameter.getCustomParam("bizunitid");
		params.put("modelType", parameter.getCustomParam("modeltype"));
		params.put("parentId", parameter.getCustomParam("parentId"));
		params.put("bizappid", bizAppId);
		Map<String, Object> message = DevportalUtil.buildNewLayout(params, bizAppId, bizUnitId, this.getView(), false);
		return result((String) message.get("isvcheckresult"), (String) message.get("formid"), bizAppId, bizUnitId);
	}

	/**
	 * What a dialog that made a page hands its caller: "success", or the reason in "message", and the new page's
	 * cloud, app, group and id.
	 */
	static JSONObject result(String error, String formId, String bizAppId, String bizUnitId) {
		JSONObject result = new JSONObject();
		result.put("success", StringUtils.isBlank(error));
		result.put("message", error);
		if (StringUtils.isBlank(error)) {
			result.put("bizcloudid", AppMetaServiceHelper.loadAppMetadataFromCacheById(bizAppId, false).getBizCloudID());
			result.put("bizappid", bizAppId);
			result.put("bizunitid", bizUnitId);
			result.put("bizpageid", formId);
		}
		return result;
	}

	/**
	 * The number ("id") and name of the new page the user entered, or null, with a tip, when one is blank or the number
	 * is a page's already.
	 */
	static Map<String, Object> numberAndName(AbstractFormPlugin plugin) {
		String number = (String) plugin.getModel().getValue("number");
		String name = (String) plugin.getModel().getValue("name");
		if (StringUtils.isBlank(number) || StringUtils.isBlank(name)) {
			plugin.getView().showTipNotification(ResManager.loadKDString("请录入编码和名称。", "PageInheritPlugin_0",
					"bos-devportal-plugin", new Object[0]));
			return null;
		}
		if (MetadataDao.checkNumber(number)) {
			plugin.getView().showTipNotification(ResManager.loadKDString("页面标识已存在。", "PageInheritPlugin_1",
					"bos-devportal-plugin", new Object[0]));
			return null;
		}
		Map<String, Object> params = new HashMap<>();
		params.put("id", number);
		params.put("name", name);
		return params;
	}
}
