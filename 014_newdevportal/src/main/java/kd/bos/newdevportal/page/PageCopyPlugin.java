package kd.bos.newdevportal.page;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.FormShowParameter;
import kd.bos.servicehelper.PrintServiceHelper;

/**
 * 复制页面: a copy of the print template "bizformid" (the page list copies print templates only) under the number and
 * name entered, in the function group "bizunitid" of the app "bizappid". OK hands the caller what inheritance does.
 */
public class PageCopyPlugin extends PageInheritPlugin {

	@Override
	protected Map<String, Object> make(Map<String, Object> params, FormShowParameter parameter) {
		String bizAppId = (String) parameter.getCustomParam("bizappid");
		String bizUnitId = (String) parameter.getCustomParam("bizunitid");
		Map<String, Object> saved = PrintServiceHelper.copyPrintMetadata((String) parameter.getCustomParam("bizformid"), bizAppId, bizUnitId,
				(String) params.get("id"), new LocaleString((String) params.get("name")));
		String error = Boolean.TRUE.equals(saved.get("success")) ? null : String.valueOf(saved.get("message"));
		return result(error, (String) saved.get("id"), bizAppId, bizUnitId);
	}
}
