package kd.bos.metadata.list;

import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.form.container.Container;
import kd.bos.list.QingView;
import kd.bos.metadata.form.ContainerAp;

/**
 * Design-time description of the analysis view of a list, over the entity it names: the columns it
 * offers to the analysis are its children.
 */
public class QingViewAp extends ContainerAp<QingView> {

	private String entityId;

	@SimplePropertyAttribute
	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		ctl.put("type", "qingview");
		ctl.put("entityId", entityId);
		return ctl;
	}

	@Override
	protected QingView createRuntimeControl() {
		return new QingView();
	}

	@Override
	protected void setRuntimeSimpleProperties(Container ctl) {
		super.setRuntimeSimpleProperties(ctl);
		((QingView) ctl).setEntityId(entityId);
	}
}
