// Stand-in for the platform's OrgRelationItem: a relation of an org field to another org field under an org function (delegation).
package kd.bos.entity.property.org;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class OrgRelationItem {

	private String orgFunc;
	private OrgRelationItemOrg org;

	@SimplePropertyAttribute
	public String getOrgFunc() {
		return orgFunc;
	}

	public void setOrgFunc(String orgFunc) {
		this.orgFunc = orgFunc;
	}

	@ComplexPropertyAttribute
	public OrgRelationItemOrg getOrg() {
		return org;
	}

	public void setOrg(OrgRelationItemOrg org) {
		this.org = org;
	}

	/** The relation as the client takes it: the org function and the related field's number. */
	public Map<String, Object> toValidMap() {
		Map<String, Object> map = new HashMap<>(2);
		map.put("orgfunc", orgFunc);
		map.put("orgnumber", org == null ? null : org.getNumber());
		return map;
	}
}
