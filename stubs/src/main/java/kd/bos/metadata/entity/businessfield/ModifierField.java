// Stand-in for the platform's ModifierField: the field that keeps the user who last modified a row, filled by the system on save.
package kd.bos.metadata.entity.businessfield;

import kd.bos.entity.property.ModifierProp;

public class ModifierField extends AbstractBasedataField<ModifierProp> {

	@Override
	protected ModifierProp createDynamicProperty() {
		return new ModifierProp();
	}
}
