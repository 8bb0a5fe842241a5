// Stand-in for the platform's FieldId: a reference to one field of a form by its id, as rules and operations keep it.
package kd.bos.metadata.form.rule;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class FieldId {
	private String id;

	public FieldId() {
	}

	public FieldId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
