/*
 * Serializable tree node holding one warning's id, name, number and parent id, its design-time
 * metadata as JSON, new/modified/deleted flags, and whether the current ISV may edit it. build
 * turns metadata into a node through EarlyWarnTemplate's diff XML and design meta, and deserialize
 * reverses that. treeToList flattens a tree into detached pre-order copies. listToTree relinks
 * such a list by parent id around the node with id "0", which is how the tree is stored in and
 * restored from the page cache. Searches walk the tree depth-first.
 */
package kd.bos.designer.earlywarn.warn.widget;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.metadata.earlywarn.warn.DesignEarlyWarnMeta;
import kd.bos.metadata.earlywarn.warn.EarlyWarnMetadata;
import kd.bos.metadata.earlywarn.warn.EarlyWarnTemplate;
import kd.bos.util.StringUtils;

/**
 * 树节点数据内容
 *
 */
public class WarnTreeDataNode implements Serializable {

	private static final long serialVersionUID = -5194313819439632308L;

	private String id;

	private String name;

	private String number;

	private String parentId;

	private String designJson;

	private boolean isNew_i;

	private boolean isModified_i;

	private boolean isDeleted_i;

	private boolean canModify;

	/**
	 * Starts empty so addChild works on nodes from any constructor. listToTree replaces it.
	 */
	private List<WarnTreeDataNode> children = new ArrayList<WarnTreeDataNode>();

	private static final String ISV_KINGDEE = "kingdee";

	public WarnTreeDataNode() {
	}

	public WarnTreeDataNode(String id, String name, String number, String parentId, String designJson) {
		this.id = id;
		this.name = name;
		this.number = number;
		this.parentId = parentId;
		this.designJson = designJson;
	}

	public WarnTreeDataNode(EarlyWarnMetadata meta, String designJson) {
		this.id = meta.getId();
		this.name = meta.getName().getLocaleValue();
		this.number = meta.getNumber();
		this.parentId = meta.getParentId();
		this.designJson = designJson;
	}

	/**
	 * 构造树节点数据内容
	 * 
	 * @param template,
	 *            模板引擎类
	 * @param metadata,
	 *            元数据
	 * @param currentIsv，当前产品
	 * @return 树节点数据内容对象
	 */
	public static WarnTreeDataNode build(EarlyWarnTemplate template, EarlyWarnMetadata metadata, String currentIsv) {
		// buildDesignJson may set the metadata's ISV, and it runs before the canModify check
		// below.
		String designJson = buildDesignJson(template, metadata, currentIsv);
		WarnTreeDataNode node = new WarnTreeDataNode(metadata, designJson);

		// True only when both ISVs are non-empty and equal. For example, with current "kingdee"
		// and a metadata ISV of "", buildDesignJson first sets the ISV to "kingdee", so the result
		// is true. With current "abc" and "" it is false.
		boolean canModify = (StringUtils.isNotEmpty(currentIsv)) && (StringUtils.isNotEmpty(metadata.getIsv()))
				&& (currentIsv.equals(metadata.getIsv()));
		node.setCanModify(canModify);
		return node;
	}

	/**
	 * 生成设计态元数据json
	 * 
	 * @param template
	 * @param metadata
	 * @param currentIsv
	 * @return
	 */
	public static String buildDesignJson(EarlyWarnTemplate template, EarlyWarnMetadata metadata, String currentIsv) {
		if ((ISV_KINGDEE.equals(currentIsv)) && (StringUtils.isEmpty(metadata.getIsv()))) {
			metadata.setIsv(currentIsv);
		}

		String xml = template.buildDiffXml(metadata, null, false);

		DesignEarlyWarnMeta designMeta = (DesignEarlyWarnMeta) metadata.convertToDesignMeta(xml);
		// 序列化设计态元数据
		return SerializationUtils.toJsonString(designMeta);
	}

	/**
	 * 构建树节点
	 * 
	 * @return 树节点
	 */
	public TreeNode buildTreeNodes() {
		TreeNode currNode = new TreeNode();
		currNode.setId(this.id);
		currNode.setParentid(this.parentId);
		currNode.setText(this.name);
		// Every node is sent expanded, and children are converted recursively in list order.
		currNode.setIsOpened(true);
		currNode.setChildren(new ArrayList<TreeNode>());

		for (WarnTreeDataNode child : this.children) {
			TreeNode childNode = child.buildTreeNodes(); // 递归调用构建树节点
			currNode.addChild(childNode);
		}

		return currNode;
	}

	/**
	 * 根据id从树中找到节点，找到返回该节点，没有找到则返回null
	 * 
	 * @param id
	 * @return 节点
	 */
	public WarnTreeDataNode findById(String id) {
		// Returns the first match in pre-order and does not skip deleted nodes.
		if ((null != this.id) && (this.id.equals(id))) {
			return this;
		}

		for (WarnTreeDataNode child : this.children) {
			WarnTreeDataNode result = child.findById(id);
			if (null != result) {
				return result;
			}
		}

		return null;
	}

	/**
	 * 根据number从树中找到节点，找到返回该节点，没有找到则返回null
	 * 
	 * @param number
	 *            业务节点标识
	 * @return 节点
	 */
	public WarnTreeDataNode findByNumber(String number) {
		// Compares numbers case-insensitively, and like findById it includes deleted nodes.
		if ((null != this.number) && (this.number.equalsIgnoreCase(number))) {
			return this;
		}
		for (WarnTreeDataNode child : this.children) {
			WarnTreeDataNode result = child.findByNumber(number);
			if (null != result) {
				return result;
			}
		}

		return null;
	}

	/**
	 * 反序列化
	 * 
	 * @return 预警元数据
	 */
	public EarlyWarnMetadata deserialize() {
		// A blank design JSON, as on the synthetic root, yields null.
		if (StringUtils.isBlank(this.designJson)) {
			return null;
		}

		DesignEarlyWarnMeta designMeta = SerializationUtils.fromJsonString(this.designJson,
				DesignEarlyWarnMeta.class); // 反序列化
		String xml = designMeta.getDataXml(); // 获得xml
		EarlyWarnTemplate template = new EarlyWarnTemplate(); // 模板引擎类
		// The XML gives the base metadata, then the design meta's values are applied over it.
		EarlyWarnMetadata meta = template.getMetadata(xml, null); // 根据Xml和一些基础数据提供元数据
		meta.convertFromDesignMeta(designMeta);
		return meta;
	}

	/**
	 * 获得设计态元数据DesignEarlyWarnMeta
	 * 
	 * @return DesignEarlyWarnMeta
	 */
	public DesignEarlyWarnMeta getDesignMeta() {
		if (StringUtils.isBlank(this.designJson)) {
			return null;
		}
		return SerializationUtils.fromJsonString(this.designJson, DesignEarlyWarnMeta.class);
	}

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParentId() {
		return this.parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public boolean isNew() {
		return this.isNew_i;
	}

	public void setNew(boolean isNew) {
		this.isNew_i = isNew;
	}

	public boolean isModified() {
		return this.isModified_i;
	}

	public void setModified(boolean isModified) {
		this.isModified_i = isModified;
	}

	public boolean isDeleted() {
		return this.isDeleted_i;
	}

	public void setDeleted(boolean isDeleted) {
		this.isDeleted_i = isDeleted;
	}

	public boolean isCanModify() {
		return this.canModify;
	}

	public void setCanModify(boolean canModify) {
		this.canModify = canModify;
	}

	public String getDesignJson() {
		return this.designJson;
	}

	public void setDesignJson(String designJson) {
		this.designJson = designJson;
	}

	public void setChildren(List<WarnTreeDataNode> children) {
		this.children = children;
	}

	public void addChild(WarnTreeDataNode node) {
		this.children.add(node);
	}

	public List<WarnTreeDataNode> getChildren() {
		return this.children;
	}

	public String getNumber() {
		return this.number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public boolean isLeaf() {
		// A deleted node is never a leaf. Otherwise a node is a leaf when every child is deleted;
		// for example, two children both deleted gives true.
		if (this.isDeleted_i) {
			return false;
		}
		if (this.children.isEmpty()) {
			return true;
		}
		for (WarnTreeDataNode child : this.children) {
			if (!child.isDeleted())
				return false;
		}
		return true;
	}

	public void delete() {
		setDeleted(true); // 设置当前节点删除
		// 递归设置子节点删除
		for (WarnTreeDataNode child : this.children)
			child.delete();
	}

	/**
	 * 获取所有的下级节点
	 * 
	 * @return 所有的下级节点
	 */
	public List<WarnTreeDataNode> getAllChildNodes() {
		// Pre-order list of all descendants, deleted ones included, excluding this node.
		List<WarnTreeDataNode> list = new ArrayList<>();
		for (WarnTreeDataNode node : this.children) {
			list.add(node); // 获得子节点
			list.addAll(node.getAllChildNodes());
		}
		return list;
	}

	public static WarnTreeDataNode listToTree(List<WarnTreeDataNode> list) {
		WarnTreeDataNode dataNode = new WarnTreeDataNode();

		String rootId = "0";
		Map<String, WarnTreeDataNode> map = new HashMap<>();
		// Child lists are reset so structure comes only from parent ids, not from any nested
		// children in the input.
		for (WarnTreeDataNode node : list) {
			node.setChildren(new ArrayList<WarnTreeDataNode>());
			map.put(node.getId(), node);
		}

		for (WarnTreeDataNode node : list) {
			if (rootId.equals(node.getId())) {
				dataNode = map.get(rootId);
			} else {
				WarnTreeDataNode parent = map.get(node.getParentId());
				if (parent != null)
					parent.getChildren().add(node);
				else {
					// Nodes whose parent id is not in the list, such as top-level nodes with an
					// empty parentId, go under dataNode. treeToList emits the root first, so by
					// then dataNode is the "0" node.
					dataNode.getChildren().add(node);
				}
			}
		}
		return dataNode;
	}

	public static List<WarnTreeDataNode> treeToList(WarnTreeDataNode node, List<WarnTreeDataNode> list) {
		// Copies scalar fields and flags but not children. Each copy is appended before its
		// descendants, and the passed-in list is returned.
		WarnTreeDataNode rootNode = new WarnTreeDataNode();

		rootNode.setId(node.getId());
		rootNode.setName(node.getName());
		rootNode.setNumber(node.getNumber());
		rootNode.setParentId(node.getParentId());
		rootNode.setDesignJson(node.getDesignJson());
 
		rootNode.setChildren(new ArrayList<WarnTreeDataNode>());
		rootNode.setCanModify(node.isCanModify());
		rootNode.setModified(node.isModified());
		rootNode.setNew(node.isNew());
		rootNode.setDeleted(node.isDeleted());

		list.add(rootNode);
		if (!node.getChildren().isEmpty()) {
			for (WarnTreeDataNode cnode : node.getChildren())
				treeToList(cnode, list);
		}
		return list;
	}
}
