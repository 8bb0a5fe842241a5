package kd.bos.form.plugin;

import java.util.EventObject;

/**
 * The view of a picture field's picture (ide_showPic): it shows the picture its opener passes (value).
 */
public class ShowPicPlugin extends AbstractFormPlugin {

	@Override
	public void afterCreateNewData(EventObject e) {
		getModel().setValue("picture", getView().getFormShowParameter().getCustomParam("value"));
	}
}
