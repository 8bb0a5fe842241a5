/*
 * Describes a group of list columns as a container. After the base container properties are set,
 * it gives the runtime ListColumnGroup the group name and computed visibility. The hidden flag is
 * kept in its own field.
 */
package kd.bos.metadata.list;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.form.container.Container;
import kd.bos.list.ListColumnGroup;
import kd.bos.metadata.form.ContainerAp;

public class ListColumnGroupAp extends ContainerAp<ListColumnGroup> {

	private boolean hidden;
	@Override
	protected ListColumnGroup createRuntimeControl() {
		return new ListColumnGroup();
	}

	@Override
	protected void setRuntimeSimpleProperties(Container ctl) {
		super.setRuntimeSimpleProperties(ctl);
		((ListColumnGroup) ctl).setName(getName());
		((ListColumnGroup) ctl).setVisible(getVisibleValue());
	}
	@Override
	@SimplePropertyAttribute(name = "Hidden")
	public boolean isHidden() {
		return this.hidden;
	}

	@Override
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

}
