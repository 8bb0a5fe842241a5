package kd.bos.metadata.filter;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.SchemeFilterColumn;
import kd.bos.form.container.Container;

/**
 * A column of the filter scheme view of a list: the field filtered and the compare type it starts
 * with.
 */
public class SchemeFilterColumnAp extends FilterColumnAp {

	private String defaultCompareType;

	@SimplePropertyAttribute
	public String getDefaultCompareType() {
		return defaultCompareType;
	}

	public void setDefaultCompareType(String defaultCompareType) {
		this.defaultCompareType = defaultCompareType;
	}

	@Override
	protected FilterColumn createRuntimeControl() {
		return new SchemeFilterColumn();
	}

	@Override
	protected void setRuntimeSimpleProperties(Container ctl) {
		super.setRuntimeSimpleProperties(ctl);
		((SchemeFilterColumn) ctl).setDefaultCompareType(defaultCompareType);
	}
}
