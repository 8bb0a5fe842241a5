// Stand-in for the platform's SignField: one field of a signing scheme, with the entity path it sits on.
package kd.bos.entity.ca;

public class SignField {

	private final String id;
	private final String parentId;

	public SignField(String id, String parentId) {
		this.id = id;
		this.parentId = parentId;
	}

	public String getId() {
		return id;
	}

	/** The field itself for a header field, "entry.field" on an entry, "entry.sub.field" on a sub-entry. */
	public String getParentId() {
		return parentId;
	}
}
