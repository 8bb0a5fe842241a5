package kd.bos.newdevportal.page;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.devportal.util.DevportalUtil;
import kd.bos.form.FormShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 扩展页面: a new page of the number and name entered that extends the page "oriFormId" (a page of developer type
 * "2", whose master is that page), made by the designer's data layer in the function group "oriBizunitId" of the app
 * "extBizAppId", a print template's too. OK hands the caller what inheritance does, with the new page's place under
 * "data" too.
 */
public class PageExtendPlugin extends PageInheritPlugin {

	@Override
	protected Map<String, Object> make(Map<String, Object> params, FormShowParameter parameter) {
		String bizAppId = (String) parameter.getCustomParam("extBizAppId");
		String bizUnitId = (String) parameter.getCustomParam("oriBizunitId");
		String parentId = (String) parameter.getCustomParam("oriFormId");
		// the page list shows a bill's layout as "PCLayout", so the type is the page's own
		String modelType = BusinessDataServiceHelper.loadSingleFromCache(parentId, "bos_formmeta", "modeltype").getString("modeltype");
		params.put("modelType", modelType);
		params.put("parentId", parentId);
		params.put("devType", "2");
		params.put("bizappid", bizAppId);
		Map<String, Object> message = DevportalUtil.buildNewLayout(params, bizAppId, bizUnitId, this.getView(), false);
		JSONObject result = result((String) message.get("isvcheckresult"), (String) message.get("formid"), bizAppId, bizUnitId);
		result.put("data", new JSONObject(new LinkedHashMap<String, Object>(result)));
		return result;
	}
}
