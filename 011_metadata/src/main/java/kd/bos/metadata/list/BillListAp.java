package kd.bos.metadata.list;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.form.container.Container;
import kd.bos.list.BillList;
import kd.bos.metadata.form.ContainerAp;

/**
 * Design-time description of the list of a bill: the grid of the entity whose id it holds, with
 * its columns as children.
 */
public class BillListAp extends ContainerAp<BillList> {

	private String entityId;

	@SimplePropertyAttribute
	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	@Override
	protected BillList createRuntimeControl() {
		return new BillList();
	}

	@Override
	protected void setRuntimeSimpleProperties(Container ctl) {
		super.setRuntimeSimpleProperties(ctl);
		((BillList) ctl).setEntityId(entityId);
	}
}
