// Stand-in for the platform's ViewSchemaParam: an organisation view (schema) to save.
package kd.bos.org.model;

public class ViewSchemaParam {

	private long id;
	private String number;
	private String name;

	public long getId() {
		return id;
	}

	public void setId(long id) {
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
