package kd.bos.metadata.list;

import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.form.control.QingAnalysis;
import kd.bos.metadata.form.ControlAp;

/**
 * Design-time description of the analysis view of a list, over the entity it names.
 */
public class QingViewAp extends ControlAp<QingAnalysis> {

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
	protected QingAnalysis createRuntimeControl() {
		return new QingAnalysis();
	}
}
