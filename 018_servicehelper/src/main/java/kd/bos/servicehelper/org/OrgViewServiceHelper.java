package kd.bos.servicehelper.org;

import java.util.Collections;

/**
 * How organisations lie in an organisation view.
 */
public class OrgViewServiceHelper {

	private OrgViewServiceHelper() {
	}

	/** Whether orgId lies below parentOrgId (at any depth) in the view of that number. */
	public static boolean isSubOrg(String viewNumber, long orgId, long parentOrgId) {
		return OrgUnitServiceHelper.getAllSubordinateOrgs(viewNumber, Collections.singletonList(parentOrgId), false)
				.contains(orgId);
	}
}
