package kd.bos.metadata.filter;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.SchemeFilterColumn;
import kd.bos.form.container.Container;

/**
 * A filter column a plug-in fills itself (custom): built as a common column of the filter grid, or
 * as a column of the filter scheme, as the filter panel asks before each build.
 */
public class CustomFilterColumnAp extends FilterColumnAp {

	private boolean commonFilterColumn = true;
	private String defValue;

	public boolean isCommonFilterColumn() {
		return commonFilterColumn;
	}

	public void setCommonFilterColumn(boolean commonFilterColumn) {
		this.commonFilterColumn = commonFilterColumn;
	}

	@SimplePropertyAttribute
	public String getDefValue() {
		return defValue;
	}

	public void setDefValue(String defValue) {
		this.defValue = defValue;
	}

	@Override
	protected FilterColumn createRuntimeControl() {
		return commonFilterColumn ? new CommonFilterColumn() : new SchemeFilterColumn();
	}

	@Override
	protected void setRuntimeSimpleProperties(Container ctl) {
		super.setRuntimeSimpleProperties(ctl);
		CommonFilterColumn column = (CommonFilterColumn) ctl;
		column.setCustom(true);
		column.setDefValue(defValue);
	}
}
