package kd.bos.metadata.treebuilder;

/**
 * Options of the filter fields of an entity: the entities whose fields are taken (all when none
 * is selected), and whether the fields are given as the product's older designer expects them.
 */
public class FilterFieldBuildOption extends PropTreeBuildOption {

	private boolean compatibleProductMode;

	public boolean isCompatibleProductMode() {
		return compatibleProductMode;
	}

	public void setCompatibleProductMode(boolean compatibleProductMode) {
		this.compatibleProductMode = compatibleProductMode;
	}
}
