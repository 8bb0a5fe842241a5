// Stand-in for the platform's WorkflowServiceHelper: no workflow engine runs here, so no bill is in a process and a withdraw leaves no job.
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class WorkflowServiceHelper {

	/**
	 * The bills that may be withdrawn, grouped by why ("notInProcess", "wfCanWithdraw",
	 * "wfCanWithdrawByAbandonProc"), by primary key.
	 */
	public static Map<String, List<String>> canWithdraw(DynamicObject[] dataEntities) {
		List<String> pks = new ArrayList<>(dataEntities.length);
		for (DynamicObject dataEntity : dataEntities) {
			pks.add(String.valueOf(dataEntity.getPkValue()));
		}
		Map<String, List<String>> result = new HashMap<>(1);
		result.put("notInProcess", pks);
		return result;
	}

	/**
	 * Withdraws the bills from their processes; gives the ids of the jobs left to delete, comma separated.
	 */
	public static String batchWithdraw(DynamicObject[] dataEntities, String operationKey) {
		return "";
	}
}
