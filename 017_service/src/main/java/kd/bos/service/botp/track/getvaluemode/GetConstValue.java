/*
 * Supplies one fixed value for a write-back or rule: getValue ignores the row model and returns
 * what the constructor was given.
 */
package kd.bos.service.botp.track.getvaluemode;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.formula.RowDataModel;

/**
 * A value that does not depend on the row.
 */
public class GetConstValue implements IGetValueMode {

	private Object constValue;
	/**
	 * Starts empty and nothing here fills it, since a constant reads no field.
	 */
	private List<FieldVariable> vars = new ArrayList<>(0);

	public GetConstValue(Object constValue) {
		this.constValue = constValue;
	}

	@Override
	public List<FieldVariable> getVars() {
		return vars;
	}

	@Override
	public Object getValue(RowDataModel rowDataModel) {
		return constValue;
	}
}
