// Stand-in for the platform's EntityModifyInfo: the changes of one saved or deleted object (or entry row): its changed fields and the changes of its entry rows.
package kd.bos.log.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonValue;

public class EntityModifyInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String keyID;
	private String caption;
	/** "+" for an added object, "-" for a deleted one, null for a changed one. */
	private String flag;
	private final Map<String, FieldModifyInfo> fields = new LinkedHashMap<>();
	private final Map<String, List<EntityModifyInfo>> children = new LinkedHashMap<>();

	public EntityModifyInfo() {
	}

	public EntityModifyInfo(String keyID, String caption) {
		this.keyID = keyID;
		this.caption = caption;
	}

	public String getKeyID() {
		return keyID;
	}

	public void setKeyID(String keyID) {
		this.keyID = keyID;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public Map<String, FieldModifyInfo> getFields() {
		return fields;
	}

	public void addField(String name, FieldModifyInfo field) {
		fields.put(name, field);
	}

	public Map<String, List<EntityModifyInfo>> getChildren() {
		return children;
	}

	/** Adds the changes of a row of the named entry. */
	public void addChild(String entryName, EntityModifyInfo child) {
		children.computeIfAbsent(entryName, k -> new ArrayList<>()).add(child);
	}

	/** The full names of the changed fields: "field" here, "entry.field" in entry rows, each once. */
	public List<String> getModifyFields() {
		List<String> names = new ArrayList<>(fields.keySet());
		for (Map.Entry<String, List<EntityModifyInfo>> child : children.entrySet()) {
			for (EntityModifyInfo row : child.getValue()) {
				for (String name : row.getModifyFields()) {
					String fullName = child.getKey() + "." + name;
					if (!names.contains(fullName)) {
						names.add(fullName);
					}
				}
			}
		}
		return names;
	}

	public boolean isEmpty() {
		return fields.isEmpty() && children.isEmpty();
	}

	/**
	 * The changes as the audit log stores them (as JSON): c its caption, k its key, f its flag, each changed field
	 * under its name, and the changed rows of each entry under the entry's name.
	 */
	@JsonValue
	public Map<String, Object> getContent() {
		Map<String, Object> content = new LinkedHashMap<>();
		content.put("c", caption == null ? keyID : caption);
		content.put("k", keyID);
		if (flag != null) {
			content.put("f", flag);
		}
		content.putAll(fields);
		content.putAll(children);
		return content;
	}

	/** The changes as text: "caption[flag] field: old -> new; ...; entry{row; row}". */
	@Override
	public String toString() {
		StringBuilder text = new StringBuilder();
		text.append(caption == null ? keyID : caption);
		if (flag != null) {
			text.append('[').append(flag).append(']');
		}
		String sep = " ";
		for (FieldModifyInfo field : fields.values()) {
			text.append(sep).append(field);
			sep = "; ";
		}
		for (Map.Entry<String, List<EntityModifyInfo>> child : children.entrySet()) {
			text.append(sep).append(child.getKey()).append('{');
			String rowSep = "";
			for (EntityModifyInfo row : child.getValue()) {
				text.append(rowSep).append(row);
				rowSep = "; ";
			}
			text.append('}');
			sep = "; ";
		}
		return text.toString();
	}
}
