package kd.bos.metadata.filter;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.container.Container;

/**
 * A column of a list's common filter: a field whose values the user picks from above the list, starting from its
 * default value (several are separated by commas).
 */
public class CommonFilterColumnAp extends FilterColumnAp {

	private String defValue;

	@SimplePropertyAttribute
	public String getDefValue() {
		return defValue;
	}

	public void setDefValue(String defValue) {
		this.defValue = defValue;
	}

	@Override
	protected FilterColumn createRuntimeControl() {
		return new CommonFilterColumn();
	}

	@Override
	protected void setRuntimeSimpleProperties(Container ctl) {
		super.setRuntimeSimpleProperties(ctl);
		((CommonFilterColumn) ctl).setDefValue(defValue);
	}
}
