/*
 * Builds and drives an audit-log tree list. The left tree is built once in initializeTree: a root
 * "-1" holds runtime clouds, each cloud holds its apps, and each app holds entity objects grouped
 * under its original (master) app, with any app or cloud left empty being pruned. Node IDs get the
 * prefixes cloud_ and app_, so buildTreeListFilter can tell what level a clicked node is at and
 * turn it into a filter on bizobj. For an ID containing _aduitRule_, it instead matches the fields
 * each log modified against the fields of enabled rules. Operation results open a detail view or a
 * history view for the first successful key, packageData shows the modifybillid suffix as an
 * action label, and setFilter rejects any optime range longer than 93 days.
 */
package kd.bos.form.plugin.aduitlog;

import java.sql.Types;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlParameter;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.BillList;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.runmode.RunModeServiceHelper;

/**
 * The framework calls the overrides below for tree building, node refresh, list filtering,
 * operations and column formatting; the class holds no instance fields, and the page cache key
 * nodeId written in treeNodeClick is its only saved state.
 */
public class AduitLogListPlugin extends StandardTreeListPlugin {

    /** 新增按钮。 */
    private static final String BTN_NEW = "btnnew";

    /** 编辑按钮。 */
    private static final String BTN_EDIT = "btnedit";

    /** 删除按钮。 */
    private static final String BTN_DELETE = "btndel";

    /** 应用的ID名称（用于区分云的ID）的前缀。 */
    private static final String PREFIX_APP = "app_";

    /** 云的ID名称（用于区分应用的ID）的前缀。 */
    private static final String PREFIX_CLOUD = "cloud_";

    /** 修改单据（modifybillid）*/
    private static final String KEY_MODIFYBILLID = "modifybillid";

    /**
     * Resource project name passed to ResManager.loadKDString for the localized texts built in
     * this class.
     */
    private static final String BOS_FORM_BUSINESS = "bos-form-business";

    /**
     * Marker inside a node ID; buildTreeListFilter treats the text before its first occurrence as
     * the bill node ID and switches to rule-based log matching.
     */
    private static final String _ADUIT_RULE_ = "_aduitRule_";

    /**
     * Field that holds the entity object ID, used on both the rule entity and the audit log view.
     */
    private static final String BIZ_OBJ = "bizobj";

    /**
     * Field holding a comma-separated list of modified fields, whose first item is skipped
     * wherever it is parsed below.
     */
    private static final String MODIFY_FIELDS = "modifyfields";

    @Override
    public void initialize() {
        // Hides the new, edit and delete buttons; initTree later also disables the same three
        // buttons through setBarItemEnable.
        super.initialize();
        // 设置按钮
        this.getView().setVisible(false, new String[] {AduitLogListPlugin.BTN_NEW, AduitLogListPlugin.BTN_EDIT,
            AduitLogListPlugin.BTN_DELETE});
    }

    @Override
    public void refreshNode(final RefreshNodeEvent e) {
        String nodeId = e.getNodeId().toString();
        // Children come from the tree model built in initTree, so refreshing a node never reloads
        // data from the server.
        List<TreeNode> childNodes = this.getChildNodes(nodeId);
        e.setChildNodes(childNodes);// 刷新子节点
    }

    /**
     * 获得某个节点的子节点。
     * 
     * @param parentId 父节点ID。
     * @return 子节点列表。
     */
    private List<TreeNode> getChildNodes(final String parentId) {
        TreeNode root = this.getTreeModel().getRoot();
        // Searches up to 20 levels below the root; the tree built here has only root, cloud, app
        // and bill levels, so every node is reachable.
        TreeNode parent = root.getTreeNode(parentId, 20);// 遍历深度
        if (parent == null || parent.getChildren() == null || parent.getChildren().isEmpty()) {
            // Returns an empty list instead of null, so the refresh event always receives a list,
            // even for unknown IDs or leaf nodes.
            return new ArrayList<TreeNode>();
        } else {
            return parent.getChildren();
        }
    }

    @Override
    public void initializeTree(final EventObject e) {
        this.initTree();
    }

    /**
     * 初始化树节点。
     */
    private void initTree() {
        List<TreeNode> cloudNodes = this.getCloudNodes();
        // 云是一级节点，没有上级，这里为云之上的全部节点。
        TreeNode root = new TreeNode();
        root.setText(ResManager.loadKDString("全部", "AduitLogListPlugin_0", AduitLogListPlugin.BOS_FORM_BUSINESS));
        root.setParentid("");
        // The ID "-1" is what isTopNodeId and afterBindData compare against to recognise the root.
        root.setId("-1");
        root.setIsOpened(true);
        root.setChildren(cloudNodes);
        this.getTreeModel().setRoot(root);
        this.getTreeModel().setCurrentNodeId(root.getId());
        // With isSetAll true, new, edit and delete are all disabled.
        this.setBarItemEnable(false, true); // default NOT enable
    }

    /**
     * 获得可运行时子系统云的TreeList。
     *
     * @return
     */
    private List<TreeNode> getCloudNodes() {
        List<TreeNode> clouds = null;
        // The returned tree's children are treated as clouds and their children as apps; a null
        // tree or a null child list gives an empty tree below the root.
        TreeNode root = (TreeNode)BizAppServiceHelp.getRuntimeSubsysTree(null, null, null, "app");
        if (root != null) {
            clouds = root.getChildren();
        }
        if (clouds == null) {
            return new ArrayList<TreeNode>();
        }
        // 获取所有应用的原始节点映射关系。
        Map<String, String> originExtendAppRelMap = this.getOriginExtendAppRelMap();
        // 获取基础信息。
        Map<String, List<TreeNode>> billNodesMap = this.getBillNodesMap(originExtendAppRelMap);
        // 每个云的节点。
        Iterator<TreeNode> cloudIterator = clouds.iterator();
        while (cloudIterator.hasNext()) {
            TreeNode cloud = cloudIterator.next();
            // 设置云的ID。
            String cloudNodeId = PREFIX_CLOUD + cloud.getId();
            // IDs are rewritten in place with a prefix so that buildTreeListFilter can dispatch by
            // prefix; for example, cloud "X" becomes "cloud_X" and app "Y" becomes "app_Y".
            cloud.setId(cloudNodeId);
            cloud.setData("cloud");
            // 每个应用的节点。
            List<TreeNode> apps = cloud.getChildren();
            if (apps == null) {
                // Removing through the iterator lets clouds and apps be pruned while they are
                // being iterated without a ConcurrentModificationException.
                cloudIterator.remove();
                continue;
            }
            Iterator<TreeNode> appIterator = apps.iterator();
            while (appIterator.hasNext()) {
                TreeNode app = appIterator.next();
                // 设置应用的ID
                String appNodeId = PREFIX_APP + app.getId();
                app.setId(appNodeId);
                app.setParentid(cloudNodeId);
                app.setData("app");
                // An extension app maps to its master, so it receives the same list instance as
                // the master app and shows the master's bills together with any bills registered
                // directly under the extension.
                String masterId = originExtendAppRelMap.get(appNodeId);
                // 设置应用的下的实体。
                List<TreeNode> billNodes = billNodesMap.get(masterId);
                if (billNodes == null || billNodes.isEmpty()) {
                    // Apps whose master has no qualifying entity objects are dropped, and a cloud
                    // left with no apps is removed below.
                    appIterator.remove();
                    continue;
                }
                app.setChildren(billNodes);
            }
            if (apps.isEmpty()) {
                cloudIterator.remove();
            }
        }
        return clouds;
    }

    /**
     * 获得审计规则
     *
     * @return
     */
    private Map<Object, DynamicObject> getAduitLogRule(Object billNodeId) {
        // Only rules whose enable flag is the character '1' are loaded; the result map is keyed by
        // primary key.
        return BusinessDataServiceHelper.loadFromCache("al_rule_setting",
                "number,name,modifyfields", new QFilter[] {new QFilter(BIZ_OBJ, "=", billNodeId),
                new QFilter("enable", "=", Character.valueOf('1'))});
    }

    /**
     * 获得审计日志信息
     *
     * @param billNodeId - 单据节点Id
     * @return
     */
    private Map<Object, DynamicObject> getAduitLog(Object billNodeId) {
        // Only log rows with a non-empty modifyfields value are loaded, so every row parsed in
        // buildTreeListFilter has at least one item.
        return BusinessDataServiceHelper.loadFromCache("bos_aduit_log_view", "id,modifyfields",
                new QFilter[] {new QFilter(BIZ_OBJ, "=", billNodeId), new QFilter(MODIFY_FIELDS, "!=", "")});
    }

    /**
     * 获取审计规则设置中字段
     *
     * @param number
     * @return
     */
    private String[] getAduitLogRuleModifyfields(Object number) {
        // The parameter is the bill node ID passed down from buildTreeListFilter, which is matched
        // against bizobj in getAduitLogRule.
        List<String> ruleFields = getAduitLogRule(number).values().stream()
            .map(v -> v.get(MODIFY_FIELDS).toString()).collect(Collectors.toList());
        // 遍历审计规则
        Set<String> set = new HashSet<String>(16);
        for (String ruleField : ruleFields) {
            String[] oldArr = ruleField.split(",");
            for (int i = 1; i < oldArr.length; i++) {
                // For every item after the first, this keeps the text between the first "(" and
                // the final character; for example, "Qty(entry.qty)" yields "entry.qty". The set
                // removes duplicates across rules.
                set.add(oldArr[i].substring(oldArr[i].indexOf("(") + 1, oldArr[i].length() - 1));
            }
        }
        String[] array = new String[set.size()];
        return set.toArray(array);
    }

    /**
     * 获得原始应用和扩展公共类应用的映射关系。
     *
     * @return key为应用节点ID，value为该节点所关联的原始应用节点ID。
     */
    private Map<String, String> getOriginExtendAppRelMap() {
        // 所有应用
        DynamicObjectCollection allApps = BizAppServiceHelp.getAllBizApps();

        // 记录原始应用/扩展应用和父级应用的关联。
        Map<String, String> originExtendAppRelMap = new HashMap<String, String>();
        for (DynamicObject app : allApps) {
            String type = app.getString("type");
            String nodeId = PREFIX_APP + app.getString("id");
            // 0是原始应用
            if ("0".equals(type)) {
                // Type "0" marks an original app, which maps to itself. Every other type maps to
                // "app_" followed by its masterid, so app_E can map to app_M.
                originExtendAppRelMap.put(nodeId, nodeId);
            } else {
                String masterId = AduitLogListPlugin.PREFIX_APP + app.getString("masterid");
                originExtendAppRelMap.put(nodeId, masterId);
            }
        }
        return originExtendAppRelMap;
    }

    /**
     * 获取节点，遍历所有单据。
     *
     * @param originExtendAppRelMap - 应用关联
     * @return
     */
    private Map<String, List<TreeNode>> getBillNodesMap(final Map<String, String> originExtendAppRelMap) {
        // 所有应用下的所有单据。
        Map<String, List<TreeNode>> billNodesMap = new HashMap<String, List<TreeNode>>();
        // 所有应用下的所有单据的源数据。
        String fields = "id, number, name, bizappid.id ";
        QFilter modelTypeFilter =
            new QFilter("modeltype", "in", Arrays.asList("BaseFormModel", "BillFormModel", "QueryListModel"));
        QFilter isTemplateFilter = new QFilter("istemplate", "=", Boolean.FALSE);
        QFilter enableImport = new QFilter("enableimport", "=", Boolean.TRUE);
        QFilter[] filters = {modelTypeFilter, isTemplateFilter, enableImport};
        // Entity IDs on the run-mode blacklist are excluded by adding filters on dentityid to the
        // three model, template and import filters.
        filters = RunModeServiceHelper.getEntityIdBlacklistFilters(filters, "dentityid");
        DynamicObject[] objects = BusinessDataServiceHelper.load("bos_entityobject", fields, filters);

        for (DynamicObject object : objects) {
            // 单据节点ID。
            String nodeId = object.getString("id");
            // 单据节点名称。
            String name = object.getLocaleString("name").toString();
            // 单据节点的父应用ID。
            String parentId = PREFIX_APP + object.getString("bizappid.id");
            // 扩展数据使用单据编码。
            String data = object.getString("number");
            // 单据节点。
            TreeNode node = createTreeNode(nodeId, name, parentId, data);
            // 原始应用ID/扩展应用ID。
            String masterId = originExtendAppRelMap.get(parentId);
            // Entities whose app is missing from the app map have no master to group under, so
            // they never appear in the tree.
            if (StringUtils.isBlank(masterId)) {
                continue;
            }
            // 原始应用下的所有单据。
            List<TreeNode> nodes = billNodesMap.get(masterId);
            if (nodes == null) {
                nodes = new ArrayList<TreeNode>();
                billNodesMap.put(masterId, nodes);
            }
            nodes.add(node);
        }
        // 映射关系遍历单据结束。
        return billNodesMap;
    }

    /**
     * 创建节点。
     * 
     * @param nodeId
     *            节点ID
     * @param name
     *            节点名称
     * @param parentId
     *            父节点ID
     * @param data
     *            扩展数据
     * @return
     */
    private TreeNode createTreeNode(String nodeId, String name, String parentId, String data) {
        TreeNode node = new TreeNode();
        node.setText(name);
        node.setParentid(parentId);
        node.setId(nodeId);
        node.setData(data);
        return node;
    }

    @Override
    public void treeNodeClick(final TreeNodeEvent treeNodeEvent) {
        String nodeId = treeNodeEvent.getNodeId().toString();
        // 记录上次点击的节点
        this.getPageCache().put("nodeId", nodeId);
        super.treeNodeClick(treeNodeEvent);
    }

    @Override
    public void buildTreeListFilter(final BuildTreeListFilterEvent e) {
        String nodeId = e.getNodeId().toString();
        QFilter filter = null;
        // substringAfter cuts at the first "_", so "cloud_X" gives "X" and "app_Y" gives "Y", even
        // when the raw ID itself contains underscores.
        if (nodeId.startsWith(AduitLogListPlugin.PREFIX_CLOUD)) {
            String cloudId = StringUtils.substringAfter(nodeId, "_");
            // 云下的所有单据ID。
            filter = new QFilter(AduitLogListPlugin.BIZ_OBJ, "in", this.getBillIdInCloud(cloudId));
        } else if (nodeId.startsWith(AduitLogListPlugin.PREFIX_APP)) {
            String appId = StringUtils.substringAfter(nodeId, "_");
            // 应用下的所有单据ID。
            filter = new QFilter(AduitLogListPlugin.BIZ_OBJ, "in", this.getBillIdInApp(appId));
        } else if (!this.isTopNodeId(nodeId)) {
            if (nodeId.contains(_ADUIT_RULE_)) {
                // String.split takes a regex, but the marker has no regex metacharacters, so it
                // splits literally.
                String parentNodeId = nodeId.split(_ADUIT_RULE_)[0];
                List<Object> pkId = new ArrayList<>();
                Map<Object, DynamicObject> logsMap = getAduitLog(parentNodeId);
                Iterator<Map.Entry<Object, DynamicObject>> logsIterator = logsMap.entrySet().iterator();
                while (logsIterator.hasNext()) {
                    DynamicObject log = logsIterator.next().getValue();
                    String modifyfields = log.getString(MODIFY_FIELDS);
                    String[] modifyfieldsArr = modifyfields.split(",");
                    // 审计日志中的修改字段
                    Set<String> set = new HashSet<String>(16);
                    for (int i = 1; i < modifyfieldsArr.length; i++) {
                        String[] fieldSplit = modifyfieldsArr[i].split("\\.");
                        // An item with exactly three dot-separated parts keeps its last two, so
                        // "a.entry.qty" becomes "entry.qty" and matches the rule format; any other
                        // item is kept whole.
                        if (fieldSplit.length == 3) {
                            set.add(fieldSplit[1] + "." + fieldSplit[2]);
                        } else {
                            set.add(modifyfieldsArr[i]);
                        }
                    }
                    String[] array = new String[set.size()];
                    // Collections.disjoint returns false if the two lists share any field, so a
                    // log is kept when at least one field it modified is covered by an enabled
                    // rule. The rule fields are reloaded from cache for every log.
                    if (!Collections.disjoint(Arrays.asList(set.toArray(array)),
                            Arrays.asList(getAduitLogRuleModifyfields(parentNodeId)))){
                        pkId.add(log.getPkValue());
                    }
                }
                // In this branch the matching log keys are applied directly to the billlistap
                // control, and filter stays null for the event.
                BillList billList = (BillList)getView().getControl("billlistap");
                billList.setFilter(new QFilter("id", "in", pkId));
            } else {
                // 指定单据。
                filter = new QFilter(AduitLogListPlugin.BIZ_OBJ, "=", nodeId);
            }
        }
        // filter can be null here, either for the root or for the rule branch.
        e.addQFilter(filter);
        e.setCancel(true);
    }

    /**
     * 获得某应用下的所有单据ID。
     *
     * @param appId 应用ID。
     * @return 返回该应用下的单据ID列表。
     */
    private List<String> getBillIdInApp(final String appId) {
        SqlParameter[] param = new SqlParameter[1];
        // SqlParameter carries a name, but the statement binds by the positional "?", so the order
        // of the array matters.
        param[0] = new SqlParameter(":FBIZAPPID", Types.VARCHAR, appId);
        String strSQL =
            "SELECT FID FROM t_meta_mainentityinfo WHERE FBIZAPPID = ? AND (FMODELTYPE = 'BillFormModel' OR FMODELTYPE = 'BaseFormModel') ";
        ResultSetHandler<List<String>> action = rs -> {
            List<String> tempIdList = new ArrayList<>(10);
            while (rs.next()) {
                tempIdList.add(rs.getString("FID"));
            }
            return tempIdList;
        };
        // Queries the metadata route and collects one FID per row; the result holds only
        // BillFormModel and BaseFormModel entities of that app.
        return DB.query(DBRoute.meta, strSQL, param, action);
    }

    /**
     * 获得某云下的所有单据ID。
     *
     * @param cloudId 云ID。
     * @return 返回该云下的单据ID列表。
     */
    private List<String> getBillIdInCloud(final String cloudId) {
        // 参数为云的ID。
        SqlParameter[] param = new SqlParameter[1];
        param[0] = new SqlParameter(":FID", Types.VARCHAR, cloudId);
        // Both joins are LEFT JOINs, so a cloud with no app, or an app with no entity, still
        // returns a row whose C.FID is null, and rs.getString adds that null to the list.
        String strSQL =
            "SELECT C.FID FROM t_meta_bizcloud A LEFT JOIN t_meta_bizapp B ON A.FID = B.FBIZCLOUDID "
                + "LEFT JOIN t_meta_mainentityinfo C  ON C.FBIZAPPID = B.FID " + "WHERE A.FID = ?";

        ResultSetHandler<List<String>> action = rs -> {
            List<String> tempIdList = new ArrayList<>(10);
            while (rs.next()) {
                tempIdList.add(rs.getString("FID"));
            }
            return tempIdList;
        };
        return DB.query(DBRoute.meta, strSQL, param, action);
    }

    private boolean isTopNodeId(final String currNodeId) {
        // The root ID is "-1", as set in initTree.
        return currNodeId.equals(this.getTreeModel().getRoot().getId());
    }

    /**
     * 设置按钮的可用状态。
     *
     * @param enable true：可用；false：不可用。
     * @param isSetAll true：设置全部菜单；false：设置非新增菜单。
     */
    private void setBarItemEnable(final boolean enable, final boolean isSetAll) {
        if (isSetAll) {
            this.getView().setEnable(enable, new String[] {AduitLogListPlugin.BTN_NEW, AduitLogListPlugin.BTN_EDIT,
                AduitLogListPlugin.BTN_DELETE});
        } else {
            this.getView().setEnable(enable, new String[] {AduitLogListPlugin.BTN_NEW});
            // In this mode, edit and delete always get the opposite state of new.
            this.getView().setEnable(!enable, new String[] {AduitLogListPlugin.BTN_EDIT, AduitLogListPlugin.BTN_DELETE});
        }
    }

    @Override
    public void afterBindData(final EventObject e) {
        super.afterBindData(e);
        // 当前节点
        String currentNodeId = (String)this.getTreeModel().getCurrentNodeId();
        // 顶级节点
        if (this.getTreeModel().getRoot().getId().equals(currentNodeId)) {
            // Focuses the root only when the current node is still the root, which is the state
            // initTree leaves behind.
            this.getTreeListView().focusRootNode();
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult result = afterDoOperationEventArgs.getOperationResult();
        if (result == null) {
            // A null result returns before super.afterDoOperation, so the base class does not
            // process this operation.
            return;
        }
        // Both helpers use only the first successful key; if the list is empty, get(0) throws
        // IndexOutOfBoundsException.
        List<Object> pkId = result.getSuccessPkIds();
        switch (operateKey) {
            case "viewdetails":
                viewDetails(pkId);
            break;
            case "viewhistorylog":
                viewHistoryLog(pkId);
                break;
            // Any other operation key goes straight to the base class handling below.
            default:
        }
        super.afterDoOperation(afterDoOperationEventArgs);
    }

    /**
     * 历史日志
     * 
     * @param pkId
     */
    private void viewHistoryLog(List<Object> pkId) {
        DynamicObject object = BusinessDataServiceHelper.loadSingle(pkId.get(0), "bos_aduit_log_view");
        ListShowParameter lsp = new ListShowParameter();
        lsp.setFormId("bos_list");
        lsp.setBillFormId("bos_history_log_view");
        ListFilterParameter listFilterParameter = new ListFilterParameter();
        // 修改单据存在3中情况，<单据id>+,<单据id>-,<单据id>,存在一个单据id记录多条
        // 此处利用+,-,空来区分修改的不同方式
        String modifybillid = object.get(KEY_MODIFYBILLID).toString();
        // Strips one trailing "+" or "-": "1001+" becomes "1001", and the filter then matches
        // "1001", "1001+" and "1001-", so adds, deletes and edits of that bill all appear
        // together.
        if (modifybillid.endsWith("+") || modifybillid.endsWith("-")) {
            modifybillid = modifybillid.substring(0, object.get("modifybillid").toString().length() - 1);
        }
        listFilterParameter.setFilter(
            new QFilter("modifybillid", "in", new String[] {modifybillid, modifybillid + "+", modifybillid + "-"}));
        lsp.setListFilterParameter(listFilterParameter);
        lsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // 避免同一单据打开新选项卡时，同一pageId不能刷新
        String pageId = this.getView().getPageId() + "_" + modifybillid;
        lsp.setPageId(pageId);
        this.getView().showForm(lsp);
    }

    /**
     * 查看审计明细
     * 
     * @param pkId
     */
    private void viewDetails(List<Object> pkId) {
        // 打开参数
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId("bos_aduit_log_detail");
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        // The modal detail form receives only the first key, under the custom parameter name
        // "pkId".
        fsp.setCustomParam("pkId", pkId.get(0));
        this.getView().showForm(fsp);
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        // Limits F7 selection in the filter container to bill and base data entities, then lets
        // the base class add its own filters.
        args.addCustomQFilter(new QFilter("modeltype", "in", new String[] {"BillFormModel", "BaseFormModel"}));
        super.filterContainerBeforeF7Select(args);
    }

    public void packageData(PackageDataEvent e) {
        ColumnDesc columnDesc = (ColumnDesc)e.getSource();
        if ("modifybillid".equals(columnDesc.getKey())) {
            String v = (String)e.getFormatValue();
            // The suffix decides the label: "+" shows add, "-" shows delete, and no suffix shows
            // modify; for example, "1001-" is shown as delete.
            if (v.endsWith("+")) {
                e.setFormatValue(ResManager.loadKDString("新增", "AduitLogListPlugin_3", "bos-form-business") );
            } else if (v.endsWith("-")){
                e.setFormatValue(ResManager.loadKDString("删除", "AduitLogListPlugin_1", "bos-form-business") );
            } else {
                e.setFormatValue(ResManager.loadKDString("修改", "AduitLogListPlugin_2", "bos-form-business") );
            }
        }
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        List<QFilter> qfilters = e.getQFilters();
        // The limit in the message is the same 3 months that check uses as intervalMonth.
        if(!check(qfilters)) {
            throw new KDBizException(String.format(
                ResManager.loadKDString("操作时间查询范围不能超过%d个月。", "LogOperactionListPlugin_0", "bos-log-formplugin"),
                3));
        }
    }

    private boolean check(List<QFilter> qfilters) {
        final int intervalMonth = 3;
        String filterStr = null;
        boolean checkResult = true;
        if(qfilters == null || qfilters.isEmpty()) {
            return checkResult;
        }
        for(QFilter filter : qfilters) {
            // Only filters on optime are checked, and any other filter never changes the result.
            if(!"optime".equals(filter.getProperty())) {
                continue;
            }
            filterStr = filter.toString();
            List<QFilter.QFilterNest> qfilterNests = filter.getNests(true);
            // 对optime进行较验
            if(qfilterNests == null || qfilterNests.isEmpty()) {
                // An optime filter without nested filters is skipped, because its string is not
                // expected to hold two quoted times.
                continue;
            }
            String startTime = null;
            String endTime = null;
            // 从过滤条件字符串中截取单引号内的起止时间
            filterStr = filterStr.substring(filterStr.indexOf('\'') + 1);
            startTime = filterStr.substring(0, filterStr.indexOf('\''));
            filterStr = filterStr.substring(filterStr.indexOf('\'') + 1);
            filterStr = filterStr.substring(filterStr.indexOf('\'') + 1);
            endTime = filterStr.substring(0, filterStr.indexOf('\''));
            try {
                DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
                LocalDateTime start = LocalDateTime.parse(startTime, dateTimeFormatter);
                LocalDateTime end = LocalDateTime.parse(endTime, dateTimeFormatter);
                // Counts whole days between the two times, and 3 months is taken as 3 * 31 = 93
                // days: a span of 93 days passes and 94 fails.
                long duration = ChronoUnit.DAYS.between(start, end);
                if(duration > intervalMonth*31) {
                    // Each optime filter overwrites the result, so the returned value reflects the
                    // last one that parsed.
                    checkResult = false;
                } else {
                    checkResult = true;
                }
            } catch(Exception ex) {
                // A time that does not match "yyyy-MM-dd HH:mm:ss" stops the loop and keeps the
                // result from earlier filters, which is true if none has been checked yet.
                break;
            }
        }
        return checkResult;
    }
}
