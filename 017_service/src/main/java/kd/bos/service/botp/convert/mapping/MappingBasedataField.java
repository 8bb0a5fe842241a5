package kd.bos.service.botp.convert.mapping;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.service.botp.convert.batchrequest.BatchRequestManager;
import kd.bos.service.botp.convert.batchrequest.SetValueRequest;

/**
 * The mapping of a base data target field: the value computed is the base data's id (or its
 * data), which is checked and written for all rows in one batch; the data itself is loaded with
 * the target bill's references.
 */
public class MappingBasedataField extends MappingField {

	@Override
	public synchronized void calcAndMappingValue(Map<String, DynamicProperty> fldProperties,
			List<DynamicObject> sourceRows, DynamicObject activeRow, BatchRequestManager batchRequestManager) {
		Object value = this.calcMapValue(fldProperties, sourceRows);
		if (value instanceof DynamicObject) {
			value = ((DynamicObject) value).getPkValue();
		}
		BasedataProp prop = (BasedataProp) this.targetFieldProp;
		Object pkValue = value == null ? null : prop.convertPKValueType(prop.getDynamicComplexPropertyType(), value);
		if (pkValue != null && prop.getValueComparator().compareValue(pkValue)) {
			pkValue = null;
		}
		SetValueRequest request = new SetValueRequest();
		request.setActiveRow(activeRow);
		request.setTargetFieldProp(this.targetFieldProp);
		request.setNewValue(pkValue);
		batchRequestManager.getBatchOrgSepr().getRequests().add(request);
	}
}
