package kd.bos.metadata;

/**
 * Settings of one build of runtime metadata, handed to the metadata being built.
 */
public class MetaBuildContext {

	private String rebuildAppGroup;

	/**
	 * The app group whose tables receive the rebuilt runtime metadata; blank for the default group.
	 */
	public String getRebuildAppGroup() {
		return rebuildAppGroup;
	}

	public void setRebuildAppGroup(String rebuildAppGroup) {
		this.rebuildAppGroup = rebuildAppGroup;
	}
}
