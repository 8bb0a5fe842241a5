package kd.bos.permission.api;

/**
 * The users an administrator is in charge of (getAdminChargeUser).
 */
public class UserScopeResult implements java.io.Serializable {

	private static final long serialVersionUID = 1L;
}
