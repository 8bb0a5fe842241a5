package kd.bos.metadata.dao;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;

/**
 * The rows a metadata is read from: the metadata and its ancestors chained parent to child, and
 * the extensions hung on the rows they extend.
 */
public class MetadataTree {

	private final Map<String, MetadataNode> nodes = new LinkedHashMap<>();
	private final Map<String, MetadataNode> extNodes = new LinkedHashMap<>();
	private MetadataNode rootNode;

	public MetadataTree(List<MetadataNode> nodeList) {
		for (MetadataNode node : nodeList) {
			nodes.put(node.getId(), node);
		}
		List<MetadataNode> roots = new ArrayList<>();
		boolean parentMissing = false;
		for (MetadataNode node : nodes.values()) {
			if (StringUtils.isBlank(node.getParentId()) || node.getParentId().equals(node.getId())) {
				roots.add(node);
			} else if (nodes.containsKey(node.getParentId())) {
				nodes.get(node.getParentId()).setChildNode(node);
			} else {
				parentMissing = true;
			}
		}
		if (roots.size() == 1 && !parentMissing) {
			int count = 0;
			for (MetadataNode node = roots.get(0); node != null && count <= nodes.size(); node = node.getChildNode()) {
				count++;
			}
			rootNode = count == nodes.size() ? roots.get(0) : null;
		}
	}

	/**
	 * The topmost ancestor; null when the rows do not make one chain (a parent is missing).
	 */
	public MetadataNode getRootNode() {
		return rootNode;
	}

	public Map<String, MetadataNode> getNodes() {
		return nodes;
	}

	public Map<String, MetadataNode> getExtNodes() {
		return extNodes;
	}

	public MetadataNode getNode(String id) {
		return nodes.get(id);
	}

	public MetadataNode getExtNode(String id) {
		return extNodes.get(id);
	}

	public HashSet<String> getNodeIds() {
		return new HashSet<>(nodes.keySet());
	}

	public HashSet<String> getExtendNodeIds() {
		return new HashSet<>(extNodes.keySet());
	}

	/**
	 * Hangs each extension, in the given order, on the extension it was made from when that one is
	 * in the tree, else on the row it extends; one that extends no row here is left out.
	 */
	public void fillExtends(List<ExtMetadataNode> list) {
		for (ExtMetadataNode node : list) {
			MetadataNode target = node.getParentId() == null ? null : extNodes.get(node.getParentId());
			if (target == null) {
				target = nodes.get(node.getMasterId());
			}
			if (target != null) {
				target.getExtendNodes().add(node);
				extNodes.put(node.getId(), node);
			}
		}
	}
}
