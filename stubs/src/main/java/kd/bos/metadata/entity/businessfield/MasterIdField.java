// Stand-in for the platform's MasterIdField: the field holding the id of a row's master copy (masterIdType 0 none, 1 itself, 2 another entity).
package kd.bos.metadata.entity.businessfield;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.property.BasedataProp;

public class MasterIdField<T extends BasedataProp> extends AbstractBasedataField<T> {

	private int masterIdType;

	@SimplePropertyAttribute
	public int getMasterIdType() {
		return masterIdType;
	}

	public void setMasterIdType(int masterIdType) {
		this.masterIdType = masterIdType;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected T createDynamicProperty() {
		return (T) new BasedataProp();
	}
}
