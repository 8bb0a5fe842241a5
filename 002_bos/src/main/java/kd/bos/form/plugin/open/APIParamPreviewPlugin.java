package kd.bos.form.plugin.open;

import java.util.EventObject;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * The preview of an API service's request body or response (api_param_priview): it shows the JSON that the service
 * page passes (previewData).
 */
public class APIParamPreviewPlugin extends AbstractFormPlugin {

	@Override
	public void afterCreateNewData(EventObject e) {
		getModel().setValue("previewdata", getView().getFormShowParameter().getCustomParam("previewData"));
	}
}
