// Stand-in for the platform's DataEntityDeserializerOption: what DataEntitySerializer reads back of an entity.
package kd.bos.dataentity.serialization;

public class DataEntityDeserializerOption {
	private boolean includeDataEntityState = true;

	public boolean isIncludeDataEntityState() {
		return includeDataEntityState;
	}

	public void setIncludeDataEntityState(boolean includeDataEntityState) {
		this.includeDataEntityState = includeDataEntityState;
	}
}
