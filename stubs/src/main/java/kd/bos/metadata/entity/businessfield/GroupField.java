// Stand-in for the platform's GroupField: a field holding a group of a base data tree, whose groups may be kept in a table of their own.
package kd.bos.metadata.entity.businessfield;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.GroupProp;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.GroupEdit;

public class GroupField extends BasedataField {

	private String groupTableName;

	@SimplePropertyAttribute
	public String getGroupTableName() {
		return groupTableName;
	}

	public void setGroupTableName(String groupTableName) {
		this.groupTableName = groupTableName;
	}

	@Override
	protected BasedataProp createDynamicProperty() {
		GroupProp prop = new GroupProp();
		prop.setGroupTableName(groupTableName);
		return prop;
	}

	/** The form shows the field in a group editor, which picks a group of the tree. */
	@Override
	protected FieldEdit createServerEditor() {
		return new GroupEdit();
	}
}
