package kd.bos.designer.botp;

import java.util.EventObject;

import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * The XML view of a conversion rule (botp_convertrulexml): the rule's XML that the rule designer passes in "xml",
 * which OK returns as edited; with "lock" set to "true" (a rule that may not be changed) it is only shown.
 */
public class ConvertRuleXmlEdit extends AbstractFormPlugin {

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		addClickListeners("btnok", "btncancel");
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		getModel().setValue("xml", getView().getFormShowParameter().getCustomParam("xml"));
	}

	@Override
	public void afterBindData(EventObject e) {
		if ("true".equals(getView().getFormShowParameter().getCustomParam("lock"))) {
			getView().setEnable(false, "xml", "btnok");
		}
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		if ("btnok".equals(((Control) evt.getSource()).getKey())) {
			getView().returnDataToParent(getModel().getValue("xml"));
		}
		getView().close();
	}
}
