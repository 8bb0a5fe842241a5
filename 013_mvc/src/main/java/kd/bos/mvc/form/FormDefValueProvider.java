/*
 * Overrides only the app id default, reading the view's show parameter on every call.
 */
package kd.bos.mvc.form;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.DefaultDefValueProvider;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

/**
 * 表单的字段默认值提供者：字段自身的默认值；所属应用取打开表单时指定的应用
 */
public class FormDefValueProvider extends DefaultDefValueProvider {

	protected final IFormView view;

	public FormDefValueProvider(IFormView view) {
		this.view = view;
	}

	@Override
	public String getAppId(IDataModel model) {
		String appId = view.getFormShowParameter().getAppId();
		// Null, empty or whitespace-only ids defer to the inherited lookup on the model.
		return StringUtils.isNotBlank(appId) ? appId : super.getAppId(model);
	}
}
