/*
 * When the dialog is created, the page ID in "formid" fills the number field, and the page's group
 * relation fills the cloud, app and group fields. The cloud comes from the app's cached metadata.
 * If the page has no group relation, only the number is filled, and OK then closes without
 * returning data.
 */
package kd.bos.newdevportal.page;

import java.util.EventObject;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.newdevportal.util.QueryUtils;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;

/**
 * 页面层级: where the page "formid" sits, its cloud, app and function group (the app's row and the group's relation
 * to the page). OK hands the caller the page's cloud, app, group and id.
 */
public class PageHierarchyPlugin extends AbstractFormPlugin {

	@Override
	public void registerListener(EventObject e) {
		this.addClickListeners("btnok");
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		String formId = (String) this.getView().getFormShowParameter().getCustomParam("formid");
		this.getModel().setValue("number", MetadataDao.getNumberById(formId));
		DynamicObject relation = QueryUtils.getBizUnitRelation(formId);
		// A null relation means the page is in no function group.
		if (relation != null) {
			String bizAppId = relation.getString("bizapp");
			this.getModel().setValue("bizcloud", AppMetaServiceHelper.loadAppMetadataFromCacheById(bizAppId, false).getBizCloudID());
			this.getModel().setValue("bizapp", bizAppId);
			this.getModel().setValue("bizunit", relation.getString("bizunit"));
		}
	}

	@Override
	public void click(EventObject evt) {
		// Once set from IDs, the app and cloud fields hold rows, so their primary keys are
		// returned. The group is returned exactly as its field holds it.
		DynamicObject bizApp = (DynamicObject) this.getModel().getValue("bizapp");
		if (bizApp != null) {
			JSONObject position = new JSONObject();
			position.put("bizcloudid", ((DynamicObject) this.getModel().getValue("bizcloud")).getPkValue());
			position.put("bizappid", bizApp.getPkValue());
			position.put("bizunitid", this.getModel().getValue("bizunit"));
			position.put("bizpageid", this.getView().getFormShowParameter().getCustomParam("formid"));
			this.getView().returnDataToParent(position);
		}
		this.getView().close();
	}
}
