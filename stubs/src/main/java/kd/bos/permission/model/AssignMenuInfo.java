// Stand-in for the platform's AssignMenuInfo: menus a user may be assigned directly.
package kd.bos.permission.model;

public class AssignMenuInfo implements java.io.Serializable {

	private static final long serialVersionUID = 1L;
}
