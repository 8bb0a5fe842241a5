package kd.bos.entity.property;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * A property of the referenced base data that a base data field loads with its row, by name (a
 * dotted path for a property of a nested reference).
 */
public class RefProp {

	private String name;

	@SimplePropertyAttribute(isPrimaryKey = true)
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
