/*
 * Holds the group tree shown beside a list and keeps it in the page cache so it survives between
 * requests. The root node lives both in a field and as JSON under "<pageId>.root"; getRoot reloads
 * it from the cache when the field is empty, and each method that changes the tree rewrites that
 * JSON afterwards. Child nodes come first from a plugin's refresh-node event and otherwise from a
 * group query built from the entity's first GroupProp and the tree filters. The cached current
 * node id drives getListFilter, which builds the list filter for the selected group. setCache must
 * be called before any cache-backed method, since the field is used directly.
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.filter.QFilterDto;
import kd.bos.entity.list.IQuery;
import kd.bos.entity.operate.IOperationResult;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.property.ParentBasedataProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IPageCache;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.ListViewPluginProxy;
import kd.bos.list.query.QueryFactory;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class TreeListModel implements ITreeModel {
	private String pageId;
	private TreeNode rootNode;
	private String rootNodeCacheKey;
	private IPageCache pageCache;
	private int defaultQueryLevel = 1;
	private boolean rootVisable = true;
	private boolean nodeClickExpand = true;
	private String textFormat = "{name}";
	private EntityType dataEntityType;
	private Object currentNodeId;
	private Object updateNodeId;
	/**
	 * Filters applied to every group-node query; refreshNode also caches them in serialized form
	 * under "treeFilter".
	 */
	private List<QFilter> treeFilter;
	private List<QFilter> treeListFilter;
	private Map<String,Object>	queryParas;
	ListViewPluginProxy proxy;
	/**
	 * Id of the synthetic root; createRootNode writes the same literal rather than referring to
	 * this constant.
	 */
	public static final String rootNodeId = "8609760E-EF83-4775-A9FF-CCDEC7C0B689";
	private boolean gobackToRoot = true;
	
	public List<QFilter> getTreeListFilter() {
		return treeListFilter;
	}

	public void setTreeListFilter(List<QFilter> treeListFilter) {
		this.treeListFilter = treeListFilter;
	}

	public TreeListModel(String pageId, EntityType dataEntityType) {
		this.treeFilter = new ArrayList(10);
		this.treeListFilter = new ArrayList();
		this.queryParas = new HashMap();
		this.pageId = pageId;
		this.dataEntityType = dataEntityType;
		// Per-page key for the serialized tree, e.g. page "p1" stores its tree under "p1.root".
		this.rootNodeCacheKey = String.format("%s.root", new Object[] { pageId });
	}

	/**
	 * Returns the in-memory root, or deserializes it from the page cache on first use; stays null
	 * when the cached text is blank or absent.
	 */
	public TreeNode getRoot() {
		if (this.rootNode != null) {
			return this.rootNode;
		}

		String rootNodeStr = this.pageCache.get(this.rootNodeCacheKey);
		if (StringUtils.isNotBlank(rootNodeStr)) {
			this.rootNode = SerializationUtils.fromJsonString(rootNodeStr, TreeNode.class);
		}
		return this.rootNode;
	}

	public void setRoot(TreeNode root) {
		this.rootNode = root;
		// The whole tree is serialized now, so later changes to the node object reach the cache
		// only through another write.
		this.pageCache.put(this.rootNodeCacheKey, SerializationUtils.toJsonString(root));
	}

	public boolean isRootVisable() {
		return this.rootVisable;
	}

	public void setRootVisable(boolean rootVisable) {
		this.rootVisable = rootVisable;
	}

	/**
	 * Lazily loaded from "<pageId>.currentnodeid"; since the cache holds text, an id read back
	 * from it is a String.
	 */
	public Object getCurrentNodeId() {
		if (this.currentNodeId == null) {
			this.currentNodeId = this.pageCache.get(String.format("%s.currentnodeid", new Object[] { this.pageId }));
		}
		return this.currentNodeId;
	}

	public void setCurrentNodeId(Object currentNodeId) {
		this.currentNodeId = currentNodeId;
		this.updateNodeId = currentNodeId;
		// The id is stored via toString, so a null id throws here and a numeric id comes back as
		// its text.
		this.pageCache.put(String.format("%s.currentnodeid", new Object[] { this.pageId }), currentNodeId.toString());
	}

	public boolean isNodeClickExpand() {
		return this.nodeClickExpand;
	}

	public void setNodeClickExpand(boolean nodeClickExpand) {
		this.nodeClickExpand = nodeClickExpand;
	}

	public int getDefaultQueryLevel() {
		return this.defaultQueryLevel;
	}

	public void setDefaultQueryLevel(int defaultQueryLevel) {
		this.defaultQueryLevel = defaultQueryLevel;
	}

	public String getTextFormat() {
		return this.textFormat;
	}

	public void setTextFormat(String textFormat) {
		this.textFormat = textFormat;
	}

	public List<QFilter> getTreeFilter() {
		return this.treeFilter;
	}

	public void setTreeFilter(List<QFilter> treeFilter) {
		this.treeFilter = treeFilter;
	}

	/**
	 * Builds the synthetic root with a localized caption, an empty child list and the opened
	 * state, and makes it the current node (writing that to the cache); it does not store the node
	 * as the model's root.
	 */
	public TreeNode createRootNode() {
		TreeNode node = new TreeNode();
		node.setText(ResManager.loadKDString("全部", "TreeListModel_0", "bos-form-mvc", new Object[0]));
		node.setId("8609760E-EF83-4775-A9FF-CCDEC7C0B689");
		node.setParentid("");
		node.addChildren(new ArrayList());
		node.setIsOpened(true);
		setCurrentNodeId("8609760E-EF83-4775-A9FF-CCDEC7C0B689");
		return node;
	}

	/**
	 * Reloads one node's children and returns the node, or null when the id is not in the tree.
	 * Plugins may supply the children through the event; only when they leave them null is the
	 * group query run.
	 */
	public TreeNode refreshNode(Object nodeId) {
		TreeNode node = getNode(nodeId);
		if (node == null) {
			return node;
		}
		List<QFilterDto> filters = new ArrayList();
		for (QFilter qFilter : this.treeFilter) {
			if (qFilter == null) {
				continue;
			}
			filters.add(new QFilterDto(qFilter.toSerializedString()));
		}
		this.pageCache.put("treeFilter", SerializationUtils.toJsonString(filters));
		RefreshNodeEvent e = new RefreshNodeEvent(this, nodeId);
		if (this.proxy != null) {
			this.proxy.fireRefreshNode(e);
		}
		List<TreeNode> list = e.getChildNodes();
		if (list == null) {
			list = getChildNodes(nodeId, node.getLongNumber());
		}
		// An empty result clears the children to null rather than leaving an empty list.
		if (list.size() > 0) {
			node.setChildren(list);
		} else {
			node.setChildren(null);
		}
		this.pageCache.put(this.rootNodeCacheKey, SerializationUtils.toJsonString(this.rootNode));
		return node;
	}

	public Map<String, TreeNode> refreshNodes(List<Object> nodeIds) {
		RefreshNodeEvent e = new RefreshNodeEvent(this, nodeIds);
		this.proxy.fireRefreshNode(e);
		e.getChildNodes();
		Map<String, TreeNode> map = new HashMap();

		this.pageCache.put(this.rootNodeCacheKey, SerializationUtils.toJsonString(this.rootNode));
		return map;
	}

	/**
	 * Without a root yet, a fresh root is built and returned but not stored; otherwise the id is
	 * searched in the loaded tree.
	 */
	private TreeNode getNode(Object nodeId) {
		if (getRoot() == null) {
			return createRootNode();
		}
		return getRoot().getTreeNode(nodeId.toString(), 20);
	}

	/**
	 * Returns an empty list when there is no group property or no parent id, so callers never get
	 * null.
	 */
	private List<TreeNode> getChildNodes(Object parentId, String longNumber) {
		GroupProp group = getGroupProp();
		if ((group == null) || (parentId == null)) {
			return new ArrayList();
		}
		IQuery query = QueryFactory.createQuery();
		// Children of the root are the top-level groups, queried with no parent or long number and
		// then re-parented to the root id.
		if (isRootNode(parentId)) {
			List<TreeNode> list = query.getGroupNodes(group, getTreeFilter(), this.textFormat, null, null,
					this.queryParas);
			for (TreeNode treeNode : list) {
				treeNode.setParentid(parentId.toString());
			}
			return list;
		}
		// Deeper levels exist only when the group entity has a ParentBasedataProp on its main
		// entity; a flat group yields no children below the top level.
		boolean existParentFiled = false;
		for (IDataEntityProperty prop : group.getEntityType().getProperties()) {
			if ((prop.getParent() instanceof MainEntityType)) {
				if ((prop instanceof ParentBasedataProp)) {
					existParentFiled = true;
					break;
				}
			}
		}
		if (!existParentFiled) {
			return new ArrayList();
		}
		return query.getGroupNodes(group, getTreeFilter(), this.textFormat, parentId, longNumber, this.queryParas);
	}

	/**
	 * Looks up the parent through the rootNode field, so the root must already be loaded via
	 * getRoot or setRoot.
	 */
	public void addNode(Object currNodeId, TreeNode newNode) {
		TreeNode currNode = this.rootNode.getTreeNode(currNodeId.toString(), 20);

		currNode.addChild(newNode);
		this.pageCache.put(this.rootNodeCacheKey, SerializationUtils.toJsonString(this.rootNode));
	}

	public void deleteNode(TreeNode node, boolean includeChild) {
		removeNodeFromRoot(node, includeChild);
		this.pageCache.put(this.rootNodeCacheKey, SerializationUtils.toJsonString(this.rootNode));
	}

	/**
	 * Removes each listed node, then writes the tree to the cache once.
	 */
	public void deleteNodes(List<String> nodeIds, boolean includeChild) {
		for (String nodeId : nodeIds) {
			TreeNode node = this.rootNode.getTreeNode(nodeId, 20);
			removeNodeFromRoot(node, includeChild);
		}
		this.pageCache.put(this.rootNodeCacheKey, SerializationUtils.toJsonString(this.rootNode));
	}

	/**
	 * A blank parent id, or "0", means the node hangs directly under the root.
	 */
	private void removeNodeFromRoot(TreeNode node, boolean includeChild) {
		String parentId = node.getParentid();
		TreeNode parentNode;
		if (StringUtils.isBlank(parentId) || "0".equals(parentId)) {
			parentNode = this.rootNode;
		} else {
			parentNode = this.rootNode.getTreeNode(parentId, 20);
		}
		// With includeChild the node goes with its subtree; without it the node is removed only
		// when it has no children, otherwise the tree is left unchanged.
		if (includeChild) {
			if ("0".equals(parentId)) {
				this.rootNode.deleteChildNode(node.getId());
			} else {
				parentNode.deleteChildNode(node.getId());
			}
		} else {
			List<TreeNode> list = node.getChildren();
			if ((list == null) || (list.size() == 0)) {
				parentNode.deleteChildNode(node.getId());
			}
		}
		// When the current node is affected, selection moves to its parent, or to the root id when
		// the parent is the root; e.g. node "5" under "2" makes "2" current.
		if ((node.getId() != null) && (node.getId().equals(getCurrentNodeId()))) {
			setCurrentNodeId(parentNode == this.rootNode ? this.rootNode.getId() : parentId);
		}
	}

	/**
	 * Plugins see BuildTreeListFilterEvent first; a cancel returns only their first filter (or
	 * null) and caches "isCacel" as "true". Otherwise a group-equals-node condition is added
	 * unless the current node is the root, and all filters are joined with AND.
	 */
	public QFilter getListFilter() {
		// Reads the field, not getCurrentNodeId, so an id present only in the cache does not
		// produce a filter.
		if (this.currentNodeId == null) {
			return null;
		}
		BuildTreeListFilterEvent args = new BuildTreeListFilterEvent(this, this.currentNodeId);
		this.proxy.fireBuildTreeListFilter(args);
		if (args.isCancel()) {
			this.pageCache.put("isCacel", "true");
			return !args.getFilters().isEmpty() ? args.getFilters().get(0) : null;
		}
		this.pageCache.put("isCacel", "false");

		GroupProp prop = getGroupProp();
		List<QFilter> filters = args.getFilters();
		if ((prop != null) && (!isRootNode(this.currentNodeId))) {
			// Node ids are often text, so the id is parsed to Long when the group's primary key is
			// int or long; e.g. "1024" becomes 1024L, while a string key keeps "1024".
			Class<?> pkClass = prop.getDynamicComplexPropertyType().getPrimaryKey().getPropertyType();
			boolean number = (pkClass == Integer.TYPE) || (pkClass == Integer.class) || (pkClass == Long.TYPE)
					|| (pkClass == Long.class);
			Object currNodeId = number ? Long.valueOf(Long.parseLong(String.valueOf(this.currentNodeId)))
					: this.currentNodeId.toString();
			filters.add(new QFilter(prop.getName(), "=", currNodeId));
		}
		return joinAllQFiltersToAnd(filters);
	}

	/**
	 * Drops duplicate filters by equals and chains the rest onto the first with and, so the first
	 * filter object is modified in place; an empty list yields null.
	 */
	private QFilter joinAllQFiltersToAnd(List<QFilter> qfilters) {
		List<QFilter> newQfilters = (List) qfilters.stream().distinct().collect(Collectors.toList());
		QFilter qfilter = null;
		for (QFilter filter : newQfilters) {
			if (qfilter == null) {
				qfilter = filter;
			} else{
				qfilter.and(filter);
			}
		}
		return qfilter;
	}

	/**
	 * Custom groups are deleted through BaseDataServiceHelper; otherwise the first operation of
	 * type "delete" with a non-blank key on the group's base entity runs on the ids.
	 */
	public IOperationResult deleteGroup(Object[] nodeIds) {
		GroupProp prop = getGroupProp();
		if (prop.isCustom()) {
			BaseDataServiceHelper helper = new BaseDataServiceHelper();
			return helper.deleteFormGroup(nodeIds, prop);
		}
		String entityNumber = prop.getBaseEntityId();
		List<Map<String, Object>> operateList = EntityMetadataCache.getDataEntityOperate(entityNumber);
		String operationKey = "";
		for (Map<String, Object> map : operateList) {
			String type = (String) map.get("type");
			String key = (String) map.get("key");
			if (("delete".equals(type)) && (StringUtils.isNotBlank(key))) {
				operationKey = key;
				break;
			}
		}
		if(StringUtils.isNotBlank(operationKey)){
			return OperationServiceHelper.executeOperate(operationKey,entityNumber, nodeIds,OperateOption.create());
		} else{
			// No delete operation is configured, so a failed result with a localized message
			// naming the entity is returned instead of throwing.
			OperationResult result = new OperationResult();
			result.setSuccess(false);
			result.setMessage(String.format(ResManager.loadKDString("分组基础资料%s没有配置删除操作。", "TreeListModel_1", "bos-form-mvc", new Object[0]),
					new Object[] { entityNumber }));
			return result;
		}
	}

	/**
	 * Moves a node under a new parent through BaseDataServiceHelper; returns false without calling
	 * it when either id is blank.
	 */
	public boolean treeNodeUpdate(Object currentId, Object newParentId, GroupProp groupProp) {
		if ((StringUtils.isNotBlank(newParentId)) && (StringUtils.isNotBlank(currentId))) {
			BaseDataServiceHelper helper = new BaseDataServiceHelper();
			return helper.treeNodeUpdate(currentId, newParentId, groupProp);
		}
		return false;
	}

	public void setCache(IPageCache pageCache) {
		this.pageCache = pageCache;
	}

	private IPageCache getCache() {
		if (this.pageCache == null) {
			this.pageCache = new PageCache(this.pageId);
		}
		return this.pageCache;
	}

	/**
	 * Returns the first GroupProp among the entity's properties, or null; getChildNodes and
	 * getListFilter then skip group queries and group conditions.
	 */
	public GroupProp getGroupProp() {
		for (IDataEntityProperty prop : this.dataEntityType.getProperties()) {
			if ((prop instanceof GroupProp)) {
				return (GroupProp) prop;
			}
		}
		return null;
	}

	/**
	 * Compares the id's text with the loaded root's id; false when no root exists.
	 */
	private boolean isRootNode(Object nodeId) {
		if (getRoot() == null) {
			return false;
		}
		return getRoot().getId().compareTo(nodeId.toString()) == 0;
	}

	public void setPluginProxy(ListViewPluginProxy proxy) {
		this.proxy = proxy;
	}

	public Map<String, Object> getQueryParas() {
		return this.queryParas;
	}

	public void setQueryParas(Map<String, Object> queryParas) {
		this.queryParas = queryParas;
	}

	public boolean isGobackToRoot() {
		return this.gobackToRoot;
	}

	public void setGobackToRoot(boolean gobackToRoot) {
		this.gobackToRoot = gobackToRoot;
	}

	/**
	 * Like addNode, needs the root already loaded; all nodes are attached first and the tree is
	 * cached once.
	 */
	public void addNodes(Object currNodeId, List<TreeNode> newNodeList) {
		TreeNode currNode = this.rootNode.getTreeNode(currNodeId.toString(), 20);

		for (TreeNode treeNode : newNodeList) {
			currNode.addChild(treeNode);
		}
		this.pageCache.put(this.rootNodeCacheKey, SerializationUtils.toJsonString(this.rootNode));
	}
}
