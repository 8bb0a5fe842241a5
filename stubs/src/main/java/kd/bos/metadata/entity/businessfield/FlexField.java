// Stand-in for the platform's FlexField: a field holding a flexible (multi-dimension) value, bound to the base data field that names its flex type.
package kd.bos.metadata.entity.businessfield;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class FlexField extends BasedataField {

	private String refBaseFieldId;

	@SimplePropertyAttribute
	public String getRefBaseFieldId() {
		return refBaseFieldId;
	}

	public void setRefBaseFieldId(String refBaseFieldId) {
		this.refBaseFieldId = refBaseFieldId;
	}
}
