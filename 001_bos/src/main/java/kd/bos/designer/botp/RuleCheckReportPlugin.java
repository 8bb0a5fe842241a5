package kd.bos.designer.botp;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * The report of a rule that fails its check on save (botp_rulecheckreport): a row for each error of the check result
 * (CheckResult JSON in "checkresult") with the place it was found and its message.
 */
public class RuleCheckReportPlugin extends AbstractFormPlugin {

	@Override
	@SuppressWarnings("unchecked")
	public void afterCreateNewData(EventObject e) {
		Map<String, Object> checkResult = SerializationUtils.fromJsonString((String) getView().getFormShowParameter().getCustomParam("checkresult"),
				Map.class);
		for (Map<String, Object> error : (List<Map<String, Object>>) checkResult.get("errors")) {
			int row = getModel().createNewEntryRow("errors");
			getModel().setValue("checkpoint", error.get("checkPoint"), row);
			getModel().setValue("message", error.get("message"), row);
		}
	}
}
