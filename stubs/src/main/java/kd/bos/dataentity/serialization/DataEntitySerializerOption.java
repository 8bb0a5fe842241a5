// Stand-in for the platform's DataEntitySerializerOption: what DataEntitySerializer writes of an entity.
package kd.bos.dataentity.serialization;

public class DataEntitySerializerOption {
	private boolean includeComplexProperty = true;
	private boolean includeCollectionProperty = true;
	private boolean includeDataEntityState;
	private boolean includeType = true;
	private IDataEntityBinder dataEntityBinder;

	public boolean isIncludeComplexProperty() {
		return includeComplexProperty;
	}

	public void setIncludeComplexProperty(boolean includeComplexProperty) {
		this.includeComplexProperty = includeComplexProperty;
	}

	public boolean isIncludeCollectionProperty() {
		return includeCollectionProperty;
	}

	public void setIncludeCollectionProperty(boolean includeCollectionProperty) {
		this.includeCollectionProperty = includeCollectionProperty;
	}

	public boolean isIncludeDataEntityState() {
		return includeDataEntityState;
	}

	public void setIncludeDataEntityState(boolean includeDataEntityState) {
		this.includeDataEntityState = includeDataEntityState;
	}

	public boolean isIncludeType() {
		return includeType;
	}

	public void setIncludeType(boolean includeType) {
		this.includeType = includeType;
	}

	/** The binder that picks the properties written; one that follows the options when none is set. */
	public IDataEntityBinder getDataEntityBinder() {
		if (dataEntityBinder == null) {
			dataEntityBinder = new IDataEntityBinder() {
			};
		}
		return dataEntityBinder;
	}

	public void setDataEntityBinder(IDataEntityBinder dataEntityBinder) {
		this.dataEntityBinder = dataEntityBinder;
	}
}
