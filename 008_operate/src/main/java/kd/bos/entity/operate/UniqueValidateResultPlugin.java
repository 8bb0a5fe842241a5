package kd.bos.entity.operate;

import java.util.EventObject;

import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * The uniqueness result (bos_uniquevalidaresult, and bos_mobuniquevalidaresult on a mobile): it shows the clashes that
 * an operation's uniqueness checks found, which DefaultEntityOperate passes as "validteMsg".
 */
public class UniqueValidateResultPlugin extends AbstractFormPlugin {

	@Override
	public void afterBindData(EventObject e) {
		Label message = getControl("message");
		message.setText((String) getView().getFormShowParameter().getCustomParam("validteMsg"));
	}
}
