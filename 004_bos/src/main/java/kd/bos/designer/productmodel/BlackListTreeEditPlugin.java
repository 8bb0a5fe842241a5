/*
 * Shows a tree with a root node "0" and one child per cloud, and loads a cloud-list or app-list
 * sub-form into the "settingspanel" container when a node is clicked. showForm stores the
 * sub-form's page id in the page cache, and Save uses that id to find the sub-form and write its
 * entry rows through the cloud or app save helper. The other toolbar items clear caches, export
 * resource files, reset the blacklist, or delete all configuration after a confirm prompt. Each of
 * these passes the current "productmodel" field value to the helpers, and changing that field
 * reselects the root.
 */
package kd.bos.designer.productmodel;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.productmodel.kit.AppBlackListSaveHelper;
import kd.bos.designer.productmodel.kit.CloudBlackListSaveHelper;
import kd.bos.designer.productmodel.kit.FormBlackListSaveHelper;
import kd.bos.designer.productmodel.model.AppBlackListInfo;
import kd.bos.designer.productmodel.model.CloudBlackListInfo;
import kd.bos.designer.productmodel.model.FormBlackListInfo;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.runmode.RunModeServiceHelper;

/**
 * 黑名单树配置表单插件
 */
public class BlackListTreeEditPlugin extends AbstractFormPlugin  implements TreeNodeClickListener {

    /**
     * 树键
     */
    private static final String KEY_TREEVIEW = "treeviewap";

    /**
     * 删除键
     */
    private static final String KEY_DELETE = "delete";

    /**
     * 保存键
     */
    private static final String KEY_SAVE = "btnsave";

    /**
     * 云键
     */
    private static final String KEY_CLOUDID = "cloudid";

    /**
     * 云名称键
     */
    private static final String KEY_CLOUDNAME = "cloudname";

    /**
     * 云编码键
     */
    private static final String KEY_CLOUDNUM = "cloudnum";

    /**
     * 键id
     */
    private static final String KEY_ID = "id";

    /**
     * 禁用键
     */
    private static final String KEY_DISABLE = "disable";

    /**
     * 应用id键
     */
    private static final String KEY_APPID = "appid";

    /**
     * 应用名称键
     */
    private static final String KEY_APPNAME = "appname";

    /**
     * 应用编码键
     */
    private static final String KEY_APPNUM = "appnum";

    /**
     *	显示在版本设置页面上的功能键
     */
    private static final String KEY_FUNCTION = "functions";

    /**
     *	记录到资源文件的功能键
     */
    private static final String KEY_FUNCTIONINNER = "functionsinner";

    /**
     * 分录键
     */
    private static final String KEY_ENRYENTITY = "entryentity";

    /**
     * 缓存id条目
     */
    private static final String CACHEID_SHOWFORMPAGEID = "TabProductModelSettings_PageId";

    /**
     * 云表单id
     */
    private static final String FORMID_CLOUD = "bos_cloud_black_list";

    /**
     * 应用表单id
     */
    private static final String FORMID_APP = "bos_app_black_list";

    /**
     * 云按钮清缓存键
     */
    private static final String KEY_CLOUDCLEARCACHE = "btncloudclearcache";

    /**
     * 应用按钮清缓存键
     */
    private static final String KEY_APPCLEARCACHE = "btnappclearcache";

    /**
     * 清除缓存键
     */
    private static final String KEY_CLEARCACHE = "clearcache";

    /**
     * 导出键
     */
    private static final String KEY_EXPORT = "export";

    /**
     * 导出云键
     */
    private static final String KEY_EXPORTCLOUD = "exportcloud";

    /**
     * 重置黑名单键
     */
    private static final String KEY_RESETBLACKLIST = "resetblacklist";

    /**
     * 产品模型
     */
    private static final String KEY_PRODUCTMODEL = "productmodel";

    /**
     * 删除缓存
     */
    private static final String KEY_CLEARSYSTEMCACHE = "clearsystemcache";

    /**
     * Registers this plugin for tree clicks so treeNodeClick runs, and for the "tbar_main" toolbar
     * so itemClick runs.
     */
    @Override
    public void initialize() {
        TreeView tree = this.getControl(KEY_TREEVIEW);
        tree.addTreeNodeClickListener(this);
        super.addItemClickListeners("tbar_main");
    }

    /**
     * Builds and adds the tree, then selects and focuses root "0", which treeNodeClick maps to the
     * cloud form. checkTable runs on every bind, so the three blacklist tables are checked before
     * any save from this page.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        TreeNode rootNode = this.buildTree();
        TreeView tView = this.getControl(KEY_TREEVIEW);
        tView.addNode(rootNode);
        tView.treeNodeClick(rootNode.getParentid(), rootNode.getId());
        tView.focusNode(rootNode);
        this.checkTable();
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        // Read once per click, and every branch passes it to the helpers, so each action is
        // limited to the selected product model.
        String modelType = (String)this.getModel().getValue(KEY_PRODUCTMODEL);
        String msg = "清除成功！";
        switch (key) {
            case KEY_SAVE:
                // Each showForm call overwrites this page id, so Save targets the last sub-form
                // opened. Its form id chooses the cloud or app save, any other form id saves
                // nothing, and the success notice is shown in either case.
                String showFormPageId = getPageCache().get(CACHEID_SHOWFORMPAGEID);
                FormView showFormView = (FormView)getView().getView(showFormPageId);
                String formId = showFormView.getFormId();
                if (FORMID_CLOUD.equals(formId)) {
                    this.saveAllClouds(showFormView);
                } else if (FORMID_APP.equals(formId)) {
                    this.saveAllApps(showFormView);
                }
                this.getView().showSuccessNotification("保存成功！");
                break;
            // Clears only the cloud cache, then focusRoot replaces the panel with the cloud form
            // and reselects root. The app branch below does the same for apps.
            case KEY_CLOUDCLEARCACHE:
                CloudBlackListSaveHelper.clearCache(modelType);
                focusRoot();
                this.getView().showSuccessNotification(msg);
                break;
            case KEY_APPCLEARCACHE:
                AppBlackListSaveHelper.clearCache(modelType);
                focusRoot();
                this.getView().showSuccessNotification(msg);
                break;
            // Clears the cloud, app and form caches for the model in that order.
            case KEY_CLEARCACHE:
                CloudBlackListSaveHelper.clearCache(modelType);
                AppBlackListSaveHelper.clearCache(modelType);
                FormBlackListSaveHelper.clearCache(modelType);
                focusRoot();
                this.getView().showSuccessNotification("清除成功！");
                break;
            // Exports both the form resource file and the cloud resource file and downloads each,
            // but the notice shows only the first URL.
            case KEY_EXPORT:
                String url = FormBlackListSaveHelper.exportResourceFile(modelType);
                String blackListUrl = CloudBlackListSaveHelper.exportResourceFile(modelType);
                this.getView().download(url);
                this.getView().download(blackListUrl);
                this.getView().showSuccessNotification("导出成功！下载地址：" + url);
                break;
            case KEY_EXPORTCLOUD:
                String blUrl = CloudBlackListSaveHelper.exportResourceFile(modelType);
                this.getView().download(blUrl);
                this.getView().showSuccessNotification("导出成功！下载地址：" + blUrl);
                break;
            // doBeforeDelete only opens the prompt, so this notice appears before the user
            // answers. The deletion itself runs later in confirmCallBack.
            case KEY_RESETBLACKLIST:
                this.doBeforeDelete();
                this.getView().showSuccessNotification("重置成功!");
                break;
            // Resets the blacklist through the cloud helper before clearing all three caches, then
            // reselects root.
            case KEY_CLEARSYSTEMCACHE:
                CloudBlackListSaveHelper.resetBlackList(modelType);
                CloudBlackListSaveHelper.clearCache(modelType);
                AppBlackListSaveHelper.clearCache(modelType);
                FormBlackListSaveHelper.clearCache(modelType);
                this.focusRoot();
                this.getView().showSuccessNotification("清除成功!");
                break;
            default:
        }
    }

    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        TreeNodeClickListener.super.treeNodeClick(evt);
        // Id "0" is the root and opens the cloud form. Any other id is a cloud node and opens the
        // app form with cloudid and appid both set to that id. For example, clicking node "123"
        // gives productmodel=<model>, cloudid=123, appid=123.
        String nodeId = String.valueOf(evt.getNodeId());
        Map<String, Object> param = new HashMap<>(1);
        String modelType = (String)this.getModel().getValue(KEY_PRODUCTMODEL);
        param.put(KEY_PRODUCTMODEL, modelType);
        if ("0".equals(nodeId)) {
            param.put(KEY_CLOUDID, nodeId);
            this.showForm(FORMID_CLOUD, param);
        } else {
            param.put(KEY_CLOUDID, nodeId);
            param.put(KEY_APPID, nodeId);
            this.showForm(FORMID_APP, param);
        }
    }

    /**
     * 聚焦根节点
     */
    private void focusRoot() {
        // Passes null params, so unlike treeNodeClick no productmodel custom parameter reaches the
        // cloud form. The new node repeats buildTree's root id "0" and empty parent id, so the
        // click and focus address the root already in the tree.
        showForm(BlackListTreeEditPlugin.FORMID_CLOUD, null);
        TreeNode root = new TreeNode();
        root.setId("0");
        root.setText("云名单");
        root.setParentid("");
        root.setIsOpened(true);
        TreeView tView = this.getControl(BlackListTreeEditPlugin.KEY_TREEVIEW);
        tView.treeNodeClick(root.getParentid(), root.getId());
        tView.focusNode(root);
    }

    /**
     * 显示表单
     * @param formId 表单id
     * @param param 显示参数
     */
    private void showForm(String formId, Map<String, Object> param) {
        // Opens the form inside this page's "settingspanel" container, not as a separate window.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey("settingspanel");
        showParameter.setFormId(formId);
        if (param != null) {
            showParameter.getCustomParams().putAll(param);
        }
        this.getView().showForm(showParameter);
        // Stored after showForm so the generated page id is cached. itemClick reads it on Save to
        // get the sub-form's view.
        this.getPageCache().put(CACHEID_SHOWFORMPAGEID, showParameter.getPageId());
    }

    /**
     * 构建树
     * @return 根节点
     */
    private TreeNode buildTree() {
        // Every cloud node from getCloudData has parent "0" and is added as a child of the root.
        TreeNode root = new TreeNode();
        root.setId("0");
        root.setText("云名单");
        root.setParentid("");
        root.setIsOpened(true);
        List<TreeNode> cloudNodes = this.getCloudData();
        root.addChildren(cloudNodes);
        List<TreeNode> tmpList = new ArrayList<>();
        tmpList.addAll(cloudNodes);
        // Maps each node's id to its node, and for duplicate ids the later node replaces the
        // earlier one. The second pass then attaches any node under the node whose id equals its
        // parent id.
        Map<String, TreeNode> idMap = new HashMap<>();
        tmpList.forEach(node -> {
            TreeNode node2 = idMap.put(node.getId(), node);
        });
        tmpList.forEach(node -> {
            if (idMap.containsKey(node.getParentid())) {
                TreeNode treeNode = idMap.get(node.getParentid());
                treeNode.addChild(node);
            }
        });
        return root;
    }

    /**
     * 查询云数据
     * @return 云树节点
     */
    private List<TreeNode> getCloudData() {
        List<TreeNode> cloudNode = new ArrayList<>(10);
        String selectFields = "id, sequence, number, name, image, backimage";
        // The run-mode helper supplies filters on the "id" field, and the query sorts by sequence
        // ascending, so tree order follows cloud sequence. Only id and name are used from the
        // selected fields.
        QFilter[] filters = RunModeServiceHelper.getCloudIdBlacklistFilters((QFilter[])null, "id");
        DynamicObjectCollection clouds = QueryServiceHelper.query("bos_devportal_bizcloud", selectFields, filters, "sequence asc");

        for (DynamicObject cloud : clouds) {
            TreeNode node = new TreeNode();
            String nodeID = cloud.getString("id");
            node.setText(cloud.getString("name"));
            node.setParentid("0");
            node.setId(nodeID);
            cloudNode.add(node);
        }

        return cloudNode;
    }

    /**
     * Save all clouds
     * @param view FormView
     */
    private void saveAllClouds(FormView view) {
        // Rows come from the sub-form's "entryentity" entry. A null or empty collection skips the
        // save and helper call entirely.
        DynamicObjectCollection entryRows = view.getModel().getEntryEntity(KEY_ENRYENTITY);
        if (entryRows != null && !entryRows.isEmpty()) {
            String modelType = (String)this.getModel().getValue(KEY_PRODUCTMODEL);
            Map<String, CloudBlackListInfo> infos = new HashMap<>(entryRows.size());
            for (DynamicObject row : entryRows) {
                String cloudId = row.getString(KEY_CLOUDID);
                String name = row.getString(KEY_CLOUDNAME);
                String num = row.getString(KEY_CLOUDNUM);
                boolean disable = row.getBoolean(KEY_DISABLE);
                String idStr = row.getString(KEY_ID);
                // A blank id becomes 0, as for a row with no stored id. Otherwise the id is parsed
                // as a long, and non-numeric text throws NumberFormatException.
                long id = StringUtils.isBlank(idStr) ? 0L : Long.parseLong(idStr);
                CloudBlackListInfo info = new CloudBlackListInfo(id, cloudId, name, num, disable);
                // The stored model type is the value of the type that
                // AppBlackListSaveHelper.getType derives from the field value, the same conversion
                // saveAllApps uses.
                info.setModelType(AppBlackListSaveHelper.getType(modelType).getValue());
                // Keyed by cloud id, so if two rows share a cloud id only the later row is saved.
                infos.put(cloudId, info);
            }
            CloudBlackListSaveHelper.updateToDBBatch(modelType, infos);
        }
    }

    /**
     * Save all apps
     * @param view FormView
     */
    private void saveAllApps(FormView view) {
        DynamicObjectCollection entryRows = view.getModel().getEntryEntity(KEY_ENRYENTITY);
        if (entryRows != null && !entryRows.isEmpty()) {
            // The cloud id comes from the sub-form's custom parameter, which treeNodeClick set to
            // the clicked node id, and it is shared by every row.
            String cloudId = (String)view.getFormShowParameter().getCustomParam(KEY_CLOUDID);
            String modelType = (String)this.getModel().getValue(KEY_PRODUCTMODEL);
            Map<String, AppBlackListInfo> infos = new HashMap<>(entryRows.size());
            for (DynamicObject row : entryRows) {
                String appId = row.getString(KEY_APPID);
                String appName = row.getString(KEY_APPNAME);
                String appNum = row.getString(KEY_APPNUM);
                boolean disable = row.getBoolean(KEY_DISABLE);
                String functionStr = row.getString(KEY_FUNCTION);
                String functionStrInner = row.getString(KEY_FUNCTIONINNER);
                String idStr = row.getString(KEY_ID);
                long id = StringUtils.isBlank(idStr) ? 0L : Long.parseLong(idStr);
                AppBlackListInfo info = new AppBlackListInfo(id, cloudId, appId, appName);
                info.setDisable(disable);
                info.setFunctionDisplay(functionStr);
                info.setFunctionInner(functionStrInner);
                info.setAppNum(appNum);
                info.setModelType(AppBlackListSaveHelper.getType(modelType).getValue());
                // Keyed by app id, so if two rows share an app id only the later row is saved.
                infos.put(appId, info);
            }
            AppBlackListSaveHelper.updateToDBBatch(modelType, infos);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Any change to the product model replaces the open sub-form with the cloud form and
        // reselects root.
        if ("productmodel".equals(e.getProperty().getName())) {
            this.focusRoot();
        }

    }

    /**
     * 检查并创建黑名单表
     */
    private void checkTable() {
        CloudBlackListInfo.checkCreateTable();
        AppBlackListInfo.checkCreateTable();
        FormBlackListInfo.checkCreateTable();
    }

    /**
     * 提示是否确认清除黑名单配置，确认后回调 confirmCallBack
     */
    private void doBeforeDelete() {
        // The callback id "delete" is what confirmCallBack matches, ignoring case, before
        // deleting.
        ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(KEY_DELETE, this);
        this.getView().showConfirm("您确认要清除黑名单配置吗？", MessageBoxOptions.YesNo, ConfirmTypes.Delete, confirmCallBacks);
    }

    /**
     * 点击确认后触发
     * 进行删除操作
     * @param messageBoxClosedEvent messageBoxClosedEvent
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Only a Yes answer to the "delete" prompt deletes anything. The cloud, app and form
        // configurations for the current model are then removed, and the panel is reset to root.
        if (StringUtils.equalsIgnoreCase(KEY_DELETE, messageBoxClosedEvent.getCallBackId()) && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            String modelType = (String)this.getModel().getValue(KEY_PRODUCTMODEL);
            CloudBlackListSaveHelper.deleteAll(modelType);
            AppBlackListSaveHelper.deleteAll(modelType);
            FormBlackListSaveHelper.deleteAll(modelType);
            this.focusRoot();
        }
    }
}
