// Stand-in for the platform's UserDirectAssginMenuInfo: the menus assigned to a user directly.
package kd.bos.permission.model;

public class UserDirectAssginMenuInfo implements java.io.Serializable {

	private static final long serialVersionUID = 1L;
}
