/*
 * A plain bean for one editable property of a domain model: each getter carries a
 * SimplePropertyAttribute so the dataentity serializer can map it. The property name is the
 * primary key, and the localized name also serves as the text form.
 */
package kd.bos.metadata.domainmodel;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class Property {

	private String propertyName;

	private LocaleString name;

	private boolean readOnly;

	private Map<String, Object> editor;

	private int seq;

	private LocaleString group;

	private String groupId;

	private LocaleString description;

	private Map<String, Object> hide;
	
	private Map<String, Object> action;
	private Map<String, Object> showDialog;
	
	private List<Map<String, Object>> validators;

	public Property() {

	}

	/**
	 * The property name is the primary key, so two properties in one collection are told apart by
	 * it; the setter stores its id argument here.
	 */
	@SimplePropertyAttribute(isPrimaryKey = true)
	public String getPropertyName() {
		return this.propertyName;
	}

	public void setPropertyName(String id) {
		this.propertyName = id;
	}

	@SimplePropertyAttribute
	public LocaleString getName() {
		return this.name;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}

	/**
	 * Mapped under the explicit name "ReadOnly" rather than a name derived from the getter.
	 */
	@SimplePropertyAttribute(name = "ReadOnly")
	public boolean isReadOnly() {
		return this.readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	@SimplePropertyAttribute
	public Map<String, Object> getEditor() {
		return this.editor;
	}

	public void setEditor(Map<String, Object> editor) {
		this.editor = editor;
	}

	@SimplePropertyAttribute
	public int getSeq() {
		return this.seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	@SimplePropertyAttribute
	public LocaleString getGroup() {
		return group;
	}

	public void setGroup(LocaleString group) {
		this.group = group;
	}

	@SimplePropertyAttribute
	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	/**
	 * A property without a name renders as an empty string rather than "null", so display code
	 * needs no null check.
	 */
	public String toString() {
		return this.name == null ? "" : this.name.toString();
	}

	@SimplePropertyAttribute
	public LocaleString getDescription() {
		return description;
	}

	public void setDescription(LocaleString description) {
		this.description = description;
	}

	@SimplePropertyAttribute
	public Map<String, Object> getHide() {
		return hide;
	}

	public void setHide(Map<String, Object> hide) {
		this.hide = hide;
	}
	
	@SimplePropertyAttribute
	public Map<String, Object> getAction() {
		return action;
	}

	/**
	 * The list is mapped under the singular name "Validator", so each validator map is one such
	 * element.
	 */
	@SimplePropertyAttribute(name = "Validator")
	public List<Map<String, Object>> getValidators() {
		return validators;
	}

	public void setValidators(List<Map<String, Object>> validators) {
		this.validators = validators;
	}

	public void setAction(Map<String, Object> action) {
		this.action = action;
	}
	
	@SimplePropertyAttribute
	public Map<String, Object> getShowDialog() {
		return showDialog;
	}

	public void setShowDialog(Map<String, Object> showDialog) {
		this.showDialog = showDialog;
	}

}
