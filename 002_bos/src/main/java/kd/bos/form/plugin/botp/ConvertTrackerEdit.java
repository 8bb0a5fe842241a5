package kd.bos.form.plugin.botp;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.operate.botp.Push;

/**
 * Added to a target bill page that a push or draw opened: it takes the conversion result the
 * opening page cached ("ConvertOperationResult"), shows the conversion report when asked
 * ("showreport"), hides the bill's main toolbar when the page sits inside the result page
 * ("hidemainbar"), and releases the cached result unless the opener keeps it ("keepresult").
 */
public class ConvertTrackerEdit extends AbstractBillPlugIn {

	private static final String CACHEKEY_RESULT = "ConvertOperationResult";

	private static final String KEY_MAINBAR = "tbmain";

	@Override
	public void afterBindData(EventObject e) {
		FormShowParameter showParameter = this.getView().getFormShowParameter();
		if (isTrue(showParameter.getCustomParam("hidemainbar"))) {
			this.getView().setVisible(false, KEY_MAINBAR);
		}
		IFormView parentView = this.getView().getParentView();
		String resultJson = parentView == null ? null : parentView.getPageCache().get(CACHEKEY_RESULT);
		if (StringUtils.isBlank(resultJson)) {
			return;
		}
		if (!isTrue(showParameter.getCustomParam("keepresult"))) {
			parentView.getPageCache().remove(CACHEKEY_RESULT);
		}
		if (isTrue(showParameter.getCustomParam("showreport"))) {
			ConvertOperationResult result = SerializationUtils.fromJsonString(resultJson, ConvertOperationResult.class);
			PushArgs args = new PushArgs();
			args.setTargetEntityNumber(this.getView().getEntityId());
			Push.showReport(this.getView(), args, result);
		}
	}

	private static boolean isTrue(Object value) {
		return value != null && Boolean.parseBoolean(value.toString());
	}
}
