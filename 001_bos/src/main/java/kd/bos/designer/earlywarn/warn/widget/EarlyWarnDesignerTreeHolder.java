/*
 * Keeps the designer's early-warning tree. It builds a node tree from metadata loaded by master
 * id, mirrors it into the TreeView control, and stores a flattened JSON copy in the page cache so
 * later requests restore it without reloading. The selected node id is cached as well.
 * getRootTreeNode restores the tree from the cache on first use and memoizes it, and
 * updateTreeDataNodeCache writes it back. deleteNode and extendNode edit the tree, re-cache it and
 * then update the control. getRootTreeNode throws unless a tree was cached earlier in the page,
 * normally by buildTreeNodes.
 */
package kd.bos.designer.earlywarn.warn.widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.TreeView;
import kd.bos.isv.ISVService;
import kd.bos.metadata.earlywarn.warn.EarlyWarnMetadata;
import kd.bos.metadata.earlywarn.warn.EarlyWarnTemplate;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.earlywarn.EarlyWarnMetaServicHelper;
import kd.bos.util.StringUtils;

/**
 * 业务预警设计器树容器
 *
 */
public class EarlyWarnDesignerTreeHolder {

	public static final String TREE_VIEW = "tree_view";

	private static final String TREE_ROOT_CACHE = "Warns";

	private static final String TREE_CURRENT_NODE_ID = "currentNodeId";

	public final static String BTN_EXTEND = "btn_extend";

	public final static String BTN_DELETE = "btn_del";

	public final static String BTN_XML = "btn_xml";

	public final static String BTN_SAVE = "btn_save";

	public static final String BOS_DESIGNER_PLUGIN = "bos-designer-plugin";

	private WarnTreeDataNode rootTreeNode;

	private IFormView view;

	private IPageCache pageCache;

	public EarlyWarnDesignerTreeHolder(IFormView view, IPageCache pageCache) {
		this.view = view;
		this.pageCache = pageCache;
	}

	/**
	 * 构建树节点
	 * 
	 * @param masterId
	 * @param currentId
	 */
	public void buildTreeNodes(String masterId, String currentId) {
		// 先读取元数据
		List<EarlyWarnMetadata> metas = EarlyWarnMetaServicHelper.loadMetasByMasterId(masterId);
		// Checked before the put below, so it reflects only a tree cached by an earlier build.
		boolean rebuildFlag = pageCache.get(TREE_ROOT_CACHE) != null; // 树节点是否二次构造

		String currentIsv = ISVService.getISVInfo().getId();
		WarnTreeDataNode rootDataNode = buildDataNodes(metas, currentIsv);

		// 写入缓存，下次读取根节点就不要从后台读了。
		List<WarnTreeDataNode> listNode = new ArrayList<WarnTreeDataNode>();
		listNode = WarnTreeDataNode.treeToList(rootDataNode, listNode);
		pageCache.put(TREE_ROOT_CACHE, SerializationUtils.toJsonString(listNode));
		TreeNode rootNode = rootDataNode.buildTreeNodes(); // 获得树结构

		// 添加树节点
		TreeView tView = (TreeView) this.view.getControl(TREE_VIEW);

		// Only the root's children reach the control; the synthetic "0" root is never shown. A
		// rebuild replaces existing nodes, while a first build adds them.
		for (TreeNode childNode : rootNode.getChildren()) {
			if (rebuildFlag) { // 二次加载，替换所有树节点
				tView.updateNode(childNode);
			} else {
				tView.addNode(childNode);
			}
		}

		// 定位到当前选中节点
		focusNode(currentId);
	}

	/**
	 * 构造树形数据结构
	 * 
	 * @param metas
	 *            节点
	 * @param currentIsv
	 *            当前产品化标识
	 * @return 根节点
	 */
	private WarnTreeDataNode buildDataNodes(List<EarlyWarnMetadata> metas, String currentIsv) {
		EarlyWarnTemplate template = new EarlyWarnTemplate(); // 业务预警模板引擎
		// Synthetic root with id "0" and an empty design JSON. listToTree looks for this id when
		// restoring.
		WarnTreeDataNode rootNode = new WarnTreeDataNode("0",
				ResManager.loadKDString("全部预警对象",
						"EarlyWarnDesignerTreeHolder_0", "bos-designer-plugin",
						new Object[0]),
				"", "", "");
		Map<String, WarnTreeDataNode> metaMap = new HashMap<>(16); // id和预警对象的设计态模型json映射关系
		for (EarlyWarnMetadata meta : metas) {
			WarnTreeDataNode node = WarnTreeDataNode.build(template, meta, currentIsv); // 生成树节点
			metaMap.put(meta.getId(), node);
		}
		// A second pass lets children attach whatever order metas came in. Sibling order follows
		// HashMap iteration, not load order.
		for (WarnTreeDataNode node : metaMap.values()) {
			String parentId = node.getParentId();
			if (StringUtils.isEmpty(parentId)) {
				rootNode.addChild(node); // 加到根节点的子树里
			} else {
				// A non-empty parentId is expected to match the id of a loaded meta; otherwise
				// parent is null here.
				WarnTreeDataNode parent = metaMap.get(parentId); // 获得父节点
				parent.addChild(node); // 加到父节点
			}
		}
		return rootNode;
	}

	/**
	 * 从缓存中获得根节点
	 * 
	 * @return
	 */
	public WarnTreeDataNode getRootTreeNode() {
		// Memoized copy, replaced only by updateTreeDataNodeCache.
		if (null != rootTreeNode) {
			return rootTreeNode;
		}

		String json = this.pageCache.get(TREE_ROOT_CACHE);
		// An empty cache means no tree has been built in this page, which is reported as a
		// business error.
		if (StringUtils.isEmpty(json)) {
			throw new KDBizException(ResManager.loadKDString("从缓存中读取业务预警对象树失败！",
					"EarlyWarnDesignerTreeHolder_1", "bos-designer-plugin",
					new Object[0]));
		}
		List<WarnTreeDataNode> listNode = SerializationUtils.fromJsonStringToList(json, WarnTreeDataNode.class);
		rootTreeNode = WarnTreeDataNode.listToTree(listNode);
		return rootTreeNode;
	}

	/**
	 * 获得当前树节点id
	 * 
	 * @return
	 */
	public String getCurrentTreeNodeId() {
		String currentNodeId = this.pageCache.get(TREE_CURRENT_NODE_ID);
		WarnTreeDataNode currentTreeNode;
		WarnTreeDataNode rootTreeNode = getRootTreeNode(); // 从缓存中获得树结点
		// With no cached id, the first child of the root is chosen, or "" when the tree is empty.
		// A cached id that is no longer found also yields "".
		if (StringUtils.isEmpty(currentNodeId)) { // 第一次选中
			currentTreeNode = rootTreeNode.getChildren().isEmpty() ? null
					: rootTreeNode.getChildren().get(0);
		} else {
			currentTreeNode = rootTreeNode.findById(currentNodeId);
		}
		currentNodeId = currentTreeNode == null ? "" : currentTreeNode.getId();

		// 更新缓存
		this.pageCache.put(TREE_CURRENT_NODE_ID, currentNodeId);
		return currentNodeId;
	}

	/**
	 * 保存树形数据
	 * 
	 * @param rootDataNode,
	 *            根节点
	 * 
	 */
	public void updateTreeDataNodeCache(WarnTreeDataNode rootDataNode) {
		List<WarnTreeDataNode> listNode = new ArrayList<WarnTreeDataNode>();
		listNode = WarnTreeDataNode.treeToList(rootDataNode, listNode);
		pageCache.put(TREE_ROOT_CACHE, SerializationUtils.toJsonString(listNode));
		// The given root becomes the memoized tree, so later reads skip JSON parsing.
		rootTreeNode = rootDataNode;
	}

	/**
	 * 删除节点
	 * 
	 * @param currentNodeId
	 *            当前节点id
	 * 
	 */
	public void deleteNode(String currentNodeId) {
		WarnTreeDataNode rootNode = getRootTreeNode(); // 从缓存中获得当前根节点
		WarnTreeDataNode currentNode = rootNode.findById(currentNodeId); // 从根节点找到当前选中节点
		// delete only sets deleted flags on the node and its subtree. The nodes stay in the tree
		// and in the cached JSON.
		currentNode.delete(); // 删除当前选中节点

		// 将修改后的树重新序列化到缓存中
		updateTreeDataNodeCache(rootNode);
		TreeView tView = (TreeView) this.view.getControl(TREE_VIEW); // 树控件
		tView.deleteNode(currentNode.getId()); // 根据id删除节点
	}

	/**
	 * 获得焦点节点并切换
	 * 
	 * @param id
	 */
	public void focusNode(String id) {
		// An empty id falls back to getCurrentTreeNodeId, which itself writes the cache.
		id = StringUtils.isEmpty(id) ? getCurrentTreeNodeId() : id;

		TreeView tView = (TreeView) this.view.getControl(TREE_VIEW);
		// 切换树节点
		TreeNode treeNode = new TreeNode();
		treeNode.setId(id);
		tView.focusNode(treeNode);
		// 更新缓存中树当前节点id
		this.pageCache.put(TREE_CURRENT_NODE_ID, id);
	}

	/**
	 * 扩展当前节点
	 * 
	 * @param currentNode
	 *            当前节点
	 * @return 新增节点
	 */
	public WarnTreeDataNode extendNode(WarnTreeDataNode currentNode) {
		EarlyWarnMetadata meta = currentNode.deserialize(); // 反序列化
		// The new node gets a fresh global id and is made a child of the node being extended.
		String newId = String.valueOf(DBServiceHelper.genGlobalLongId()); // 新节点id
		String parentId = currentNode.getId(); // 以当前节点为父节点
		LocaleString name = meta.getName();
		// The current-locale name gets a localized suffix, and below the number gets "_extend".
		// For example, number "ew01" becomes "ew01_extend", and an inherit path "a" becomes
		// "a,<newId>".
		name.setLocaleValue(

				name.getLocaleValue() + ResManager.loadKDString("_扩展",
						"EarlyWarnDesignerTreeHolder_2", "bos-designer-plugin",
						new Object[0]));

		meta.setId(newId); // 设置id
		meta.setParentId(parentId); // 设置父节点
		meta.setName(name); // 设置国际化名称
		meta.setDevType("2"); // 扩展开发
		meta.setNumber(meta.getNumber() + "_extend"); // 设置编码
		// 设置继承路径
		meta.setInheritPath(meta.getInheritPath() + "," + newId);

		// The child is added to currentNode, but it is rootNode that gets re-cached. The new node
		// is only cached if currentNode belongs to this root's tree.
		WarnTreeDataNode rootNode = getRootTreeNode(); // 从缓存中获得根节点

		EarlyWarnTemplate template = new EarlyWarnTemplate(); // 业务预警模板引擎
		String currentIsv = ISVService.getISVInfo().getId();
		// 构造当前树型图形组件可读的树节点
		WarnTreeDataNode newNode = WarnTreeDataNode.build(template, meta, currentIsv);
		// The new flag survives caching because treeToList copies it.
		newNode.setNew(true);

		// 新增树节点
		currentNode.addChild(newNode);

		// 更新缓存中的树形节点
		updateTreeDataNodeCache(rootNode);
		TreeView tView = (TreeView) this.view.getControl(TREE_VIEW);
		// The new node is added with its own subtree, which is empty at this point.
		tView.addNode(newNode.buildTreeNodes());
		// 定位到新节点
		focusNode(newNode.getId());
		return newNode;
	}
}
