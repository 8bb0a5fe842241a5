package kd.bos.metadata.treebuilder;

/**
 * Options of the tree of the field controls of a form: the entity the tree is for (its id), and
 * whether its parent and child entities and only the bill head are shown.
 */
public class FormFieldTreeBuildOption extends BuildOption {

	private String currentEntityId;
	private boolean includeParentEntity = true;
	private boolean includeChildEntity = true;
	private boolean onlyBillHead;

	public String getCurrentEntityId() {
		return currentEntityId;
	}

	public void setCurrentEntityId(String currentEntityId) {
		this.currentEntityId = currentEntityId;
	}

	public boolean isIncludeParentEntity() {
		return includeParentEntity;
	}

	public void setIncludeParentEntity(boolean includeParentEntity) {
		this.includeParentEntity = includeParentEntity;
	}

	public boolean isIncludeChildEntity() {
		return includeChildEntity;
	}

	public void setIncludeChildEntity(boolean includeChildEntity) {
		this.includeChildEntity = includeChildEntity;
	}

	public boolean isOnlyBillHead() {
		return onlyBillHead;
	}

	public void setOnlyBillHead(boolean onlyBillHead) {
		this.onlyBillHead = onlyBillHead;
	}
}
