package kd.bos.servicehelper.org;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * The organisations above and below given ones in the administrative view ("01").
 */
public class OrgServiceHelper {

	private static final String ADMIN_VIEW = "01";

	public OrgServiceHelper() {
	}

	/**
	 * The business organisation of the id when it has the organisation function; null otherwise.
	 */
	public DynamicObject getBizOrg(Long orgId, String orgFunc) {
		if (orgId == null || !OrgUnitServiceHelper.checkOrgFunction(orgId, orgFunc)) {
			return null;
		}
		return BusinessDataServiceHelper.loadSingleFromCache(orgId, "bos_org");
	}

	public static List<Long> getAllSubordinateOrgs(List<Long> orgIds, boolean includeSelf) {
		return OrgUnitServiceHelper.getAllSubordinateOrgs(ADMIN_VIEW, orgIds, includeSelf);
	}

	/** The direct parents of the organisations. */
	public static List<Long> getSuperiorOrgs(List<Long> orgIds) {
		return OrgUnitServiceHelper.getSuperiorOrgs(ADMIN_VIEW, orgIds);
	}
}
