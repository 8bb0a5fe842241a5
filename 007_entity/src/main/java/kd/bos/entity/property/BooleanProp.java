/*
 * Checkbox field whose value type is primitive boolean, stored in a CHAR column with an estimated
 * length of one byte. It defaults to false and is filtered with a checkbox control in compare
 * groups 10 and 11.
 */
package kd.bos.entity.property;

import java.sql.Types;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.script.annotations.KSObject;

/**
 * 复选框（是否）属性
 */
@KSObject
public class BooleanProp extends FieldProp {

	private static final long serialVersionUID = -3061582287364806421L;

	public BooleanProp() {
		super();
		this._defaultValue = Boolean.FALSE;
		this.compareGroupID = "10,11";
		this.defaultCompareTypeId = "105";
		this.defaultMultiCompareTypeId = "17";
		this.filterControlType = "checkbox";
	}

	@Override
	public Class<?> getPropertyType() {
		return boolean.class;
	}

	@Override
	public int getDbType() {
		return Types.CHAR;
	}

	@Override
	public String getClientType() {
		return "checkbox";
	}

	@Override
	public long getEstimatedLen() {
		return 1;
	}

	/** A row that holds a tick already, as a row made from a template may, keeps it. */
	@Override
	public void applyDefaultValue(IDataModel model, DynamicObject dataEntity, int rowIndex) {
		// Only a value that is not already TRUE receives the designed default; a ticked value
		// skips the base logic entirely.
		if (!Boolean.TRUE.equals(getValueFast(dataEntity))) {
			super.applyDefaultValue(model, dataEntity, rowIndex);
		}
	}
}
