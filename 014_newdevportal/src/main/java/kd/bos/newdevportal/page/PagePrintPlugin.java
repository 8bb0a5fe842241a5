package kd.bos.newdevportal.page;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.designer.dao.DesignerData;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.dao.MetadataDao;

/**
 * 打印页面: a print template of the number and name entered on the entity "entityId" of the page, made and saved by
 * the designer's data layer in the function group "bizUnitId" of the app "bizAppId", where the print templates' list
 * finds it. OK hands the caller "success" and "message".
 */
public class PagePrintPlugin extends AbstractFormPlugin {

	@Override
	public void registerListener(EventObject e) {
		this.addClickListeners("btnok");
	}

	@Override
	public void click(EventObject evt) {
		Map<String, Object> params = PageInheritPlugin.numberAndName(this);
		if (params == null) {
			return;
		}
		FormShowParameter parameter = this.getView().getFormShowParameter();
		String bizAppId = (String) parameter.getCustomParam("bizAppId");
		params.put("modelType", "PrintModel");
		params.put("entityId", parameter.getCustomParam("entityId"));
		params.put("bizappid", bizAppId);
		Map<String, Object> result = new HashMap<>();
		if (MetadataDao.checkNumber((String) params.get("id"))) {
			result.put("success", false);
			result.put("message", ResManager.loadKDString("页面标识已存在。", "DevportalUtil_1", "bos-devportal-plugin"));
		} else {
			DesignerData designerData = new DesignerData();
			Map<String, Object> design = designerData.createPrintModel(params);
			Map<String, Object> saved = designerData.save(design);
			boolean success = saved == null || !Boolean.FALSE.equals(saved.get("success"));
			result.put("success", success);
			if (success) {
				DB.execute(DBRoute.meta, "INSERT INTO T_META_BIZUNITRELFORM (FID, FBIZAPPID, FBIZUNITID, FFORMID) VALUES (?, ?, ?, ?)",
						new Object[] { DB.genStringId("T_META_BIZUNITRELFORM"), bizAppId, parameter.getCustomParam("bizUnitId"), design.get("id") });
				result.put("message", String.format(ResManager.loadKDString("打印模板“%s”已创建。", "PagePrintPlugin_0", "bos-devportal-plugin"),
						params.get("name")));
			} else {
				result.put("message", String.valueOf(saved.get("errors")));
			}
		}
		this.getView().returnDataToParent(result);
		this.getView().close();
	}
}
