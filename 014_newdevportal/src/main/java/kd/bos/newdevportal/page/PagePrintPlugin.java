package kd.bos.newdevportal.page;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.devportal.util.DevportalUtil;
import kd.bos.form.FormShowParameter;

/**
 * 打印页面: a print template of the number and name entered on the entity "entityId" of the page, made and saved by
 * the designer's data layer in the function group "bizUnitId" of the app "bizAppId", where the print templates' list
 * finds it. OK hands the caller "success" and "message".
 */
public class PagePrintPlugin extends PageInheritPlugin {

	@Override
	protected Map<String, Object> make(Map<String, Object> params, FormShowParameter parameter) {
		String bizAppId = (String) parameter.getCustomParam("bizAppId");
		params.put("modelType", "PrintModel");
		params.put("entityId", parameter.getCustomParam("entityId"));
		params.put("bizappid", bizAppId);
		Map<String, Object> message = DevportalUtil.buildNewLayout(params, bizAppId, (String) parameter.getCustomParam("bizUnitId"),
				this.getView(), false);
		String error = (String) message.get("isvcheckresult");
		Map<String, Object> result = new HashMap<>();
		result.put("success", StringUtils.isBlank(error));
		result.put("message", StringUtils.isBlank(error) ? String.format(ResManager.loadKDString("打印模板“%s”已创建。", "PagePrintPlugin_0",
				"bos-devportal-plugin", new Object[0]), params.get("name")) : error);
		return result;
	}
}
