// Stand-in for the platform's BasedataField: a field holding one row of a base data entity.
package kd.bos.metadata.entity.businessfield;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.property.BasedataProp;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;

public class BasedataField extends AbstractBasedataField<BasedataProp> {

	private boolean showFrequent;

	@SimplePropertyAttribute(name = "ShowFrequent")
	public boolean isShowFrequent() {
		return showFrequent;
	}

	public void setShowFrequent(boolean showFrequent) {
		this.showFrequent = showFrequent;
	}

	/**
	 * Whether the referenced entity is business base data (kept per organisation) rather than plain
	 * base data: its master id names another entity.
	 */
	public boolean isBizBasedata() {
		EntityMetadata refMeta = getRefBaseEntityMeta();
		if (refMeta != null) {
			for (EntityItem<?> item : refMeta.getItems()) {
				if (item instanceof MasterIdField && ((MasterIdField<?>) item).getMasterIdType() == 2) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected BasedataProp createDynamicProperty() {
		return new BasedataProp();
	}
}
