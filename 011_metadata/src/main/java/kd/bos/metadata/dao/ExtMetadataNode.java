package kd.bos.metadata.dao;

/**
 * A stored extension of a metadata: masterId names the metadata it extends.
 */
public class ExtMetadataNode extends MetadataNode {

	private final String masterId;

	public ExtMetadataNode(String masterId, String id, String parentId, String xml) {
		super(id, parentId, xml);
		this.masterId = masterId;
	}

	public String getMasterId() {
		return masterId;
	}
}
