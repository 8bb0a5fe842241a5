package kd.bos.designer.ca;

import java.util.EventObject;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * The user a certificate is linked to (bd_relationuser), which the certificate list's 显示用户 opens: it shows the
 * certificate's name and the user's name that the list passes ("certname", "name").
 */
public class RelationUserPlugin extends AbstractFormPlugin {

	@Override
	public void afterCreateNewData(EventObject e) {
		getModel().setValue("certname", getView().getFormShowParameter().getCustomParam("certname"));
		getModel().setValue("name", getView().getFormShowParameter().getCustomParam("name"));
	}
}
