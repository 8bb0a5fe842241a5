package kd.bos.newdevportal.page;

import java.util.EventObject;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 移动页面: moves the page "bizformid" of the app "bizappid" from its function group "bizunitid" to the group entered,
 * in the groups' relations to their pages (bos_devportal_unitrelform). OK hands the caller the page's app, new group
 * and id, or, where the page is no longer in that group, says so and closes.
 */
public class PageMovePlugin extends AbstractFormPlugin {

	@Override
	public void registerListener(EventObject e) {
		this.addClickListeners("btnok");
	}

	@Override
	public void click(EventObject evt) {
		String bizUnitId = (String) this.getModel().getValue("bizunit");
		if (StringUtils.isBlank(bizUnitId)) {
			this.getView().showTipNotification(ResManager.loadKDString("请录入目标功能分组。", "PageMovePlugin_0", "bos-devportal-plugin", new Object[0]));
			return;
		}
		FormShowParameter parameter = this.getView().getFormShowParameter();
		String formId = (String) parameter.getCustomParam("bizformid");
		DynamicObject relation = BusinessDataServiceHelper.loadSingle("bos_devportal_unitrelform", "bizapp,bizunit,form", new QFilter[] {
				new QFilter("form", "=", formId), new QFilter("bizunit", "=", parameter.getCustomParam("bizunitid")) });
		if (relation == null) {
			// another list has moved the page out of the group this one shows it in
			this.getView().showTipNotification(ResManager.loadKDString("页面已不在该功能分组，请刷新页面列表。", "PageMovePlugin_1",
					"bos-devportal-plugin", new Object[0]));
			this.getView().close();
			return;
		}
		relation.set("bizunit", bizUnitId);
		SaveServiceHelper.save(new DynamicObject[] { relation });
		JSONObject result = new JSONObject();
		result.put("bizappid", relation.getString("bizapp"));
		result.put("bizunitid", bizUnitId);
		result.put("bizpageid", formId);
		this.getView().returnDataToParent(result);
		this.getView().close();
	}
}
