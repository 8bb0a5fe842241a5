// Stand-in for the platform's RegisterFlexPropertyArgs: one flex dimension expanded as a field (its property, and the base data property for base data dimensions).
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class RegisterFlexPropertyArgs {

	private final IDataEntityProperty baseProp;
	private final IDataEntityProperty dimensionProp;
	private final IDataEntityProperty dataEntityProperty;

	public RegisterFlexPropertyArgs(IDataEntityProperty baseProp, IDataEntityProperty dimensionProp,
			IDataEntityProperty dataEntityProperty) {
		this.baseProp = baseProp;
		this.dimensionProp = dimensionProp;
		this.dataEntityProperty = dataEntityProperty;
	}

	/**
	 * The base data property of a base data or assistant data dimension; null for a text dimension.
	 */
	public IDataEntityProperty getBaseProp() {
		return baseProp;
	}

	public IDataEntityProperty getDimensionProp() {
		return dimensionProp;
	}

	public IDataEntityProperty getDataEntityProperty() {
		return dataEntityProperty;
	}
}
