// Stand-in for the platform's AdminType: the kind of administrator a user is, by the code its administrator rows hold.
package kd.bos.permission.model;

public enum AdminType {

	SUPER_ADMIN("10"), ORG_ADMIN("20");

	private final String code;

	AdminType(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
