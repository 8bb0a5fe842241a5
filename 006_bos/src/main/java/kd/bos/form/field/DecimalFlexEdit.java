/*
 * Decimal input inside a flex field that writes its value into the flex model owned by the
 * enclosing FlexEdit, not the form model, and refreshes that model's cache.
 */
package kd.bos.form.field;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IMobileView;
import kd.bos.form.flex.IFlexEdit;

/**
 * 弹性域中的数值输入控件，值回写到弹性域模型
 */
public class DecimalFlexEdit extends DecimalEdit {

	@Override
	public void postBack(Object value, int rowIndex, int parentRowIndex) {
		String val = (String) value;
		IDataModel bd = this.getBasedataFlexModel(rowIndex);
		bd.setValue(key, val, rowIndex, parentRowIndex);
        bd.updateCache();
	}

	private IDataModel getBasedataFlexModel(int rowIndex) {
		// The first two characters are dropped and the rest split on "__", so "k_flex1__amt" gives
		// the owning control key "flex1".
		String[] keys = this.key.substring(2).split("__");
		IFlexEdit be = (IFlexEdit) this.view.getControl(keys[0]);
		// Mobile views fetch the flex model for the given row, while other views use the single
		// shared model.
		if (!(this.view instanceof IMobileView)) {
			return ((FlexEdit) be).getFlexModel();
		}
		return ((FlexEdit) be).getFlexModel(rowIndex);
	}

}
