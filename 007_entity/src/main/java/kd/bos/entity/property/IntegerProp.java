/*
 * Maps an integer field to Integer values and an SQL INTEGER column, with integer filter defaults.
 */
package kd.bos.entity.property;

import java.sql.Types;

import kd.bos.entity.validate.IValueComparator;
import kd.bos.script.annotations.KSObject;

/**
 * 整数属性
 */
@KSObject
public class IntegerProp extends FieldProp {

	private static final long serialVersionUID = -3591705392771628590L;

	public IntegerProp() {
		super();
		// New values start at 0 rather than null.
		this._defaultValue = 0;
		this.compareGroupID = "0,1,4";
		this.defaultCompareTypeId = "67";
		this.defaultMultiCompareTypeId = "17";
		this.filterControlType = "integer";
	}

	@Override
	public Class<?> getPropertyType() {
		return Integer.class;
	}

	@Override
	public int getDbType() {
		return Types.INTEGER;
	}

	@Override
	public String getClientType() {
		return "integer";
	}

	/**
	 * 空值及0视为空
	 */
	@Override
	public IValueComparator getValueComparator() {
		// A required-value check therefore rejects 0 as well as null. Any Number is unboxed, so a
		// Long 0 also counts as empty.
		return o -> o == null || ((Number) o).intValue() == 0;
	}

	@Override
	public long getEstimatedLen() {
		// Integer.SIZE is 32 bits, so the estimate is 4 bytes.
		return Integer.SIZE / 8L;
	}
}
