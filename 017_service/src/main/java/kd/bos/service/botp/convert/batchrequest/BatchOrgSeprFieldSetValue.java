/*
 * Checks and writes base data ids in three passes. It gathers the non-null ids per base data type
 * of each target field, loads each type's ids from cache once and keeps the found ids as text,
 * then writes every request's id to the field's ref id property. An id not found is written as
 * null and sets fail. The list is cleared afterwards.
 */
package kd.bos.service.botp.convert.batchrequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.service.botp.convert.SingleRuleContext;
import kd.bos.service.botp.convert.SingleRuleResultManager;
import kd.bos.service.botp.convert.compiler.AbstractEntityMap;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Writes base data ids into base data target fields, after checking in one load per base data type
 * that the data exists; a value whose base data is not found is left empty and fails the batch.
 */
public class BatchOrgSeprFieldSetValue {

	private List<SetValueRequest> requests = new ArrayList<>();
	private boolean fail;

	public BatchOrgSeprFieldSetValue(SingleRuleContext ruleContext, SingleRuleResultManager ruleResultManager,
			AbstractEntityMap entityMap) {
	}

	public List<SetValueRequest> getRequests() {
		return requests;
	}

	public boolean isFail() {
		return fail;
	}

	public void batchDo() {
		Map<DynamicObjectType, Set<Object>> idsByType = new HashMap<>();
		for (SetValueRequest request : requests) {
			if (request.getNewValue() != null) {
				// Every target field is cast to BasedataProp, so only base data fields may be
				// queued here.
				DynamicObjectType type = ((BasedataProp) request.getTargetFieldProp()).getDynamicComplexPropertyType();
				idsByType.computeIfAbsent(type, key -> new HashSet<>()).add(request.getNewValue());
			}
		}
		Map<DynamicObjectType, Set<String>> found = new HashMap<>();
		for (Map.Entry<DynamicObjectType, Set<Object>> item : idsByType.entrySet()) {
			Set<String> ids = new HashSet<>();
			// Ids are kept as text so a numeric id and its text form count as the same id.
			for (Object id : BusinessDataServiceHelper.loadFromCache(item.getValue().toArray(), item.getKey()).keySet()) {
				ids.add(String.valueOf(id));
			}
			found.put(item.getKey(), ids);
		}
		for (SetValueRequest request : requests) {
			BasedataProp prop = (BasedataProp) request.getTargetFieldProp();
			Object id = request.getNewValue();
			// A non-null id's type was gathered in the first pass, so found.get has an entry for
			// it; fail is only ever set to true, so it keeps reporting any earlier failure of this
			// instance.
			if (id != null && !found.get(prop.getDynamicComplexPropertyType()).contains(String.valueOf(id))) {
				fail = true;
				id = null;
			}
			// Only the id is written, through the ref id property; a null value writes null.
			prop.getRefIdProp().setValueFast(request.getActiveRow(), id);
		}
		requests.clear();
	}
}
