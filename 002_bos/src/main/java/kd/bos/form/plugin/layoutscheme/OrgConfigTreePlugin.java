/*
 * Builds a tree-and-list page that groups page configuration records by cloud, application and
 * bill form, and opens allocation dialogs for one selected record. The tree is built once from the
 * runtime subsystem tree. Cloud node ids get a "cloud_" prefix and app node ids an "app_" prefix,
 * and the bill nodes under an app are loaded only when that app is expanded. buildTreeListFilter
 * reads those prefixes back to turn the chosen node into a filter on the list's formnumber field.
 * Toolbar clicks and finished operations both read the "billlistap" list and need exactly one
 * selected row before they open a form.
 */
package kd.bos.form.plugin.layoutscheme;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityObjectReader;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.layoutscheme.scheme.LayoutSchemeEditPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;

/**
 * @Description: 界面方案配置 主页面（树形界面）
 */
public class OrgConfigTreePlugin extends StandardTreeListPlugin implements ItemClickListener {
    // region 初始化
    // 列表控件标识
    public static final String BILLLISTAP = "billlistap";
    // 界面语言资源包
    public static final String BOS_FORM_BUSINESS = "bos-form-business";
    // 树节点标识前缀
    private static final String PREFIX_APP = "app_";
    /**
     * Both prefixes are added in getCloudNodes and stripped again in getChildNodes and
     * buildTreeListFilter; a node id with neither prefix is treated as a bill form number.
     */
    private static final String PREFIX_CLOUD = "cloud_";

    // 关键字段-单据标识
    private static final String KEY_BILLFORMID = "formnumber";

    // 隐藏的按钮标识
    private static final String BTN_NEW = "btnnew";
    private static final String BTN_EDIT = "btnedit";
    private static final String BTN_DELETE = "btndel";
    // 分配按钮标识
    private static final String BTN_LISTALLOT = "allocation";
    // 分配查询
    private static final String BTN_ALLOTQUERY = "allotquery";
    // endregion

    // region 事件
    @Override
    public void initialize() {
        super.initialize();
        this.getView().setVisible(false, new String[]{BTN_NEW, BTN_EDIT, BTN_DELETE});// 隐藏三个按钮
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String itemKey = evt.getItemKey();

        // Only the allotquery item is handled; any other item key does nothing here.
        if (BTN_ALLOTQUERY.equals(itemKey)) {
            // 分配查询
            BillList billList = getView().getControl(BILLLISTAP);
            int[] rows = billList.getEntryState().getSelectedRows();
            // Zero rows and several rows show the same tip. With exactly one row, the focused
            // row's primary key is passed to the assignment list as "rowPkId".
            if (rows.length != 1) {
                // 请选择一条数据。
                this.getView().showTipNotification(ResManager.loadKDString("请选择一条数据。", "OrgConfigTreePlugin_0",
                        BOS_FORM_BUSINESS, new Object[0]));
            } else {
                ListShowParameter showParameter = ShowFormHelper.createShowListForm("bos_assignscheme", true, 0, true);
                Object rowPkId = billList.getFocusRowPkId();
                showParameter.setCustomParam("rowPkId", rowPkId);
                this.getView().showForm(showParameter);
            }
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        String opk = evt.getOperateKey();
        // Runs after the allocation operation has finished and applies the same one-row rule as
        // the allotquery click.
        if (BTN_LISTALLOT.equals(opk)) {

            BillList billList = getView().getControl("billlistap");
            int[] rows = billList.getEntryState().getSelectedRows();
            if (rows.length != 1) {
                // 请选择一条数据
                this.getView().showTipNotification(ResManager.loadKDString("请选择一条数据。", "OrgConfigTreePlugin_0",
                        BOS_FORM_BUSINESS, new Object[0]));
            } else {
                Object rowPkId = billList.getFocusRowPkId();

                // The record is read from cache. Its formnumber reference's primary key is the
                // form id used for the lookups below.
                DynamicObject obj = BusinessDataServiceHelper.loadSingleFromCache(rowPkId, "bos_newpageconfig");
                String enable = obj.getString("enable");
                DynamicObject formNumber = obj.getDynamicObject("formnumber");
                String formId = (String) formNumber.getPkValue();

                LayoutSchemeEditPlugin pageScheme = new LayoutSchemeEditPlugin();
                // The main organization function id is taken from a new LayoutSchemeEditPlugin
                // instance, for the form id only.
                String mainOrg = pageScheme.getOrgFuncId(formId);

                // Loads every bos_entityobject with no filter and scans it in memory. The first
                // row whose first property, as a string, equals formId gives appId; if none
                // matches, appId stays null.
                DynamicObject appDynamic[] = BusinessDataServiceHelper.load("bos_entityobject", "bizappid",
                        new QFilter[]{});

                String appId = null;
                String cloudId = null;

                for (final DynamicObject entityObj : appDynamic) {

                    if (String.valueOf(entityObj.get(0)).equals(formId)) {
                        final DynamicObject app = (DynamicObject) entityObj.get("bizappid");
                        appId = (String) app.get(0);
                        break;
                    }

                }

                // The app's first loaded row is read by index: property 1 as the bizcloud
                // reference, and that reference's property 0 as the cloud id.
                DynamicObject cloudDynamic[] = BusinessDataServiceHelper.load("bos_devportal_bizapp", "bizcloud",
                        new QFilter[]{new QFilter("id", "=", appId)});
                DynamicObject cloudIds = (DynamicObject) cloudDynamic[0].get(1);
                cloudId = (String) cloudIds.get(0);

                // Only the string "1" counts as enabled. Any other value, null included, shows the
                // disabled error instead of the modal allocation form.
                if ("1".equals(enable)) {

                    final FormShowParameter formShowParameter = new FormShowParameter();

                    formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                    formShowParameter.setFormId("bos_selallocationty");
                    formShowParameter.setCustomParam("mainOrg", mainOrg);
                    formShowParameter.setCustomParam("appId", appId);
                    formShowParameter.setCustomParam("formId", formId);
                    formShowParameter.setCustomParam("cloudId", cloudId);
                    // The record's primary key, not a display name, is passed as "schemeName".
                    formShowParameter.setCustomParam("schemeName", rowPkId);
                    this.getView().showForm(formShowParameter);
                } else {
                    this.getView().showErrorNotification(
                            // 该界面方案被禁用，请启用之后再进行分配。
                            ResManager.loadKDString("该界面方案被禁用，请启用之后再进行分配。", "LayoutSchemeEditPlugin_1", BOS_FORM_BUSINESS,
                                    new Object[0]));
                }

            }
        } else if ("delete".equals(opk)) {
            if (evt.getOperationResult().isSuccess()) {
                List<Object> successPkIds = evt.getOperationResult().getSuccessPkIds();
                if (successPkIds.isEmpty()) {
                    return;
                }
            }
        } else if ("refresh".equals(opk)) {
            ((ListView) this.getView()).refresh();
        } else if ("disable".equals(opk) || "enable".equals(opk)) {
            // Enabling or disabling a scheme clears the static cache held by
            // LayoutSchemeEditPlugin.
            LayoutSchemeEditPlugin.removeCache();
        }

    }

    /**
     * 初始化树事件.
     *
     * @param e the EventObject
     */
    @Override
    public void initializeTree(EventObject e) {
        initTree();
    }

    /**
     * 刷新节点事件.
     *
     * @param e the RefreshNodeEvent
     */
    @Override
    public void refreshNode(RefreshNodeEvent e) {
        // The child list can be null when an app has no bill forms.
        String nodeId = e.getNodeId().toString();
        List<TreeNode> childNodes = getChildNodes(nodeId);
        e.setChildNodes(childNodes);
    }

    @Override
    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
        // Example: "cloud_10" becomes "10" and "app_42" becomes "42", each taken as everything
        // after the first underscore. The root id adds no filter, and any other id is used as a
        // form number.
        String nodeId = e.getNodeId().toString();

        // BillFormModel数据
        QFilter[] billFilters = new QFilter[]{new QFilter("modeltype", QCP.equals, "BillFormModel")};

        Object[] billFormIds = null;
        if (isTopNodeId(nodeId)) {
            // 顶层节点不加过滤条件
        } else if (nodeId.startsWith(PREFIX_CLOUD)) {
            // Everything after the first underscore is the id, e.g. "cloud_10" gives "10". The
            // test uses startsWith, so only ids beginning with "cloud_" take this branch.
            String cloudId = StringUtils.substringAfter(nodeId, "_");
            // 云下面BillFormModel数据
            billFormIds = EntityObjectReader.loadEntityNumbersInCloud(cloudId, billFilters);
        } else if (nodeId.startsWith(PREFIX_APP)) {
            String appId = StringUtils.substringAfter(nodeId, "_");
            // 应用下面BillFormModel的数据
            billFormIds = EntityObjectReader.loadEntityNumbersInApp(appId, billFilters);
        } else {// 叶子节点就是entity数据
            billFormIds = new Object[]{nodeId};
        }

        if (billFormIds != null) {
            QFilter filter = null;
            // A single id uses an equality filter; any other length, an empty array included, uses
            // "in".
            if (billFormIds.length == 1) {
                filter = new QFilter(KEY_BILLFORMID, QCP.equals, billFormIds[0]);
            } else {
                filter = new QFilter(KEY_BILLFORMID, QCP.in, billFormIds);
            }

            e.addQFilter(filter);
        }
        // Cancel is set on every branch, the top node included, where no filter was added.
        e.setCancel(true);// 阻断原执行逻辑

    }

    // endregion

    // region 树数据
    private void initTree() {
        // The root shows the localized "All" text and gets an empty parent id. It is made the
        // current node so that isTopNodeId can recognize it later.
        TreeNode root = new TreeNode();
        root.setText(ResManager.loadKDString("全部", "OrgConfigTreePlugin_3", BOS_FORM_BUSINESS, new Object[0]));// 全部
        root.setParentid("");
        root.setIsOpened(true);
        root.addChildren(getCloudNodes());

        getTreeModel().setRoot(root);
        getTreeModel().setCurrentNodeId(root.getId());
    }

    /**
     * 获取云节点和应用分类节点.
     *
     */
    private List<TreeNode> getCloudNodes() {
        // 加上其中的应用分类节点
        TreeNode root = (TreeNode) BizAppServiceHelp.getRuntimeSubsysTree(null, null, null, "app");
        // Only the children of the returned root are kept, as cloud nodes. A null root or null
        // children gives an empty list.
        List<TreeNode> clouds = null;
        if (root != null) {
            clouds = root.getChildren();
        }

        if (clouds == null) {
            return new ArrayList<>(0);
        }

        Iterator<TreeNode> cloudIterator = clouds.iterator();
        while (cloudIterator.hasNext()) {
            TreeNode cloud = cloudIterator.next();
            // Each cloud id is rewritten in place, for example id 5 becomes "cloud_5", and the
            // node is tagged with data "cloud".
            String cloudNodeId = PREFIX_CLOUD + cloud.getId();
            cloud.setId(cloudNodeId);

            cloud.setData("cloud");

            // 运行时树,子系统(云)节点下面的应用分类(如果有还是作为节点展示)
            List<TreeNode> apps = cloud.getChildren();
            // Clouds with no app list are dropped. Removing through the iterator avoids a
            // ConcurrentModificationException during the loop.
            if (apps == null) {
                // 没有应用的云节点直接移除
                cloudIterator.remove();
                continue;
            }

            Iterator<TreeNode> appIterator = apps.iterator();
            while (appIterator.hasNext()) {
                TreeNode app = appIterator.next();
                String appNodeId = PREFIX_APP + app.getId();
                // App ids are rewritten the same way, for example "app_7", and each app is linked
                // to its rewritten cloud id.
                app.setId(appNodeId);
                app.setParentid(cloudNodeId);

                app.setData("app");

                // An empty child list marks the app as not yet loaded; getChildNodes loads bills
                // only when it finds this empty list.
                app.setChildren(new ArrayList<>(0));
            }
        }

        return clouds;
    }

    /**
     * 取子节点，动态加载
     *
     * @param parentId 父节点
     * @return 子节点
     */
    private List<TreeNode> getChildNodes(String parentId) {
        TreeNode root = getTreeModel().getRoot();
        // The search goes no deeper than 20 levels below the root; an unknown id gives an empty
        // list.
        TreeNode parent = root.getTreeNode(parentId, 20);// 最大查询20层
        if (parent == null) {
            return new ArrayList<>();
        }

        // Root, cloud and bill nodes return the children they already have.
        if (!parentId.startsWith(PREFIX_APP)) {
            return parent.getChildren();
        }

        // Only an app whose children are an empty list goes on to load bill nodes; a null or
        // filled list is returned as it is.
        if (parent.getChildren() == null || (!parent.getChildren().isEmpty()))// 子节点未初始化为空列表时,直接返回
        {
            return parent.getChildren();
        }
        // Strips the prefix, for example "app_42" gives "42". The loaded nodes are returned to the
        // caller without being stored on the parent.
        List<TreeNode> billNodes = buildBillNodesInApp(parentId.substring(PREFIX_APP.length()));
        if (billNodes == null || billNodes.isEmpty()) {
            // When no bills are found, this returns null, not an empty list.
            return null;
        }
        return billNodes;

    }

    /**
     * 获取应用下面的单据节点
     *
     * @param appId 应用标识
     * @return 单据节点
     */
    private List<TreeNode> buildBillNodesInApp(String appId) {
        // A blank app id returns an empty list without querying.
        if (StringUtils.isBlank(appId)) {
            return new ArrayList<>(0);
        }

        // 只取单据模型
        QFilter[] filters = new QFilter[]{new QFilter("modeltype", QCP.equals, "BillFormModel")};
        // Only BillFormModel entities are read. A null or empty result is returned without change.
        List<TreeNode> billNodes = EntityObjectReader.buildBillNodesInApp(appId, filters);
        if (billNodes == null || billNodes.isEmpty()) {
            return billNodes;
        }

        Iterator<TreeNode> billIterator = billNodes.iterator();
        while (billIterator.hasNext()) {
            TreeNode bill = billIterator.next();
            // Each bill node's parent is set back to the prefixed app id so that it sits under the
            // app node built in getCloudNodes.
            String parentId = PREFIX_APP + appId;
            bill.setParentid(parentId);
        }

        return billNodes;
    }

    /**
     * 判断是否顶层节点.
     *
     * @param currNodeId 当前节点标识
     * @return true, if is top node id
     */
    private boolean isTopNodeId(String currNodeId) {
        // Matches only the id of the root set in initTree.
        return currNodeId.equals(getTreeModel().getRoot().getId());
    }
}
