// Stand-in for the platform's BOSExpressionContext: gives formulas the field values of the current row of a row model.
package kd.bos.entity.formula;

import kd.bos.dataentity.entity.DynamicObject;

public class BOSExpressionContext implements ExpressionContext {

	private RowDataModel rowDataModel;

	public BOSExpressionContext(RowDataModel rowDataModel) {
		this.rowDataModel = rowDataModel;
	}

	public RowDataModel getRowDataModel() {
		return rowDataModel;
	}

	public void setRowDataModel(RowDataModel rowDataModel) {
		this.rowDataModel = rowDataModel;
	}

	/**
	 * The value of the field of the current row (or a row above it); referenced data as its
	 * primary key. False when there is no row model.
	 */
	@Override
	public Boolean tryGetValue(String var, OutValue<Object> value) {
		if (rowDataModel == null) {
			return false;
		}
		Object fieldValue = rowDataModel.getValue(var);
		value.set(fieldValue instanceof DynamicObject ? ((DynamicObject) fieldValue).getPkValue() : fieldValue);
		return true;
	}
}
