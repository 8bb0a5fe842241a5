/*
 * Builds one property tree per added entity under a single root and keeps a flat list of every
 * node, so a node can be found by its full property name. Callers add entities with addEntity,
 * then call build. build clears and refills that list, and findEntityProp searches only what the
 * last build recorded. Only props is serialized, since the entity map is transient.
 */
package kd.bos.formula.platform.builder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.tree.TreeNode;
import kd.bos.metadata.treebuilder.FormTreeBuilder;
import kd.bos.metadata.treebuilder.PropTreeBuildOption;

/**
 * 公式设计器的实体属性树：每个实体一棵属性树，节点标识为属性全名
 */
public class TreeModelBOSEntities implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String ROOT_ID = "entityroot";

	/** Entity number to tree option; only needed until build, so not kept in the page cache. */
	private transient Map<String, PropTreeBuildOption> entities = new LinkedHashMap<>();
	private List<EntityPropInfo> props = new ArrayList<>();

	public void addEntity(String entityNumber, PropTreeBuildOption option) {
		entities.put(entityNumber, option);
	}

	/** Builds the property tree of every added entity under one root and records its nodes. */
	public TreeNode build() {
		TreeNode root = new TreeNode("", ROOT_ID, "实体", true);
		root.setIsOpened(true);
		props.clear();
		for (Map.Entry<String, PropTreeBuildOption> entry : entities.entrySet()) {
			MainEntityType mainType = EntityMetadataCache.getDataEntityType(entry.getKey());
			TreeNode entityNode = FormTreeBuilder.buildDynamicPropertyTree(mainType, entry.getValue());
			// Each entity tree is moved under the shared root, so the client gets one tree.
			entityNode.setParentid(ROOT_ID);
			root.addChild(entityNode);
			// Passes the keys of the type's getAllEntities map so that nodes standing for those
			// entities can be told apart from fields.
			addProps(entityNode, mainType.getAllEntities().keySet());
		}
		return root;
	}

	private void addProps(TreeNode node, Set<String> entityNames) {
		// A node is marked virtual when its id equals one of those entity keys; any other node is
		// a plain property.
		boolean virtual = entityNames.contains(node.getId());
		props.add(new EntityPropInfo(node.getId(), node.getText(), virtual));
		if (node.getChildren() != null) {
			for (TreeNode child : node.getChildren()) {
				addProps(child, entityNames);
			}
		}
	}

	/**
	 * Searches the last build's nodes in order and returns the first match. Returns null when
	 * nothing matches or when build has not run.
	 */
	public EntityPropInfo findEntityProp(String fullPropName) {
		for (EntityPropInfo prop : props) {
			if (StringUtils.equals(prop.getFullPropName(), fullPropName)) {
				return prop;
			}
		}
		return null;
	}

	public List<EntityPropInfo> getProps() {
		return props;
	}

	public void setProps(List<EntityPropInfo> props) {
		this.props = props;
	}
}
