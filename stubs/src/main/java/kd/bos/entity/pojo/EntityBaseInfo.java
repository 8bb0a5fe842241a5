// Stand-in for the platform's EntityBaseInfo: an id and a name handed to the mobile client.
package kd.bos.entity.pojo;

public class EntityBaseInfo {
	private String id;
	private String name;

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
}
