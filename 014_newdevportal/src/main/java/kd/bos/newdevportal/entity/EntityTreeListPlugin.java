/*
 * Builds a navigation tree of clouds and their apps beside an entity list, filters the list by the
 * chosen node, and opens the entity designer when a row's link is clicked. initTree puts a root
 * with id "-1" above the nodes from getAllCloudNodes, and fills each cloud from
 * getAppNodesByCloudId through addChildNode. On node selection, buildTreeListFilter uses
 * getModelFilter, which turns the node id into a filter on bizappid.id. When the custom param
 * "pagetype" is "extend", both tree levels shrink to the single app given by "refappid" and its
 * cloud.
 */
package kd.bos.newdevportal.entity;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.BillList;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.devportal.BizCloudServiceHelp;

/**
 * 实体设计导航树
 */
public class EntityTreeListPlugin extends StandardTreeListPlugin {

	/**
	 * 列表超链接点击事件, 在新页签中打开实体设计
	 */
	public void billListHyperLinkClick(HyperLinkClickArgs args) {
		// Cancelling the default link handling lets the click open the designer form set up below
		// instead.
		args.setCancel(true);
		FormShowParameter showParameter = new FormShowParameter();
		ListSelectedRow selectedRow = ((BillList) args.getHyperLinkClickEvent().getSource()).getCurrentSelectedRowInfo();
		// The row's primary key is passed as "entityId", the key that getEntityMetaId in the
		// designer tab plugins reads to load the entity.
		showParameter.setCustomParam("entityId", selectedRow.getPrimaryKeyValue());
		showParameter.setFormId("devp_entitydesign");
		showParameter.getOpenStyle().setShowType(ShowType.NewTabPage);
		showParameter.getOpenStyle().setTargetKey("_submaintab_");
		showParameter.setStatus(OperationStatus.VIEW);
		// The same primary key is used as the entity type id, so the tab caption shows the
		// entity's display name.
		MainEntityType mainEntity = EntityMetadataCache
				.getDataEntityTypeById(selectedRow.getPrimaryKeyValue().toString());
		showParameter.setCaption(mainEntity.getDisplayName().toString());

		// The form is shown through the main view so it opens as a tab of the main page, and the
		// actions are then sent for that main view.
		getView().getMainView().showForm(showParameter);
		getView().sendFormAction(getView().getMainView());
	}

	@Override
	public void buildTreeListFilter(BuildTreeListFilterEvent nodeEvent) {
		super.buildTreeListFilter(nodeEvent);
		String nodeId = nodeEvent.getNodeId().toString();
		QFilter modelFilter = getModelFilter(nodeId);
		modelFilter.and(
				new QFilter("modeltype", "in", Arrays.asList(new String[] { "BaseFormModel", "BillFormModel" })));
		nodeEvent.addQFilter(modelFilter);
		nodeEvent.setCancel(true);
	}

	protected QFilter getModelFilter(String nodeId) {
		QFilter qFilter = null;
		ORM orm = ORM.create();
		// A node counts as a cloud when a bos_devportal_bizcloud record with that key exists; any
		// other id except "-1" is treated as an app id.
		boolean isCloud = orm.exists("bos_devportal_bizcloud", nodeId);

		if (nodeId.equals("-1")) {
			// The root "-1" matches every entity that has an app.
			qFilter = new QFilter("bizappid.id", "is not null", "");
		} else if (isCloud) {
			JSONArray units = getAppIdsByCloudId(nodeId);
			qFilter = new QFilter("bizappid.id", "in", units);
		} else {
			qFilter = new QFilter("bizappid.id", "=", nodeId);
		}
		return qFilter;
	}

	/**
	 * Each design-time info string is parsed as a JSON map and its "id" collected; a null list
	 * gives an empty array, so the "in" filter then gets no ids.
	 */
	private JSONArray getAppIdsByCloudId(String bizCloudId) {
		JSONArray appIds = new JSONArray();
		List<String> lstAppInfo = BizAppServiceHelp.getAppsDesigntimeInfo(bizCloudId);
		if (lstAppInfo != null) {
			for (String info : lstAppInfo) {
				Map<String, Object> app = (Map<String, Object>) SerializationUtils.fromJsonString(info, Map.class);
				String bizAppId = (String) app.get("id");
				appIds.add(bizAppId);
			}
		}
		return appIds;
	}

	@Override
	public void initialize() {
		super.initialize();
		((ListView) getView()).setNeedRefreshTree(false);
		// The new, edit and delete buttons stay hidden; initTree hides them again after the tree
		// is built.
		setBarItemVisible(false);
	}

	public void initializeTree(EventObject e) {
		initTree();
	}

	/**
	 * 初始化树, 树根下是行业云节点, 云节点下是应用节点
	 */
	private void initTree() {
		TreeNode root = new TreeNode();
		root.setText(ResManager.loadKDString("全部", "AbstractEntityTreePlugin_0", "bos-designer-plugin", new Object[0]));
		root.setParentid("");
		// Cloud nodes use "-1" as their parent id, and getModelFilter treats this id as "all
		// apps".
		root.setId("-1");
		root.setIsOpened(true);
		/* 云节点 */
		List<TreeNode> cloudNodes = getAllCloudNodes();
		for (TreeNode treeNode : cloudNodes) {
			// App nodes carry the cloud id as their parent id, which is what addChildNode matches
			// on.
			List<TreeNode> groupNodes = getAppNodesByCloudId(treeNode.getId());
			// 云节点下添加应用节点
			addChildNode(treeNode, groupNodes);
		}
		root.addChildren(cloudNodes);
		getTreeModel().setRoot(root);
		getTreeModel().setCurrentNodeId(root.getId());
		setBarItemVisible(false);
	}

	/**
	 * 获取所有行业云数据, 生成树的第一级节点
	 */
	protected List<TreeNode> getAllCloudNodes() {
		List<TreeNode> cloudNode = new ArrayList<>();
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		String pageType = (String) formShowParameter.getCustomParam("pagetype");
		// In extend mode only the cloud that owns the referenced app is shown, built as a single
		// node under the root "-1".
		if (pageType != null && "extend".equals(pageType)) {
			String refAppId = (String) formShowParameter.getCustomParam("refappid");
			DynamicObject cloudObject = BizCloudServiceHelp.getBizCloudByAppID(refAppId);
			TreeNode node = new TreeNode("-1", cloudObject.getString("id"),
					cloudObject.getLocaleString("name").getLocaleValue());
			cloudNode.add(node);
		} else {
			DynamicObjectCollection dynamicObjects = BizCloudServiceHelp.getAllBizClouds();
			for (DynamicObject dynamicObject : dynamicObjects) {
				TreeNode node = new TreeNode();
				node.setId(dynamicObject.getString("id"));
				node.setText(dynamicObject.getString("name"));
				node.setParentid("-1");
				cloudNode.add(node);
			}
		}
		return cloudNode;
	}

	/**
	 * Every node in childNodes whose parent id equals pnode's id is attached to pnode, after its
	 * own children from the same list are attached first. For example, cloud "c1" with apps a1 and
	 * a2 (parent "c1") gets both apps; the recursive calls for a1 and a2 find no nodes whose
	 * parent is a1 or a2.
	 */
	private TreeNode addChildNode(TreeNode pnode, List<TreeNode> childNodes) {
		for (int i = 0; i < childNodes.size(); i++) {
			TreeNode cnode = childNodes.get(i);
			String parentId = cnode.getParentid();
			if (pnode.getId().equals(parentId)) {
				pnode.addChild(addChildNode(cnode, childNodes));
			}
		}
		return pnode;
	}

	private void setBarItemVisible(boolean visible) {
		getView().setVisible(visible, new String[] { "btnnew", "btnedit", "btndel" });
	}

	/**
	 * 根据云id获取对应云下所有应用节点
	 */
	protected List<TreeNode> getAppNodesByCloudId(String cloudId) {
		List<TreeNode> appNodes = new ArrayList<>();
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		String pageType = (String) formShowParameter.getCustomParam("pagetype");
		if (pageType != null && "extend".equals(pageType)) {
			String refAppId = (String) formShowParameter.getCustomParam("refappid");
			// 扩展开发时只显示被扩展的应用
			AppMetadata refAppMeta = AppMetaServiceHelper.loadAppMetadataFromCacheById(refAppId, false);
			String refAppName = refAppMeta.getName().getLocaleValue();
			TreeNode node = new TreeNode(cloudId, refAppId, refAppName);
			appNodes.add(node);
		} else {
			DynamicObjectCollection dynamicObjects = BizAppServiceHelp.getAllBizAppsByCloudID(cloudId);
			for (DynamicObject dynamicObject : dynamicObjects) {
				TreeNode node = new TreeNode();
				String nodeId = dynamicObject.getString("id");
				node.setId(nodeId);
				node.setText(dynamicObject.getString("name"));
				node.setParentid(cloudId);
				appNodes.add(node);
			}
		}

		return appNodes;
	}

}
