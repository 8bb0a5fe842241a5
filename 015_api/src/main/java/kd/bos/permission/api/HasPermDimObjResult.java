package kd.bos.permission.api;

import java.util.List;

/**
 * The dimension objects a user has a permission in: all of them, or the listed ones.
 */
public class HasPermDimObjResult implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private final boolean all;
	private final List<Long> dimObjs;

	public HasPermDimObjResult(boolean all, List<Long> dimObjs) {
		this.all = all;
		this.dimObjs = dimObjs;
	}

	/** True when the user has the permission in every object; the list is then empty. */
	public boolean hasAllDimObjPerm() {
		return all;
	}

	public List<Long> getHasPermDimObjs() {
		return dimObjs;
	}
}
