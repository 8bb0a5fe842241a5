package kd.bos.permission.api;

/**
 * A role as the permission service hands it in and out (newRole, modifyRole, queryRoles, getRoleInfos): its id, number
 * and name.
 */
public class RoleInfo implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String number;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
