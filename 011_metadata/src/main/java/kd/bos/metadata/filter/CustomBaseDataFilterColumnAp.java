package kd.bos.metadata.filter;

import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * A custom filter column whose values are rows of a base data entity.
 */
public class CustomBaseDataFilterColumnAp extends CustomFilterColumnAp {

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
