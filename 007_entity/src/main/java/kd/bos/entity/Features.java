package kd.bos.entity;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * The switches of a field (copy, import, export...), as the bit set of FeatureOption values. A
 * field copies, imports, exports and takes part in conversion rules unless told otherwise.
 */
public class Features {

	private int value = FeatureOption.Copyable.getValue() | FeatureOption.Importable.getValue()
			| FeatureOption.Exportable.getValue() | FeatureOption.ConvertTote.getValue();

	@SimplePropertyAttribute
	@DefaultValueAttribute("154")
	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	/**
	 * Whether the option is switched on.
	 */
	public boolean isOn(FeatureOption option) {
		return (value & option.getValue()) != 0;
	}
}
