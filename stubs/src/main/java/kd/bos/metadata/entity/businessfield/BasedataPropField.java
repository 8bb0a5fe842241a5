// Stand-in for the platform's BasedataPropField: a field showing a property (refDisplayProp) of the row its controlling base data field holds.
package kd.bos.metadata.entity.businessfield;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.property.TextProp;
import kd.bos.metadata.entity.commonfield.Field;

public class BasedataPropField extends Field<TextProp> {

	private String refBaseFieldId;
	private String refDisplayProp;

	@SimplePropertyAttribute
	public String getRefBaseFieldId() {
		return refBaseFieldId;
	}

	public void setRefBaseFieldId(String refBaseFieldId) {
		this.refBaseFieldId = refBaseFieldId;
	}

	@SimplePropertyAttribute
	public String getRefDisplayProp() {
		return refDisplayProp;
	}

	public void setRefDisplayProp(String refDisplayProp) {
		this.refDisplayProp = refDisplayProp;
	}

	/** The base data field whose row the property is read from. */
	@Override
	public Field<?> getControlField() {
		return getFieldById(refBaseFieldId);
	}

	@Override
	protected TextProp createDynamicProperty() {
		return new TextProp();
	}
}
