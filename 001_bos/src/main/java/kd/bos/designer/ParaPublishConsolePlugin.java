package kd.bos.designer;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * The publish console of a parameter form (ide_parapublishconsole), opened by the designer's 发布 with the kind of
 * parameter ("paramType": the app's id, or "public"): it shows the parameter form open in the designer, and OK publishes
 * it as the one enabled parameter form of the app, or of the public parameters, in the parameter console's table
 * (T_BAS_SYSPARACONSOLE, which the parameter pages read their form from).
 */
public class ParaPublishConsolePlugin extends AbstractFormPlugin {

	private static final String BOS_DESIGNER_PLUGIN = "bos-designer-plugin";
	private static final String PUBLIC = "public";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		addClickListeners("btnok", "btncancel");
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		getModel().setValue("paramtype", getView().getFormShowParameter().getCustomParam("paramType"));
		IFormView designer = getView().getParentView();
		if (designer != null) {
			getModel().setValue("formnumber", designer.getService(IPageCache.class).get("openformid"));
		}
	}

	@Override
	public void click(EventObject evt) {
		if ("btnok".equals(((Control) evt.getSource()).getKey())) {
			String number = (String) getModel().getValue("formnumber");
			String paramType = (String) getModel().getValue("paramtype");
			if (StringUtils.isBlank(number) || StringUtils.isBlank(paramType)) {
				getView().showTipNotification(ResManager.loadKDString("请先保存参数表单。", "ParaPublishConsolePlugin_0", BOS_DESIGNER_PLUGIN));
				return;
			}
			String appId = PUBLIC.equals(paramType) ? " " : paramType;
			DB.update(DBRoute.basedata, "UPDATE T_BAS_SYSPARACONSOLE SET FENABLED = '0' WHERE FCLOUDID = ? AND FAPPID = ?",
					new Object[] { " ", appId });
			DB.update(DBRoute.basedata, "DELETE FROM T_BAS_SYSPARACONSOLE WHERE FID = ?", new Object[] { number });
			DB.update(DBRoute.basedata, "INSERT INTO T_BAS_SYSPARACONSOLE (FID, FFORMID, FCLOUDID, FAPPID, FSUBSYSTEM, FACCTBOOKENABLED,"
					+ " FENABLED) VALUES (?, ?, ?, ?, ?, ?, ?)", new Object[] { number, number, " ", appId,
							PUBLIC.equals(paramType) ? "public/common" : paramType, "0", "1" });
			getView().showSuccessNotification(String.format(ResManager.loadKDString("%s已发布。", "ParaPublishConsolePlugin_1",
					BOS_DESIGNER_PLUGIN), number));
			return;
		}
		getView().close();
	}
}
