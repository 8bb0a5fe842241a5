/*
 * Shows the table dictionary as a tree list: a tree of clouds and apps on the left filters the
 * table rows on the right, and each row gets a column listing the main entities that use that
 * table. The custom list provider fills the shared providerContext map with table name to entity
 * numbers while loading each page, and the package-data listener in initialize reads that map when
 * formatting the "refnums" column. After binding, record counts are compared once per page to
 * decide whether to prompt for a sync. A confirmed sync checks a distributed lock, dispatches a
 * background job and opens a progress form, and that form's close callback refreshes the list. Two
 * export paths exist: the toolbar item exports by tree node, and the export operation exports the
 * focused row's table.
 */
package kd.bos.newdevportal.entity.designer;

import java.io.IOException;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.dlock.DLock;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.DynamicTextColumnDesc;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.BillList;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.events.ListHyperLinkClickEvent;
import kd.bos.list.events.ListHyperLinkClickListener;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithDistinctable;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.executor.JobClient;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;

/**
 * <p>
 * 功能：实体表字典列表插件
 * </p>
 */
public class EntityTableDictListPlugin extends StandardTreeListPlugin implements ListHyperLinkClickListener, HyperLinkClickListener, IConfirmCallBack {
    /**
     * 单据列表控件标识
     */
    private static String Key_BillListCtl = "billlistap";
    /**
     * 工具栏控件主键
     */
    private static String Key_ToolBarCtl = "toolbarap";
    /**
     * 表名列字段主键
     */
    private static String Key_TableName = "tablename";

    /**
     * Toolbar item keys compared against ItemClickEvent.getItemKey in itemClick.
     */
    private static String Key_ToolbarItem_Export = "export";
    private static String Key_ToolbarItem_Sync = "sync";

    /**
     * Operation key checked in beforeDoOperation to handle single-table export.
     */
    private static String OpKey_Export = "export";

    /**
     * 表名与引用实体编码的映射，由列表数据提供者填充
     */
    private Map<String, String> providerContext = new HashMap<>();

    /**
     * Returns the same map instance that the list provider clears and refills, so the provider and
     * the column formatter always share one map.
     */
    private Map<String, String> getProviderContext() {
        return providerContext;
    }

    /**
     * Replaces the default provider so that each page load also fills providerContext, which the
     * "refnums" column formatter reads.
     */
    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        args.setListDataProvider(new EntityTableListProvider(getProviderContext(), getView()));
    }

    private static Log log = LogFactory.getLog(EntityTableDictListPlugin.class);


    /**
     * Builds the left-hand tree from the runtime subsystem tree of type "app", renames its root to
     * "全部" (All), and registers it both in the TreeView control and in the tree model so that
     * later node lookups through getTreeModel().getRoot() find the same nodes.
     */
    public void initializeTree(EventObject e) {
        this.getView().setVisible(false, new String[]{"flexpanel_treebtn"});
        TreeNode root  = (TreeNode) BizAppServiceHelp.getRuntimeSubsysTree((List)null, (String)null, (String)null, "app");
        TreeView treeView = this.getView().getControl("treeview");
        root.setText("全部");
        treeView.addNode(root);
        this.getTreeListView().getTreeModel().setRoot(root);
        this.getTreeListView().getTreeView().focusNode(root);
    }

    /**
     * The page cache flag makes the count check and sync prompt run only once per page instance,
     * not on every rebind.
     */
    public void afterBindData(EventObject e) {
        if (StringUtils.isBlank(getPageCache().get("needNotifySync"))) {
            // Each query returns the value from the last row read, or 0 when there are no rows.
            int refCount = DB.query(DBRoute.meta, "select count(1) from t_meta_tableref;", null, rs -> {
                int count = 0;
                if (rs.next()) {
                    count = rs.getInt(1);
                }
                return count;
            });

            int dictCount = DB.query(DBRoute.meta, "select count(1) from t_meta_tabledict;", null, rs -> {
                int count = 0;
                while (rs.next()) {
                    count = rs.getInt(1);
                }
                return count;
            });

            int entitycount = DB.query(DBRoute.meta, "select count(1) from t_meta_entityinfo ;", null, rs -> {
                int count = 0;
                while (rs.next()) {
                    count = rs.getInt(1);
                }
                return count;
            });

            //如果两个表的数量之差小于指定值或表字典为空则提示同步，默认值为0，有对应的配置项，可根据情况配置大一点的值。
            if ((refCount - entitycount) < Integer.getInteger("tabledict.check.count", 0) || dictCount == 0) {
                // The callback id "needsync" is handled by confirmCallBack the same way as the
                // toolbar's "sync".
                ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("needsync", this);
                this.getView().showConfirm("系统检测到有新增数据表，请确定是否同步？本次同步大约耗时6分钟。", MessageBoxOptions.YesNo, confirmCallBacks);
            }

            // Set after the check whether or not a prompt was shown, so a "No" answer is not asked
            // again on this page.
            this.getPageCache().put("needNotifySync", "false");
        }

        // Restores focus to the previously focused node, or to the root when none is recorded, by
        // round-tripping the stored map through JSON into a TreeNode.
        TreeNode currNode = null;
        Map<String, Object> currNodeMap = this.getTreeListView().getTreeView().getTreeState().getFocusNode();
        if(currNodeMap == null) {
            currNode = (this.getTreeModel().getRoot());
        } else {
            currNode = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(currNodeMap), TreeNode.class);
        }
        this.getTreeListView().getTreeView().focusNode(currNode);

    }

    /**
     * Narrows the table list by the clicked node: a cloud node filters on the main entity's cloud,
     * an app node filters on the whole app family from getAppIdsBy, and any other node type (such
     * as the root) adds no filter.
     */
    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
        super.buildTreeListFilter(e);
        // A null node id is treated as "rootNode", and the node is searched up to depth 10 below
        // the root.
        String nodeId = e.getNodeId() == null?"rootNode":e.getNodeId().toString();
        TreeNode node = this.getTreeListView().getTreeModel().getRoot().getTreeNode(nodeId, 10);
        Object type = node.getData();
        if(StringUtils.equalsIgnoreCase("cloud", String.valueOf(type))) {
            e.addQFilter(new QFilter("entryentity.mainentity.bizapp.bizcloud.id", "=", nodeId));
        } else if(StringUtils.equalsIgnoreCase("app", String.valueOf(type))) {
            e.addQFilter(new QFilter("entryentity.mainentity.bizapp.id", "in", getAppIdsBy(nodeId)));
        }

    }

    /**
     * Resolves an app id to its family of related apps: if the app's type is "0" its own id is the
     * master, otherwise its masterid is; then every app whose id or masterid equals that master is
     * returned. Example: an app X with masterid M yields M plus every app whose masterid is M,
     * including X. An id not found among all apps gives an empty list.
     */
    private List<String> getAppIdsBy(String appId) {
        DynamicObjectCollection allApps = BizAppServiceHelp.getAllBizApps();
        String masterId = allApps.stream().filter(obj -> {
            return StringUtils.equals(appId, obj.getString("id"));
        }).findFirst().map(app -> {
            String tType = app.getString("type");
            return StringUtils.equals("0", tType) ? app.getString("id") : app.getString("masterid");
        }).orElse("");
        if(StringUtils.isBlank(masterId)) {
            return new ArrayList();
        } else {
            List<String> appIds = (List)allApps.stream().filter(obj -> {
                String tId = obj.getString("id");
                String tMasterId = obj.getString("masterid");
                return StringUtils.equals(masterId, tId) || StringUtils.equals(masterId, tMasterId);
            }).map(obj -> {
                return obj.getString("id");
            }).collect(Collectors.toList());
            return appIds;
        }
    }


    /**
     * Registers a formatter that fills the "refnums" text column from providerContext by row table
     * name; it relies on getData having already filled the map for the current page.
     */
    @Override
    public void initialize() {
        super.initialize();
        BillList billList = (BillList) getControl(Key_BillListCtl);
        billList.addPackageDataListener(t -> {
            Object src = t.getSource();
            if (src instanceof DynamicTextColumnDesc) {
                if ("refnums".equals(((AbstractColumnDesc) src).getKey())) {
                    String tableName = t.getRowData().getString(Key_TableName);
                    String refEntityNums = getProviderContext().get(tableName);
                    t.setFormatValue(refEntityNums);
                }
            }
        });
    }

    /**
     * Routes list hyperlink clicks to both click handlers in this class and toolbar clicks to
     * itemClick.
     */
    public void registerListener(EventObject e) {
        super.registerListener(e);

        BillList billList = (BillList) this.getControl(Key_BillListCtl);
        billList.addListHyperLinkClickListener(this);
        billList.addHyperClickListener(this);

        this.addItemClickListeners(Key_ToolBarCtl);
    }

    /**
     * Export builds two filters from the focused node: entity ids matched by bizapp id or cloud
     * id, and table names matched through the main entity, where an app node uses the whole app
     * family; for any other node both filters stay null and every entity and table is exported.
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        if (Key_ToolbarItem_Export.equals(itemKey)) {
            String nodeId = this.getTreeListView().getTreeView().getTreeState().getFocusNodeId();
            // With no focused node the export does nothing.
            if (!StringUtils.isBlank(nodeId)) {
                TreeNode node = this.getTreeModel().getRoot().getTreeNode(nodeId, 10);
                QFilter[] filters = null;
                QFilter[] tableFilter = null;
                switch (String.valueOf(node.getData())) {
                    case "cloud":
                        filters = new QFilter[1];
                        filters[0] = new QFilter("bizapp.bizcloud.id", "=", node.getId());
                        tableFilter = new QFilter[1];
                        tableFilter[0] = new QFilter("entryentity.mainentity.bizapp.bizcloud.id", "=", node.getId());
                        break;
                    case "app":
                        filters = new QFilter[1];
                        filters[0] = new QFilter("bizapp.id", "=", node.getId());
                        tableFilter = new QFilter[1];
                        tableFilter[0] = new QFilter("entryentity.mainentity.bizapp.id", "in", getAppIdsBy(node.getId()));
                        break;
                    default:
                        filters = null;
                        break;
                }
                // The entity query's app filter uses only the node's own id, while the table
                // filter uses the whole app family from getAppIdsBy.
                DynamicObjectCollection col = QueryServiceHelper.query("bos_entitymeta", "id", filters);

                List<String> entityId = new ArrayList<>();
                for (DynamicObject row : col) {
                    entityId.add(row.getString("id"));
                }

                ORM orm = ORM.create();
                DataSet dts = orm.queryDataSet(this.getClass().getName(), "bos_devp_tabledict", "id,tablename", tableFilter, null, -1, WithDistinctable.get());
                // A set removes duplicate table names returned by the query.
                Set<String> tableNames = new HashSet<>(16);
                try {
                    while (dts.hasNext()) {
                        Row row = dts.next();
                        tableNames.add(row.getString("tablename"));
                    }
                } finally {
                    dts.close();
                }
                try {
                    Date date = new Date();
                    // The file name gets a timestamp suffix, so repeated exports differ by second.
                    DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
                    DataExportUtil.exportExcel(getView(), entityId, tableNames, "批量导出-" + df.format(date));
                } catch (Exception e) {
                    getView().showErrorNotification(e.getMessage());
                }
            }
        } else if (Key_ToolbarItem_Sync.equals(itemKey)) {
            ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("sync", this);
            this.getView().showConfirm("本次同步大约耗时 6 分钟，请确定是否同步？", MessageBoxOptions.YesNo, confirmCallBacks);
        }
    }

    /**
     * 确认框回调事件，用于处理用户选择“是”或“否”后的操作
     *
     * @param event 消息框关闭事件对象
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        // 用户选择“否”时直接返回
        if (event.getResult() == MessageBoxResult.No) {
            return;
        }
        // The lock is created in try-with-resources and released when that block ends, before
        // doSyncData runs, so it only checks that no other holder has it within 2000 ms.
        if ("sync".equals(event.getCallBackId()) || "needsync".equals(event.getCallBackId())) {
            try (DLock lock = DLock.create("entitydesignerplugin_tableinfo_sync")) {
                if (!lock.tryLock(2000)) {
                    getView().showTipNotification("已有同步任务正在运行，请稍后重试。");
                    return;
                }
            }
            doSyncData();
        }
    }

    /**
     * Dispatches EntityTableSyncTask as a realtime job with a timeout of 60 * 60 * 2 = 7200 and
     * opens the progress form modally, passing the job's task id as "taskId". The form's close is
     * returned under "synccallback" and handled in closedCallBack.
     */
    private void doSyncData() {
        FormShowParameter show = new FormShowParameter();
        show.setFormId("bos_devpn_opprogress");
        JobInfo job = new JobInfo();
        job.setAppId("bos");
        job.setJobType(JobType.REALTIME);
        job.setTimeout(60 * 60 * 2);
        job.setTaskClassname(EntityTableSyncTask.class.getName());

        Map<String, Object> map = new HashMap<>(1);
        String taskId = JobClient.dispatch(job);
        map.put("taskId", taskId);
        OpenStyle style = new OpenStyle();
        style.setShowType(ShowType.Modal);
        show.setOpenStyle(style);
        show.setCustomParams(map);
        show.setShowTitle(false);
        CloseCallBack cb = new CloseCallBack(this, "synccallback");
        show.setCloseCallBack(cb);
        this.getView().showForm(show);
    }

    /**
     * Cancels the list's default hyperlink handling so that only hyperLinkClick opens the table
     * detail.
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        args.setCancel(true);
    }

    /**
     * Reads the progress form's JSON result with "msg" and "msgType" and shows an error or success
     * notice. If the result is non-blank but msgType is blank, the method returns before the
     * refresh below.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        if ("synccallback".equals(event.getActionId())) {
            Object data = event.getReturnData();
            if (StringUtils.isNotBlank(data)) {
                Map<String, Object> returnData = SerializationUtils.fromJsonString(data.toString(), Map.class);
                Object msg = returnData.get("msg");
                Object msgType = returnData.get("msgType");
                if (StringUtils.isBlank(data) || StringUtils.isBlank(msgType)) {
                    return;
                }
                switch (msgType.toString()) {
                    case "error":
                        this.getView().showErrorNotification(msg.toString());
                        break;
                    case "success":
                        this.getView().showSuccessNotification(msg.toString());
                        break;
                    default:
                        break;
                }
            }
            // Focuses the root and collapses it before refreshing, so the reloaded list is
            // unfiltered.
            getTreeListView().focusRootNode();
            getTreeModel().getRoot().setExpend(false);
            // 执行刷新
            this.getView().invokeOperation("refresh");
        }
    }

    /**
     * List provider that, beside the normal page data, collects for each table name on the page
     * the comma-joined numbers of its referencing main entities into the map passed in, which is
     * the plugin's shared providerContext.
     */
    class EntityTableListProvider extends ListDataProvider {

        private Map<String, String> refEntityNums = new HashMap<>(16);
        private IFormView view;

        public EntityTableListProvider(Map<String, String> refEntityNums) {
            this.refEntityNums = refEntityNums;
        }

        public EntityTableListProvider(Map<String, String> refEntityNums, IFormView view) {
            this(refEntityNums);
            this.view = view;
        }

        @Override
        public int getMaxReturnData() {
            return 10000;
        }

        @Override
        public int getRealCount() {
            ORM orm = ORM.create();
            DataSet dts = orm.queryDataSet(this.getClass().getName(), this.getQueryBuilder().getEntityName(), "id", this.getQueryBuilder().getFilters(), null, -1, WithDistinctable.get());
            return dts.count("id", true);
        }


        @Override
        public DynamicObjectCollection getData(int start, int limit) {
            // Example: a requested limit of 20000 is reduced to 10000.
            limit = Math.min(limit, 10000);
            DynamicObjectCollection cols = super.getData(start, limit);
            // Clearing the map on each load keeps it limited to the tables on the current page.
            refEntityNums.clear();
            List<Object> pkIds = new ArrayList<>(cols.size());
            for (DynamicObject dyn : cols) {
                pkIds.add(dyn.getPkValue());
            }
            // An empty page skips the query, so no IN clause is built from an empty list.
            if (!pkIds.isEmpty()) {
                SqlBuilder sb = new SqlBuilder();

                sb.append(" select t1.ftablename tablename,t3.fnumber number from t_meta_tabledict t1 inner join t_meta_tableref t2 on t1.fid=t2.fid inner join t_meta_entitydesign t3 on t2.fmainentityid = t3.fid where  ");
                sb.appendIn("t1.fid", pkIds.toArray());
                DB.query(DBRoute.meta, sb, rs -> {
                            while (rs.next()) {
                                String tableName = rs.getString("tablename");
                                // Example: the first row for table T finds no entry, so
                                // putIfAbsent returns null and T gets "A"; a second row with
                                // number B finds "A" and T becomes "A,B".
                                String old = refEntityNums.putIfAbsent(tableName, "");
                                if (old == null) {
                                    refEntityNums.put(tableName, rs.getString("number"));
                                } else {
                                    refEntityNums.put(tableName, String.join(",", old, rs.getString("number")));
                                }
                            }
                            return null;
                        }
                );
            }
            return cols;
        }
    }
    /**
     * 刷新节点
     */
    @Override
    public void refreshNode(RefreshNodeEvent e) {
        String nodeId = e.getNodeId().toString();
        TreeNode root = this.getTreeModel().getRoot();
        TreeNode parent = root.getTreeNode(nodeId, 20);
        TreeNode cnode = root.getTreeNode(nodeId, 5);
        e.setChildNodes(cnode.getChildren());
        if (parent != null) {
            this.getTreeListView().getTreeView().expand(nodeId);
        }

    }

    /**
     * 超链接点击事件
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        FormShowParameter show = new FormShowParameter();
        BillList billList = (BillList) this.getControl(Key_BillListCtl);
        Object pk = billList.getFocusRowPkId();
        DynamicObject obj = BusinessDataReader.loadHead(pk, EntityMetadataCache.getDataEntityType("bos_devp_tabledict"));
        String tableName = obj.getString(Key_TableName);
        show.setFormId("bos_devpn_tabledetail");
        show.setCustomParam(Key_TableName, tableName);
        show.getOpenStyle().setShowType(ShowType.NewTabPage);
        show.getOpenStyle().setTargetKey("_submaintab_");
        if (this.getView().getMainView() != null) {
            this.getView().getMainView().showForm(show);
            // sendFormAction pushes the showForm action queued on the main view to the client.
            this.getView().sendFormAction(this.getView().getMainView());
        } else {
            show.getOpenStyle().setShowType(ShowType.Modal);
            show.getOpenStyle().setTargetKey("");
            this.getView().showForm(show);
        }
    }

    /**
     * Handles the export operation for one row: it loads the focused row, groups its table name
     * with the ids of the main entities that reference it, and exports the structure of that
     * table.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        BillList billList = (BillList) this.getControl(Key_BillListCtl);
        if (args.getSource() instanceof Donothing) {
            Donothing op = (Donothing) args.getSource();
            if (OpKey_Export.equals(op.getOperateKey())) {

                Object pk = billList.getFocusRowPkId();
                DynamicObject obj = BusinessDataReader.loadHead(pk, EntityMetadataCache.getDataEntityType("bos_devp_tabledict"));
                String tableId = obj.getPkValue().toString();
                //查出来之后，相互关联的实体的主实体编码。加上数据库表名。
                Map<String, List<String>> entityTableMapping = new HashMap<>();
                {
                    SqlBuilder sb = new SqlBuilder();
                    SqlParameter pkValueParameter = new SqlParameter(":fid", Types.VARCHAR, tableId);
                    SqlParameter[] params = {pkValueParameter};
                    sb.append("select t1.ftablename, t2.FMAINENTITYID from t_meta_tabledict t1 inner join t_meta_tableref t2 on t1.fid = t2.fid  where t1.fid = ?", params);
                    // The query filters by one fid, so the map normally holds a single table name
                    // with all referencing main entity ids.
                    entityTableMapping.putAll(DB.query(DBRoute.meta, sb, rs -> {
                        Map<String, List<String>> mapping = new HashMap<>();
                        while (rs.next()) {
                            String tableName = rs.getString("FTABLENAME");
                            mapping.putIfAbsent(tableName, new ArrayList<>());
                            mapping.get(tableName).add(rs.getString("FMAINENTITYID"));
                        }
                        return mapping;
                    }));
                }

                try {
                    if (!entityTableMapping.isEmpty()) {
                        List<EntityTableDictUtil.EntityTableData> tbs = new ArrayList<>();
                        String fielName = "";
                        for (Map.Entry<String, List<String>> row : entityTableMapping.entrySet()) {
                            // Only the first referencing entity's runtime metadata is read, on the
                            // assumption that it describes the table the same way as the others.
                            EntityMetadata meta = (EntityMetadata) MetadataDao.readRuntimeMeta(row.getValue().get(0), MetaCategory.Entity);
                            String tableName = row.getKey();
                            boolean found = false;
                            // Scans the entity's sub-entities until one yields table info whose
                            // name matches case-insensitively; the found flag stops both loops
                            // after the first match.
                            for (Entity<?, ?> it : meta.getEntitys()) {
                                if (found) {
                                    break;
                                }
                                List<EntityTableDictUtil.EntityTableData> dataList = EntityTableDictUtil.getTableInfo(meta, it, false);
                                for (EntityTableDictUtil.EntityTableData tableInfo : dataList) {
                                    if (StringUtils.equalsIgnoreCase(tableInfo.tableName, tableName)) {
                                        tbs.add(tableInfo);
                                        fielName = tableName;
                                        found = true;
                                        break;
                                    }
                                }
                            }
                        }
                        // fielName is the last matched table name, used as the export file name;
                        // it stays "" if nothing matched.
                        DataExportUtil.exportExcelByTable(this.getView(), tbs, fielName);
                    }
                } catch (IOException e) {
                    getView().showErrorNotification("导出失败");
                }

            }
        }
    }

    @Override
    public void hyperLinkClick(ListHyperLinkClickEvent e) {

    }

}
