// Stand-in for the platform's OrgRelationItemOrg: the org field a relation points to, by id and number (key).
package kd.bos.entity.property.org;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class OrgRelationItemOrg {

	private String id;
	private String number;

	@SimplePropertyAttribute
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute
	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
}
