// Stand-in for the platform's ParentBasedataField: the parent field of a tree of base data, which refers to a row of its own entity.
package kd.bos.metadata.entity.businessfield;

import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ParentBasedataProp;

public class ParentBasedataField extends BasedataField {

	@Override
	protected BasedataProp createDynamicProperty() {
		return new ParentBasedataProp();
	}
}
