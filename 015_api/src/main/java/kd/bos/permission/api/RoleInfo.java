package kd.bos.permission.api;

/**
 * A role as the permission service hands it in and out (newRole, modifyRole, queryRoles, getRoleInfos).
 */
public class RoleInfo implements java.io.Serializable {

	private static final long serialVersionUID = 1L;
}
