package kd.bos.metadata;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * One permission item of an entity as the permission checks read it: the item and the entity, by
 * its number (entityTypeId) and its design id (dEntityTypeId).
 */
@DataEntityTypeAttribute(tableName = "T_PERM_FUNCTIONPERM", dbRouteKey = "sys")
public class PermissionMeta {

	private String id;
	private String permItemId;
	private String entityTypeId;
	private String dEntityTypeId;

	@SimplePropertyAttribute(name = "Id", alias = "FID", isPrimaryKey = true)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute(name = "PermItemId", alias = "FPERMITEMID")
	public String getPermItemId() {
		return permItemId;
	}

	public void setPermItemId(String permItemId) {
		this.permItemId = permItemId;
	}

	@SimplePropertyAttribute(name = "EntityTypeId", alias = "FENTITYTYPEID")
	public String getEntityTypeId() {
		return entityTypeId;
	}

	public void setEntityTypeId(String entityTypeId) {
		this.entityTypeId = entityTypeId;
	}

	@SimplePropertyAttribute(name = "DEntityTypeId", alias = "FDENTITYTYPEID")
	public String getDEntityTypeId() {
		return dEntityTypeId;
	}

	public void setDEntityTypeId(String dEntityTypeId) {
		this.dEntityTypeId = dEntityTypeId;
	}
}
