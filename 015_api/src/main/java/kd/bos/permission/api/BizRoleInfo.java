package kd.bos.permission.api;

/**
 * A business role: common roles it bundles, the organisations it holds in, and the function permissions it
 * grants or disables; each part is a row type of its own.
 */
public class BizRoleInfo implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	public static class BizRolePerm implements java.io.Serializable {
		private static final long serialVersionUID = 1L;
	}

	public static class BizRoleDisPerm implements java.io.Serializable {
		private static final long serialVersionUID = 1L;
	}

	public static class CommonRole implements java.io.Serializable {
		private static final long serialVersionUID = 1L;
	}

	public static class BizRoleOrg implements java.io.Serializable {
		private static final long serialVersionUID = 1L;
	}
}
