// Stand-in for the platform's JoinEntity: an entity joined into a query entity, under an alias.
package kd.bos.entity.list;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class JoinEntity {

	private String entityName;
	private String alias;
	private String displayName;

	@SimplePropertyAttribute
	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	@SimplePropertyAttribute
	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	@SimplePropertyAttribute
	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
}
