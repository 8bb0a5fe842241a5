// Stand-in for the platform's FlexField: a field holding a flexible (multi-dimension) value, bound to the base data field that names its flex type.
package kd.bos.metadata.entity.businessfield;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.FlexEdit;
import kd.bos.metadata.entity.commonfield.Field;

public class FlexField extends BasedataField {

	private String refBaseFieldId;
	private int flexTypeId;

	@SimplePropertyAttribute
	public String getRefBaseFieldId() {
		return refBaseFieldId;
	}

	public void setRefBaseFieldId(String refBaseFieldId) {
		this.refBaseFieldId = refBaseFieldId;
	}

	/** The flex type whose properties are the dimensions of the value. */
	@SimplePropertyAttribute
	public int getFlexTypeId() {
		return flexTypeId;
	}

	public void setFlexTypeId(int flexTypeId) {
		this.flexTypeId = flexTypeId;
	}

	@Override
	protected BasedataProp createDynamicProperty() {
		FlexProp prop = new FlexProp();
		// the base data field whose row decides the dimensions
		Field<?> baseField = getFieldById(refBaseFieldId);
		prop.setBasePropertyKey(baseField == null ? null : baseField.getKey());
		prop.setFlexTypeId(flexTypeId);
		return prop;
	}

	@Override
	protected FieldEdit createServerEditor() {
		return new FlexEdit();
	}

	@Override
	protected void setServerEditorProperties(FieldEdit editor) {
		super.setServerEditorProperties(editor);
		((FlexEdit) editor).setFlexTypeId(flexTypeId);
	}
}
