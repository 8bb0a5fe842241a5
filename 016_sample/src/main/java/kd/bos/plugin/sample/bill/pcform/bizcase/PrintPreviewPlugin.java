package kd.bos.plugin.sample.bill.pcform.bizcase;

import java.util.EventObject;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * The print preview (bos_printpreview): it shows the PDF at the address that it is opened with ("src", as
 * YuChenggangTestPlugin builds its parameter), which the print helpers make of the bills printed.
 */
public class PrintPreviewPlugin extends AbstractFormPlugin {

	@Override
	public void afterBindData(EventObject e) {
		String src = getView().getFormShowParameter().getCustomParam("src");
		if (StringUtils.isNotBlank(src)) {
			getView().openUrl(src);
		}
	}
}
