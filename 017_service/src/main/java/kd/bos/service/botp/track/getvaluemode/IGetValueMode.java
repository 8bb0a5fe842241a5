package kd.bos.service.botp.track.getvaluemode;

import java.util.List;

import kd.bos.entity.formula.RowDataModel;

/**
 * How a write-back or business rule reads a value from the current row of a bill: a field, a
 * formula or a constant.
 */
public interface IGetValueMode {

	/**
	 * The fields the value is read from.
	 */
	List<FieldVariable> getVars();

	Object getValue(RowDataModel rowDataModel);
}
