// Stand-in for the platform's IWorkflowService: the workflow engine's service as the metadata and operation code call it.
package kd.bos.workflow.api;

import java.util.Collection;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;

public interface IWorkflowService {

	/** Whether a workflow model already uses the number: "numberHasExit" true when one does. */
	Map<String, Object> checkMetadataNumberUniqueness(String number);

	/** Rebuilds the runtime metadata of the bill summary settings of the form. */
	void rebuildAllMetadataOfBillSummaryCfg(String formId, String appId);

	/** The fields of an approval record a print template can show, by key: their names. */
	Map<String, String> getApprovalRecordMeta();

	/** The activities of the entity's workflows a print template can show, with their print fields. */
	Collection<Map<String, Object>> getPrintMetaEntityNumber(String entityNumber);

	/**
	 * Whether the operation's workflow needs the user to choose the next participants: "wfAssignPersons" true then,
	 * with the values the choice needs.
	 */
	Map<String, Object> getWfAssignPersons(String entityNumber, String operationKey, DynamicObject dataEntity,
			Map<String, Object> variables);

	/**
	 * The form on which the user picks the next participants of the bill's process, or null when none is to be
	 * picked.
	 */
	FormShowParameter getAllowPersonParameter(Map<String, String> variables, DynamicObject dataEntity,
			CloseCallBack closeCallBack, String scene);
}
