package kd.bos.metadata.entity.commonfield;

import java.sql.Types;

import kd.bos.entity.property.BigIntProp;

/**
 * A whole-number field stored as BIGINT, such as the ids of linked rows: an integer field whose
 * values are Long.
 */
public class BigIntField extends IntegerField {

	@Override
	public int getFieldDBType() {
		return Types.BIGINT;
	}

	@Override
	protected BigIntProp createDynamicProperty() {
		return new BigIntProp();
	}

	@Override
	public String getFilterControlType() {
		return "number";
	}
}
