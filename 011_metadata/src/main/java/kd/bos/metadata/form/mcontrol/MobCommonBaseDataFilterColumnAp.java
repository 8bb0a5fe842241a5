package kd.bos.metadata.form.mcontrol;

import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * A base data column of a mobile list's filter panel: its values are rows of the base data entity.
 */
public class MobCommonBaseDataFilterColumnAp extends MobCommonFilterColumnAp {

	private String baseEntityId;

	@SimplePropertyAttribute
	public String getBaseEntityId() {
		return baseEntityId;
	}

	public void setBaseEntityId(String baseEntityId) {
		this.baseEntityId = baseEntityId;
	}

	@Override
	public void setProperties(Map<String, Object> entityTreeNode) {
		setBaseEntityId((String) entityTreeNode.get("baseEntityId"));
		super.setProperties(entityTreeNode);
	}
}
