// Stand-in for the platform's RoleAssignInfo: the roles of a user, global and by organisation.
package kd.bos.permission.model;

public class RoleAssignInfo implements java.io.Serializable {

	private static final long serialVersionUID = 1L;
}
