package kd.bos.permission.api;

import java.util.List;

/**
 * The organisations a user has a permission in: all of them, or the listed ones.
 */
public interface HasPermOrgResult {

	/** True when the user has the permission in every organisation; the list is then not used. */
	boolean hasAllOrgPerm();

	List<Long> getHasPermOrgs();
}
