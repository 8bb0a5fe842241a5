// Stand-in for the platform's portal EntityFormInfo: a page-list row of a form that has an entity, with the entity's id.
package kd.bos.newdevportal.bean;

public class EntityFormInfo extends DynamicFormInfo {

	private String entityId;

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}
}
