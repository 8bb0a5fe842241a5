package kd.bos.entity.botp;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Reads a rule's bill type mapping. An item maps source bills of one type ("Spec", by id), of all
 * types ("All") or of the types no "Spec" item names ("Others") to target bills: of all types
 * ("All"), of one type ("Spec"), of every type but one ("NoSpec"), or of none ("None"). A rule
 * without items maps every type to every type.
 */
public class BillTypeMapParser {

	private static final String ALL = "All";
	private static final String OTHERS = "Others";
	private static final String SPEC = "Spec";
	private static final String NOSPEC = "NoSpec";
	private static final String NONE = "None";

	private List<Long> outBillTypeIds = new ArrayList<>();
	private List<Long> outCannotPushBillTypeIds = new ArrayList<>();
	private List<Long> outCannotDrawBillTypeIds = new ArrayList<>();
	private boolean cannotPushAnyOne;
	private boolean canPushAll;
	private boolean canDrawAll;
	private boolean cannotDrawAnyOne;

	/**
	 * The target bill types a source bill of the given type may be pushed to, among the target's
	 * types (the default type first).
	 */
	public void tryGetTargetBillTypeIds(BillTypeMapPolicy policy, Long srcBillTypeId, DynamicObject[] targetBillTypes) {
		clear();
		List<Long> allTargetIds = new ArrayList<>(targetBillTypes.length);
		for (DynamicObject billType : targetBillTypes) {
			Long id = (Long) billType.getPkValue();
			if (billType.getDataEntityType().getProperties().get("isdefault") != null && billType.getBoolean("isdefault")) {
				allTargetIds.add(0, id);
			} else {
				allTargetIds.add(id);
			}
		}
		List<BillTypeMapItem> items = matchSourceItems(policy, srcBillTypeId);
		if (policy == null || policy.getItems().isEmpty()) {
			outBillTypeIds.addAll(allTargetIds);
			canPushAll = true;
			return;
		}
		for (BillTypeMapItem item : items) {
			String pushType = item.getPushType();
			if (SPEC.equalsIgnoreCase(pushType)) {
				addOnce(outBillTypeIds, item.getTargetBillTypeId());
			} else if (NOSPEC.equalsIgnoreCase(pushType)) {
				addOnce(outCannotPushBillTypeIds, item.getTargetBillTypeId());
				canPushAll = true;
				for (Long id : allTargetIds) {
					addOnce(outBillTypeIds, id);
				}
			} else if (!NONE.equalsIgnoreCase(pushType)) {
				canPushAll = true;
				for (Long id : allTargetIds) {
					addOnce(outBillTypeIds, id);
				}
			}
		}
		outBillTypeIds.removeAll(outCannotPushBillTypeIds);
		cannotPushAnyOne = outBillTypeIds.isEmpty();
	}

	/**
	 * The source bill types a target bill of the given type may draw from.
	 */
	public void tryGetSourceBillTypeIds(BillTypeMapPolicy policy, DynamicObject targetBillType) {
		clear();
		if (policy == null || policy.getItems().isEmpty()) {
			canDrawAll = true;
			return;
		}
		long targetId = ((Number) targetBillType.getPkValue()).longValue();
		for (BillTypeMapItem item : policy.getItems()) {
			String pushType = item.getPushType();
			boolean allows = SPEC.equalsIgnoreCase(pushType) ? item.getTargetBillTypeId() == targetId
					: NOSPEC.equalsIgnoreCase(pushType) ? item.getTargetBillTypeId() != targetId
							: !NONE.equalsIgnoreCase(pushType);
			boolean specSource = SPEC.equalsIgnoreCase(item.getSourceType());
			if (allows) {
				if (specSource) {
					addOnce(outBillTypeIds, item.getSourceBillTypeId());
				} else {
					canDrawAll = true;
				}
			} else if (specSource) {
				addOnce(outCannotDrawBillTypeIds, item.getSourceBillTypeId());
			}
		}
		outBillTypeIds.removeAll(outCannotDrawBillTypeIds);
		cannotDrawAnyOne = !canDrawAll && outBillTypeIds.isEmpty();
	}

	/**
	 * The items for a source type: those naming it, else those of the other types, and those of
	 * all types.
	 */
	private static List<BillTypeMapItem> matchSourceItems(BillTypeMapPolicy policy, Long srcBillTypeId) {
		List<BillTypeMapItem> spec = new ArrayList<>();
		List<BillTypeMapItem> others = new ArrayList<>();
		List<BillTypeMapItem> all = new ArrayList<>();
		if (policy != null) {
			for (BillTypeMapItem item : policy.getItems()) {
				if (ALL.equalsIgnoreCase(item.getSourceType())) {
					all.add(item);
				} else if (OTHERS.equalsIgnoreCase(item.getSourceType())) {
					others.add(item);
				} else if (srcBillTypeId != null && item.getSourceBillTypeId() == srcBillTypeId) {
					spec.add(item);
				}
			}
		}
		List<BillTypeMapItem> items = new ArrayList<>(spec.isEmpty() ? others : spec);
		items.addAll(all);
		return items;
	}

	private static void addOnce(List<Long> ids, Long id) {
		if (!ids.contains(id)) {
			ids.add(id);
		}
	}

	private void clear() {
		outBillTypeIds.clear();
		outCannotPushBillTypeIds.clear();
		outCannotDrawBillTypeIds.clear();
		cannotPushAnyOne = false;
		canPushAll = false;
		canDrawAll = false;
		cannotDrawAnyOne = false;
	}

	public List<Long> getOutBillTypeIds() {
		return outBillTypeIds;
	}

	public List<Long> getOutCannotPushBillTypeIds() {
		return outCannotPushBillTypeIds;
	}

	public List<Long> getOutCannotDrawBillTypeIds() {
		return outCannotDrawBillTypeIds;
	}

	public boolean isCannotPushAnyOne() {
		return cannotPushAnyOne;
	}

	/**
	 * Whether the source bill may be pushed to every target type, less those in
	 * getOutCannotPushBillTypeIds.
	 */
	public boolean isCanPushAll() {
		return canPushAll;
	}

	public boolean isCanDrawAll() {
		return canDrawAll;
	}

	public boolean isCannotDrawAnyOne() {
		return cannotDrawAnyOne;
	}
}
