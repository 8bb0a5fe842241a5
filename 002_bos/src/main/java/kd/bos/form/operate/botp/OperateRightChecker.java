package kd.bos.form.operate.botp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * Checks the current user's right to view the bills that a tracking operation finds: the view
 * right on each entity, then the data right on each bill, which the entity's view data rule
 * decides. The answers are kept, so each entity and bill is asked about once.
 */
public class OperateRightChecker {

	private static final String OPERATE_VIEW = "view";

	private final Map<String, Boolean> operateRights = new HashMap<>();

	private final Map<String, Map<Object, Boolean>> dataRights = new HashMap<>();

	/**
	 * Whether the user may view each entity checked so far, by entity number.
	 */
	public Map<String, Boolean> getOperateRights() {
		return operateRights;
	}

	/**
	 * Whether the user may view each bill checked so far, by entity number and bill id.
	 */
	public Map<String, Map<Object, Boolean>> getDataRights() {
		return dataRights;
	}

	/**
	 * Checks the view right on the entity, and, where it is granted, the data right on the bills
	 * not checked yet.
	 */
	public void checkRight(String entityNumber, String appId, Object[] billIds) {
		long userId = RequestContext.get().getCurrUserId();
		Boolean entityRight = operateRights.get(entityNumber);
		if (entityRight == null) {
			entityRight = PermissionServiceHelper.hasViewPermission(userId, entityNumber);
			operateRights.put(entityNumber, entityRight);
		}
		Map<Object, Boolean> bills = dataRights.computeIfAbsent(entityNumber, k -> new HashMap<>());
		List<Object> toCheck = new ArrayList<>();
		for (Object billId : billIds) {
			if (!bills.containsKey(billId)) {
				toCheck.add(billId);
			}
		}
		if (toCheck.isEmpty()) {
			return;
		}
		if (!entityRight) {
			for (Object billId : toCheck) {
				bills.put(billId, Boolean.FALSE);
			}
			return;
		}
		List<QFilter> filters = new ArrayList<>();
		filters.add(new QFilter("id", QCP.in, toCheck));
		QFilter ruleFilter = PermissionServiceHelper.getOperationRuleFilter(userId, appId, entityNumber,
				OPERATE_VIEW, new StringBuilder());
		if (ruleFilter != null) {
			filters.add(ruleFilter);
		}
		Set<Object> allowed = new HashSet<>(QueryServiceHelper.queryPrimaryKeys(entityNumber,
				filters.toArray(new QFilter[0]), null, -1));
		for (Object billId : toCheck) {
			bills.put(billId, allowed.contains(billId));
		}
	}

	/**
	 * Whether the user may view the bill: the entity's view right and the bill's data right.
	 */
	public boolean isHasRight(String entityNumber, String appId, Object billId) {
		checkRight(entityNumber, appId, new Object[] { billId });
		return operateRights.get(entityNumber) && dataRights.get(entityNumber).get(billId);
	}
}
