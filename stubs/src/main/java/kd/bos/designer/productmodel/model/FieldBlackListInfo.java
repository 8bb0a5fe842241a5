// Stand-in for the platform's FieldBlackListInfo: a blacklisted list column or toolbar item of a form.
package kd.bos.designer.productmodel.model;

public class FieldBlackListInfo {

	private String id;
	private String fieldKey;
	private String name;
	private String parentId;
	private String formId;
	private boolean disable;

	public FieldBlackListInfo() {
	}

	public FieldBlackListInfo(String id, String fieldKey, String name, String parentId) {
		this.id = id;
		this.fieldKey = fieldKey;
		this.name = name;
		this.parentId = parentId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFieldKey() {
		return fieldKey;
	}

	public void setFieldKey(String fieldKey) {
		this.fieldKey = fieldKey;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public boolean isDisable() {
		return disable;
	}

	public void setDisable(boolean disable) {
		this.disable = disable;
	}
}
