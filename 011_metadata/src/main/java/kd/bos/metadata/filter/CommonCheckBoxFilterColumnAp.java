package kd.bos.metadata.filter;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.container.Container;

/**
 * A common filter column shown as check boxes, letting one or several of its values be chosen.
 */
public class CommonCheckBoxFilterColumnAp extends CommonFilterColumnAp {

	private boolean multi = true;

	@SimplePropertyAttribute(name = "Multi")
	public boolean isMulti() {
		return multi;
	}

	public void setMulti(boolean multi) {
		this.multi = multi;
	}

	@Override
	protected void setRuntimeSimpleProperties(Container ctl) {
		super.setRuntimeSimpleProperties(ctl);
		((CommonFilterColumn) ctl).setMulti(multi);
	}
}
