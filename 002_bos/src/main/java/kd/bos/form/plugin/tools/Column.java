package kd.bos.form.plugin.tools;

/**
 * A column of an SQL result: its name and its JDBC type.
 */
public class Column {

	private String name;

	private int cType;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getcType() {
		return cType;
	}

	public void setcType(int cType) {
		this.cType = cType;
	}
}
