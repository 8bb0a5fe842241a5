// Stand-in for the platform's ParentBasedataField: the parent field of a tree of base data, which refers to a row of its own entity.
package kd.bos.metadata.entity.businessfield;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ParentBasedataProp;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.ParentBasedataEdit;

public class ParentBasedataField extends BasedataField {

	private String longNumberDLM = ".";

	private String groupTableName;

	/** The separator of the codes in a long code of the tree, which a code may not hold. */
	@SimplePropertyAttribute(name = "LongNumberDLM")
	public String getLongNumberDLM() {
		return longNumberDLM;
	}

	public void setLongNumberDLM(String longNumberDLM) {
		this.longNumberDLM = longNumberDLM;
	}

	/** The group table whose groups are the parents of the generic group bos_group. */
	@SimplePropertyAttribute
	public String getGroupTableName() {
		return groupTableName;
	}

	public void setGroupTableName(String groupTableName) {
		this.groupTableName = groupTableName;
	}

	@Override
	protected BasedataProp createDynamicProperty() {
		return new ParentBasedataProp();
	}

	@Override
	protected void setDynamicProperty(BasedataProp prop) {
		super.setDynamicProperty(prop);
		((ParentBasedataProp) prop).setLongNumberDLM(longNumberDLM);
		((ParentBasedataProp) prop).setGroupTableName(groupTableName);
	}

	/** The form shows the field in a parent editor, which picks a row of its own entity. */
	@Override
	protected FieldEdit createServerEditor() {
		return new ParentBasedataEdit();
	}
}
