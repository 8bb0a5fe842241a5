/*
 * Drives a list of API service records that has a tree of business clouds and their apps beside
 * it. initializeTree builds that tree from all clouds and apps, and buildTreeListFilter turns the
 * selected node into a filter on the list's appId field. Toolbar items open modal forms: app
 * authorization for the selected cloud or app, batch user authorization for the selected APIs, and
 * PDF export for each selected row. The "new" operation is redirected to a guide form. Clicking a
 * row moves the tree to that API's app. Node ids carry a "cloud_" or "app_" prefix that the code
 * strips by taking the text after the first "_", and the page cache key "selectCloudId" holds the
 * cloud node the row click last expanded.
 */
package kd.bos.form.plugin.open;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.Modify;
import kd.bos.form.plugin.open.utils.pdf.ExportAndDownloadUtil;
import kd.bos.form.plugin.open.utils.pdf.ExportPdfForMetaSchemaAPI;
import kd.bos.form.plugin.utils.FormShowParameterUtils;
import kd.bos.list.BillList;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.devportal.BizCloudServiceHelp;

public class APIServiceListPlugin extends StandardTreeListPlugin implements IConfirmCallBack {

    private static final Log log = LogFactory.getLog(APIServiceListPlugin.class);
    /**
     * Key of the bill list control that getSelectRows reads the selected rows from.
     */
    private static final String BILL_LIST_STAP   = "billlistap";
    private static final String KEY_AUTHORIZE    = "baritemap_authorize";
    private static final String KEY_USERAUTHORIZE = "bar_userauthorize";
    private static final String KEY_EXPORTPDF    = "exportpdf";
    private static final String KEY_CREATEJSON   = "tbl_createjson";
    private static final String KEY_REGISTER   = "tbl_register";
    /**
     * Prefix of cloud node ids; getCloudNodes builds ids such as "cloud_" plus the cloud id, and
     * node type checks test for it with contains.
     */
    private static final String NODE_CLOUD       = "cloud_";
    /**
     * Prefix of app node ids; an app node "app_42" stands for app id "42" wherever the id is
     * stripped.
     */
    private static final String NODE_APP         = "app_";
    private static final String FORM_APIGUIDE       = "open_apiserivce_guide_new"; //新增向导页面
    private static final String OPERATE_NEW        = "new";
    private static final String OPERATE_MODIFY     = "modify";
    private static final String APPID = "appId";
    private static final String APPNAME = "appName";

    private static final String FORM_APISERVICE = "open_apiservice";

    private static final String FORM_APPAUTHORIZE ="open_appauthorize_list";

    private static final String TYPE_CLOUD = "cloud";

    private static final String TYPE_APP = "app";

    private static final String BTN_NEW = "btnnew";

    private static final String BTN_EDIT = "btnedit";

    private static final String BTN_DEL = "btndel";

    /**
     * Hides the standard tree new, edit and delete buttons; initTree hides and also disables them
     * again when the tree is built.
     */
    @Override
    public void initTreeToolbar(EventObject evt) {
        super.initTreeToolbar(evt);
        getView().setVisible(Boolean.FALSE, BTN_NEW, BTN_EDIT, BTN_DEL);
    }

    /**
     * Handles only the "new" and "modify" operations; any other operation key passes through
     * unchanged.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        AbstractOperate operate = (AbstractOperate) evt.getSource();
        String operateKey = operate.getOperateKey();

        if (OPERATE_NEW.equals(operateKey)) {
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId(FORM_APIGUIDE);
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            // When the current tree node is an app node, its id without the prefix is sent to the
            // guide form as "appId", so "app_42" sends "42".
            String nodeId = (String) getTreeListView().getTreeModel().getCurrentNodeId();
            if (nodeId.contains(NODE_APP)) {
                String appId = StringUtils.substringAfter(nodeId, NODE_APP);
                formShowParameter.setCustomParam(APPID, appId);
            }
            // The close callback brings control back to closedCallBack, which can then show a
            // further form.
            CloseCallBack callBack = new CloseCallBack(this, "apiServiceClose");
            formShowParameter.setCloseCallBack(callBack);
            this.getView().showForm(formShowParameter);
            // Cancels the standard new operation, because the guide form replaces it.
            evt.setCancel(true);
        } else if (OPERATE_MODIFY.equals(operateKey)) {
            ListView listView = (ListView)this.getView();
            ListSelectedRow row = listView.getCurrentSelectedRowInfo();
            // Loads only the apiservicetype field of the current row's record, which is all the
            // check below needs.
            DynamicObject apiInfo = BusinessDataServiceHelper.loadSingle(row.getPrimaryKeyValue(),FORM_APISERVICE,
                "apiservicetype");

            // For type "1" the record is opened in the open_apiservice form with a modal show
            // type; other types keep the operation's default form.
            if("1".equals(apiInfo.getString("apiservicetype"))){
                ((Modify) operate).setViewBillFormId(FORM_APISERVICE);
                this.getView().getFormShowParameter().getOpenStyle().setShowType(ShowType.Modal);
            }

        }
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);

    }

    /**
     * Asks FormShowParameterUtils for a show parameter carried by the closed form and opens it, so
     * one modal can lead into the next; when none comes back, nothing happens.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        BaseShowParameter showParameter = FormShowParameterUtils.getFormShowParameter(closedCallBackEvent);
        if (Objects.isNull(showParameter)){
            return;
        }
        this.getView().showForm(showParameter);



    }


    /**
     * Routes clicks on the authorize, user authorize and PDF export toolbar items to itemClick.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners(KEY_AUTHORIZE);
        this.addItemClickListeners(KEY_USERAUTHORIZE);
        this.addItemClickListeners(KEY_EXPORTPDF);
    }

    /**
     * Syncs the tree with the clicked row: it loads the API, finds its app node, collapses the
     * cloud expanded on the previous click, expands the app's cloud and focuses the app.
     */
    @Override
    public void listRowClick(ListRowClickEvent evt){
        super.listRowClick(evt);
      if (evt.getCurrentListSelectedRow() == null) {
        return;
      }
      Long pkId = (Long)evt.getCurrentListSelectedRow().getPrimaryKeyValue();
      DynamicObject object = BusinessDataServiceHelper.loadSingleFromCache(pkId, "open_apiservice");
      if (object != null) {
        DynamicObject bizApp = object.getDynamicObject("appId");
        // Rows whose API has no app, and apps with no node in the tree, leave the tree as it is.
        if (bizApp != null) {
          String appNodeId = "app_" + bizApp.getPkValue();
          TreeNode appNode = getTreeModel().getRoot().getTreeNode(appNodeId, 2);
          if (null == appNode) {
            return;
          }
          String cloudNodeId = appNode.getParentid();
          List<TreeNode> cloudNodes = getCloudNodes();
          // Reads the cloud node expanded on the previous click; it is empty before the first row
          // click.
          String selectCloudId = getPageCache().get("selectCloudId");
          if (StringUtils.isNotEmpty(selectCloudId)) {
            getTreeListView().getTreeView().collapse(selectCloudId);
          }
          // The cloud list is reloaded from the service on each click and is used only to match
          // ids; the matched id is stored so the next click can collapse it.
          for (TreeNode treeNode : cloudNodes) {
            if (treeNode.getId().equals(cloudNodeId)) {
              getTreeListView().getTreeView().showNode(treeNode.getId());
              getPageCache().put("selectCloudId", treeNode.getId());
            }
          }
          getTreeListView().getTreeView().focusNode(appNode);
        }
      }
    }

    /**
     * The current tree node id is read before the item key is checked, so every handled item
     * depends on the tree having a current node.
     */
    @Override
    public void itemClick(ItemClickEvent evt){
        super.itemClick(evt);
        String nodeId = getTreeModel().getCurrentNodeId().toString();
        // Authorization opens only for cloud or app nodes; on the root node this item does
        // nothing.
        if (KEY_AUTHORIZE.equals(evt.getItemKey()) && (nodeId.contains(NODE_CLOUD) || nodeId.contains(NODE_APP))) {
            TreeNode node = getTreeModel().getRoot().getTreeNode(nodeId,2);
            // The node's display text is sent as appName, so a cloud node sends the cloud's name.
            String appName = node.getText();
            List<String> appIds = new ArrayList<>();
            BaseShowParameter formShowParameter = new BaseShowParameter();
            formShowParameter.setFormId(FORM_APPAUTHORIZE);
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            formShowParameter.setCustomParam(APPNAME,appName);
            String type = "";
            // For a cloud, the ids of all its child app nodes are collected, so a cloud holding
            // app_1 and app_2 gives ["1", "2"].
            if(nodeId.contains(NODE_CLOUD)){
                type = TYPE_CLOUD;
                List<TreeNode> apps = node.getChildren();
                for(TreeNode app:apps){
                    String appId = StringUtils.substringAfter(app.getId(),"_");
                    appIds.add(appId);
                }
            }else if(nodeId.contains(NODE_APP)){
               type = TYPE_APP;
               String appId = StringUtils.substringAfter(nodeId,"_");
               appIds.add(appId);
               Long pkId = getPkIdByNumber(appId);
               if(pkId != null){
                   formShowParameter.setPkId(pkId);
               }
            }
            formShowParameter.setCustomParam("appIds",appIds);
            formShowParameter.setCustomParam("type",type);
            getView().showForm(formShowParameter);
        } else if (KEY_USERAUTHORIZE.equals(evt.getItemKey())) {
            ListSelectedRowCollection selectRows = this.getSelectRows();
            if (selectRows != null && selectRows.size() > 0) {
                Long[] pkIds = new Long[selectRows.size()];
                for (int i = 0; i < pkIds.length; i++) {
                    pkIds[i] = (Long) selectRows.get(i).getPrimaryKeyValue();
                }

                // Records are read from the cache in one call, and the numbers follow the order of
                // the returned map's values.
                Map<Object, DynamicObject> values = BusinessDataServiceHelper.loadFromCache(pkIds, "open_apiservice");
                Collection<DynamicObject> apis = values.values();
                List<String> apiNumbers = new ArrayList<>(10);
                for (DynamicObject api : apis) {
                    apiNumbers.add(api.getString("number"));
                }

                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setCustomParam("apiNumbers", apiNumbers);
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                showParameter.setFormId("open_apiauthorize_batch");
                this.getView().showForm(showParameter);
            } else {
                // With no rows selected, a tip is shown and no form opens.
                this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "APIServiceListPlugin_0", "bos-form-business", new Object[0]));
            }

        } else if (KEY_EXPORTPDF.equals(evt.getItemKey())) {
            log.info("导出pdf");
            ListSelectedRowCollection selectRows  = this.getSelectRows();
            if(selectRows.isEmpty()){
                this.getView().showTipNotification(ResManager.loadKDString("请选择要导出的数据。", "APIServiceListPlugin_1", "bos-form-business", new Object[0]));
                return;
            }
            String filePath = null;
            try{
                for(int i=0;i<selectRows.size();i++){
                    Long fid = (Long)selectRows.get(i).getPrimaryKeyValue();
                    filePath = ExportPdfForMetaSchemaAPI.generatePdf(fid);
                    ExportAndDownloadUtil.download(this.getView(), filePath,fid+".pdf");
                }
            }catch (Exception e) {
                log.info("导出pdf异常 ，异常信息{}", e);
            }
        }
    }

    /**
     * Returns the FID of the first T_OPEN_APPAUTHORIZE row whose FBIZAPP equals the given app id,
     * or null when there is no such row; the id is bound as a query parameter on the basedata
     * route.
     */
    private Long getPkIdByNumber(String appId){
        String sql = "SELECT FID FROM T_OPEN_APPAUTHORIZE WHERE FBIZAPP = ? ";
        Long pkId = DB.query(DBRoute.basedata, sql, new Object[] {appId}, (ResultSetHandler<Long>) rs ->{
            if(rs.next()){
                return rs.getLong("fid");
            }
            return null;
        });
        return pkId;
    }

    /**
     * Builds the tree and hides the authorize item; buildTreeListFilter shows it again once a
     * cloud or app node is selected.
     */
    @Override
    public void initializeTree(EventObject evt) {
       initTree();
       this.getView().setVisible(false, KEY_AUTHORIZE);
    }

    /**
     * Builds a root, one level of clouds and one level of apps, so every app sits two levels below
     * the root.
     */
    private void initTree(){
        TreeNode root = new TreeNode();
        root.setText(ResManager.loadKDString("全部","APIServiceListPlugin_2", "bos-form-business", new Object[0]));
        root.setParentid("");
        root.setIsOpened(true);
        List<TreeNode> cloudNodes = getCloudNodes();
        List<TreeNode> appNodes = getAppNodes();
        // Attaches each app to the cloud whose id equals the app's parent id, so the work grows
        // with clouds times apps; apps whose cloud is not in the list are left out of the tree.
        for(int i=0; i<cloudNodes.size(); i++){
            addChildNode(cloudNodes.get(i),appNodes);
        }
        // drop clouds without any app
        Iterator<TreeNode> it = cloudNodes.iterator();
        while (it.hasNext()){
            TreeNode cloudNode = it.next();
            if (cloudNode.getChildren() == null || cloudNode.getChildren().isEmpty()) {
              it.remove();
            }
        }
        root.addChildren(cloudNodes);
        getTreeModel().setRoot(root);
        // Selecting the root first means buildTreeListFilter adds a null filter, so the list
        // starts without an app restriction.
        getTreeModel().setCurrentNodeId(root.getId());
        getView().setVisible(false, BTN_NEW, BTN_EDIT, BTN_DEL);
        getView().setEnable(Boolean.valueOf(false), new String[] {BTN_NEW, BTN_EDIT, BTN_DEL });

    }
    /**
     * Child nodes are served from the tree model built by initTree rather than loaded again.
     */
    @Override
    public void refreshNode(RefreshNodeEvent e) {
        super.refreshNode(e);
        String nodeId = e.getNodeId().toString();
        List<TreeNode> childNodes = this.getChildNodes(nodeId);
        e.setChildNodes(childNodes);

    }

    /**
     * Looks up the node with a depth argument of 20 and returns its children; a missing node or a
     * node with no children gives a new empty list.
     */
    private List<TreeNode> getChildNodes(String parentId) {
        TreeNode root = getTreeModel().getRoot();
        TreeNode parent = root.getTreeNode(parentId, 20);
        return parent != null && parent.getChildren() != null && !parent.getChildren().isEmpty() ? parent.getChildren() : new ArrayList<>();
    }

    /**
     * Maps the node to a filter: the root gives null and hides authorize, a cloud gives appId in
     * its apps, and an app gives appId equal to its id.
     */
    @Override
    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
        String nodeId = e.getNodeId().toString();
        QFilter filter = null;
        if (nodeId.equals(getTreeModel().getRoot().getId())) {
            this.getView().setVisible(false, KEY_AUTHORIZE);

        } else if (nodeId.contains(NODE_CLOUD)) {
            this.getView().setVisible(true, KEY_AUTHORIZE);
            // Builds the app id list from a fresh app load, not from the tree, so it holds every
            // app whose bizcloud matches this cloud.
            filter = new QFilter("appId", "in", getAppIdInCloud(nodeId));

        } else if (nodeId.contains(NODE_APP)) {
            this.getView().setVisible(true, KEY_AUTHORIZE);
            String appid = StringUtils.substringAfter(nodeId, "_");
            filter = new QFilter("appId", "=", appid);
        }
        e.addQFilter(filter);
        e.setCancel(true);
    }

    /**
     * Keeps the app nodes whose parent id equals the cloud node id; a cloud with no apps gives an
     * empty list.
     */
    private List<String> getAppIdInCloud(String cloudId){
        List<String> appids = new ArrayList<>();
        List<TreeNode> appNodes = getAppNodes();
        for(int i=0; i<appNodes.size();i++){
            TreeNode node = appNodes.get(i);
            String parentId = node.getParentid();
            if(cloudId.equals(parentId)){
                String nodeId = node.getId();
                String appid = StringUtils.substringAfter(nodeId, "_");
                appids.add(appid);
            }
        }
        return appids;
    }

    /**
     * Makes one node per business cloud, with parent id "0" and the data "cloud".
     */
    private List<TreeNode> getCloudNodes(){
        List<TreeNode> cloudNode = new ArrayList<>();
        DynamicObjectCollection clouds = BizCloudServiceHelp.getAllBizClouds();
        for(DynamicObject cloud:clouds){
            TreeNode node = new TreeNode();
            String nodeID = NODE_CLOUD+cloud.getString("id");
            node.setText(cloud.getString("name"));
            node.setParentid("0");
            node.setId(nodeID);
            node.setData("cloud");
            cloudNode.add(node);
        }
        return cloudNode;
    }



    /**
     * An app node's parent id is "cloud_" plus the app's bizcloud value, which is the link that
     * addChildNode and getAppIdInCloud match on.
     */
    private List<TreeNode> getAppNodes(){
        List<TreeNode> appNodes = new ArrayList<>();
        DynamicObjectCollection apps = BizAppServiceHelp.getAllBizApps();
        for(DynamicObject app:apps){
            TreeNode node = new TreeNode();
            String nodeID = NODE_APP+app.getString("id");
            node.setText(app.getString("name"));
            node.setParentid(NODE_CLOUD+app.getString("bizcloud"));
            node.setId(nodeID);
            node.setData("app");
            appNodes.add(node);
        }
        return appNodes;
    }

    /**
     * Adds each node whose parent id equals the parent node's id and returns that parent; a null
     * child list returns null and adds nothing.
     */
    private TreeNode addChildNode(TreeNode pnode, List<TreeNode> childNodes){
        if(childNodes == null){
            return null;
        }
        for(int i=0; i<childNodes.size(); i++){
            TreeNode cnode = childNodes.get(i);
            String parentId = cnode.getParentid();
            if(pnode.getId().equals(parentId)){
                pnode.addChild(cnode);
            }
        }
        return pnode;
    }



    /**
     * Reads the selection straight from the bill list control; both export and user authorization
     * call it.
     */
    private ListSelectedRowCollection getSelectRows() {
        BillList billList = (BillList)this.getView().getControl(BILL_LIST_STAP);
        return billList.getSelectedRows();
    }
}
