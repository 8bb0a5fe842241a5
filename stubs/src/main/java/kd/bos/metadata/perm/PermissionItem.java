// Stand-in for the platform's PermissionItem: a permission item an entity's operations are checked against.
package kd.bos.metadata.perm;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class PermissionItem {

	private String itemId;

	@SimplePropertyAttribute(isPrimaryKey = true)
	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
}
