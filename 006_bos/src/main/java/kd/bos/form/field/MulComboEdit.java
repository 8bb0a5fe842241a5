package kd.bos.form.field;

import java.util.Set;

import kd.bos.form.BindingContext;
import kd.bos.util.StringUtils;

/**
 * 多选下拉框控件.
 * 
 */
public class MulComboEdit extends ComboEdit {

	/**
	 * Non-empty values are stored wrapped in commas, for example "a,b" becomes ",a,b,"; a value
	 * wrapped already stays as it is. Empty input is posted as null.
	 */
	@Override
	public void postBack(Object value, int rowIndex, int parentRowIndex) {
		String newValue = null;
		if (StringUtils.isNotEmpty((String) value)) {
			newValue = value.toString().trim();
			if (!newValue.startsWith(",") || !newValue.endsWith(",")) {
				newValue = "," + newValue + ",";
			}
		}
		super.postBack(newValue, rowIndex, parentRowIndex);
	}

	@Override
	public Object getBindingValue(BindingContext bctx) {
		Object v = super.getBindingValue(bctx);
		// Strips the wrapping commas added by postBack, so ",a,b," binds as "a,b".
		if (v != null && v.toString().startsWith(",")) {
			return v.toString().substring(1, v.toString().length() - 1);
		} else {
			return v;
		}
	}
	
	@Override
	protected boolean checkComboValueLegal(String value,Set<String> comboItems) {
		boolean checkFlag = true;
		// Blank items from the leading and trailing commas are ignored. A single unknown item
		// makes the whole value illegal.
		String[] items = value.split(",");
		for (String item : items) {
			if (!kd.bos.dataentity.utils.StringUtils.isNotBlank(item)) {
				continue;
			}
			
			if (!comboItems.contains(item)) {
				checkFlag = false;
				break;
			}
		}
		return checkFlag;
	}
}
