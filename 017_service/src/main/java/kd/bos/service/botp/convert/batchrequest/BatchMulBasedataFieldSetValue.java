/*
 * Callers add requests through getRequests, then call batchDo. It gathers the source row ids per
 * source multi-base-data property and loads the source bills once per property, fetching only the
 * bill id and that field along its entry path. It indexes the field's value by row id as text.
 * Each request of that property then receives the value of every one of its rows that was found,
 * written through the request's own setValue. The request list is cleared at the end.
 */
package kd.bos.service.botp.convert.batchrequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.orm.query.QFilter;
import kd.bos.service.botp.convert.SingleRuleContext;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Fills multi-base-data target fields from the same kind of field on the source rows: the source
 * bills are loaded once for all requests, and each target field gets the base data of its source
 * rows.
 */
public class BatchMulBasedataFieldSetValue {

	private BillEntityType sourceMainType;
	private List<MulBasedataFieldSetValueRequest> requests = new ArrayList<>();

	public BatchMulBasedataFieldSetValue(SingleRuleContext ruleContext) {
		this.sourceMainType = ruleContext.getContext().getSourceMainType();
	}

	public List<MulBasedataFieldSetValueRequest> getRequests() {
		return requests;
	}

	public void batchDo() {
		if (requests.isEmpty()) {
			return;
		}
		// A set per property merges row ids repeated across requests, so each id is queried only
		// once.
		Map<MulBasedataProp, Set<Object>> rowIdsByProp = new HashMap<>();
		for (MulBasedataFieldSetValueRequest request : requests) {
			rowIdsByProp.computeIfAbsent(request.getMappingField().getSrcMulBasedataProp(), key -> new HashSet<>())
					.addAll(request.getSrcRowIds());
		}
		for (Map.Entry<MulBasedataProp, Set<Object>> item : rowIdsByProp.entrySet()) {
			Map<Object, DynamicObjectCollection> values = loadValues(item.getKey(), item.getValue());
			for (MulBasedataFieldSetValueRequest request : requests) {
				// Compared by identity: requests using another property object are handled in that
				// property's pass.
				if (request.getMappingField().getSrcMulBasedataProp() != item.getKey()) {
					continue;
				}
				for (Object rowId : request.getSrcRowIds()) {
					// The map's keys are text, so String.valueOf lets a numeric id match the key
					// built from the loaded row's pk.
					DynamicObjectCollection rowValue = values.get(String.valueOf(rowId));
					if (rowValue != null) {
						// setValue runs once for each row found, so a request with several source
						// rows writes several times; a row not found is skipped.
						request.setNewValue(rowValue);
						request.setValue();
					}
				}
			}
		}
		requests.clear();
	}

	/**
	 * The values of the field on the source rows of the given ids, by row id as text.
	 */
	private Map<Object, DynamicObjectCollection> loadValues(MulBasedataProp srcProp, Set<Object> rowIds) {
		// Collects entity names from the field's entity up to the bill, outermost first; e.g. a
		// field on sub-entry "sub" of entry "entry" gives ["entry","sub"] and prefix "entry.sub.",
		// while a header field gives an empty prefix and filters on "id".
		List<String> path = new ArrayList<>();
		IDataEntityType entityType = srcProp.getParent();
		while (entityType != null && !(entityType instanceof MainEntityType)) {
			path.add(0, entityType.getName());
			entityType = entityType.getParent();
		}
		String prefix = path.isEmpty() ? "" : String.join(".", path) + ".";
		QFilter filter = new QFilter(prefix + "id", "in", rowIds.toArray());
		DynamicObject[] bills = BusinessDataServiceHelper.load(sourceMainType.getName(),
				"id," + prefix + srcProp.getName(), new QFilter[] { filter });
		Map<Object, DynamicObjectCollection> values = new HashMap<>();
		for (DynamicObject bill : bills) {
			collect(bill, path, 0, srcProp.getName(), values);
		}
		return values;
	}

	private static void collect(DynamicObject row, List<String> path, int level, String propName,
			Map<Object, DynamicObjectCollection> values) {
		// At the end of the path the row is the one holding the field, so its pk is the key; above
		// that, collect descends into every child row of the next entry.
		if (level == path.size()) {
			values.put(String.valueOf(row.getPkValue()), row.getDynamicObjectCollection(propName));
			return;
		}
		for (DynamicObject child : row.getDynamicObjectCollection(path.get(level))) {
			collect(child, path, level + 1, propName, values);
		}
	}
}
