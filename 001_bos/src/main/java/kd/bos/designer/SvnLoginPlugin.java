package kd.bos.designer;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.dao.MetadataUtil;
import kd.bos.designer.dao.OperationInfo;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * The form list's SVN login (ide_svn_login): OK logs in with the user name and password entered to the repository of
 * the library folder of the subsystem the list passes ("subsystem"), and returns the user name, on which the list
 * checks its forms in again with that login; cancel returns nothing.
 */
public class SvnLoginPlugin extends AbstractFormPlugin {

	private static final String BOS_DESIGNER_PLUGIN = "bos-designer-plugin";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		addClickListeners("btnok", "btncancel");
	}

	@Override
	public void click(EventObject evt) {
		if ("btnok".equals(((Control) evt.getSource()).getKey())) {
			String username = (String) getModel().getValue("username");
			String password = (String) getModel().getValue("password");
			if (StringUtils.isBlank(username) || StringUtils.isBlank(password)) {
				getView().showTipNotification(ResManager.loadKDString("请录入用户名和密码。", "SvnLoginPlugin_0", BOS_DESIGNER_PLUGIN));
				return;
			}
			OperationInfo info = new OperationInfo();
			if (!new MetadataUtil().login((String) getView().getFormShowParameter().getCustomParam("subsystem"), username,
					password, info)) {
				getView().showErrorNotification(info.getErrorMessageString());
				return;
			}
			getView().returnDataToParent(username);
		}
		getView().close();
	}
}
