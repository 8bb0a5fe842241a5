package kd.bos.service.botp.convert.batchrequest;

import java.util.List;

import kd.bos.entity.botp.FieldMapItem;
import kd.bos.service.botp.convert.mapping.MappingMulBasedataField;

/**
 * A multi-base-data target field to fill with the base data of the same field on source rows,
 * known by the rows' ids.
 */
public class MulBasedataFieldSetValueRequest extends SetValueRequest {

	private FieldMapItem fieldMapItem;
	private MappingMulBasedataField mappingField;
	private List<Object> srcRowIds;

	public FieldMapItem getFieldMapItem() {
		return fieldMapItem;
	}

	public void setFieldMapItem(FieldMapItem fieldMapItem) {
		this.fieldMapItem = fieldMapItem;
	}

	public MappingMulBasedataField getMappingField() {
		return mappingField;
	}

	public void setMappingField(MappingMulBasedataField mappingField) {
		this.mappingField = mappingField;
	}

	public List<Object> getSrcRowIds() {
		return srcRowIds;
	}

	public void setSrcRowIds(List<Object> srcRowIds) {
		this.srcRowIds = srcRowIds;
	}

	/**
	 * Adds the base data found to the target field.
	 */
	@Override
	public void setValue() {
		mappingField.setMulBasedataPropValue(getActiveRow(), getNewValue());
	}
}
