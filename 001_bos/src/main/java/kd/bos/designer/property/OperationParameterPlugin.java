package kd.bos.designer.property;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * The plug-in of the operation editor's parameter panels (ide_savepara, ide_auditpara, ...): the panel starts on the
 * operation's parameter that OperationEditPlugin.showParameterSettings hands it as "Parameter", each field on the key
 * of the parameter that OperationEditPlugin.createOperationParameter builds from that field, so OK keeps what it shows.
 */
public class OperationParameterPlugin extends AbstractFormPlugin {

	/** A panel's field and the parameter's key that it is written back to. */
	private static final String[][] FIELDS = { { "OperateStatusField", "StatusFieldId" }, { "OperateStatus", "Value" },
			{ "AfterOperation", "AfterOperation" }, { "AuditStatusField", "StatusFieldId" }, { "AuditStatus", "Value" },
			{ "AuditCommentField", "CommentFieldId" }, { "UnAuditStatusField", "StatusFieldId" },
			{ "UnAuditStatus", "Value" }, { "UnAuditCommentFiel", "CommentFieldId" }, { "AfterDelCtrlField", "OperationKey" },
			{ "ListDelScope", "ListDelScope" }, { "statuscouvertfield", "StatusFieldId" }, { "statuscovertname", "Value" },
			{ "OperateParam", "EntryId" }, { "IsCopyRelateEntity", "CopyRelateEntity" }, { "byList", "ByList" },
			{ "plugins", "Plugins" } };

	@SuppressWarnings("unchecked")
	@Override
	public void afterCreateNewData(EventObject e) {
		Map<String, Object> parameter = (Map<String, Object>) getView().getFormShowParameter().getCustomParam("Parameter");
		if (parameter == null) {
			return;
		}
		for (String[] field : FIELDS) {
			if (parameter.get(field[1]) != null && getModel().getProperty(field[0]) != null) {
				getModel().setValue(field[0], parameter.get(field[1]));
			}
		}
		List<Map<String, Object>> files = (List<Map<String, Object>>) parameter.get("PreInsFiles");
		for (int i = 0; files != null && i < files.size(); i++) {
			int row = getModel().createNewEntryRow("entryentity");
			getModel().setValue("preinsfile", files.get(i).get("PreInsFile"), row);
			getModel().setValue("enabled", files.get(i).get("Enabled"), row);
		}
	}
}
