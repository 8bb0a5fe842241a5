// Stand-in for the platform's workflow service: no workflow engine runs here, so no workflow model, approval record or activity exists.
package kd.bos.workflow.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;

public class WorkflowServiceImpl implements IWorkflowService {

	@Override
	public Map<String, Object> checkMetadataNumberUniqueness(String number) {
		Map<String, Object> result = new HashMap<>(1);
		result.put("numberHasExit", Boolean.FALSE);
		return result;
	}

	@Override
	public void rebuildAllMetadataOfBillSummaryCfg(String formId, String appId) {
		// no bill summary setting exists without the workflow engine
	}

	@Override
	public Map<String, String> getApprovalRecordMeta() {
		return new HashMap<>();
	}

	@Override
	public Collection<Map<String, Object>> getPrintMetaEntityNumber(String entityNumber) {
		return new ArrayList<>();
	}

	@Override
	public Map<String, Object> getWfAssignPersons(String entityNumber, String operationKey, DynamicObject dataEntity,
			Map<String, Object> variables) {
		// no workflow runs, so no participant is ever to be chosen
		return new HashMap<>();
	}

	@Override
	public FormShowParameter getAllowPersonParameter(Map<String, String> variables, DynamicObject dataEntity,
			CloseCallBack closeCallBack, String scene) {
		return null;
	}
}
