/*
 * Lists print-model form designs in a developer-portal page, with a business cloud/application
 * tree for filtering and a toolbar for acting on the selected form. On new data it builds the tree
 * and stores the serialized tree builder in the page cache. It then queries form design metadata
 * from the meta database, keeps only enabled model types, and fills in function-group names. The
 * resulting list is cached both as JSON in the page cache and in an instance field. Tree clicks,
 * search text and toolbar buttons all work from that cached list; toolbar actions open modal forms
 * carrying the selected form's ids as custom parameters. Subclasses can change the enabled model
 * types, the cache key and the page type through the protected hooks at the end.
 */
package kd.bos.newdevportal.print;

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

/**
 * 构建 PrintListplugin 业务插件的类
 */
public class PrintListplugin extends AbstractFormPlugin implements SearchEnterListener, TreeNodeClickListener {

	private static final Log log = LogFactory.getLog(AbstractFormPlugin.class);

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
	 * Grid field that receives each form's collect flag, which is always "0" as built by
	 * queryFormDesignMeta.
	 */
	private static final String Key_Collect = "like";

	protected static final String Key_TreeView = "treeviewap";
	/**
	 * Page-cache key for the JSON of the whole BizAppTreeBuilder, which doSearchByNodeId
	 * deserializes to map a clicked node to application ids.
	 */
	protected static final String CacheId_TreeNodes = "nodes";
	/**
	 * Page-cache key for the last clicked tree node id; doSearch removes it so that a later click
	 * on the same node filters again.
	 */
	protected static final String CacheId_CurrNode = "currnode";
	protected static final String Key_EntryEntity = "entryentity";
	protected static final String Key_Search = "search";

	protected static final String PAGETYPE = "PAGE_TYPE";
	protected static final String Key_BtnClearAppFuncCache = "btnclearappfunccache";

	protected static final String EntityId_Form = "bos_formmeta";
	protected static final String EntityId_App = "bos_devportal_bizapp";
	protected static final String EntityId_Cloud = "bos_devportal_bizcloud";
	protected static final String EntityId_User = "bos_user";

	// 缓存所有表单
	protected List<DynamicFormInfo> dynamicFormListInfos;
	// 可用的modeType
	protected List<String> enableModelTypes = new ArrayList<>(5);

	/**
	 * Registers the toolbar, tree-click and search-enter listeners; the tree and search handlers
	 * reach this plugin only through the registrations made here.
	 */
	@Override
	public void initialize() {
		super.initialize();
		// 给工具栏添加点击事件
		this.addItemClickListeners("toolbarap");
		// 增加树节点的点击事件
		TreeView tView = this.getControl(Key_TreeView);
		tView.addTreeNodeClickListener(this);

		Search search = this.getControl(Key_Search);
		search.addEnterListener(this);
	}

	/**
	 * The order matters: loadEnableModelType must fill enableModelTypes before
	 * loadAllDynamicFormList runs. That method skips every form whose model type is not in the
	 * list, so an empty list would give an empty grid.
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// 构建树形，首先创建根结点，再将转换后的菜单树和树节点放在缓存中，以便后续查找
		TreeNode rootNode = buildTreeNodes();
		TreeView tView = this.getControl(Key_TreeView);
		tView.addNode(rootNode);
		// 获取所有可获取的moelType类型
		loadEnableModelType();
		// 查询所有动态表单，将其放在缓存中
		List<DynamicFormInfo> allDynamicFormList = loadAllDynamicFormList();
		putDynamicFormCache(allDynamicFormList);
		// 树形无结点点击为空，默认走查询
		doSearch("");
	}

	/**
	 * 构建树形菜单
	 * 
	 * @return
	 */
	private TreeNode buildTreeNodes() {
		// 树形结构
		BizAppTreeBuilder bizAppTreeBuilder = new BizAppTreeBuilder();
		bizAppTreeBuilder.setRuntime(true);
		TreeNode root = bizAppTreeBuilder.buildTree();
		root.setId("0");
		root.setText(
				ResManager.loadKDString("业务云", "DynamicFormInfoListPlugin_5", "bos-designer-plugin", new Object[0]));
		root.setParentid("");
		root.setIsOpened(true);

		String json = SerializationUtils.toJsonString(bizAppTreeBuilder);
		this.getPageCache().put(CacheId_TreeNodes, json);
		return root;
	}

	/**
	 * 树形结点监听事件，通过点击结点来实现列表过滤
	 */
	public void treeNodeClick(TreeNodeEvent e) {

		String newNodeId = (String) e.getNodeId();
		// 如果节点未修改 则直接返回
		String currNodeId = this.getPageCache().get(CacheId_CurrNode);
		if (newNodeId.equals(currNodeId)) {
			return;
		}
		// 获取所有动态表单信息
		List<DynamicFormInfo> allForms = getDynamicFormCache();
		// 根据树节点过滤需要显示的表单
		doSearchByNodeId(allForms, newNodeId);
		// 记录当前选中的节点
		this.getPageCache().put(CacheId_CurrNode, newNodeId);
	}

	/**
	 * A blank node id or the root node id shows every form. A direct child of the root is treated
	 * as a business cloud: the cloud id, each child app id and each app's extension app ids are
	 * collected. Any other node is treated as an application, adding its own id and its extension
	 * ids. For example, cloud C with apps A1 (extension E1) and A2 (no extensions) gives {C, A1,
	 * E1, A2}. A form is kept when its getBizApp value is in that set.
	 */
	private void doSearchByNodeId(List<DynamicFormInfo> allForms, String nodedId) {
		List<DynamicFormInfo> myForms = new ArrayList<>();

		// 如果为空 返回所有表单
		if (StringUtils.isBlank(nodedId)) {
			myForms.addAll(allForms);
		} else {
			// 根据节点过滤数据
			String rootNodeJson = this.getPageCache().get(CacheId_TreeNodes);
			BizAppTreeBuilder bizAppTreeBuilder = SerializationUtils.fromJsonString(rootNodeJson,
					BizAppTreeBuilder.class);
			// 获取根结点
			TreeNode rootNode = bizAppTreeBuilder.getRootNode();
			// 获取所有的可匹配的应用ID
			if (!rootNode.getId().equals(nodedId)) {
				// 不等于根结点，查询对应到业务云
				TreeNode cloudNode = null;
				for (TreeNode node : rootNode.getChildren()) {
					if (node.getId().equals(nodedId)) {
						cloudNode = node;
						break;
					}
				}
				// 应用需要查找的应用ID
				Set<String> bizAppIds = new HashSet<>();
				if (cloudNode != null) {
					bizAppIds.add(nodedId);
					if (cloudNode.getChildren() != null) {
						for (TreeNode bizAppNode : cloudNode.getChildren()) {
							bizAppIds.add(bizAppNode.getId());
							bizAppIds.addAll(bizAppTreeBuilder.getAppExtIds().get(bizAppNode.getId()));
						}
					}
				} else {
					// 直接选中业务应用结点
					bizAppIds.add(nodedId);
					// 获得业务应用对应的扩展应用
					bizAppIds.addAll(bizAppTreeBuilder.getAppExtIds().get(nodedId));
				}

				// 筛选属于这些应用的表单
				for (DynamicFormInfo form : allForms) {
					if (bizAppIds.contains(form.getBizApp())) {
						myForms.add(form);
					}
				}
			} else {
				myForms.addAll(allForms);
			}
		}
		refreshEntryGrid(myForms);
	}

	/**
	 * 查询
	 * 
	 * @param searchText
	 */
	private void doSearch(String searchText) {
		// 获得所有的数据
		List<DynamicFormInfo> lists = getDynamicFormCache();
		List<DynamicFormInfo> formLists = new ArrayList<>();
		// 根据条件过滤
		if (StringUtils.isBlank(searchText)) {
			formLists.addAll(lists);
		} else {
			for (DynamicFormInfo cloud : lists) {
				if ((StringUtils.isNotBlank(cloud.getNumber()) && cloud.getNumber().indexOf(searchText) >= 0)
						|| (StringUtils.isNotBlank(cloud.getName()) && cloud.getName().indexOf(searchText) >= 0)) {
					formLists.add(cloud);
				}
			}
		}
		this.getPageCache().remove(CacheId_CurrNode);
		refreshEntryGrid(formLists);
	}

	/**
	 * 从缓存中获取form表单
	 * 
	 * @return
	 */
	private List<DynamicFormInfo> getDynamicFormCache() {
		// 获得所有的数据
		if (dynamicFormListInfos == null || dynamicFormListInfos.isEmpty()) {
			String listJsonString = this.getPageCache().get(getFormListCacheId());
			if (StringUtils.isBlank(listJsonString) || "[]".equals(listJsonString)) {
				dynamicFormListInfos = loadAllDynamicFormList();
			} else {
				dynamicFormListInfos = SerializationUtils.fromJsonStringToList(listJsonString, DynamicFormInfo.class);
			}
		}
		return dynamicFormListInfos;
	}

	/**
	 * 获取当前点选的Form
	 * 
	 * @return
	 */
	private DynamicFormInfo getSelectForm() {
		int rowCount = this.getModel().getEntryRowCount(Key_EntryEntity);
		int rowIndex = this.getModel().getEntryCurrentRowIndex(Key_EntryEntity);
		EntryGrid grid = this.getView().getControl(Key_EntryEntity);
		int[] selRows = grid.getSelectRows();
		if (rowCount == 0 || rowIndex < 0 || selRows == null || selRows.length < 1) {
			// 如果没有选中行则提示错误信息。
			this.getView().showTipNotification("请选择一条记录");
			return null;
		} else {
			String number = (String) this.getModel().getValue(Key_Number, rowIndex);
			// 获取当前点选的行数数据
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
	}

	/**
	 * Clearing the function cache and creating a new page need no selected row, so they return
	 * before getSelectForm. Every other button needs a selection, and a null selection stops here
	 * with a message.
	 */
	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
		String key = evt.getItemKey();
		if (Key_BtnClearAppFuncCache.equals(key)) {
			AppFunctionCacheUtils.removeCache();
			this.getView().showSuccessNotification("功能分组缓存清除成功");
			return;
		}
		if ("baritenew".equals(key)) {
			createParam();
			return;
		}
		// 获取当前处理的动态表单
		DynamicFormInfo info = getSelectForm();
		if (null == info) {
			this.getView().showTipNotification("数据可能已删除，请重新刷新页面");
			return;
		}
		switch (key) {
		case "bariteexport":
			exportParam(info);
			break;
		case "baritedelete":
			deleteParam(info);
			break;
		case "bariteinherit":
			inherit(info);
			break;
		case "bariteextend":
			extendParam(info);
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the page-creation dialog modally and passes getPageType() as createPageType; the
	 * "createPageCallBack" id is handed to the dialog for its close callback.
	 */
	protected void createParam() {
		FormShowParameter formShowParameter = new FormShowParameter();
		formShowParameter.setFormId("bos_devpn_crtpage");
		formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
		formShowParameter.getCustomParams().put("createPageType", getPageType());
		CloseCallBack callBack = new CloseCallBack(this, "createPageCallBack");
		formShowParameter.setCloseCallBack(callBack);
		this.getView().showForm(formShowParameter);
	}

	/**
	 * Stores app id, form id and number in the page cache and also passes them to the export
	 * dialog as custom params. The operation log entry is written right after the dialog is shown,
	 * not when it closes.
	 */
	protected void exportParam(DynamicFormInfo info) {
		String bizAppId = info.getBizApp();
		String bizFormNumber = info.getNumber();
		String bizunitId = info.getBizUnitId();
		String bizFormId = info.getFormId();

		this.getPageCache().put("bizappid", bizAppId);
		this.getPageCache().put("bizformid", bizFormId);
		this.getPageCache().put("bizformnumber", bizFormNumber);

		FormShowParameter parameter = new FormShowParameter();
		parameter.setCaption(ResManager.loadKDString("导出页面", "BizPageListPlugin_64", "bos-devportal-plugin", new Object[0]));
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
		AppUtils.addLog(EntityId_Form, ResManager.loadKDString("导出", "BizPageListPlugin_65", "bos-devportal-plugin", new Object[0]),
				ResManager.loadKDString("导出表单", "BizPageListPlugin_66", "bos-devportal-plugin", new Object[0]));

	}

	/**
	 * A form whose model type is "PCLayout" takes the modeltype of its bos_formmeta record
	 * instead, so the inherit dialog receives that value rather than "PCLayout".
	 */
	protected void inherit(DynamicFormInfo info) {
		String bizAppId = info.getBizApp();
		String bizUnitId = info.getBizUnitId();
		String modeltype = info.getModelType();

		if ("PCLayout".equals(modeltype)) {
			String formId = info.getFormId();
			modeltype = BusinessDataServiceHelper.loadSingleFromCache(formId, "bos_formmeta", "modeltype")
					.getString("modeltype");
		}

		String parentId = info.getFormId();
		String parentName = info.getName();
		String parentNumber = info.getNumber();
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_devp_pageinherit");
		parameter.setCustomParam("bizAppId", bizAppId);
		parameter.setCustomParam("bizunitid", bizUnitId);
		parameter.setCustomParam("modeltype", modeltype);
		parameter.setCustomParam("parentId", parentId);
		parameter.setCustomParam("parentName", parentName);
		parameter.setCustomParam("parentNumber", parentNumber);
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setCaption(ResManager.loadKDString("继承页面", "BizPageListPlugin_32", "bos-devportal-plugin", new Object[0]));
		CloseCallBack callBack = new CloseCallBack(this, "inheritPageWindowClose");
		parameter.setCloseCallBack(callBack);

		this.getView().showForm(parameter);
	}

	/**
	 * Extension is allowed only when the parallel-extension count for this form is exactly the
	 * string "0"; any other value shows the once-only message. The current ISV must also already
	 * have an extension app for the form's application. entityId stays empty unless the form info
	 * is an EntityFormInfo.
	 */
	private void extendParam(DynamicFormInfo info) {
		String bizAppId = info.getBizApp();
		String bizUnitId = info.getBizUnitId();
		String bizformId = info.getFormId();
		String bizPageName = info.getName();
		String bizPageNumber = info.getNumber();
		String modelType = info.getModelType();
		String entityId = "";
		if (info instanceof EntityFormInfo)
			entityId = ((EntityFormInfo) info).getEntityId();
		// 判断页面是否已被当前ISV扩展过
		String count = DevportalUtil.getParallelExtCountByIsv(bizformId, "bos_formmeta", "parentid");
		if ("0".equals(count)) {
			// 查找当前ISV对应的扩展应用
			String extbizAppId = getExtAppByAppId(bizAppId);
			if (StringUtils.isBlank(extbizAppId)) {
				this.getView().showTipNotification("请先扩展应用");
				return;
			}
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
			parameter.setCaption(ResManager.loadKDString("扩展页面", "BizPageListPlugin_69", "bos-devportal-plugin", new Object[0]));
			CloseCallBack callBack = new CloseCallBack(this, "extendPageWindowClose");
			parameter.setCloseCallBack(callBack);
			this.getView().showForm(parameter);

		} else {
			this.getView().showTipNotification(
					ResManager.loadKDString("该页面只允许扩展1次！", "BizPageListPlugin_70", "bos-devportal-plugin", new Object[0]));
		}

	}

	/**
	 * Finds an application whose masterid is the given app id and whose isv is the current ISV.
	 * For the one ISV id checked here, compared case-insensitively, rows with a null isv or a
	 * single-space isv also match. It returns the id of the first row, or an empty string when
	 * none match.
	 */
	private String getExtAppByAppId(String bizAppId) {
		QFilter q = new QFilter("masterid", "=", bizAppId);
		String currentIsv = ISVService.getISVInfo().getId();
		QFilter qIsv = new QFilter("isv", "=", currentIsv);
		if ("kingdee".equalsIgnoreCase(currentIsv)) {
			QFilter qIsvNull = new QFilter("isv", "is null", true);
			qIsvNull = qIsvNull.or(new QFilter("isv", "=", " "));
			qIsv = qIsv.or(qIsvNull);
		}
		String extAppId = "";
		QFilter[] filters = { q, qIsv };
		DynamicObjectCollection apps = QueryServiceHelper.query(EntityId_App, "id,number", filters);
		if (apps != null && !apps.isEmpty())
			extAppId = apps.get(0).getString("id");
		return extAppId;
	}

	/**
	 * Runs three gates in order: the app must belong to the current developer, the page permission
	 * must be granted, and checkDeleteResource must pass. Each failure returns before any cache
	 * writes.
	 */
	protected void deleteParam(DynamicFormInfo info) {
		String formId = "", formName = "", bizAppId = "", bizUnitId = "", jSessionId = "", isCollection = "";

		bizAppId = info.getBizApp();
		// 权限控制
		if (!AppUtils.checkResourceBelongsToCurDeveloper(bizAppId)) {
			this.getView().showTipNotification(DevportalUtil.NOPERMISSIONTIP);
			return;
		}
		// 权限控制
		boolean isHasPermisson = AppUtils.checkPagePermission("bos_devportal_bizpagelist", "4715e1f1000000ac");
		if (!isHasPermisson) {
			this.getView().showMessage(ResManager.loadKDString("没有权限，请添加权限后再试！", "BizPageListPlugin_22",
					"bos-devportal-plugin", new Object[0]));
			return;
		}
		formId = info.getFormId();
		boolean checkDeleteResource = AppUtils.checkDeleteResource(formId, bizAppId, this.getView(), "page", "devportal");
		if (!checkDeleteResource) {
			return;
		}
		formName = info.getName();
		bizUnitId = info.getBizUnitId();
		// isCollection is empty here, so form id 123 gives source "123-" and the array serializes
		// as ["123-"].
		String source = formId + "-" + isCollection;
		JSONArray pageArray = new JSONArray();
		pageArray.add(source);
		this.getPageCache().put("bizAppId", bizAppId);
		this.getPageCache().put("formid", formId);
		this.getPageCache().put("bizunitid", bizUnitId);
		this.getPageCache().put("iscollection", isCollection);
		FormShowParameter parameter = new FormShowParameter();
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		// 引用删除的公共页面
		parameter.setFormId("bos_devportal_confirmdel");
		parameter.setCustomParam("message", ResManager.loadKDString("确定删除页面\" ", "BizPageListPlugin_46", "bos-devportal-plugin", new Object[0]) + formName
				+ ResManager.loadKDString(" \" 吗?", "BizPageListPlugin_47", "bos-devportal-plugin", new Object[0]));
		parameter.setCustomParam("source", pageArray.toJSONString());
		parameter.setCustomParam("type", "page");
		parameter.setCustomParam("bizappid", bizAppId);
		parameter.setCustomParam("jsessionid", jSessionId);
		parameter.setCloseCallBack(new CloseCallBack(this, "pageDeleteCallBack"));
		this.getView().showForm(parameter);
	}

	/**
	 * Writes the list as JSON under getFormListCacheId() and keeps the same list in the field, so
	 * getDynamicFormCache can skip deserializing within this instance.
	 */
	private void putDynamicFormCache(List<DynamicFormInfo> lists) {
		String listsJsonString = SerializationUtils.toJsonString(lists);
		this.getPageCache().put(getFormListCacheId(), listsJsonString);
		dynamicFormListInfos = lists;
	}

	/**
	 * 刷新列表
	 * 
	 * @param formLists
	 */
	protected void refreshEntryGrid(List<DynamicFormInfo> formLists) {
		if (formLists == null) {
			return;
		}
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
		MainEntityType appDt = EntityMetadataCache.getDataEntityType(EntityId_App);
		MainEntityType cloudDt = EntityMetadataCache.getDataEntityType(EntityId_Cloud);
		MainEntityType userDt = EntityMetadataCache.getDataEntityType(EntityId_User);
		Map<Object, DynamicObject> apps = BusinessDataReader.loadFromCache(appIds.toArray(), appDt);
		Map<Object, DynamicObject> clouds = BusinessDataReader.loadFromCache(cloudIds.toArray(), cloudDt);
		Map<Object, DynamicObject> users = BusinessDataReader.loadFromCache(userIds.toArray(), userDt);
		this.getModel().getDataEntity(true);
		DynamicObjectCollection rows = this.getModel().getEntryEntity(Key_EntryEntity);
		rows.clear();
		EntryType entryType = (EntryType) this.getModel().getDataEntityType().getAllEntities().get(Key_EntryEntity);
		int seq = 1;
		for (DynamicFormInfo info : formLists) {
			DynamicObject row = new DynamicObject(entryType);
			row.set("seq", seq);
			row.set(Key_Number, info.getNumber());
			row.set(Key_Name, info.getName());
			row.set(Key_BizApp, apps.get(info.getBizApp()));
			row.set(Key_Function, info.getFunction());
			row.set(Key_BizCloud, clouds.get(info.getBizCloud()));
			if (StringUtils.isNotBlank(info.getModifier()))
				row.set(Key_Modifier, users.get(Long.parseLong(info.getModifier())));
			row.set(Key_ModifyDate, info.getModifyDate());
			row.set(Key_Collect, info.getCollect());
			rows.add(row);
			seq++;
		}
		this.getView().updateView(Key_EntryEntity);
	}

	/**
	 * 查询所有可用类型的表单，一次性全部查询出来。包括名称、标识、类型、功能分组、业务云、修改时间等信息
	 *
	 * @return
	 */
	protected List<DynamicFormInfo> loadAllDynamicFormList() {
		Map<String, DynamicFormInfo> metas = queryFormDesignMeta();
		if (metas != null && !metas.isEmpty()) {
			// 最终返回的结果
			List<DynamicFormInfo> allForms = new ArrayList<>(metas.size());
			Set<String> appIds = new HashSet<>(16);
			Map<String, AppFunctionPacketElement> appFunctions = new HashMap<>();
			for (Map.Entry<String, DynamicFormInfo> entry : metas.entrySet()) {
				DynamicFormInfo info = entry.getValue();
				String modelType = info.getModelType();
				// 只保留可用的modelType
				if (!enableModelTypes.contains(modelType)) {
					continue;
				}
				allForms.add(info);

				// 记录所有应用ID
				String bizAppId = info.getBizApp();
				if (StringUtils.isBlank(bizAppId) || appIds.contains(bizAppId)) {
					continue;
				}
				appIds.add(info.getBizApp());
				AppMetadata appMeta = AppMetaServiceHelper.loadAppMetadataFromCacheById(bizAppId, true);
				appFunctions.putAll(appMeta.getMapFuncs());
			}
			for (DynamicFormInfo meta : allForms) {
				String modelType = meta.getModelType();
				if (!enableModelTypes.contains(modelType)) {
					continue;
				}

				// 判断是否手机端类型
				String client = "0";
				if (modelType.startsWith("Mobile")) {
					client = "1";
				}
				meta.setClient(client);
				// 设置基础模板标识
				String sourcePageId = meta.getSourcePage();
				// metas holds every queried form, not only the enabled types, so a source of
				// another model type still resolves. An id missing from metas becomes an empty
				// string.
				DynamicFormInfo source = metas.get(sourcePageId);
				meta.setSourcePage(source == null ? "" : source.getNumber());

				String bizUnitId = meta.getBizUnitId();
				// 获取功能分组信息
				AppFunctionPacketElement function = appFunctions.get(bizUnitId);
				meta.setFunction(function == null ? "" : function.getName().getLocaleValue());
			}
			return allForms;
		} else {
			return new ArrayList<>(1);
		}
	}

	/**
	 * The inner joins drop forms with no name in the current locale, no matching application row
	 * or no business-unit relation. The column indexes read below must follow the SELECT order.
	 */
	private static Map<String, DynamicFormInfo> queryFormDesignMeta() {
		SqlBuilder sqlBuilder = new SqlBuilder();
		sqlBuilder.append(String.format(" SELECT a.FID,a.FNUMBER,a.FMODELTYPE,a.FPARENTID,a.FMASTERID,"
				+ "a.FBIZAPPID,a.FMODIFIERID,a.FMODIFYDATE,b.FNAME,c.FBIZCLOUDID,"
				+ "d.FBIZUNITID FROM T_META_FORMDESIGN a " + "INNER JOIN T_META_FORMDESIGN_L b on a.FID = b.FID "
				+ "INNER JOIN T_META_BIZAPP c ON a.FBIZAPPID = c.FID "

				// 关联业务单元和页面
				+ " INNER JOIN T_Meta_BizUnitRelForm d ON a.FID = d.FFORMID "
				+ " WHERE b.FLOCALEID = '%s' ORDER BY a.FNUMBER ASC", Lang.get().getLocale()), new Object[0]);

		ResultSetHandler<Map<String, DynamicFormInfo>> action = new ResultSetHandler<Map<String, DynamicFormInfo>>() {
			@Override
			public Map<String, DynamicFormInfo> handle(ResultSet rs) throws Exception {
				// The LinkedHashMap keeps the ORDER BY FNUMBER order. A form joined to several
				// business units keeps its first position, but its info is replaced by the last
				// row, so the last business unit wins.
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

					DynamicFormInfo info = new DynamicFormInfo(number, name, modelType, bizappId, modifierId,
							modifyDate);
					info.setFormId(id);
					info.setBizCloud(bizCloudId);
					// The source page is the master id when one is present and falls back to the
					// parent id.
					info.setSourcePage(StringUtils.isBlank(masterId) ? parentId : masterId);
					info.setBizUnitId(bizUnitId);
					info.setCollect("0");
					map.put(id, info);
				}
				return map;
			}
		};
		return DB.query(DBRoute.meta, sqlBuilder, action);
	}

	/**
	 * Appends the single print model type; subclasses override this hook to show other kinds of
	 * forms.
	 */
	protected void loadEnableModelType() {
		// 打印模板
		enableModelTypes.add("PrintModel");
	}

	/**
	 * Page-cache key for the form list; giving each subclass its own key keeps differently
	 * filtered lists apart.
	 */
	protected String getFormListCacheId() {
		return "PrintFormList";
	}

	/**
	 * The Report page type value as a string, sent to the create-page dialog as createPageType.
	 */
	protected String getPageType() {
		return String.valueOf(PageType.Report.getValue());
	}

	/**
	 * Acts only on events from the control keyed "search", and a blank text shows every form.
	 */
	@Override
	public void search(SearchEnterEvent e) {
		Search search = (Search) e.getSource();
		if (StringUtils.equals(Key_Search, search.getKey())) {
			String searchText = e.getText();
			doSearch(searchText);
		}

	}
}
