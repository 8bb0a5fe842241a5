// Stand-in for the platform's ParentBasedataField: the parent field of a tree of base data, which refers to a row of its own entity.
package kd.bos.metadata.entity.businessfield;

import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ParentBasedataProp;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.ParentBasedataEdit;

public class ParentBasedataField extends BasedataField {

	@Override
	protected BasedataProp createDynamicProperty() {
		return new ParentBasedataProp();
	}

	/** The form shows the field in a parent editor, which picks a row of its own entity. */
	@Override
	protected FieldEdit createServerEditor() {
		return new ParentBasedataEdit();
	}
}
