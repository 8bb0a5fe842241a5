/*
 * Backs a developer-portal list of parameter forms, with a business-app tree on one side and a
 * searchable grid on the other. On page creation it builds and caches the app tree, queries every
 * form design from the metadata database, keeps only the enabled parameter model types, and fills
 * in client, source page and function-group name for each. The enriched list is cached as JSON in
 * the page cache and in a field. Tree clicks and the search box filter that cached list and
 * rebuild the grid, while toolbar buttons act on the selected row by opening modal dialogs with
 * close callbacks.
 */
package kd.bos.newdevportal.param;

import com.alibaba.fastjson.JSONArray;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlBuilder;
import kd.bos.designer.tree.BizAppTreeBuilder;
import kd.bos.devportal.common.util.AppUtils;
import kd.bos.devportal.util.DevportalUtil;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.devportal.AppFunctionPacketElement;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.isv.ISVService;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.newdevportal.bean.DynamicFormInfo;
import kd.bos.newdevportal.bean.EntityFormInfo;
import kd.bos.newdevportal.constant.PageType;
import kd.bos.newdevportal.dynamicform.AppFunctionCacheUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;

public class ParamListplugin extends AbstractFormPlugin implements SearchEnterListener, TreeNodeClickListener {
    /**
     * Entries are filed under AbstractFormPlugin's log category because that class, not this one,
     * is passed.
     */
    private static final Log log = LogFactory.getLog(AbstractFormPlugin.class);
    /**
     * 列表字段定义
     */
    private static final String Key_Number = "number";
    private static final String Key_Name = "name";
    private static final String Key_SourcePage = "sourcepage";
    private static final String Key_BizApp = "bizapp";
    private static final String Key_Function = "function";
    private static final String Key_BizCloud = "bizCloud";
    private static final String Key_Modifier = "modifier";
    private static final String Key_ModifyDate = "modifyDate";
    private static final String Key_BizUnitId = "bizunitid";
    /**
     * Column key for the collect flag; refreshEntryGrid writes the same key as a literal string.
     */
    private static final String Key_Collect = "like";

    protected static final String Key_TreeView = "treeviewap";
    /**
     * Page-cache key for the serialized BizAppTreeBuilder, written by buildTreeNodes and read back
     * by doSearchByNodeId.
     */
    protected static final String CacheId_TreeNodes = "nodes";
    /**
     * Page-cache key for the last clicked tree node id; treeNodeClick skips a repeat click, and
     * doSearch removes it so the next click always refilters.
     */
    protected static final String CacheId_CurrNode = "currnode";
    protected static final String Key_EntryEntity = "entryentity";
    protected static final String Key_Search = "search";
    /**
     * Sent as the "type" custom parameter of the export dialog.
     */
    protected static final String PAGETYPE="PAGE_TYPE";
    /**
     * Toolbar item that clears the function-group cache; it needs no selected row.
     */
    protected static final String Key_BtnClearAppFuncCache = "btnclearappfunccache";

    protected static final String EntityId_Form = "bos_formmeta";
    protected static final String EntityId_App = "bos_devportal_bizapp";
    protected static final String EntityId_Cloud = "bos_devportal_bizcloud";
    protected static final String EntityId_User = "bos_user";

    /**
     * In-memory copy of the form list; when it is null or empty, getDynamicFormCache falls back to
     * the page-cache JSON and then to a fresh query.
     */
    protected List<DynamicFormInfo> dynamicFormListInfos;
    /**
     * Model types kept by loadAllDynamicFormList; a form whose type is not listed is dropped. It
     * is filled only by loadEnableModelType.
     */
    protected List<String> enableModelTypes = new ArrayList<>(5);
    /**
     * 注册界面事件
     */
    @Override
    public void initialize() {
        super.initialize();

        // Routes clicks on the "toolbarap" toolbar to itemClick.
        addItemClickListeners("toolbarap");
        TreeView tView = getControl(Key_TreeView);
        tView.addTreeNodeClickListener(this);

        Search search = this.getControl(Key_Search);
        search.addEnterListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // The order below matters: the tree must be cached before any node click, model types must
        // be loaded before the form query filters on them, and the list must be cached before
        // doSearch reads it.
        super.afterCreateNewData(e);

        // 构建业务应用树
        TreeNode rootNode = buildTreeNodes();
        // The root returned by buildTreeNodes is the only node added here.
        TreeView tView = getControl(Key_TreeView);
        tView.addNode(rootNode);

        // 模型类型
        loadEnableModelType();

        // 获取所有表单
        List<DynamicFormInfo> allDynamicFormList = loadAllDynamicFormList();
        // Sets both the page-cache JSON and the field, so the doSearch call below reads the list
        // without querying again.
        putDynamicFormCache(allDynamicFormList);

        // Empty text lists every cached form and clears the current tree node.
        doSearch("");
    }

    /**
     * 构建业务应用
     *
     * @return TreeNode 根节点
     */
    private TreeNode buildTreeNodes() {

        BizAppTreeBuilder bizAppTreeBuilder = new BizAppTreeBuilder();
        // 节点的获取方法和设计器一样, 只不过动态设计这里置为运行时状态
        bizAppTreeBuilder.setRuntime(true);
        TreeNode root = bizAppTreeBuilder.buildTree();

        // 类名需要国际化
        root.setId("0");
        // The root id "0" is set before serialization, so doSearchByNodeId compares clicks against
        // this id and shows all forms when the root is clicked.
        root.setText(ResManager.loadKDString("业务云", "DynamicFormInfoListPlugin_5", "bos-designer-plugin"));
        // An empty parent id marks this node as the top of the tree.
        root.setParentid("");
        // 默认展开
        root.setIsOpened(true);
        // The whole builder is stored, not just the root, so doSearchByNodeId can restore both the
        // tree and the app-extension id map.
        String json = SerializationUtils.toJsonString(bizAppTreeBuilder);
        this.getPageCache().put(CacheId_TreeNodes, json);
        return root;
    }

    /**
     * 树节点点击事件 ->
     * 根据业务应用树的选择来筛选表单列表
     */
    @Override
    public void treeNodeClick(TreeNodeEvent e) {
        String newNodeId = (String) e.getNodeId();
        String currNodeId = this.getPageCache().get(CacheId_CurrNode);
        // A repeat click on the node already shown returns without rebuilding the grid.
        if (newNodeId.equals(currNodeId)) {
            return;
        }

        List<DynamicFormInfo> allForms = getDynamicFormCache();
        doSearchByNodeId(allForms, newNodeId);

        // Recorded only after filtering, so the next click on the same node is ignored.
        this.getPageCache().put(CacheId_CurrNode, newNodeId);
    }

    /**
     * 根据树节点过滤表单
     *
     * @param allForms 所有的表单
     * @param nodedId  业务云节点Id，业务应用节点Id
     */
    private void doSearchByNodeId(List<DynamicFormInfo> allForms, String nodedId) {
        List<DynamicFormInfo> myForms = new ArrayList<>();

        // A blank node id applies no filter.
        if (StringUtils.isBlank(nodedId)) {
            myForms.addAll(allForms);
        } else {
            // 获取业务应用树
            String rootNodeJson = this.getPageCache().get(CacheId_TreeNodes);
            // The tree is restored from the page cache, not rebuilt, so it matches the tree the
            // user sees.
            BizAppTreeBuilder bizAppTreeBuilder = SerializationUtils.fromJsonString(rootNodeJson, BizAppTreeBuilder.class);
            TreeNode rootNode = bizAppTreeBuilder.getRootNode();
            // 根节点
            if (!rootNode.getId().equals(nodedId)) {
                // 获取业务云节点
                TreeNode cloudNode = null;
                // Only direct children of the root are checked as cloud nodes; any other id is
                // handled below as an app node.
                for (TreeNode node : rootNode.getChildren()) {
                    if (node.getId().equals(nodedId)) {
                        cloudNode = node;
                        break;
                    }
                }

                // Ids of the apps whose forms are shown; the cloud id itself is added too.
                Set<String> bizAppIds = new HashSet<>();

                if (cloudNode != null) {
                    // 业务云节点
                    bizAppIds.add(nodedId);
                    // A cloud with no children leaves only its own id in the set.
                    if (cloudNode.getChildren() != null) {
                        for (TreeNode bizAppNode : cloudNode.getChildren()) {
                            // 业务应用节点
                            bizAppIds.add(bizAppNode.getId());
                            // Each app under the cloud adds its own id and its extension app ids.
                            // For example, clicking cloud C with apps A1 (extended by E1) and A2
                            // gives {C, A1, E1, A2}, so a form whose app is E1 is also listed.
                            bizAppIds.addAll(bizAppTreeBuilder.getAppExtIds().get(bizAppNode.getId()));
                        }
                    }
                } else {
                    // 业务应用节点
                    bizAppIds.add(nodedId);
                    // An app node matches its own forms and the forms of its extension apps.
                    bizAppIds.addAll(bizAppTreeBuilder.getAppExtIds().get(nodedId));
                }

                // Forms are matched on their app id only; a form is listed when that id is in the
                // set.
                for (DynamicFormInfo form : allForms) {
                    if (bizAppIds.contains(form.getBizApp())) {
                        myForms.add(form);
                    }
                }
            } else {
                // 点击根节点取消筛选
                myForms.addAll(allForms);
            }
        }

        refreshEntryGrid(myForms);
    }

    /**
     * 根据关键字过滤表单
     *
     * @param searchText 搜索框输入的关键字
     */
    private void doSearch(String searchText) {
        // 获取所有表单
        List<DynamicFormInfo> lists = getDynamicFormCache();

        List<DynamicFormInfo> formLists = new ArrayList<>();
        // Keyword search always starts from the full list and ignores any tree selection.
        if (StringUtils.isBlank(searchText)) {
            formLists.addAll(lists);
        } else {
            for (DynamicFormInfo cloud : lists) {
                // Case-sensitive substring match on number or name: "param" matches "sys_param_x"
                // but not "Param". A blank number or name never matches.
                if ((StringUtils.isNotBlank(cloud.getNumber()) && cloud.getNumber().indexOf(searchText) >= 0)
                        || (StringUtils.isNotBlank(cloud.getName()) && cloud.getName().indexOf(searchText) >= 0)) {
                    formLists.add(cloud);
                }
            }
        }
        // Clearing the current node lets the next tree click refilter, even on the node that was
        // clicked before the search.
        this.getPageCache().remove(CacheId_CurrNode);
        refreshEntryGrid(formLists);
    }

    /**
     * 从缓存中获取动态表单信息列表
     *
     * @return 动态表单信息列表
     */
    private List<DynamicFormInfo> getDynamicFormCache() {
        // Served from the field when it already holds a non-empty list.
        if (dynamicFormListInfos != null && !dynamicFormListInfos.isEmpty()) {
            return dynamicFormListInfos;
        }

        String listJsonString = this.getPageCache().get(getFormListCacheId());
        // "[]" counts as missing, so an empty cached list triggers a new query on every call.
        if (StringUtils.isBlank(listJsonString) || "[]".equals(listJsonString)) {
            dynamicFormListInfos = loadAllDynamicFormList();
        } else {
            dynamicFormListInfos = SerializationUtils.fromJsonStringToList(listJsonString, DynamicFormInfo.class);
        }
        return dynamicFormListInfos;
    }

    /**
     * 获取表单列表中当前选中的表单信息对象
     *
     * @return 当前选中的动态表单信息
     */
    private DynamicFormInfo getSelectForm() {
        int rowCount = this.getModel().getEntryRowCount(Key_EntryEntity);
        int rowIndex = this.getModel().getEntryCurrentRowIndex(Key_EntryEntity);
        EntryGrid grid = this.getView().getControl(Key_EntryEntity);
        int[] selRows = grid.getSelectRows();
        // A row must exist, have a current index and be selected in the grid. Otherwise this shows
        // a tip and returns null, and itemClick then shows its own tip as well.
        if (rowCount == 0 || rowIndex < 0 || selRows == null || selRows.length < 1) {
            this.getView().showTipNotification("请选择一条记录");
            return null;
        }
        // The form is looked up by number in the cached list and the first match wins. If no form
        // has that number, the result is null.
        String number = (String) this.getModel().getValue(Key_Number, rowIndex);
        List<DynamicFormInfo> allFormList = getDynamicFormCache();
        DynamicFormInfo form = null;
        for (DynamicFormInfo info : allFormList) {
            if (number.equals(info.getNumber())) {
                form = info;
                break;
            }
        }
        return form;
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        // Handled before the selection check because it does not act on a row.
        if (Key_BtnClearAppFuncCache.equals(key)) {
            // 清除缓存
            AppFunctionCacheUtils.removeCache();
            this.getView().showSuccessNotification("功能分组缓存清除成功");
            return;
        }

        // Creating a page needs only an app, so it also skips the selection check.
        if ("baritenew".equals(key)) {
            // 新建页面单独处理(只选择应用即可)
            createParam();
            return;
        }

        // Every action from here on needs a form that is selected and still present in the cached
        // list.
        DynamicFormInfo info = getSelectForm();
        if (null == info) {
            this.getView().showTipNotification("数据可能已删除，请重新刷新页面");
            return;
        }

        // Unknown item keys fall through and do nothing.
        switch (key) {
            case "bariteexport":
                // 导出
                exportParam(info);
                break;
            case "baritedelete":
                // 删除
                deleteParam(info);
                break;
            case "bariteinherit":
                // 继承
                inherit(info);
                break;
            case "bariteextend":
                // 扩展
                extendParam(info);
                break;
            default:
                break;
        }
    }

    /**
     * 新建参数页面
     */
    protected void createParam() {
        FormShowParameter formShowParameter = new FormShowParameter();
        // Opens the create-page dialog modally and tells it which page type to create.
        formShowParameter.setFormId("bos_devpn_crtpage");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // Taken from getPageType, so a subclass can create a different kind of page.
        formShowParameter.getCustomParams().put("createPageType", getPageType());
        // The dialog reports its closing under the action id "createPageCallBack".
        CloseCallBack callBack = new CloseCallBack(this, "createPageCallBack");
        formShowParameter.setCloseCallBack(callBack);
        this.getView().showForm(formShowParameter);
    }

    /**
     * 页面导出
     *
     * @param info 动态表单信息
     */
    protected void exportParam(DynamicFormInfo info) {
        String bizAppId = info.getBizApp();
        String bizFormNumber = info.getNumber();
        String bizunitId = info.getBizUnitId();
        String bizFormId = info.getFormId();
        // App, form id and number are kept in the page cache so the export close callback can read
        // them back.
        this.getPageCache().put("bizappid", bizAppId);
        this.getPageCache().put("bizformid", bizFormId);
        this.getPageCache().put("bizformnumber", bizFormNumber);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setCaption(ResManager.loadKDString("导出页面", "BizPageListPlugin_64", "bos-devportal-plugin"));
        parameter.setCustomParam("bizappid", bizAppId);
        parameter.setCustomParam("bizunitid", bizunitId);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setFormId("bos_devp_exportsource");
        parameter.setCustomParam("bizid", bizFormId);
        parameter.setCustomParam("bizformnumber", bizFormNumber);
        parameter.setCustomParam("type", PAGETYPE);
        CloseCallBack callBack = new CloseCallBack(this, "exportsourcecallback");
        parameter.setCloseCallBack(callBack);
        this.getView().showForm(parameter);
        // The export log entry is written when the dialog opens, before the dialog's result is
        // known.
        AppUtils.addLog(EntityId_Form,
            ResManager.loadKDString("导出", "BizPageListPlugin_65", "bos-devportal-plugin"),
            ResManager.loadKDString("导出表单", "BizPageListPlugin_66", "bos-devportal-plugin"));
    }

    /**
     * 打开页面继承对话框
     *
     * @param info 动态表单信息
     */
    protected void inherit(DynamicFormInfo info) {
        String bizAppId = info.getBizApp();
        String bizUnitId = info.getBizUnitId();
        String modeltype = info.getModelType();
        // For a "PCLayout" row the real model type is read by form id from the cached form
        // metadata.
        if ("PCLayout".equals(modeltype)) {
            String formId = info.getFormId();
            modeltype = BusinessDataServiceHelper.loadSingleFromCache(formId, EntityId_Form, "modeltype")
                .getString("modeltype");
        }
        // The selected form becomes the parent of the inherited page.
        String parentId = info.getFormId();
        String parentName = info.getName();
        String parentNumber = info.getNumber();
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_devp_pageinherit");
        parameter.setCustomParam("bizAppId", bizAppId);
        parameter.setCustomParam(Key_BizUnitId, bizUnitId);
        parameter.setCustomParam("modeltype", modeltype);
        parameter.setCustomParam("parentId", parentId);
        parameter.setCustomParam("parentName", parentName);
        parameter.setCustomParam("parentNumber", parentNumber);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCaption(ResManager.loadKDString("继承页面", "BizPageListPlugin_32", "bos-devportal-plugin"));
        CloseCallBack callBack = new CloseCallBack(this, "inheritPageWindowClose");
        parameter.setCloseCallBack(callBack);
        this.getView().showForm(parameter);
    }

    /**
     * 页面扩展
     *
     * @param info 动态表单信息
     */
    private void extendParam(DynamicFormInfo info) {
        String bizAppId = info.getBizApp();
        String bizUnitId = info.getBizUnitId();
        String bizformId = info.getFormId();
        String bizPageName = info.getName();
        String bizPageNumber = info.getNumber();
        String modelType = info.getModelType();
        String entityId = "";
        // Only entity forms carry an entity id; the dialog receives "" for other forms.
        if (info instanceof EntityFormInfo) {
            entityId = ((EntityFormInfo) info).getEntityId();
        }

        // Counts the extensions of this form by the current ISV. Only "0" allows a new extension;
        // any other count shows the "only once" tip.
        String count = DevportalUtil.getParallelExtCountByIsv(bizformId, EntityId_Form, "parentid");
        if ("0".equals(count)) {
            // An extension page needs an extension of its app for the current ISV; an empty id
            // means none exists yet.
            String extbizAppId = getExtAppByAppId(bizAppId);
            if (StringUtils.isBlank(extbizAppId)) {
                this.getView().showTipNotification("请先扩展应用");
                return;
            }

            // Kept in the page cache for the extend dialog's close callback.
            this.getPageCache().put("bizunitid", bizUnitId);
            this.getPageCache().put("extbizAppId", extbizAppId);

            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("bos_devp_extappextpage");
            parameter.setCustomParam("extBizAppId", extbizAppId);
            parameter.setCustomParam("oriBizunitId", bizUnitId);
            parameter.setCustomParam("oriFormId", bizformId);
            parameter.setCustomParam("oriBizPageName", bizPageName);
            parameter.setCustomParam("oriBizPageNumber", bizPageNumber);
            parameter.setCustomParam("modelType", modelType);
            parameter.setCustomParam("entityid", entityId);
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setCaption(ResManager.loadKDString("扩展页面", "BizPageListPlugin_69", "bos-devportal-plugin"));
            CloseCallBack callBack = new CloseCallBack(this, "extendPageWindowClose");
            parameter.setCloseCallBack(callBack);
            this.getView().showForm(parameter);
        } else {
            this.getView().showTipNotification(ResManager.loadKDString("该页面只允许扩展1次！", "BizPageListPlugin_70", "bos-devportal-plugin"));
        }

    }

    /**
     * 根据应用ID获取对应扩展应用ID
     *
     * @param bizAppId 应用ID
     * @return 扩展应用ID
     */
    private String getExtAppByAppId(String bizAppId) {

        // Apps whose master id is the given app are its extension apps.
        QFilter q = new QFilter("masterid", "=", bizAppId);
        String currentIsv = ISVService.getISVInfo().getId();
        QFilter qIsv = new QFilter("isv", "=", currentIsv);
        // For this one ISV id, apps with a null or single-space ISV also count as its own.
        if ("kingdee".equalsIgnoreCase(currentIsv)) {
            QFilter qIsvNull = new QFilter("isv", "is null", Boolean.TRUE);
            qIsvNull = qIsvNull.or(new QFilter("isv", "=", " "));
            qIsv = qIsv.or(qIsvNull);
        }

        String extAppId = "";
        // Both filters must hold: the master id and the ISV condition.
        QFilter[] filters = new QFilter[] {q, qIsv};
        DynamicObjectCollection apps = QueryServiceHelper.query(EntityId_App, "id,number", filters);
        if (apps != null && !apps.isEmpty()) {
            // The first matching app's id is used; "" means no extension app, which extendParam
            // turns into a tip.
            extAppId = apps.get(0).getString("id");
        }
        return extAppId;
    }

    /**
     * 页面删除
     *
     * @param info 动态表单信息
     */
    protected void deleteParam(DynamicFormInfo info) {
        String bizAppId = info.getBizApp();
        // Three checks run in order, and each stops deletion: ownership of the app, page
        // permission, then AppUtils' resource check.
        if (!AppUtils.checkResourceBelongsToCurDeveloper(bizAppId)) {
            this.getView().showTipNotification(DevportalUtil.NOPERMISSIONTIP);
            return;
        }
        boolean isHasPermisson = AppUtils.checkPagePermission("bos_devportal_bizpagelist", "4715e1f1000000ac");
        if (!isHasPermisson) {
            this.getView().showMessage(ResManager.loadKDString("没有权限，请添加权限后再试！", "BizPageListPlugin_22", "bos-devportal-plugin"));
            return;
        }
        String formId = info.getFormId();
        boolean checkDeleteResource = AppUtils.checkDeleteResource(formId, bizAppId, this.getView(), "page", "devportal");
        if (!checkDeleteResource) {
            return;
        }
        String formName = info.getName();
        String bizUnitId = info.getBizUnitId();

        String isCollection = "";
        String jSessionId = "";
        // With isCollection empty the entry takes the form "<formId>-", for example "123-".
        String source = formId + "-" + isCollection;
        JSONArray pageArray = new JSONArray();
        pageArray.add(source);
        // App, form, unit and collection flag are kept in the page cache for pageDeleteCallBack.
        this.getPageCache().put("bizAppId", bizAppId);
        this.getPageCache().put("formid", formId);
        this.getPageCache().put("bizunitid", bizUnitId);
        this.getPageCache().put("iscollection", isCollection);
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setFormId("bos_devportal_confirmdel");
        parameter.setCustomParam("message", ResManager.loadKDString("确定删除页面\" ", "BizPageListPlugin_46", "bos-devportal-plugin") + formName
            + ResManager.loadKDString(" \" 吗?", "BizPageListPlugin_47", "bos-devportal-plugin"));
        // 待删除项的id
        parameter.setCustomParam("source", pageArray.toJSONString());
        parameter.setCustomParam("type", "page");
        parameter.setCustomParam("bizappid", bizAppId);
        parameter.setCustomParam("jsessionid", jSessionId);
        parameter.setCloseCallBack(new CloseCallBack(this, "pageDeleteCallBack"));
        this.getView().showForm(parameter);
    }

    /**
     * 将动态表单信息列表缓存
     *
     * @param lists 动态表单信息列表
     */
    private void putDynamicFormCache(List<DynamicFormInfo> lists) {
        // Caches the list both as JSON under getFormListCacheId and in the field, so later reads
        // need no query.
        String listsJsonString = SerializationUtils.toJsonString(lists);
        this.getPageCache().put(getFormListCacheId(), listsJsonString);
        dynamicFormListInfos = lists;
    }

    /**
     * 更新列表内表数据
     *
     * @param formLists 表单信息数据
     */
    protected void refreshEntryGrid(List<DynamicFormInfo> formLists) {
        // A null list leaves the grid as it is; an empty list clears it.
        if (formLists == null) {
            return;
        }

        // Distinct app, cloud and modifier ids are gathered so each entity type is loaded in one
        // batch call, not once per row.
        Set<String> appIds = new HashSet<>(16);
        Set<String> cloudIds = new HashSet<>(16);
        Set<String> userIds = new HashSet<>(16);
        for (DynamicFormInfo info : formLists) {
            if (StringUtils.isNotBlank(info.getBizApp())) {
                appIds.add(info.getBizApp());
            }
            if (StringUtils.isNotBlank(info.getBizCloud())) {
                cloudIds.add(info.getBizCloud());
            }
            if (StringUtils.isNotBlank(info.getModifier())) {
                userIds.add(info.getModifier());
            }
        }
        // 系统实体应该在持久化层去做缓存
        MainEntityType appDt = EntityMetadataCache.getDataEntityType(EntityId_App);
        MainEntityType cloudDt = EntityMetadataCache.getDataEntityType(EntityId_Cloud);
        MainEntityType userDt = EntityMetadataCache.getDataEntityType(EntityId_User);
        // Each map is keyed by id and is used below to put loaded objects into reference columns.
        Map<Object, DynamicObject> apps = BusinessDataReader.loadFromCache(appIds.toArray(), appDt);
        Map<Object, DynamicObject> clouds = BusinessDataReader.loadFromCache(cloudIds.toArray(), cloudDt);
        Map<Object, DynamicObject> users = BusinessDataReader.loadFromCache(userIds.toArray(), userDt);

        this.getModel().getDataEntity(true);
        DynamicObjectCollection rows = this.getModel().getEntryEntity(Key_EntryEntity);
        // Existing rows are removed and the grid is rebuilt from formLists in list order.
        rows.clear();

        EntryType entryType = (EntryType) this.getModel().getDataEntityType().getAllEntities().get(Key_EntryEntity);

        // Row numbers start at 1 and follow the order of formLists.
        int seq = 1;
        for (DynamicFormInfo info : formLists) {
            DynamicObject row = new DynamicObject(entryType);
            // 序号
            row.set("seq", seq);
            row.set(Key_Number, info.getNumber());
            row.set(Key_Name, info.getName());
            row.set(Key_SourcePage, info.getSourcePage());
            row.set(Key_BizApp, apps.get(info.getBizApp()));
            row.set(Key_Function, info.getFunction());
            row.set(Key_BizCloud, clouds.get(info.getBizCloud()));
            if (StringUtils.isNotBlank(info.getModifier())) {
                // Modifier ids are parsed to long before the lookup, so a non-numeric id would
                // throw NumberFormatException.
                row.set(Key_Modifier, users.get(Long.parseLong(info.getModifier())));
            }
            row.set(Key_ModifyDate, info.getModifyDate());
            row.set("like", info.getCollect());
            rows.add(row);
            seq++;
        }
        // Only the entry grid is pushed to the client.
        this.getView().updateView(Key_EntryEntity);
    }

    /**
     * 加载所有表单信息
     *
     * @return List &lt; DynamicFormInfo &gt; 所有动态表单信息列表
     */
    protected List<DynamicFormInfo> loadAllDynamicFormList() {
        // Returns an empty list when the query finds no forms.
        Map<String, DynamicFormInfo> metas = queryFormDesignMeta();
        // 获取功能分组
        if (metas == null || metas.isEmpty()) {
            return new ArrayList<>(1);
        }
        List<DynamicFormInfo> allForms = new ArrayList<>(metas.size());
        Set<String> appIds = new HashSet<>(16);
        Map<String, AppFunctionPacketElement> appFunctions = new HashMap<>();

        for (Map.Entry<String, DynamicFormInfo> entry : metas.entrySet()) {
            DynamicFormInfo info = entry.getValue();
            String modelType = info.getModelType();
            // Forms of any model type not in enableModelTypes are left out of the result.
            if (!enableModelTypes.contains(modelType)) {
                continue;
            }
            allForms.add(info);

            String bizAppId = info.getBizApp();
            // Each app's metadata is loaded once, however many of its forms appear.
            if (StringUtils.isBlank(bizAppId) || appIds.contains(bizAppId)) {
                continue;
            }
            appIds.add(info.getBizApp());
            AppMetadata appMeta = AppMetaServiceHelper.loadAppMetadataFromCacheById(bizAppId, true);
            // Function groups from all apps are merged into one map; a later app overwrites any
            // key that is already present.
            appFunctions.putAll(appMeta.getMapFuncs());

        }

        for (DynamicFormInfo meta : allForms) {
            String modelType = meta.getModelType();
            if (!enableModelTypes.contains(modelType)) {
                continue;
            }
            String client = "0";
            // Client "1" marks model types beginning with "Mobile"; the four types loaded in
            // loadEnableModelType all get "0".
            if (modelType.startsWith("Mobile")) {
                client = "1";
            }
            meta.setClient(client);

            String sourcePageId = meta.getSourcePage();
            // The query stored a master or parent form id here, and it is replaced by that form's
            // number. For example, if form B's master id is A's id, B shows A's number, or "" if A
            // is not in the query result.
            DynamicFormInfo source = metas.get(sourcePageId);
            meta.setSourcePage((source == null) ? "" : source.getNumber());

            String bizUnitId = meta.getBizUnitId();
            // The function group is looked up by the form's business-unit id and shown by its name
            // in the current locale, or "" if none is found.
            AppFunctionPacketElement function = appFunctions.get(bizUnitId);
            meta.setFunction((function == null) ? "" : function.getName().getLocaleValue());

        }
        return allForms;
    }

    /**
     * 关联相关表格查询动态表单元数据
     *
     * @return Map&lt;String, DynamicFormInfo&gt; key是表单id
     */

    private static Map<String, DynamicFormInfo> queryFormDesignMeta() {

        // The inner joins keep only forms that have a name row in the current locale, an existing
        // app and a business-unit link.
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append(String.format(
            " SELECT a.FID,a.FNUMBER,a.FMODELTYPE,a.FPARENTID,a.FMASTERID,a.FBIZAPPID,a.FMODIFIERID,a.FMODIFYDATE,b.FNAME,c.FBIZCLOUDID,d.FBIZUNITID FROM T_META_FORMDESIGN a INNER JOIN T_META_FORMDESIGN_L b on a.FID = b.FID INNER JOIN T_META_BIZAPP c ON a.FBIZAPPID = c.FID  INNER JOIN T_Meta_BizUnitRelForm d ON a.FID = d.FFORMID  WHERE b.FLOCALEID = '%s' ORDER BY a.FNUMBER ASC",
            Lang.get().getLocale()));
        ResultSetHandler<Map<String, DynamicFormInfo>> action = new ResultSetHandler<Map<String, DynamicFormInfo>>() {
            @Override
            public Map<String, DynamicFormInfo> handle(ResultSet rs) throws Exception {
                // LinkedHashMap keeps the ORDER BY number order; a form id seen again in a later
                // row replaces the earlier entry.
                Map<String, DynamicFormInfo> map = new LinkedHashMap<>(10);
                while (rs.next()) {
                    String id = rs.getString(1);
                    String number = rs.getString(2);
                    String modelType = rs.getString(3);
                    String parentId = rs.getString(4);
                    String masterId = rs.getString(5);
                    String bizappId = rs.getString(6);
                    String modifierId = rs.getString(7);
                    Date modifyDate = rs.getDate(8);
                    String name = rs.getString(9);
                    String bizCloudId = rs.getString(10);
                    String bizUnitId = rs.getString(11);
                    DynamicFormInfo info =
                        new DynamicFormInfo(number, name, modelType, bizappId, modifierId, modifyDate);
                    info.setFormId(id);
                    info.setBizCloud(bizCloudId);
                    // The master id is preferred, with the parent id as fallback;
                    // loadAllDynamicFormList later turns it into a page number.
                    info.setSourcePage(StringUtils.isBlank(masterId) ? parentId : masterId);
                    info.setBizUnitId(bizUnitId);
                    // Every form starts as not collected.
                    info.setCollect("0");
                    map.put(id, info);
                }
                return map;
            }
        };
        // Runs on the metadata database route.
        return DB.query(DBRoute.meta, sqlBuilder, action);
    }

    /**
     * 加载所有启用的模型类型
     */
    protected void loadEnableModelType() {
        // Only these four parameter form model types are listed; a subclass can override this
        // method to list others.
        this.enableModelTypes.add("ParameterFormModel");
        this.enableModelTypes.add("ParameterFormModel_public");
        this.enableModelTypes.add("ParameterFormModel_application");
        this.enableModelTypes.add("ParameterFormModel_bill");
    }

    // 缓存Id, 继承类可重写本方法来指定不同界面的缓存名称
    protected String getFormListCacheId() {
        // Key under which putDynamicFormCache and getDynamicFormCache store the list JSON.
        return "ParameterFormList";
    }

    // 继承类可重写本方法来指定不同界面的创建类型
    protected String getPageType() {
        // Sent to the create-page dialog as "createPageType".
        return String.valueOf(PageType.DynamicForm.getValue());
    }

    public void search(SearchEnterEvent e) {
        Search search = (Search) e.getSource();
        // Only the control keyed "search" triggers filtering.
        if (StringUtils.equals(Key_Search, search.getKey())) {
            String searchText = e.getText();
            doSearch(searchText);
        }
    }

}
