// Stand-in for the platform's OrganizationDTO: one organization of the mobile user picker.
package kd.bos.entity.pojo;

public class OrganizationDTO {
	private String id;
	private String name;
	private String longNumber;
	private boolean hc;
	private boolean hp;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLongNumber() {
		return longNumber;
	}

	public void setLongNumber(String longNumber) {
		this.longNumber = longNumber;
	}

	public boolean getHc() {
		return hc;
	}

	public void setHc(boolean hc) {
		this.hc = hc;
	}

	public boolean getHp() {
		return hp;
	}

	public void setHp(boolean hp) {
		this.hp = hp;
	}
}
