package kd.bos.metadata.dao;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

/**
 * One stored row of a metadata being read: its XML, the XML of each language, the extensions
 * applied after it and the metadata that inherits it (its child), read in this order.
 */
public class MetadataNode {

	private final String id;
	private final String parentId;
	private final String xml;
	private final boolean inherit;
	private String version;
	private final LocaleString loacleXml = new LocaleString();
	private final List<MetadataNode> extendNodes = new ArrayList<>();
	private MetadataNode childNode;

	public MetadataNode(String id, String parentId, String xml) {
		this(id, parentId, xml, false);
	}

	/**
	 * @param inherit whether the row is an ancestor of the metadata read, its elements then
	 *            marked inherited
	 */
	public MetadataNode(String id, String parentId, String xml, boolean inherit) {
		this.id = id;
		this.parentId = parentId;
		this.xml = xml;
		this.inherit = inherit;
	}

	public String getId() {
		return id;
	}

	public String getParentId() {
		return parentId;
	}

	public String getXml() {
		return xml;
	}

	public boolean isInherit() {
		return inherit;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * The language rows' XML by locale.
	 */
	public LocaleString getLoacleXml() {
		return loacleXml;
	}

	public List<MetadataNode> getExtendNodes() {
		return extendNodes;
	}

	public MetadataNode getChildNode() {
		return childNode;
	}

	public void setChildNode(MetadataNode childNode) {
		this.childNode = childNode;
	}
}
