package kd.bos.designer.productmodel;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 功能黑名单编辑界面: opens with the row that FunctionBlackListPlugin passes (modify) and returns the app, menu and form
 * of the row on OK.
 */
public class FunctionBlackListEditPlugin extends AbstractFormPlugin {

	private static final String BTNOK = "btnok";
	private static final String BTNCANCEL = "btncancel";
	private static final String KEY_MENUID = "menuid";
	private static final String[] KEYS = { "appid", "appname", KEY_MENUID, "menuname", "menunumber", "formid", "formname",
			"formnumber" };

	@Override
	public void initialize() {
		this.addClickListeners(BTNOK, BTNCANCEL);
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// a modify passes the row's app, menu and form but not their numbers: those stay the list row's own
		IFormView list = this.getView().getFormShowParameter().getCustomParam(KEY_MENUID) == null ? null
				: this.getView().getParentView();
		for (String key : KEYS) {
			Object value = this.getView().getFormShowParameter().getCustomParam(key);
			if (value == null && list != null) {
				value = list.getModel().getValue(key, list.getModel().getEntryCurrentRowIndex("entryentity"));
			}
			if (value != null) {
				this.getModel().setValue(key, value);
			}
		}
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		String key = ((Control) evt.getSource()).getKey();
		if (BTNCANCEL.equals(key)) {
			this.getView().close();
		} else if (BTNOK.equals(key)) {
			// the list finds its rows by menu id
			if (StringUtils.isBlank(this.getModel().getValue(KEY_MENUID))) {
				this.getView().showErrorNotification(ResManager.loadKDString("菜单不能为空",
						"FunctionBlackListEditPlugin_0", "bos-productmodel-resource"));
				return;
			}
			Map<String, Object> row = new HashMap<>(16);
			for (String field : KEYS) {
				row.put(field, this.getModel().getValue(field));
			}
			this.getView().returnDataToParent(row);
			this.getView().close();
		}
	}
}
