/*
 * Builds a page that lists enabled API services in a tree grouped by application, and shows the
 * chosen API's basic info, parameter grids and JSON examples. When new data is created, it builds
 * one node per application, hangs each API under its application (directly by appid, or through
 * the form-to-application relation entity), drops applications with no APIs, and writes the kept
 * application nodes to the page cache as JSON grouped by cloud id. It then simulates a click on
 * the first API. Each tree click clears the page and refills it from the API record. The cloud
 * selector's change handler and its F7 filter both read that cached JSON.
 */
package kd.bos.form.plugin.open;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AnchorItems;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.ext.form.control.AnchorControl;
import kd.bos.form.IPageCache;
import kd.bos.form.container.Tab;
import kd.bos.form.control.CodeEdit;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.utils.ApiDataToJsonFormatUtils;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.devportal.BizCloudServiceHelp;
import kd.bos.url.UrlService;

/**
 * API开发者门户表格形式API展示页面
 */
public class APIPRDPagePlugin extends AbstractTreeListPlugin implements TreeNodeClickListener, ClickListener, BeforeF7SelectListener {

    /**
     * 底层API服务实体
     */
    private static final String ENTITY_OPEN_API_SERVICE = "open_apiservice";
    /**
     * 新版本API服务实体
     */
    private static final String ENTITY_OPEN_API_SERVICE_NEW = "open_apiservice_new";
    /**
     * 单位、应用服务表单关系实体
     */
    private static final String ENTITY_UNIT_FORM = "bos_devportal_unitrelform";
    /**
     * 应用下API查询的字段
     */
    private static final String SELECT_FIELD_API = "id,name,number,bizobject,appid,enable";
    /**
     * 单据元数据与应用关联查询的字段
     */
    private static final String SELECT_FIELD_FORM = "form,bizapp";
    /**
     * 缓存key
     */
    private static final String PAGE_CACHE_KEY_CLOUD_APP_NODE = "cloud_app_node_cache";
    /**
     * POST请求类型
     */
    private static final String HTTP_TYPE_POST = "POST";
    /**
     * 云combo
     */
    private static final String KEY_CLOUD_COMBO = "cloudcombo";
    /**
     * HTTP请求方式
     */
    private static final String KEY_HTTP_METHOD = "httpmethod";
    /**
     * 树组件
     */
    private static final String KEY_APP_TREE = "treeview";
    /**
     * 树根节点（全部应用）id
     */
    private static final String APP_ALL_NODE_ID = "8609760E-EF83-4775-A9FF-CCDEC7C0B689";
    /**
     * name
     */
    private static final String DATA_FIELD_NAME = "name";
    /**
     * ID
     */
    private static final String DATA_FIELD_ID = "ID";
    /**
     * number
     */
    private static final String DATA_FIELD_NUMBER = "number";
    /**
     * 单据
     */
    private static final String DATA_FIELD_OBJECT = "bizobject";
    /**
     * 云
     */
    private static final String DATA_FIELD_CLOUD = "bizcloud";
    /**
     * 是否启用
     */
    private static final String DATA_FIELD_ENABLE = "enable";
    /**
     * appId
     */
    private static final String DATA_FIELD_APP_ID = "appid";
    /**
     * 单据标识
     */
    private static final String DATA_FIELD_FORM = "form";
    /**
     * 应用id
     */
    private static final String DATA_FIELD_BIZAPP = "bizapp";

    /**
     * Read once when the class loads; getHttpUrl prefixes every displayed URL with it and checks
     * for a trailing slash.
     */
    private static final String DOMAIN_CONTEXT_URL = UrlService.getDomainContextUrl();
    private static final String REQBODYPANEL = "reqbodypanel";
    private static final String BODYTAB = "bodytab";
    //头部信息实体
    private static final String HEADERENTRYENTITY = "headerentryentity";

    //路径参数实体
    private static final String URLPARAMENTRYENTITY = "urlparamentryentity";

    //请求结构实例实体
    private static final String BODYENTRYENTITY = "bodyentryentity";

    //响应结构实例实体
    private static final String RESPENTRYENTITY = "respentryentity";
    /**
     * Resource project name passed to ResManager.loadKDString when loading the anchor titles.
     */
    private static final String BOS_FORM_BUSINESS = "bos-form-business";

    /**
     * Registers this plugin for tree node clicks and for the cloud field's F7 opening, so
     * treeNodeClick and beforeF7Select get called.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        TreeView treeView = this.getView().getControl(KEY_APP_TREE);
        if (null != treeView) {
            treeView.addTreeNodeClickListener(this);
        }

        BasedataEdit f7 = this.getControl(KEY_CLOUD_COMBO);
        f7.addBeforeF7SelectListener(this);
    }

    /**
     * Builds the anchors with the request-body item included, then builds the tree, which also
     * displays the first API, and finally lifts the height limit of the four entry grids.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        initAnchorControl(true);
        initAppTree();

        // 设置分录显示行数为全部显示
        Map<String, Object> map = new HashMap<>();
        // Setting heightLimit to false makes the grids show all rows; the same one-entry map is
        // sent to each of the four grids.
        map.put("heightLimit", false);
        this.getView().updateControlMetadata(HEADERENTRYENTITY, map);
        this.getView().updateControlMetadata(URLPARAMENTRYENTITY, map);
        this.getView().updateControlMetadata(BODYENTRYENTITY, map);
        this.getView().updateControlMetadata(RESPENTRYENTITY, map);
    }

    /**
     * Only API leaves get past the first check: application nodes have the root id as parent, and
     * the root itself is hidden. The page is cleared before loading, so it stays blank when no
     * record is found.
     */
    @Override
    public void treeNodeClick(TreeNodeEvent e) {
        super.treeNodeClick(e);
        // 只有api类型的节点，才对其进行查询展示
        if (APP_ALL_NODE_ID.equals(e.getParentNodeId())) {
            return;
        }

        clearAllApiInfo();
        // The node id is an API id taken from the records of ENTITY_OPEN_API_SERVICE, and it is
        // looked up here in ENTITY_OPEN_API_SERVICE_NEW.
        String nodeId = e.getNodeId().toString();
        DynamicObject apiInfo = BusinessDataServiceHelper.loadSingle(nodeId, ENTITY_OPEN_API_SERVICE_NEW);
        if (Objects.isNull(apiInfo)) {
            return;
        }

        // 显示基本信息
        showApiBaseInfo(apiInfo);

        // 显示请求参数信息（头部、路径、请求体示例）
        showApiRequestParamInfo(apiInfo);

        // 显示返回参数及示例
        showApiResponseInfo(apiInfo);
    }

    /**
     * Rebuilds the tree under a fresh root whenever the cloud field changes. The cached JSON maps
     * each cloud id to a list of application nodes. A chosen cloud adds only its own list. A
     * cleared field leaves cloudId empty, and then every cloud's list is added, skipping empty
     * ones. Afterwards the page is cleared and the first API of the new tree is clicked.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propertyName = e.getProperty().getName();
        if (!KEY_CLOUD_COMBO.equals(propertyName)) {
            return;
        }

        TreeView treeView = this.getView().getControl(KEY_APP_TREE);
        treeView.deleteAllNodes();
        TreeNode root = initRootTreeNode();
        treeView.addNode(root);
        treeView.setRootVisible(false);

        IPageCache pageCache = this.getView().getService(IPageCache.class);
        String value = pageCache.get(PAGE_CACHE_KEY_CLOUD_APP_NODE);
        String cloudId = "";
        if (e.getChangeSet()[0].getNewValue() != null) {
            // The new value is the selected cloud record, and its id property is read as a String.
            cloudId = (String) ((DynamicObject) e.getChangeSet()[0].getNewValue()).get("id");
        }
        JSONObject json = JSON.parseObject(value);
        if (StringUtils.isNotBlank(cloudId)) {
            // The JSON array stored under this cloud id is turned back into TreeNode objects and
            // attached under the new root.
            List<TreeNode> treeNodes = JSONArray.parseArray(json.getString(cloudId), TreeNode.class);

            root.addChildren(treeNodes);
        } else {
            DynamicObjectCollection clouds = BizCloudServiceHelp.getAllBizClouds();
            for (DynamicObject cloud : clouds) {
                String id = cloud.getString(DATA_FIELD_ID);
                List<TreeNode> treeNodes = JSONArray.parseArray(json.getString(id), TreeNode.class);
                if (CollectionUtils.isEmpty(treeNodes)) {
                    continue;
                }
                root.addChildren(treeNodes);
            }
        }
        clearAllApiInfo();
        defaultClickFirstNode(root.getChildren());

    }

    /* private method */

    /**
     * 初始化锚点控件
     */
    private void initAnchorControl(boolean isShowReqBodyPanel) {
        List<AnchorItems> list = new ArrayList<>(5);
        list.add(new AnchorItems("baseinfopanel", ResManager.loadKDString("接口基本信息", "APIPRDPagePlugin_0", BOS_FORM_BUSINESS, new Object[0]),
                null));
        list.add(new AnchorItems("reqparampanel", ResManager.loadKDString("请求参数", "APIPRDPagePlugin_1", BOS_FORM_BUSINESS, new Object[0]),
                null));
        if (isShowReqBodyPanel) {
            list.add(new AnchorItems("reqbodypanel", ResManager.loadKDString("请求结构示例", "APIPRDPagePlugin_2", BOS_FORM_BUSINESS, new Object[0]),
                    null));
        }
        list.add(new AnchorItems("restablepanel", ResManager.loadKDString("返回参数", "APIPRDPagePlugin_3", BOS_FORM_BUSINESS, new Object[0]),
                null));
        list.add(new AnchorItems("resbodypanel", ResManager.loadKDString("返回结构示例", "APIPRDPagePlugin_4", BOS_FORM_BUSINESS, new Object[0]),
                null));
        // Anchor control key is "anchorcontrolap"; highlighting is switched on before the items
        // are added.
        AnchorControl control = this.getControl("anchorcontrolap");
        control.setHighlight(true);
        control.addItems(list);
    }

    /**
     * 初始化树
     */
    private void initAppTree() {
        TreeView treeView = this.getView().getControl(KEY_APP_TREE);
        TreeNode root = initRootTreeNode();
        treeView.addNode(root);
        treeView.setRootVisible(false);

        Map<String, TreeNode> appNodeMap = createAppNode();
        // 开发者门户表单和应用服务的关系可能存在为空的场景
        Map<String, DynamicObject> notExistAppIdApis = createLeafNode(appNodeMap);
        // The overload resolves the held-back APIs and adds leaves to the same application nodes
        // in appNodeMap.
        createLeafNode(appNodeMap, notExistAppIdApis);
        // 树节点下无节点的数据不显示
        List<TreeNode> childNodes = new ArrayList<>(appNodeMap.size());
        // 缓存节点信息，便于后续切换云选择器
        Map<String, TreeNode> cacheNodeMap = new HashMap<>(appNodeMap.size());
        for (Map.Entry<String, TreeNode> entry : appNodeMap.entrySet()) {
            TreeNode node = entry.getValue();
            // Applications with no API leaves are dropped both from the visible tree and from the
            // cache, so the cloud handlers never see them.
            if (!CollectionUtils.isEmpty(node.getChildren())) {
                childNodes.add(node);
                cacheNodeMap.put(entry.getKey(), node);
            }
        }
        root.addChildren(childNodes);
        // The first API is shown before the nodes are written to the page cache.
        defaultClickFirstNode(childNodes);

        putAppNodeToPageCache(cacheNodeMap);
    }

    /**
     * 页面默认展示第一个API的信息
     *
     * @param nodes 树根节点下的子节点
     */
    private void defaultClickFirstNode(List<TreeNode> nodes) {
        /**
         * 触发treeNodeClick方法必须touch一下treeview控件
         */
        if (CollectionUtils.isEmpty(nodes)) {
            return;
        }
        for (TreeNode node : nodes) {
            List<TreeNode> childNodes = node.getChildren();
            if (CollectionUtils.isEmpty(childNodes)) {
                continue;
            }
            TreeNode showApiInfoNode = childNodes.get(0);
            //展示第一个树节点信息前，先保留监听注册
            TreeView treeView = this.getView().getControl(KEY_APP_TREE);
            treeView.addTreeNodeClickListener(this);
            // showNode expands the parent application. focusNode selects the leaf. treeNodeClick
            // fires the click with the application id as parent, so the root-parent guard in
            // treeNodeClick lets it through.
            treeView.showNode(showApiInfoNode.getParentid());
            treeView.focusNode(showApiInfoNode);
            treeView.treeNodeClick(showApiInfoNode.getParentid(), showApiInfoNode.getId());
            return;
        }
    }

    /**
     * 清空所有相关的值、集合
     */
    private void clearAllApiInfo() {
        // 清空标签内的值
        Label apiNameLabel = this.getControl("apiname");
        Label apiDesLabel = this.getControl("apides");
        Label reqTypeLabel = this.getControl("reqtype");
        Label reqUrlLabel = this.getControl("requrl");
        apiNameLabel.setText("");
        apiDesLabel.setText("");
        reqTypeLabel.setText("");
        reqUrlLabel.setText("");

        // 恢复请求报文示例默认显示
        this.getView().setVisible(Boolean.TRUE, new String[]{BODYTAB});
        this.getView().setVisible(Boolean.TRUE, new String[]{REQBODYPANEL});

        // 清空基础分录中的值
        this.getModel().deleteEntryData(HEADERENTRYENTITY);
        this.getModel().deleteEntryData(URLPARAMENTRYENTITY);
        this.getModel().deleteEntryData(BODYENTRYENTITY);
        this.getModel().deleteEntryData(RESPENTRYENTITY);

        // 清空代码编辑器中的值
        CodeEdit requestEdit = this.getControl("requestedit");
        requestEdit.setText("");
        CodeEdit responseEdit = this.getControl("responseedit");
        responseEdit.setText("");

        Tab tap = this.getControl("tabap");
        tap.activeTab("headertab");
    }

    /**
     * 获取树根节点
     */
    private TreeNode initRootTreeNode() {
        TreeNode root = new TreeNode();
        root.setText("全部应用");
        root.setId(APP_ALL_NODE_ID);
        root.setParentid("");
        root.setIsOpened(true);
        return root;
    }

    /**
     * 创建应用节点
     */
    private Map<String, TreeNode> createAppNode() {
        DynamicObjectCollection apps = BizAppServiceHelp.getAllBizApps();
        Map<String, TreeNode> nodeMap = new HashMap<>(apps.size());
        for (DynamicObject app : apps) {
            String name = app.getString(DATA_FIELD_NAME);
            String id = app.getString(DATA_FIELD_ID);
            TreeNode node = new TreeNode(APP_ALL_NODE_ID, id, name, true);
            node.setIsOpened(false);
            node.setParentid(APP_ALL_NODE_ID);
            node.setLeaf(false);
            nodeMap.put(id, node);
        }
        return nodeMap;
    }

    /**
     * 创建API叶子节点
     *
     * @return 未维护与应用服务关系的表单元数据与API关系
     */
    private Map<String, DynamicObject> createLeafNode(Map<String, TreeNode> appNodeMap) {
        Map<Object, DynamicObject> apiMap = BusinessDataServiceHelper.loadFromCache(ENTITY_OPEN_API_SERVICE, SELECT_FIELD_API, null);
        Map<String, DynamicObject> notExistAppIdApis = new HashMap<>(16);
        for (Map.Entry<Object, DynamicObject> entry : apiMap.entrySet()) {
            DynamicObject api = entry.getValue();
            // 判断API的appid字段是否为空，为空则判断是否存在表单，有表单可通过开发者门户-单位、应用服务-表单关联找到所属应用
            DynamicObject app = api.getDynamicObject(DATA_FIELD_APP_ID);
            DynamicObject form = api.getDynamicObject(DATA_FIELD_OBJECT);
            // 只保留启用状态的节点
            if ("0".equals(api.getString(DATA_FIELD_ENABLE))) {
                continue;
            }
            // An API without an app but with a form is held back, keyed by API id, so its app can
            // be found through the form relation entity instead.
            if (StringUtils.isBlank(app) && StringUtils.isNotBlank(form)) {
                // Entries are keyed by the API id, as a String.
                notExistAppIdApis.put(String.valueOf(entry.getKey()), api);
                continue;
            }
            if (StringUtils.isBlank(app) || StringUtils.isBlank(app.getString(DATA_FIELD_ID))) {
                continue;
            }

            TreeNode parentNode = appNodeMap.get(app.getString(DATA_FIELD_ID));
            if (null == parentNode) {
                continue;
            }

            TreeNode node = new TreeNode();
            // The leaf id is the cache map key, which treeNodeClick later uses to load the API.
            node.setId(String.valueOf(entry.getKey()));
            String name = api.getString(DATA_FIELD_NAME);
            // The displayed text falls back to the API number when the name is blank.
            node.setText(StringUtils.isNotBlank(name) ? name : api.getString(DATA_FIELD_NUMBER));
            node.setLeaf(true);
            node.setParentid(parentNode.getId());
            parentNode.addChild(node);
        }
        return notExistAppIdApis;
    }

    /**
     * 通过表单元数据与应用服务的关联，构建树节点
     * 仅支持处理：单据信息不为空，但是该单据未与应用服务建立关系
     */
    private void createLeafNode(Map<String, TreeNode> appNodeMap, Map<String, DynamicObject> notExistAppIdApis) {
        // 没有需要通过表单关联补充的API时直接返回
        if (CollectionUtils.isEmpty(notExistAppIdApis)) {
            return;
        }

        // 单据和应用服务的关联信息
        Map<String, String> bizAppMap = getBizAppByForms(notExistAppIdApis);
        for (Map.Entry<String, DynamicObject> entry : notExistAppIdApis.entrySet()) {
            DynamicObject api = entry.getValue();
            // When no relation rows exist, bizAppMap is empty, so appId is null,
            // appNodeMap.get(null) returns null and the API is skipped.
            String appId = bizAppMap.get(api.getDynamicObject(DATA_FIELD_OBJECT).getString(DATA_FIELD_ID));
            TreeNode parentNode = appNodeMap.get(appId);
            if (null == parentNode) {
                continue;
            }
            TreeNode node = new TreeNode();
            // The node id is the API's id, read here from the record.
            node.setId(api.getString(DATA_FIELD_ID));
            node.setLeaf(true);
            String name = api.getString(DATA_FIELD_NAME);
            node.setText(StringUtils.isNotBlank(name) ? name : api.getString(DATA_FIELD_NUMBER));
            // 这里必须是父节点id，否则无法挂到树节点上
            node.setParentid(parentNode.getId());
            parentNode.addChild(node);
        }
    }

    /**
     * 根据表单元数据查询所属应用
     *
     * @return key-表单id，value-应用id
     */
    private Map<String, String> getBizAppByForms(Map<String, DynamicObject> notExistAppIdApis) {
        List<String> formIds = new ArrayList<>(notExistAppIdApis.size());
        for (DynamicObject api : notExistAppIdApis.values()) {
            formIds.add(api.getDynamicObject(DATA_FIELD_OBJECT).getString(DATA_FIELD_ID));
        }
        QFilter filter = new QFilter(DATA_FIELD_FORM, "in", formIds);
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(ENTITY_UNIT_FORM, SELECT_FIELD_FORM, filter.toArray());
        if (CollectionUtils.isEmpty(dynamicObjects)) {
            return Collections.emptyMap();
        }
        Map<String, String> result = new HashMap<>(dynamicObjects.size());
        for (DynamicObject dynamicObject : dynamicObjects) {
            String formId = dynamicObject.getString(DATA_FIELD_FORM);
            String appId = dynamicObject.getString(DATA_FIELD_BIZAPP);
            result.put(formId, appId);
        }
        return result;
    }

    /**
     * 缓存api数据信息
     * api对应的节点信息
     *
     * @param appNodeMap key-应用id，value-树节点对象
     */
    private void putAppNodeToPageCache(Map<String, TreeNode> appNodeMap) {
        if (appNodeMap.isEmpty()) {
            return;
        }
        IPageCache pageCache = this.getView().getService(IPageCache.class);
        Map<String, List<TreeNode>> cache = new HashMap<>(16);
        DynamicObjectCollection allBizApps = BizAppServiceHelp.getAllBizApps();
        for (DynamicObject app : allBizApps) {
            String appId = app.getString(DATA_FIELD_ID);
            String cloudId = app.getString(DATA_FIELD_CLOUD);
            // computeIfAbsent creates the cloud's list the first time that cloud is seen, so later
            // applications of the same cloud append to it.
            List<TreeNode> appNodes = cache.computeIfAbsent(cloudId, k -> new ArrayList<>(10));
            TreeNode node = appNodeMap.get(appId);
            if (null != node) {
                appNodes.add(node);
            }
        }
        pageCache.put(PAGE_CACHE_KEY_CLOUD_APP_NODE, JSON.toJSONString(cache));
    }

    /**
     * 展示基本信息
     */
    private void showApiBaseInfo(DynamicObject apiInfo) {
        if (null == apiInfo) {
            return;
        }
        // 锚点控件中基本信息的数据
        Label apiNameLabel = this.getControl("apiname");
        Label creatorLabel = this.getControl("creator");
        Label apiDesLabel = this.getControl("apides");
        Label reqTypeLabel = this.getControl("reqtype");
        Label reqUrlLabel = this.getControl("requrl");

        String apiName = apiInfo.getString(DATA_FIELD_NAME);
        apiName = StringUtils.isBlank(apiName) ? apiInfo.getString(DATA_FIELD_NUMBER) : apiName;
        apiNameLabel.setText(apiName);
        DynamicObject creator = apiInfo.getDynamicObject("creator");
        creatorLabel.setText(Objects.isNull(creator) ? "" : creator.getString("name"));
        OrmLocaleValue discription = (OrmLocaleValue) apiInfo.get("discription");
        apiDesLabel.setText(discription.getLocaleValue());
        reqTypeLabel.setText(getHttpRequestType(apiInfo));
        reqUrlLabel.setText(getHttpUrl(apiInfo));
    }

    /**
     * 获取HttpRequest请求方法
     */
    private String getHttpRequestType(DynamicObject apiInfo) {
        List<ValueMapItem> comboItems = ((ComboProp) apiInfo.getDynamicObjectType().getProperty(KEY_HTTP_METHOD)).getComboItems();
        String type = apiInfo.getString(KEY_HTTP_METHOD);
        for (ValueMapItem item : comboItems) {
            if (item.getValue().equals(type)) {
                return item.getName().toString();
            }
        }
        return "";
    }

    /**
     * 获取HTTP请求路径
     */
    private String getHttpUrl(DynamicObject apiInfo) {
        String url = apiInfo.getString("urlformat");
        String format = "%s/kapi%s";
        if (DOMAIN_CONTEXT_URL != null && DOMAIN_CONTEXT_URL.endsWith("/")) {
            format = "%skapi%s";
        }
        url = String.format(format, DOMAIN_CONTEXT_URL, url);
        DynamicObjectCollection queryParams = apiInfo.getDynamicObjectCollection("urlparamentryentity");
        if (CollectionUtils.isEmpty(queryParams)) {
            return url;
        }
        StringBuilder urlBuilder = new StringBuilder(url).append("?");
        for (int i = 0; i < queryParams.size(); i++) {
            DynamicObject param = queryParams.get(i);
            String name = param.getString("urlparamname");
            // The separator goes before every parameter except the first, so the query string
            // never starts or ends with "&".
            if (i != 0) {
                urlBuilder.append("&");
            }
            urlBuilder.append(name).append("={").append(name).append("}");
        }
        return urlBuilder.toString();
    }

    /**
     * 显示API的请求参数信息
     */
    private void showApiRequestParamInfo(DynamicObject apiInfo) {
        // 显示请求参数头部
        DynamicObjectCollection headers = apiInfo.getDynamicObjectCollection(HEADERENTRYENTITY);
        if (!CollectionUtils.isEmpty(headers)) {
            for (DynamicObject header : headers) {
                this.getModel().createNewEntryRow(HEADERENTRYENTITY, header);
            }
        }

        // 显示URL请求参数分录
        DynamicObjectCollection urlParams = apiInfo.getDynamicObjectCollection(URLPARAMENTRYENTITY);
        if (!CollectionUtils.isEmpty(urlParams)) {
            for (DynamicObject param : urlParams) {
                this.getModel().createNewEntryRow(URLPARAMENTRYENTITY, param);
            }
        }

        // 默认隐藏请求体
        this.getView().setVisible(Boolean.FALSE, new String[]{BODYTAB});
        this.getView().setVisible(Boolean.FALSE, new String[]{REQBODYPANEL});
        // 锚点中不显示请求结构示例
        initAnchorControl(false);

        // 根据HttpMethod判断是否展示请求实例示例
        if (HTTP_TYPE_POST.equalsIgnoreCase(getHttpRequestType(apiInfo))) {
            // For POST, the body rows are copied and the tree grid is expanded. The request editor
            // gets JSON built from the paramtype, paramname and example fields. When there are no
            // body rows, the grid and editor stay as clearAllApiInfo left them.
            this.getView().setVisible(Boolean.TRUE, new String[]{BODYTAB});
            this.getView().setVisible(Boolean.TRUE, new String[]{REQBODYPANEL});
            initAnchorControl(true);
            // 解析请求实例分录
            DynamicObjectCollection requestBodies = apiInfo.getDynamicObjectCollection(BODYENTRYENTITY);
            if (!CollectionUtils.isEmpty(requestBodies)) {
                for (DynamicObject body : requestBodies) {
                    this.getModel().createNewEntryRow(BODYENTRYENTITY, body);
                }
                // 设置请求实例分路为展开全部
                ((TreeEntryGrid) this.getView().getControl(BODYENTRYENTITY)).setCollapse(false);

                // 获取代码编辑控件格式化数据，构建JSON对象并返回
                String pretty = ApiDataToJsonFormatUtils.getJsonFormatData(requestBodies, "paramtype", "paramname", "example");
                CodeEdit codeEdit = this.getControl("requestedit");
                codeEdit.setText(pretty);
            }
        }
    }

    /**
     * 显示API的返回信息
     */
    private void showApiResponseInfo(DynamicObject apiInfo) {
        // 填充响应参数分录
        DynamicObjectCollection responses = apiInfo.getDynamicObjectCollection(RESPENTRYENTITY);
        if (CollectionUtils.isEmpty(responses)) {
            return;
        }
        for (DynamicObject response : responses) {
            // The stored "1" is turned into the label "是" and any other value into "否" on the
            // loaded record before it is copied. Only the record loaded for this click is changed.
            response.set("respparammust", "1".equals(response.get("respparammust")) ? "是" : "否");
            this.getModel().createNewEntryRow(RESPENTRYENTITY, response);
        }
        // 设置返回参数分录为展开全部
        ((TreeEntryGrid) this.getView().getControl(RESPENTRYENTITY)).setCollapse(false);

        // 获取代码编辑控件格式化数据，构建JSON对象并返回
        String pretty = ApiDataToJsonFormatUtils.getJsonFormatData(responses, "respparamtype", "respparamname", "respexample");
        CodeEdit codeEdit = this.getControl("responseedit");
        codeEdit.setText(pretty);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String key = ((Control) event.getSource()).getKey();
        if (!KEY_CLOUD_COMBO.equals(key)) {
            return;
        }

        IPageCache pageCache = this.getView().getService(IPageCache.class);
        String noteTreeJson = pageCache.get(PAGE_CACHE_KEY_CLOUD_APP_NODE);
        JSONObject json = JSON.parseObject(noteTreeJson);
        DynamicObjectCollection clouds = BizCloudServiceHelp.getAllBizClouds();
        List<String> items = new ArrayList<>(clouds.size());
        for (DynamicObject cloud : clouds) {
            // The cache is keyed by cloud ID, as written by putAppNodeToPageCache, so the same id
            // is used to look up each cloud's list.
            List<TreeNode> treeNodes = JSONArray.parseArray(json.getString(cloud.getString(DATA_FIELD_ID)), TreeNode.class);
            if (CollectionUtils.isEmpty(treeNodes)) {
                continue;
            }
            items.add(cloud.getString(DATA_FIELD_ID));
        }
        event.addCustomQFilter(new QFilter("id", "in", items));
    }
}
