// Stand-in for the platform's AssistantField: a field holding an item of an assistant data type.
package kd.bos.metadata.entity.businessfield;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BasedataProp;

public class AssistantField extends BasedataField {

	private String asstTypeId;

	@SimplePropertyAttribute
	public String getAsstTypeId() {
		return asstTypeId;
	}

	public void setAsstTypeId(String asstTypeId) {
		this.asstTypeId = asstTypeId;
	}

	@Override
	protected BasedataProp createDynamicProperty() {
		AssistantProp prop = new AssistantProp();
		prop.setAsstTypeId(asstTypeId);
		return prop;
	}
}
