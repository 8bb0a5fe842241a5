/*
 * Base plugin for a designer list page that shows dynamic forms in an entry grid next to a tree of
 * business clouds and applications. After the data model is created, the full form list comes from
 * the subclass hook loadAllDynamicFormList and is kept both in a field and as JSON in the page
 * cache; doSearch and tree clicks filter that list and pass the result to the refreshEntryGrid
 * hook. Toolbar buttons open modal forms with close callbacks, and closedCallBack routes each
 * callback by action id to a handler that updates the cached list and redraws the grid. Page-cache
 * keys carry the tree, the current node and ids saved before a dialog opens for the callback to
 * read back.
 */
package kd.bos.newdevportal.dynamicform;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.designer.tree.BizAppTreeBuilder;
import kd.bos.devportal.business.hosting.GitOperationUtil;
import kd.bos.devportal.common.util.AppUtils;
import kd.bos.devportal.util.DevportalUtil;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.isv.ISVService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaType;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.newdevportal.bean.DynamicFormInfo;
import kd.bos.newdevportal.bean.EntityFormInfo;
import kd.bos.newdevportal.constant.PageType;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataLogService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.ExceptionUtils;

/**
 * Subclasses supply the list loader, the grid renderer and the model-type loader, and may override
 * the cache key and the page type; the class itself listens for search-box enter and tree-node
 * clicks.
 */
public class AbstractFormDesignPlugin extends AbstractFormPlugin implements SearchEnterListener,TreeNodeClickListener{

	private static final Log log = LogFactory.getLog(AbstractFormDesignPlugin.class);
	protected static final String Key_TreeView = "treeviewap";
	/**
	 * Page-cache key for the serialized BizAppTreeBuilder, which doSearchByNodeId reads back to
	 * find the clouds, the apps and each app's extension apps.
	 */
	protected static final String CacheId_TreeNodes = "nodes";
	/**
	 * Page-cache key for the last clicked node id; every other path that refills the grid removes
	 * it, so clicking the same node again still filters.
	 */
	protected static final String CacheId_CurrNode = "currnode";
	protected static final String Key_EntryEntity = "entryentity";
	protected static final String Key_Search = "search";
	protected static final String Key_Number = "number";
	/**
	 * Sent as the "type" parameter of the export dialog and as the type argument of
	 * DevportalUtil.deletePage.
	 */
	protected static final String PAGETYPE = "PAGE_TYPE";
	
	protected static final String Key_BtnNew = "btnnew";
	protected static final String Key_BtnExport = "btnexport";
	protected static final String Key_BtnDel = "btndelete";
	protected static final String Key_BtnInherit = "btninherit";
	protected static final String Key_BtnExtend = "btnextend";
	protected static final String Key_BtnClearAppFuncCache = "btnclearappfunccache";
	
	protected static final String EntityId_Form = "bos_formmeta";
	protected static final String EntityId_App = "bos_devportal_bizapp";
	protected static final String EntityId_Cloud = "bos_devportal_bizcloud";
	protected static final String EntityId_User = "bos_user";
	
	/**
	 * getDynamicFormCache returns this field when it is non-empty and falls back to the page-cache
	 * JSON otherwise; putDynamicFormCache keeps both in step.
	 */
	protected List<DynamicFormInfo> dynamicFormListInfos;
	protected List<String> enableModelTypes = new ArrayList<>(5);
	
	@Override
    public void initialize() {
        super.initialize();
        addItemClickListeners(new String[]{"tbar_main"});
        TreeView tView = this.getControl(Key_TreeView);
        tView.addTreeNodeClickListener(this);
        Search search = this.getControl(Key_Search);
        search.addEnterListener(this);
    }
	
	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		super.beforeClosed(e);
		this.getPageCache().remove(getFormListCacheId());
	}
	
	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		loadEnableModelType();
		List<DynamicFormInfo> allDynamicFormList = loadAllDynamicFormList();
		putDynamicFormCache(allDynamicFormList);
		doSearch("");
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		TreeNode rootNode = buildTreeNodes();
		TreeView tView = this.getControl(Key_TreeView);
		tView.addNode(rootNode);
	}
	
	/**
	 * The whole builder is serialized, not only the root, because doSearchByNodeId needs both the
	 * root's children and the builder's app-to-extension-id map.
	 */
	private TreeNode buildTreeNodes() {
		
		BizAppTreeBuilder bizAppTreeBuilder = new BizAppTreeBuilder();
		bizAppTreeBuilder.setRuntime(true);
		TreeNode root = bizAppTreeBuilder.buildTree();
		// Id "0" is the same id clickTreeRoot focuses and clicks, and doSearchByNodeId treats a
		// click on the root id as "all forms".
		root.setId("0");
		root.setText(ResManager.loadKDString("业务云", "DynamicFormInfoListPlugin_5", "bos-designer-plugin", new Object[] {}));
		root.setParentid("");
		root.setIsOpened(true);
		
		String json = SerializationUtils.toJsonString(bizAppTreeBuilder);
		this.getPageCache().put(CacheId_TreeNodes, json);
		
		return root;
	}
	
	@Override
	public void search(SearchEnterEvent e) {
		Search search = (Search)e.getSource();
		if(StringUtils.equals(Key_Search, search.getKey())) {
			String searchText = e.getText();
			doSearch(searchText);
		}
	}

	@Override
	public void treeNodeClick(TreeNodeEvent e) {
		
		String newNodeId = (String) e.getNodeId();
		String currNodeId = this.getPageCache().get(CacheId_CurrNode);
		if(newNodeId.equals(currNodeId)){
			return;
		}
		
		List<DynamicFormInfo> allForms = getDynamicFormCache();
		doSearchByNodeId(allForms, newNodeId);
		this.getPageCache().put(CacheId_CurrNode, newNodeId);
	}
	
	/**
	 * Resolves a node id to a set of app ids and keeps the forms whose getBizApp is in the set. A
	 * blank id or the root id keeps all forms. Only direct children of the root count as clouds;
	 * any other id is taken as an app. Example: cloud C with apps A1 (extension ids E1) and A2
	 * (none) gives {C, A1, E1, A2}, so a form in E1 is listed under C.
	 */
	private void doSearchByNodeId(List<DynamicFormInfo> allForms, String nodedId) {

		List<DynamicFormInfo> myForms = new ArrayList<>();
		if(StringUtils.isBlank(nodedId)) {//空，代表业务云
			myForms.addAll(allForms);
		}else {
			String rootNodeJson = this.getPageCache().get(CacheId_TreeNodes);
			BizAppTreeBuilder bizAppTreeBuilder = SerializationUtils.fromJsonString(rootNodeJson, BizAppTreeBuilder.class);
			TreeNode rootNode = bizAppTreeBuilder.getRootNode();
			
			if(rootNode.getId().equals(nodedId)){
				myForms.addAll(allForms);
			}else{
				
				TreeNode cloudNode = null;
				for(TreeNode node : rootNode.getChildren()) {//业务云
					if(node.getId().equals(nodedId)) {
						cloudNode = node;
						break;
					}
				}
				
				Set<String> bizAppIds = new HashSet<>();
				if(cloudNode != null) {//说明选中的是业务云
					// The cloud id itself is in the set as well as its apps.
					bizAppIds.add(nodedId);
					if(cloudNode.getChildren() != null){
						for(TreeNode bizAppNode : cloudNode.getChildren()) {//业务云的直接子节点是业务应用
							bizAppIds.add(bizAppNode.getId());
							// Adds the extension apps of each app so forms stored in an extension
							// appear under the original app's cloud.
							bizAppIds.addAll(bizAppTreeBuilder.getAppExtIds().get(bizAppNode.getId()));
						}
					}
					
				} else {//说明选择的是业务应用

					bizAppIds.add(nodedId);
					// For an app node the set is the app plus its own extension ids.
					bizAppIds.addAll(bizAppTreeBuilder.getAppExtIds().get(nodedId));
				}
				
				for(DynamicFormInfo form : allForms) {
					if(bizAppIds.contains(form.getBizApp())) {
						myForms.add(form);
					}
				}
				
			}
		}
		
		refreshEntryGrid(myForms);
	}
	
	//获取entrygrid选中行记录
	private DynamicFormInfo getSelectForm(){
		
		int rowCount = this.getModel().getEntryRowCount(Key_EntryEntity);
		int rowIndex = this.getModel().getEntryCurrentRowIndex(Key_EntryEntity);
		EntryGrid grid = this.getView().getControl(Key_EntryEntity);
		int[] selRows = grid.getSelectRows();
		
		if(rowCount == 0 || rowIndex < 0 || selRows == null || selRows.length < 1) {
			getView().showTipNotification("请选择一条记录");
			return null;
		}
		
		String number = (String)this.getModel().getValue("number",rowIndex);
		List<DynamicFormInfo> allFormList = getDynamicFormCache();
		DynamicFormInfo form = null;
		for(DynamicFormInfo info : allFormList) {
			if(number.equals(info.getNumber())) {
				form = info;
				break;
			}
		}
		
		return form;
	}
	
	/**
	 * Linear scan of the cached list by form id; null for a blank id or no match.
	 */
	private DynamicFormInfo getFormById(String formId) {
		if(StringUtils.isBlank(formId)) {
			return null;
		}
		
		List<DynamicFormInfo> allFormList = getDynamicFormCache();
		for(DynamicFormInfo info : allFormList) {
			if(formId.equals(info.getFormId())) {
				return info;
			}
		}
		
		return null;
	}
	
	/**
	 * Removes the first entry with this form id, writes the list back and returns at once, so the
	 * loop never continues over the changed list; a blank id does nothing.
	 */
	private void clearDynamicFormInfoCache(String formId) {
		if(StringUtils.isBlank(formId)) {
			return;
		}
		
		List<DynamicFormInfo> allFormList = getDynamicFormCache();
		for(DynamicFormInfo info : allFormList) {
			if(formId.equals(info.getFormId())) {
				allFormList.remove(info);
				putDynamicFormCache(allFormList);
				return;
			}
		}
	}
	
	/**
	 * Builds a list entry from the stored form metadata row and appends it to the cached list; if
	 * the row cannot be loaded nothing is added.
	 */
	private void addDynamicFormInfoToCache(String bizCloudId, String bizAppId, String bizUnitId, String formId) {
		
		MainEntityType formDt = EntityMetadataCache.getDataEntityType(EntityId_Form);
		
		Map<Object, DynamicObject> formMap = BusinessDataReader.loadFromCache(new Object[]{formId}, formDt);
		DynamicObject form = formMap.get(formId);
		if(form == null) {
			return;
		}
		
		String number = form.getString("number");
		String name = form.getString("name");
		String modelType = form.getString("modeltype");
		String modifier = form.getString("modifierid");
		Date modifyDate = form.getDate("modifydate");
		DynamicObject parent = form.getDynamicObject("parentid");
		String masterId = form.getString("masterid");
		DynamicFormInfo info = new DynamicFormInfo(number,name,modelType,bizAppId,modifier,modifyDate);

		info.setFormId(formId);
		info.setBizCloud(bizCloudId);
		
		// With no master id the source page is the parent form's number; otherwise it is the
		// master form's number, or "" when the master row is not found.
		if(StringUtils.isBlank(masterId)){
			info.setSourcePage(parent.getString("number"));
		}else {
			Map<Object, DynamicObject> master = BusinessDataReader.loadFromCache(new Object[]{masterId}, formDt);
			info.setSourcePage(master.get(masterId) == null ? "" : master.get(masterId).getString("number"));
		}
		info.setBizUnitId(bizUnitId);
		// New entries start with the collect flag "0".
		info.setCollect("0");
		
		List<DynamicFormInfo> lists = getDynamicFormCache();
		lists.add(info);
		putDynamicFormCache(lists);
	}
	
	/**
	 * A node with the root's id "0" is built only to focus it. The current-node key is removed
	 * first so that treeNodeClick does not skip the click as a repeat, and the click on "0" then
	 * selects the whole list.
	 */
	private void clickTreeRoot() {
		
		TreeView tv = getView().getControl(Key_TreeView);
		TreeNode root = new TreeNode("", "0", ResManager.loadKDString("业务云", "DynamicFormInfoListPlugin_5", "bos-designer-plugin", new Object[] {}));
		tv.focusNode(root);
		this.getPageCache().remove(CacheId_CurrNode);
		tv.treeNodeClick("", "0");
	}
	
	/**
	 * Returns the id of the first app row whose masterid is the given app and whose isv is the
	 * current ISV, or "" if none. For one built-in ISV id, compared ignoring case, rows with a
	 * null or single-space isv also match.
	 */
	private String getExtAppByAppId(String bizAppId){
		
		QFilter q = new QFilter("masterid","=",bizAppId);
		String currentIsv = ISVService.getISVInfo().getId();
		QFilter qIsv = new QFilter("isv","=",currentIsv);
	        if("kingdee".equalsIgnoreCase(currentIsv)){
	            QFilter qIsvNull = new QFilter("isv","is null",true);
	            qIsvNull = qIsvNull.or(new QFilter("isv","="," "));
	            qIsv = qIsv.or(qIsvNull);
	        }
	        String extAppId = "";
	        QFilter[] filters = new QFilter[]{q, qIsv};
	        DynamicObjectCollection apps = QueryServiceHelper.query(EntityId_App, "id,number", filters);
	        if(apps != null && !apps.isEmpty()){
	            extAppId = apps.get(0).getString("id");
	        }
		
		return extAppId;
	}
	
	/**
	 * Blank text keeps every form. Otherwise a form matches when its number or name contains the
	 * text, case-sensitively; for example "ab" matches number "xab01" but not "XAB01". The
	 * current-node key is cleared so the next tree click filters again.
	 */
	private void doSearch(String searchText) {
		
		List<DynamicFormInfo> lists = getDynamicFormCache();
		
		List<DynamicFormInfo> formLists = new ArrayList<>();
		if(StringUtils.isBlank(searchText)) {
			formLists.addAll(lists);
		}else {
			for(DynamicFormInfo cloud : lists) {
				if((StringUtils.isNotBlank(cloud.getNumber()) && cloud.getNumber().indexOf(searchText)>=0)
						|| (StringUtils.isNotBlank(cloud.getName()) && cloud.getName().indexOf(searchText)>=0)){
					formLists.add(cloud);
				}
			}
		}
		
		this.getPageCache().remove(CacheId_CurrNode);
		refreshEntryGrid(formLists);
	}
	
	/**
	 * Renders the given list; called after every search, tree click and list change.
	 */
	protected void refreshEntryGrid(List<DynamicFormInfo> formLists) {
		//hook for subclasses
	}
	
	/**
	 * The field holds the same list object that was serialized, so later changes to it reach the
	 * cache only through another call here.
	 */
	private void putDynamicFormCache(List<DynamicFormInfo> lists){
		String listsJsonString = SerializationUtils.toJsonString(lists);
		this.getPageCache().put(getFormListCacheId(), listsJsonString);
		this.dynamicFormListInfos = lists;
	}
	
	/**
	 * An empty field falls through to the cache. Blank cache text or "[]" reloads through the hook
	 * without writing the result back to the page cache.
	 */
	private List<DynamicFormInfo> getDynamicFormCache(){
		
		if(dynamicFormListInfos != null && !dynamicFormListInfos.isEmpty()){
			return dynamicFormListInfos;
		}
		
		String listJsonString = this.getPageCache().get(getFormListCacheId());
		if(StringUtils.isBlank(listJsonString) || "[]".equals(listJsonString)){
			dynamicFormListInfos = loadAllDynamicFormList();
		}else{
			dynamicFormListInfos = SerializationUtils.fromJsonStringToList(listJsonString, DynamicFormInfo.class);
		}
		return dynamicFormListInfos;
	}
	
	/**
	 * Supplies the full form list; called on creation, after a page is created, and when the cache
	 * is empty.
	 */
	protected List<DynamicFormInfo> loadAllDynamicFormList() {
		//hook for subclasses
		return null;
	}
	
	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
		
		final String key = evt.getItemKey();
		if(Key_BtnClearAppFuncCache.equals(key)){

			AppFunctionCacheUtils.removeCache();
			this.getView().showSuccessNotification("功能分组缓存清除成功");
			return;
		}
		
		if(Key_BtnNew.equals(key)) {
			createPage();
			return;
		}
		
		DynamicFormInfo info = getSelectForm();
		if(null == info) {
			this.getView().showTipNotification("数据可能已删除，请重新刷新页面");
			return;
		}
		
		switch(key) {
		case Key_BtnExport:
			exportPage(info);
			break;
		case Key_BtnDel:
			deletePageConfirm(info);
			break;
		case Key_BtnInherit:
			inherit(info);
			break;
		case Key_BtnExtend:
			extendForm(info);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		super.closedCallBack(e);
        String actionId = e.getActionId();
        
        switch(actionId){
        case "createPageCallBack":
        	handleCreatePageCallback(e);
        	break;
        case "pageDeleteCallBack":
        	handlePageDeleteCallBack(e);
        	break;
        case "inheritPageWindowClose":
			String s = ResManager.loadKDString("页面继承成功！", "BizPageListPlugin_13", "bos-devportal-plugin", new Object[] {});
			handleCopyPageCallback(e,s);
			break;
		case "extendPageWindowClose":
			handleExtendPageWindowClose(e);
			break;
		default:
				break;
        }
	}
	
	/**
	 * Passes getPageType as "createPageType", so a subclass override decides which kind of page
	 * the dialog creates.
	 */
	protected void createPage() {
		
		FormShowParameter formShowParameter = new FormShowParameter();
		formShowParameter.setFormId("bos_devpn_crtpage");
		formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
		formShowParameter.getCustomParams().put("createPageType", getPageType());
		CloseCallBack callBack = new CloseCallBack(this,"createPageCallBack");
		formShowParameter.setCloseCallBack(callBack);
		getView().showForm(formShowParameter);
	}
	
	/**
	 * The app, form id and number go both into the page cache and into the dialog parameters. The
	 * export log entry is written once the dialog has been asked to show, whatever the user then
	 * does.
	 */
	protected void exportPage(DynamicFormInfo info) {
		
		String bizAppId = info.getBizApp();
		String bizFormNumber = info.getNumber();
		String bizunitId = info.getBizUnitId();
		String bizFormId = info.getFormId();

		getPageCache().put("bizappid", bizAppId);
		getPageCache().put("bizformid", bizFormId);
		getPageCache().put("bizformnumber", bizFormNumber);
		
		FormShowParameter parameter = new FormShowParameter();
		parameter.setCaption(ResManager.loadKDString("导出页面","BizPageListPlugin_64","bos-devportal-plugin",new Object[]{}));
		parameter.setCustomParam("bizappid", bizAppId);
		parameter.setCustomParam("bizunitid", bizunitId);
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setFormId("bos_devp_exportsource");
		parameter.setCustomParam("bizid", bizFormId);
		parameter.setCustomParam("bizformnumber", bizFormNumber);
		parameter.setCustomParam("type", PAGETYPE);
		CloseCallBack callBack = new CloseCallBack(this,"exportsourcecallback");
		parameter.setCloseCallBack(callBack);
		getView().showForm(parameter);
		AppUtils.addLog("bos_formmeta", 
				ResManager.loadKDString("导出", "BizPageListPlugin_65","bos-devportal-plugin",
						new Object[0]),
				ResManager.loadKDString("导出表单", "BizPageListPlugin_66","bos-devportal-plugin",
						new Object[0]));
	}
	
	/**
	 * When the listed model type is "PCLayout", the modeltype field of the stored form metadata
	 * row is read and passed to the dialog instead.
	 */
	protected void inherit(DynamicFormInfo info) {
		
		String bizAppId = info.getBizApp();
		String bizUnitId = info.getBizUnitId();
		String modeltype = info.getModelType();
		if("PCLayout".equals(modeltype)) {
			String formId = info.getFormId();
			modeltype = BusinessDataServiceHelper.loadSingleFromCache(formId, "bos_formmeta", "modeltype").getString("modeltype");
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
		parameter.setCaption(ResManager.loadKDString("继承页面", "BizPageListPlugin_32", "bos-devportal-plugin", new Object[] {}));
		CloseCallBack callBack = new CloseCallBack(this,"inheritPageWindowClose");
		parameter.setCloseCallBack(callBack);
		getView().showForm(parameter);
	}
	
	/**
	 * Extension is offered only when the count string is exactly "0" and the source app already
	 * has an extension app for the current ISV. entityId is filled only for EntityFormInfo entries
	 * and is "" otherwise.
	 */
	private void extendForm(DynamicFormInfo info) {
		
		String bizAppId = info.getBizApp();
		String bizUnitId = info.getBizUnitId();
		String bizformId = info.getFormId();
		String bizPageName = info.getName();
		String bizPageNumber = info.getNumber();
		String modelType = info.getModelType();

		String entityId = "";
		if(info instanceof EntityFormInfo) {
			entityId = ((EntityFormInfo)info).getEntityId();
		}
		
		// Any result other than "0" leads to the allowed-once tip in the else branch.
		String count = DevportalUtil.getParallelExtCountByIsv(bizformId,EntityId_Form,"parentid");
			
		if("0".equals(count)){
			String extbizAppId = getExtAppByAppId(bizAppId);
			if(StringUtils.isBlank(extbizAppId)){
				getView().showTipNotification("请先扩展应用");
				return;
			}
			// The unit and extension app ids are kept in the page cache alongside the dialog
			// parameters.
			getPageCache().put("bizunitid", bizUnitId);
			getPageCache().put("extbizAppId", extbizAppId);
			
			FormShowParameter parameter = new FormShowParameter();
			parameter.setFormId("bos_devp_extappextpage");
			parameter.setCustomParam("extBizAppId", extbizAppId);
			parameter.setCustomParam("oriBizunitId", bizUnitId);
			parameter.setCustomParam("oriFormId", bizformId);
			parameter.setCustomParam("oriBizPageName", bizPageName);
			parameter.setCustomParam("oriBizPageNumber", bizPageNumber);
			parameter.setCustomParam("modelType", modelType);
			parameter.setCustomParam("entityid", entityId);
			// 模态弹出页面
			parameter.getOpenStyle().setShowType(ShowType.Modal);
			parameter.setCaption(ResManager.loadKDString("扩展页面", "BizPageListPlugin_69","bos-devportal-plugin", new Object[]{}));
			CloseCallBack callBack = new CloseCallBack(this, "extendPageWindowClose");
			parameter.setCloseCallBack(callBack);
			getView().showForm(parameter);
			
		}else{
			getView().showTipNotification(ResManager.loadKDString("该页面只允许扩展1次！", "BizPageListPlugin_70", "bos-devportal-plugin", new Object[] {}));
		}
	}
	
	/**
	 * Stops with a tip when no function group (unit) is selected; the app id is cached even in
	 * that case, while the unit id is cached only after the check.
	 */
	protected void importPage(JSONObject arg) {
		
		String bizAppId = arg.getString("appid");
		getPageCache().put("bizAppId", bizAppId);
		String selectedUnitId = arg.getString("selectedunitid");
		if(StringUtils.isBlank(selectedUnitId)){
			getView().showTipNotification(ResManager.loadKDString("请先创建功能分组！", "BizPageListPlugin_61","bos-devportal-plugin", new Object[]{}));
			return;
		}
		getPageCache().put("selectedUnitId", selectedUnitId);
		FormShowParameter parameter=new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setFormId("bos_devp_importpage");
        parameter.setCustomParam("bizunitid", selectedUnitId);
        parameter.setCustomParam("bizappid", bizAppId);
        CloseCallBack callBack = new CloseCallBack(this,"importpagecallback");
		parameter.setCloseCallBack(callBack);
        getView().showForm(parameter);
        AppUtils.addLog("bos_formmeta", 
				ResManager.loadKDString("导入", "BizPageListPlugin_62","bos-devportal-plugin",
						new Object[0]),
				ResManager.loadKDString("导入表单", "BizPageListPlugin_63","bos-devportal-plugin",
						new Object[0]));
	}
	
	/**
	 * Toggles a shortcut row keyed by app, current user and page: an existing row is deleted, a
	 * missing one is saved. The user id is parsed with Long.valueOf, so it must be numeric. The
	 * client then gets an "isCollected" action whose isCollection flag is the new state.
	 */
	protected void collectPage(DynamicFormInfo info) {
		
		String bizAppId = info.getBizApp();
		String bizPageId = info.getFormId();
		String userid = RequestContext.get().getUserId();

		QFilter q1 = new QFilter("bizapp", "=", bizAppId);
		QFilter q2 = new QFilter("user", "=", Long.valueOf(userid));
		QFilter q3 = new QFilter("bizpage", "=", bizPageId);
		QFilter[] filters = new QFilter[] { q1, q2, q3 };
		boolean exists = QueryServiceHelper.exists("bos_devportal_shortcut", filters);
		JSONObject data = new JSONObject();
		if (exists) {
			//取消收藏
			String pkId = QueryServiceHelper.queryOne("bos_devportal_shortcut", "id", filters).getString("id");
			String[] pkIds = new String[] { pkId };
			MainEntityType met = EntityMetadataCache.getDataEntityType("bos_devportal_shortcut");
			DeleteServiceHelper.delete(met, pkIds);
			
			AppUtils.addLog("bos_formmeta", 
					ResManager.loadKDString("取消收藏", "BizPageListPlugin_55","bos-devportal-plugin",
							new Object[0]),
					ResManager.loadKDString("取消表单的收藏", "BizPageListPlugin_56","bos-devportal-plugin",
							new Object[0]));
			
			data.put("isCollection", Boolean.FALSE);
		} else {
			//点击收藏，新增记录
			DynamicObject shortcut = BusinessDataServiceHelper.newDynamicObject("bos_devportal_shortcut");
			shortcut.set("user", Long.valueOf(userid));
			shortcut.set("bizapp", bizAppId);
			shortcut.set("bizpage", bizPageId);
			
			MainEntityType met = EntityMetadataCache.getDataEntityType("bos_devportal_shortcut");
			SaveServiceHelper.save(met, new DynamicObject[]{shortcut});
			
			AppUtils.addLog("bos_formmeta", 
					ResManager.loadKDString("收藏", "BizPageListPlugin_57","bos-devportal-plugin",
							new Object[0]),
					ResManager.loadKDString("保存表单的收藏", "BizPageListPlugin_58","bos-devportal-plugin",
							new Object[0]));
			
			data.put("isCollection", Boolean.TRUE);
		}

		getView().getService(IClientViewProxy.class).addAction("isCollected", data);
	}
	
	/**
	 * Three checks run in order: the app belongs to the current developer, the page permission,
	 * then AppUtils.checkDeleteResource; failing any of them stops before the dialog. Ids are
	 * saved in the page cache because handlePageDeleteCallBack reads them back from there.
	 */
	protected void deletePageConfirm(DynamicFormInfo info) {
		
		String bizAppId = info.getBizApp();
        if (!AppUtils.checkResourceBelongsToCurDeveloper(bizAppId)) {
            getView().showTipNotification(DevportalUtil.NOPERMISSIONTIP);
            return;
        }
        
        boolean isHasPermisson = AppUtils.checkPagePermission("bos_devportal_bizpagelist", "4715e1f1000000ac");
		if(!isHasPermisson ) {
			getView().showMessage(ResManager.loadKDString("没有权限，请添加权限后再试！", "BizPageListPlugin_22", "bos-devportal-plugin", new Object[]{}));
			return;
		}
		
		String formId = info.getFormId();

        boolean checkDeleteResource = AppUtils.checkDeleteResource(formId, bizAppId, getView(), "page", "devportal");
        if (!checkDeleteResource) {
            return;
        }
		
		String formName = info.getName();
		String bizUnitId = info.getBizUnitId();
		String isCollection = "";
		String jSessionId = "";
		
		// isCollection is "", so for form id 123 the source entry is "123-".
		String source = formId + "-" + isCollection;

		JSONArray pageArray = new JSONArray();
		pageArray.add(source);
		
		getPageCache().put("bizAppId", bizAppId);
		getPageCache().put("formid", formId);
		getPageCache().put("bizunitid", bizUnitId);
		getPageCache().put("iscollection", isCollection);

		FormShowParameter parameter=new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setFormId("bos_devportal_confirmdel");
        parameter.setCustomParam("message", ResManager
            .loadKDString("确定删除页面\" ", "BizPageListPlugin_46", "bos-devportal-plugin",
                new Object[] {}) + formName + ResManager
            .loadKDString(" \" 吗?", "BizPageListPlugin_47", "bos-devportal-plugin",
                new Object[] {}));
        parameter.setCustomParam("source", pageArray.toJSONString());
        parameter.setCustomParam("type", "page");
        parameter.setCustomParam("bizappid", bizAppId);
        parameter.setCustomParam("jsessionid", jSessionId);
        parameter.setCloseCallBack(new CloseCallBack(this, "pageDeleteCallBack"));
        getView().showForm(parameter);
	}
	
	/**
	 * Ignores the return data and reloads everything, whether or not a page was created.
	 */
	private void handleCreatePageCallback(ClosedCallBackEvent e) {
		loadEnableModelType();
		List<DynamicFormInfo> lists = loadAllDynamicFormList();
		putDynamicFormCache(lists);
		this.getPageCache().remove(CacheId_CurrNode);
		refreshEntryGrid(lists);
	}
	
	/**
	 * On success, the new page's ids from the top level of the returned map become a new cached
	 * entry, then the root is clicked so that all forms are listed; on failure the returned
	 * message is shown.
	 */
	private void handleCopyPageCallback(ClosedCallBackEvent e,String msg) {
		
		@SuppressWarnings("unchecked")
		Map<String,Object> map = (Map<String,Object>)e.getReturnData();
		
		if(map != null){
			if((Boolean)map.get("success")){
				String bizPageId = map.get("bizpageid").toString();
				String bizCloudId = map.get("bizcloudid").toString();
				String bizAppId = map.get("bizappid").toString();
				String bizUnitId = map.get("bizunitid").toString();
				
				addDynamicFormInfoToCache(bizCloudId, bizAppId, bizUnitId,bizPageId);
				
				clickTreeRoot();
				getView().showSuccessNotification(msg);
			}else if(!(Boolean)map.get("success")){
					getView().showErrorNotification(map.get("message").toString());
			}
		}
	}
	
	/**
	 * Unlike the inherit callback, the ids sit in a nested "data" JSONObject. The grid is redrawn
	 * with the whole cached list without changing the tree selection.
	 */
	private void handleExtendPageWindowClose(ClosedCallBackEvent event) {
		
		@SuppressWarnings("unchecked")
		Map<String,Object> map = (Map<String,Object>)event.getReturnData();
		if(map != null && map.get("success") != null){
			if((Boolean)map.get("success")){
				
				JSONObject data = (JSONObject)map.get("data");
				String bizPageId = data.get("bizpageid").toString();
				String bizCloudId = data.get("bizcloudid").toString();
				String bizAppId = data.get("bizappid").toString();
				String bizUnitId = data.get("bizunitid").toString();
				addDynamicFormInfoToCache(bizCloudId,bizAppId,bizUnitId,bizPageId);
				
				refreshEntryGrid(getDynamicFormCache());
				getView().showSuccessNotification("操作成功");
				
			}else{
				getView().showErrorNotification(map.get("message").toString());
			}
			
		}
		
	}
	
	/**
	 * Acts only when the dialog returns btn "ok". A returned msg is shown as an error but does not
	 * stop processing. The git delete runs when isdelgitmetadata is true, and the page itself is
	 * deleted when success holds any string value.
	 */
	private void handlePageDeleteCallBack(ClosedCallBackEvent event) {
		
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>) event.getReturnData();

		if (map != null) {
			if ("ok".equals(map.get("btn"))) {

				String msg = (String) map.get("msg");
				String success = (String) map.get("success");
				Boolean isDelGITMetaData = (Boolean)map.get("isdelgitmetadata");
				
				if (msg != null) {
					getView().showErrorNotification(msg);
				}
				// Form id comes from the page cache filled by deletePageConfirm, not from the
				// dialog result.
				String formId = getPageCache().get("formid");
				
				if (isDelGITMetaData != null && isDelGITMetaData) {
					String jsessionid = (String) map.get("jsessionid");
					GitOperationUtil.delete("delete", formId, "page", this, jsessionid);
				}
				if (success != null) {
					String bizUnitId = getPageCache().get("bizunitid");
					// deletePageConfirm stores "" for iscollection, which Boolean.valueOf turns
					// into false.
					Boolean isCollection = Boolean.valueOf(getPageCache().get("iscollection"));
					String bizAppId = getPageCache().get("bizAppId");
					getPageCache().remove("formid");
					getPageCache().remove("iscollection");
					
					AppMetadata appMeta = AppMetaServiceHelper.loadAppMetadataFromCacheById(bizAppId, false);
					String type = appMeta.getDevType();
					// The metadata log is written before deletePage runs, so it is recorded even
					// if the delete then fails.
					writeLog(formId, null);
					
					Map<String, Object> result = DevportalUtil.deletePage(formId, bizUnitId, isCollection, bizAppId,
							type, PAGETYPE, EntityId_Form);
					
					// Stops with an error only when a message is present and success is missing or
					// false; for example {message:"x"} stops, {message:"x", success:true}
					// continues. On a stop the cached list is left unchanged.
					if (result != null && result.get("message") != null
							&& (result.get("success") == null || !(Boolean)result.get("success"))) {
						getView().showErrorNotification(result.get("message").toString());
						return;
					}
					
					clearDynamicFormInfoCache(formId);
					refreshEntryGrid(getDynamicFormCache());
					
					// A rebuildruntimemeta entry turns the success notice into a tip with that
					// detail appended.
					if (result != null && result.get("rebuildruntimemeta") != null) {
						getView().showTipNotification(ResManager.loadKDString("删除成功,存在问题：", "BizPageListPlugin_11", "bos-devportal-plugin",
								new Object[] {}) + result.get("rebuildruntimemeta"));
					} else {
						getView().showSuccessNotification(ResManager.loadKDString("删除成功", "BizPageListPlugin_12", "bos-devportal-plugin",
								new Object[] {}), 1000);
					}
				}
			}
		}
	}
	
	/**
	 * Passes a null number, operation code 5 and a freshly generated global id. Any exception is
	 * logged and swallowed, so the delete that follows still runs.
	 */
	private void writeLog(String formId, String formNumber) {
		try {
			long fid = DB.genGlobalLongId();
			MetadataLogService logService = ServiceFactory.getService(MetadataLogService.class);
			logService.addMetaLog(formId, formNumber, 5, fid,
					MetaType.Form.getValue());
		} catch (Exception e) {
			log.error("保存元数据日志失败，err：" + ExceptionUtils.getExceptionStackTraceMessage(e));
		}
	}
	
	/**
	 * Fills enableModelTypes or related state; called before each full list load.
	 */
	protected void loadEnableModelType() {
		//hook for subclasses
	}
	
	/**
	 * Subclasses can override this key so each list page keeps its own cached list.
	 */
	protected String getFormListCacheId() {
		return "DynamicFormList";
	}
	
	/**
	 * Sent to the create-page dialog; subclasses override it to create their own kind of page.
	 */
	protected String getPageType() {
		return String.valueOf(PageType.DynamicForm.getValue());
	}
}
