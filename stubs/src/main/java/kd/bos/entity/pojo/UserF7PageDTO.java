// Stand-in for the platform's UserF7PageDTO: the data sent for one page of the mobile user picker.
package kd.bos.entity.pojo;

public class UserF7PageDTO {
	private UserF7PageEntity value;

	public UserF7PageEntity getValue() {
		return value;
	}

	public void setValue(UserF7PageEntity value) {
		this.value = value;
	}
}
