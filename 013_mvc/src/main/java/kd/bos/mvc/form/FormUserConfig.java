/*
 * Loads and saves the current user's configuration of a form through the user settings service.
 * Settings are keyed by the request's user id and a form id that defaults to the shown form's id.
 */
package kd.bos.mvc.form;

import kd.bos.context.RequestContext;
import kd.bos.entity.userconfig.UserConfig;
import kd.bos.form.IFormUserConfig;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.user.UserConfigServiceHelper;

/**
 * 当前用户对表单的个人配置（列、过滤条件、默认值等），按表单标识保存
 */
public class FormUserConfig implements IFormUserConfig {

	private final IFormView view;

	public FormUserConfig(IFormView view) {
		this.view = view;
	}

	@Override
	public UserConfig loadUserConfig(String formId) {
		// The user comes from the request context on each call.
		long userId = RequestContext.get().getCurrUserId();
		return new UserConfig(userId, formId, UserConfigServiceHelper.getSetting(userId, settingKey(formId)));
	}

	@Override
	public boolean saveUserConfig(String formId, String data, StringBuilder infos) {
		UserConfigServiceHelper.setSetting(RequestContext.get().getCurrUserId(), settingKey(formId), data);
		// Always reports success and adds no text to infos.
		return true;
	}

	/** The form's own id when none is given. */
	private String settingKey(String formId) {
		return formId == null ? view.getFormShowParameter().getFormId() : formId;
	}
}
