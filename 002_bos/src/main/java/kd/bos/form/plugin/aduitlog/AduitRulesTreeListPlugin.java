/*
 * Shows audit-log rules as a tree list grouped as "All" → cloud → app → bill, and filters the list
 * by the clicked node. initTree fetches the runtime cloud/app tree and prefixes node ids so their
 * type can be told apart. It groups the bill nodes under each app's origin app and drops empty
 * apps and clouds. buildTreeListFilter turns a clicked node into a bizobj filter using metadata
 * queries. beforeShowBill passes a bill node id to the rule form as nodeId.
 */
package kd.bos.form.plugin.aduitlog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlParameter;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.runmode.RunModeServiceHelper;

/**
 * 数据管理-安全管理-审计日志 审计日志记录规则设置 是否开启审计日志记录-树形列表交互控制列表过滤条件
 */
public class AduitRulesTreeListPlugin extends StandardTreeListPlugin
		implements RowClickEventListener, ItemClickListener {

	/**
	 * These operation buttons are hidden at start and disabled again once the tree is built.
	 */
	private static final String BTN_NEW = "btnnew";
	private static final String BTN_EDIT = "btnedit";
	private static final String BTN_DELETE = "btndel";

	/**
	 * Prefixes mark node type. Bill nodes carry the raw entity id with no prefix, which is how
	 * buildTreeListFilter and beforeShowBill recognise them.
	 */
	private static final String PREFIX_APP = "app_";
	private static final String PREFIX_CLOUD = "cloud_";
	private static final String KEY_BIZOBJ = "bizobj";

	@Override
	public void initialize() {
		super.initialize();
		getView().setVisible(false, new String[] { BTN_NEW, BTN_EDIT, BTN_DELETE });// 隐藏
	}

	@Override
	public void setFilter(SetFilterEvent e) {
		super.setFilter(e);

	}

	/**
	 * Children come from the tree already built in initTree, so no query runs on expand.
	 */
	@Override
	public void refreshNode(RefreshNodeEvent e) {
		String nodeId = e.getNodeId().toString();
		List<TreeNode> childNodes = getChildNodes(nodeId);
		e.setChildNodes(childNodes);
	}

	/**
	 * 根据父节点id获取这个父节点下面的子节点集合
	 */
	private List<TreeNode> getChildNodes(String parentId) {
		List<TreeNode> childNodes;
		TreeNode root = this.getTreeModel().getRoot();
		TreeNode parent = root.getTreeNode(parentId, 20);
		if (parent != null && parent.getChildren() != null && !parent.getChildren().isEmpty()) {
			childNodes = parent.getChildren();
		} else {
			// A missing or childless node gives an empty list rather than null.
			childNodes = new ArrayList();
		}
		return childNodes;
	}

	@Override
	public void initializeTree(EventObject e) {
		this.initTree();
	}

	/**
	 * 树初始化
	 */
	private void initTree() {
		List<TreeNode> cloudNodes = getCloudNodes();

		// The root id "-1" is what isTopNodeId and afterBindData compare against.
		TreeNode root = new TreeNode();
		root.setText(ResManager.loadKDString("全部", "AduitRulesTreeListPlugin_0",
				"bos-form-business", new Object[0]));
		root.setParentid("");
		root.setId("-1");
		root.setIsOpened(true);
		root.setChildren(cloudNodes);
		this.getTreeModel().setRoot(root);
		this.getTreeModel().setCurrentNodeId(root.getId());
		// With isSetAll true, all three buttons are disabled together.
		this.setBarItemEnable(false, true);
	}

	/**
	 * 获取云树节点，最终形成这样的树： 云 --> 一级应用 --> 单据
	 */
	private List<TreeNode> getCloudNodes() {
		List<TreeNode> clouds = null;
		// Clouds and apps come from this tree, which is then changed in place: ids are prefixed,
		// types are stored as node data, and empty nodes are removed through the iterators.
		TreeNode root = (TreeNode) BizAppServiceHelp.getRuntimeSubsysTree(null, null, null, "app");
		if (root != null) {
			clouds = root.getChildren();
		}
		if (clouds == null) {
			return new ArrayList<>();
		}
		Map<String, String> originExtendAppRelMap = getOriginExtendAppRelMap();
		Map<String, List<TreeNode>> billNodesMap = getBillNodesMap(originExtendAppRelMap);
		// 1.遍历云节点，设置节点ID，类型和子节点
		Iterator<TreeNode> cloudIterator = clouds.iterator();
		while (cloudIterator.hasNext()) {
			TreeNode cloud = cloudIterator.next();
			String cloudNodeId = PREFIX_CLOUD + cloud.getId();
			cloud.setId(cloudNodeId);
			cloud.setData("cloud");
			List<TreeNode> apps = cloud.getChildren();
			if (apps == null) {
				cloudIterator.remove();
				continue;
			}
			// 2.遍历应用节点，设置节点ID，类型和子节点
			Iterator<TreeNode> appIterator = apps.iterator();
			while (appIterator.hasNext()) {
				TreeNode app = appIterator.next();
				String appNodeId = PREFIX_APP + app.getId();
				app.setId(appNodeId);
				app.setParentid(cloudNodeId);
				app.setData("app");
				// Extension apps resolve to their origin app, so they show the origin app's bills.
				// Every app sharing that origin receives the same list instance. An app missing
				// from the map resolves to null and is removed.
				String masterId = originExtendAppRelMap.get(appNodeId);
				List<TreeNode> billNodes = billNodesMap.get(masterId);
				// 3.如果应用下无单据，那么去除该应用节点
				if (billNodes != null && !billNodes.isEmpty()) {
					app.setChildren(billNodes);
				} else {
					appIterator.remove();
				}
			}
			// 4.如果云下无节点,那么去除该云节点
			if (apps.isEmpty()) {
				// Checked after the app loop, so a cloud whose apps were all removed disappears
				// too.
				cloudIterator.remove();
			}
		}

		return clouds;
	}

	/**
	 * 获取原应用和扩展应用关联关系 map:<扩展应用id, 原应用id>, 如果是原应用，那么原应用id=应用id
	 */
	private Map<String, String> getOriginExtendAppRelMap() {
		// Type "0" maps an app to itself, and any other type maps to its masterid. For example, an
		// extension app X with master M gives "app_X" → "app_M".
		DynamicObjectCollection allApps = BizAppServiceHelp.getAllBizApps();
		Map<String, String> originExtendAppRelMap = new HashMap<>();
		for (DynamicObject app : allApps) {
			String type = app.getString("type");
			String nodeId = PREFIX_APP + app.getString("id");
			if ("0".equals(type)) {
				originExtendAppRelMap.put(nodeId, nodeId);
			} else {
				String masterId = PREFIX_APP + app.getString("masterid");
				originExtendAppRelMap.put(nodeId, masterId);
			}
		}
		return originExtendAppRelMap;
	}

	/**
	 * 获取单据节点Map，key为原应用节点；value为该原应用下单据集合
	 */
	private Map<String, List<TreeNode>> getBillNodesMap(Map<String, String> originExtendAppRelMap) {
		Map<String, List<TreeNode>> billNodesMap = new HashMap<>();

		// Only importable, non-template entities of the three model types are loaded, minus the
		// run-mode blacklist applied on dentityid.
		String fields = "id, number, name, bizappid.id ";
		QFilter modelTypeFilter = new QFilter("modeltype", "in",
				Arrays.asList("BaseFormModel", "BillFormModel", "QueryListModel"));
		QFilter isTemplateFilter = new QFilter("istemplate", "=", Boolean.FALSE);
		QFilter enableImport = new QFilter("enableimport", "=", Boolean.TRUE);
		QFilter[] filters = { modelTypeFilter, isTemplateFilter, enableImport };
		filters = RunModeServiceHelper.getEntityIdBlacklistFilters(filters, "dentityid");
		DynamicObject[] objects = BusinessDataServiceHelper.load("bos_entityobject", fields, filters);
		for (DynamicObject object : objects) {
			String nodeId = object.getString("id");
			String name = object.getLocaleString("name").toString();
			String parentId = PREFIX_APP + object.getString("bizappid.id");
			String data = object.getString("number");
			TreeNode node = createTreeNode(nodeId, name, parentId, data);
			// Bills are keyed by origin app. A bill whose app has no entry in the map is dropped.
			String masterId = originExtendAppRelMap.get(parentId);
			if (!StringUtils.isBlank(masterId)) {
				List<TreeNode> nodes = billNodesMap.get(masterId);
				if (nodes == null) {
					nodes = new ArrayList<>();
					billNodesMap.put(masterId, nodes);
				}
				nodes.add(node);
			}
		}

		return billNodesMap;
	}

	/**
	 * 根据树节点id,text,父节点id和数据创建树节点
	 */
	private TreeNode createTreeNode(String nodeId, String name, String parentId, String data) {
		TreeNode node = new TreeNode();
		node.setText(name);
		node.setParentid(parentId);
		node.setId(nodeId);
		// Bill nodes store the entity number as data, while the node id is the entity id used in
		// filters.
		node.setData(data);
		return node;
	}

	@Override
	public void treeNodeClick(TreeNodeEvent treenodeevent) {
		String nodeId = treenodeevent.getNodeId().toString();
		// 缓存当前点击的节点

		getPageCache().put("nodeId", nodeId);
		super.treeNodeClick(treenodeevent);
	}

	@Override
	public void buildTreeListFilter(BuildTreeListFilterEvent e) {
		String nodeId = e.getNodeId().toString();
		QFilter filter = null;
		// 点击根节点，不加过滤条件
		if (isTopNodeId(nodeId)) {
			return;
			// 点击云节点，显示该云下面所有单据
		} else if (nodeId.startsWith(PREFIX_CLOUD)) {
			// Text after the first underscore is the raw id, for example "cloud_abc" gives "abc".
			String cloudId = StringUtils.substringAfter(nodeId, "_");
			filter = new QFilter(KEY_BIZOBJ, "in", getBillIdInCloud(cloudId));
			// 点击应用节点，显示该应用下所有单据
		} else if (nodeId.startsWith(PREFIX_APP)) {
			String appId = StringUtils.substringAfter(nodeId, "_");
			// Uses the clicked app's own id, not its origin app, so the query matches entities
			// registered under that app.
			filter = new QFilter(KEY_BIZOBJ, "in", getBillIdInApp(appId));
			// 点击单据节点，显示该单据数据
		} else {
			filter = new QFilter(KEY_BIZOBJ, "=", nodeId);
		}
		e.addQFilter(filter);
		// Cancel is set only after the custom filter has been added.
		e.setCancel(true);
	}

	/**
	 * 该应用下所有单据id
	 */
	private List<String> getBillIdInApp(String appId) {
	    SqlParameter[] param = new SqlParameter[1];
	    param[0] = new SqlParameter(":FBIZAPPID", java.sql.Types.VARCHAR, appId);
        // Only BillFormModel and BaseFormModel entities count, which matches the bizobj F7 filter
        // in the rule form.
        String strSQL = "SELECT FID FROM t_meta_mainentityinfo WHERE FBIZAPPID = ? AND (FMODELTYPE = 'BillFormModel' OR FMODELTYPE = 'BaseFormModel') ";
        ResultSetHandler<List<String>> action = rs -> {
            List<String> tempIdList = new ArrayList<>(10);
		    while (rs.next()) {
		        tempIdList.add(rs.getString("FID"));
		    }
		    return tempIdList;
        };
        return DB.query(DBRoute.meta, strSQL,param, action);
    } 
	
	/**
	 * 该云下所有单据id
	 */
	private List<String> getBillIdInCloud(String cloudId) {
		SqlParameter[] param = new SqlParameter[1];
	    param[0] = new SqlParameter(":FID", java.sql.Types.VARCHAR, cloudId);
		// Left joins keep each app of the cloud. An app with no entity contributes a row whose FID
		// is null.
		String strSQL = "SELECT C.FID FROM t_meta_bizcloud A" +
				" LEFT JOIN t_meta_bizapp B ON A.FID = B.FBIZCLOUDID" +
				" LEFT JOIN t_meta_mainentityinfo C " +
				" ON C.FBIZAPPID = B.FID" +
				" WHERE A.FID = ?";
		ResultSetHandler<List<String>> action = rs -> {
			List<String> tempIdList = new ArrayList<>(10);
			while (rs.next()) {
				tempIdList.add(rs.getString("FID"));
			}
			return tempIdList;
		};

		return DB.query(DBRoute.meta, strSQL,param, action);
	}

	/**
	 * 判断当前节点id是否为根节点id
	 */
	private boolean isTopNodeId(String currNodeId) {
		// Compares against the current root id, which initTree sets to "-1".
		return currNodeId.equals(this.getTreeModel().getRoot().getId());
	}

	/**
	 * 设置操作按钮是否可用
	 */
	private void setBarItemEnable(boolean enable, boolean isSetAll) {
		// With isSetAll false, new gets the opposite state to edit and delete.
		if (isSetAll) {
			this.getView().setEnable(Boolean.valueOf(enable), new String[] { BTN_NEW, BTN_EDIT, BTN_DELETE });
		} else {
			this.getView().setEnable(Boolean.valueOf(enable), new String[] { BTN_NEW });
			this.getView().setEnable(Boolean.valueOf(!enable), new String[] { BTN_EDIT, BTN_DELETE });
		}
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		String currentNodeId = (String) getTreeModel().getCurrentNodeId();
		// 根节点的时候
		if (this.getTreeModel().getRoot().getId().equals(currentNodeId)) {
			this.getTreeListView().focusRootNode();
		}
	}

	@Override
	public void beforeShowBill(BeforeShowBillFormEvent e) {
		super.beforeShowBill(e);
		BillShowParameter param = e.getParameter();
		//填充事先选中的资源节点ID
		String currentNodeId = this.getTreeModel().getCurrentNodeId().toString();
		String rootId = this.getTreeModel().getRoot().getId();
		// 除掉云节点，应用节点以及根节点
		if (currentNodeId.startsWith(PREFIX_CLOUD) || currentNodeId.startsWith(PREFIX_APP) || rootId.equals(currentNodeId))
			return;
		param.setCustomParam("nodeId", currentNodeId);
	}
}
