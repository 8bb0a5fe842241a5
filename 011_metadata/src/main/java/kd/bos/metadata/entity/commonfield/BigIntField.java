package kd.bos.metadata.entity.commonfield;

import java.sql.Types;

import kd.bos.entity.property.LongProp;

/**
 * A whole-number field stored as BIGINT, such as the ids of linked rows.
 */
public class BigIntField extends Field<LongProp> {

	@Override
	public int getFieldDBType() {
		return Types.BIGINT;
	}

	@Override
	protected LongProp createDynamicProperty() {
		return new LongProp();
	}

	@Override
	public String getFilterControlType() {
		return "number";
	}
}
