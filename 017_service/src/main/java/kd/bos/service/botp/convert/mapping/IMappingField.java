/*
 * Declares a target field mapping of a conversion rule: its configuration, the entities it joins
 * on, the variables it reads and how it turns a target row's source rows into a value. The static
 * factory finds the target property, picks the implementation by property type, then runs
 * initialize and compile in that order. After that, calcMapValue derives a value from the rows,
 * and calcAndMappingValue applies it to the active target row.
 */
package kd.bos.service.botp.convert.mapping;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.botp.FieldMapItem;
import kd.bos.entity.botp.FieldSumType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.service.botp.convert.SingleRuleContext;
import kd.bos.service.botp.convert.batchrequest.BatchRequestManager;
import kd.bos.service.botp.convert.unionmode.IUnionMode;
import kd.bos.service.botp.convert.var.IVariableMode;
import kd.bos.service.botp.convert.var.SourceFieldVariable;

/**
 * The mapping of one target field of a conversion rule: how its value is computed from the source
 * rows of a target row, and written into that row.
 */
public interface IMappingField {

	FieldMapItem getFieldMap();

	void setFieldMap(FieldMapItem fieldMap);

	DynamicProperty getTargetFieldProp();

	void setTargetFieldProp(DynamicProperty fieldProp);

	String getJoinTargetEntityKeys();

	FieldSumType getFieldSumType();

	IUnionMode getUnionMode();

	void setUnionMode(IUnionMode unionMode);

	String getSourceEntryKey();

	String getSourceSubEntryKey();

	String getSourceEntityKey();

	String getJoinSourceEntityKeys();

	List<IVariableMode> getVars();

	List<SourceFieldVariable> getSrcFieldVars();

	/**
	 * Must run before compile, because the factory sets up the field map and target property first
	 * and only then compiles.
	 */
	void initialize(SingleRuleContext ruleContext, FieldMapItem fieldMapItem, DynamicProperty fieldProp);

	void compile(SingleRuleContext ruleContext);

	/**
	 * Combines the values of several source rows, as when a target row merges source rows, through
	 * the mapping's union mode.
	 */
	Object calcMapValue(Map<String, DynamicProperty> fldProperties, List<DynamicObject> sourceRows);

	/**
	 * In MappingBasedataField this does not write to the row directly; it queues a set-value
	 * request in the batch manager.
	 */
	void calcAndMappingValue(Map<String, DynamicProperty> fldProperties, List<DynamicObject> sourceRows,
			DynamicObject activeRow, BatchRequestManager batchRequestManager);

	/**
	 * The compiled mapping of a target field, of the kind the field's type needs.
	 */
	static IMappingField create(SingleRuleContext ruleContext, FieldMapItem fieldMapItem) {
		// The target field key is resolved on the target main type; if nothing is found, the
		// property is null and the plain mapping is used.
		DynamicProperty fieldProp = RowDataModel.findProperty(ruleContext.getContext().getTargetMainType(),
				fieldMapItem.getTargetFieldKey());
		IMappingField mappingField;
		// The checks run in order, so a property matching several of these types gets the first
		// one listed.
		if (fieldProp instanceof MulBasedataProp) {
			mappingField = new MappingMulBasedataField();
		} else if (fieldProp instanceof MuliLangTextProp) {
			mappingField = new MappingMultiLangTextField();
		} else if (fieldProp instanceof BasedataProp) {
			mappingField = new MappingBasedataField();
		} else {
			mappingField = new MappingField();
		}
		mappingField.initialize(ruleContext, fieldMapItem, fieldProp);
		mappingField.compile(ruleContext);
		return mappingField;
	}
}
