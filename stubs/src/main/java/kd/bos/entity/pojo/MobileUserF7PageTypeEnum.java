// Stand-in for the platform's MobileUserF7PageTypeEnum: which page of the mobile user picker is shown.
package kd.bos.entity.pojo;

public enum MobileUserF7PageTypeEnum {
	START_PAGE("startPage"), ORG_PAGE("orgPage");

	private final String type;

	MobileUserF7PageTypeEnum(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
