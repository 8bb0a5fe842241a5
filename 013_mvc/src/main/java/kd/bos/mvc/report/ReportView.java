/*
 * Drives a report page. On initialization it attaches listeners to the tree, the left list, both
 * filter panels and the progress bar. Each filter binding or search builds a ReportQueryParam,
 * lets plugins veto it, stores it in the shared report cache under the page id, and submits it to
 * the tree, the left list or the main report list. Tree-node and left-row clicks then submit their
 * selection to the main list with the cached parameter. Asynchronous queries and large exports
 * report progress through the cache, where the polling bar listeners pick up data, errors or a
 * download URL. Field permission rules hide or disable fields, and the page cache remembers them
 * so the next update restores them first.
 */
package kd.bos.mvc.report;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.print.PaperSetting;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.DateEnum;
import kd.bos.entity.report.FastFilter;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.IReportCache;
import kd.bos.entity.report.ReportBatchQueryInfo;
import kd.bos.entity.report.ReportCacheManager;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.entity.report.ReportTaskParam;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.export.IExportExcelOperate;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.filter.FilterContainerFilterValues;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.Control;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.control.events.FilterContainerInitListener;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.control.events.SearchClickListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.list.ControlContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.export.ExportProgress;
import kd.bos.mvc.form.FormController;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.form.IFormController;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.FieldControlRule;
import kd.bos.permission.api.FieldControlRuleDto;
import kd.bos.permission.api.FieldControlRules;
import kd.bos.permission.api.PermissionService;
import kd.bos.report.IReportView;
import kd.bos.report.ReportForm;
import kd.bos.report.ReportList;
import kd.bos.report.ReportSelectedRow;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.ReportTree;
import kd.bos.report.events.QueryEvent;
import kd.bos.report.events.SearchEvent;
import kd.bos.report.events.SortAndFilterEvent;
import kd.bos.report.filter.ReportFilter;
import kd.bos.report.filter.SearchListener;
import kd.bos.report.plugin.ReportViewPluginProxy;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.user.UserConfigServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;

/**
 * 报表视图实现
 * 
 */

@KSObject
public class ReportView extends FormView implements IReportView,IExportExcelOperate, TreeNodeClickListener, RowClickEventListener {
	/**
	 * Logs failures of the background export job and errors raised while closing controls in
	 * release.
	 */
	private static final Log log = LogFactory.getLog("ReportView");
	
	//私有字符串常量
	private static final String CONTROL_PROGRESSBARAP = "progressbarap";
	
	//成员定义				
	private boolean isjoinQuery=false;
	
	/**
	 * The control fields below are filled lazily by their getters from fixed control keys; a null
	 * means the form has no such control, and the getter then looks it up again on each call.
	 */
	private ReportTree reportTree;
	
	private ReportList reportLeftList;
	
	private ReportList reportList;
	
	private ReportForm reportForm;
	
	private ReportFilter custFilterCont;
	
	private FilterContainer commFilterCont;
	
	/**
	 * Read from the report cache on first use, replaced by each filter binding or search, and
	 * written back to the cache by query.
	 */
	private ReportQueryParam queryParam;
	
	/**
	 * Obtained once from ReportCacheManager; every entry is keyed by page id, which is how the
	 * export job and the progress listeners share progress, parameters, error messages and
	 * download URLs.
	 */
	private IReportCache reportCache;
	
	/**
	 * When true, the filter panel's after-bind listener keeps the current queryParam instead of
	 * replacing it with one built from the panel's filter values.
	 */
	private boolean hasQueryParam;

	/**
	 * Stored per page as the progress type; isExportProgressing compares against the export value
	 * so each of the two bar listeners handles only its own kind of run.
	 */
	private static final String ProgressType_Query = "query";
	
	private static final String ProgressType_Export = "export";

    private static int MAX_Threads = 4;

	/**
	 * Static, so one pool of MAX_Threads (4) threads serves every ReportView instance for large
	 * Excel exports.
	 */
	private static ThreadPool threadPool = ThreadPools.newFixedThreadPool("ReportView", MAX_Threads);
	
	/**
	 * Built once by getControlFilters from the filter panel's cached values and then reused.
	 */
	protected ControlFilters controlFilters;

	/**
	 * Set through setExportProgress; setProgress forwards percentages only while this is non-null.
	 */
	private ExportProgress exportProgress;

	
	
	/**
	 * Must be set before the filter panel binds for a preset parameter to survive the first
	 * binding.
	 */
	public void setHasQueryParam(boolean hasQueryParam) {
		this.hasQueryParam = hasQueryParam;
	}
	
	/**
	 * Listeners are attached once, after the base form has finished initializing.
	 */
	@Override
	protected void fireInitialize()
	{
		super.fireInitialize();
		addListener();
	}
	
	/**
	* 
	* 方法描述： 重写父类的updateView
	* @return void
	*/
	@KSMethod
	public void updateView()
	{
		// Order matters: the base view updates first, then bindData fires the after-bind listener
		// registered in addListener, which runs the query, and only then are field permissions
		// applied.
		super.updateView();
		// the filter panel binds its columns, then runs the report's first query
		FilterContainer commCont = this.getCommonFilterContainer();
		// Without a common filter panel nothing here starts a query.
		if (commCont != null) {
			commCont.bindData(null);
		}
		// 根据字段属性更新字段可读可写
		initFieldsWithPermission();
	}

	/**
	 * Restores the previous state first: field keys hidden or disabled last time are read from the
	 * page cache under keys suffixed with the page id, shown and enabled again, and removed.
	 * Without this, a rule that no longer applies would leave fields hidden. It then loads the
	 * user's rules for the form's app and entity, merges them, applies them and caches the new
	 * sets.
	 */
	private void initFieldsWithPermission() {
		IPageCache cache = getService(IPageCache.class);
		String pageId = getPageId();
		if (cache.get("canNotReadFields" + pageId) != null) {
			// 先打开上次关闭的字段
			Set<String> oldCanNotReadFields = SerializationUtils
					.fromJsonString(cache.get("canNotReadFields" + pageId), Set.class);
			for (String oldCanNotReadField : oldCanNotReadFields) {
				setVisible("FieldPermission", true, oldCanNotReadField);
			}
			// 清除缓存
			cache.remove("canNotReadFields" + pageId);
		}
		if (cache.get("canNotWriteField" + pageId) != null) {
			// 先打开上次关闭的字段
			Set<String> oldCanNotWriteFields = SerializationUtils
					.fromJsonString(cache.get("canNotWriteField" + pageId), Set.class);
			for (String oldCanNotWriteField : oldCanNotWriteFields) {
				setEnable("FieldPermission", true, oldCanNotWriteField);
			}
			// 清除缓存
			cache.remove("canNotWriteField" + pageId);
		}
		long userId = Long.parseLong(RequestContext.get().getUserId());
		String mainOrg = getModel().getDataEntityType().getMainOrg();
		PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
		// 权限引入的数据实体为string, 视图中实体为DataEntityType
		EntityType entityType = EntityMetadataCache.getDataEntityType(getEntityId());
		FieldControlRules fieldControlRules = permissionService.getFieldControlRules(userId,
				ShowFormHelper.getBizAppId(getFormShowParameter()), entityType.getName());
		// With no rules the earlier restore still stands and both cache keys stay cleared.
		if (fieldControlRules == null) {
			return;
		}
		FieldControlRule frule = getFieldControlRule(fieldControlRules, mainOrg, userId);
		// getFieldControlRule always returns a new object, so this branch runs whenever rules
		// exist; empty sets still write empty JSON arrays to the cache.
		if (frule != null) {
			Set<String> lstCanNotReadFields = frule.getCanNotReadFields();
			Set<String> lstCanNotWriteFields = frule.getCanNotWriteFields();
			for (String canNotReadField : lstCanNotReadFields) {
				setVisible("FieldPermission", false, canNotReadField);
			}
			for (String canNotWriteField : lstCanNotWriteFields) {
				setEnable("FieldPermission", false, canNotWriteField);
			}
			cache.put("canNotReadFields" + pageId, SerializationUtils.toJsonString(lstCanNotReadFields));
			cache.put("canNotWriteField" + pageId, SerializationUtils.toJsonString(lstCanNotWriteFields));
		}

	}

	/**
	 * Merges the rules of matching DTOs into one fresh rule whose four collections start empty, so
	 * the result is never null. With a main org property, a DTO matches when its main org equals
	 * the page's org id, or when it includes sub-orgs and its sub-org list contains that id;
	 * without one, every DTO matches. Example: org id 100; DTO A with main org 100 and DTO B with
	 * main org 5, include-sub true and sub-orgs [100] both match; DTO C with main org 5 and no
	 * sub-orgs is skipped. The field sets drop duplicates, while the rule-field lists keep them.
	 */
	private FieldControlRule getFieldControlRule(FieldControlRules fieldControlRules, String mainOrg, long userId) {
		FieldControlRule fieldControlRule = null;
		fieldControlRule = new FieldControlRule();
		fieldControlRule.setCanNotReadRuleFields(new ArrayList<String>());
		fieldControlRule.setCanNotWriteRuleFields(new ArrayList<String>());
		fieldControlRule.setCanNotReadFields(new HashSet<String>());
		fieldControlRule.setCanNotWriteFields(new HashSet<String>());
		if (StringUtils.isNotBlank(mainOrg)) {
			long orgId = getMainOrgId(mainOrg);
			// field permission for org
			for (FieldControlRuleDto listField : fieldControlRules.getFieldControlRuleDtos()) {
				if (!Objects.equals(listField.getMainOrgId(), orgId)
						&& !(listField.getIncludeSubOrg() && listField.getSubOrgId().contains(orgId))) {
					continue;
				}
				FieldControlRule temp = listField.getFieldControlRule();
				if (temp != null) {
					fieldControlRule.getCanNotReadRuleFields().addAll(temp.getCanNotReadRuleFields());
					fieldControlRule.getCanNotWriteRuleFields().addAll(temp.getCanNotWriteRuleFields());
					fieldControlRule.getCanNotReadFields().addAll(temp.getCanNotReadFields());
					fieldControlRule.getCanNotWriteFields().addAll(temp.getCanNotWriteFields());
				}

			}
		} else {
			// field permission for all
			for (FieldControlRuleDto listField : fieldControlRules.getFieldControlRuleDtos()) {
				FieldControlRule temp = listField.getFieldControlRule();
				if (temp != null) {
					fieldControlRule.getCanNotReadRuleFields().addAll(temp.getCanNotReadRuleFields());
					fieldControlRule.getCanNotWriteRuleFields().addAll(temp.getCanNotWriteRuleFields());
					fieldControlRule.getCanNotReadFields().addAll(temp.getCanNotReadFields());
					fieldControlRule.getCanNotWriteFields().addAll(temp.getCanNotWriteFields());
				}
			}
		}
		return fieldControlRule;
	}

	/**
	 * Returns -1 when the org property is empty or holds neither a DynamicObject nor a Long. A
	 * referenced org's primary key is converted through its string form, so a non-numeric key
	 * throws NumberFormatException.
	 */
	private long getMainOrgId(String mainOrg) {
		DynamicObject obj = getModel().getDataEntity();
		long orgId = -1;
		Object orgObj = obj.get(mainOrg);
		if (orgObj == null) {
			return orgId;
		}
		if (orgObj instanceof DynamicObject) {
			orgId = Long.parseLong(String.valueOf(((DynamicObject) orgObj).getPkValue()));
		} else if (orgObj instanceof Long) {
			orgId = (Long) orgObj;
		}
		return orgId;
	}

	/**
	 * A FieldEdit whose property belongs to an EntryType is toggled on the server itself. Every
	 * other key, including keys with no control, is sent to the client in one setVisible action
	 * tagged with the policy.
	 */
	private void setVisible(String policy, Boolean value, String... ctlKeys)
	{
		List<String> list = new ArrayList<String>();
		for (String ctlKey : ctlKeys) {
			Control ctl = getControl(ctlKey);
			// 服务端分录控制
			if (ctl instanceof FieldEdit) {
				if (((FieldEdit) ctl).getProperty().getParent() instanceof EntryType) {
					((FieldEdit) ctl).setVisible("", value);
				}
				else
					list.add(ctlKey);
				// 分录控制
				ctl.getView().getRootControl();
			}
			else {
				list.add(ctlKey);
			}

		}

		Map<String, Object> visableMap = new HashMap<String, Object>();
		visableMap.put("policy", policy);
		visableMap.put("visible", value);
		visableMap.put("keys", list.toArray());
		getClientProxy().addAction("setVisible", visableMap);
	}

	/**
	 * Unlike setVisible, every key goes to the client in one action, with no entry handling on the
	 * server.
	 */
	private void setEnable(String policy, Boolean value, String... ctlKeys)
	{
		Map<String, Object> enableMap = new HashMap<String, Object>();
		enableMap.put("policy", policy);
		enableMap.put("enable", value);
		enableMap.put("keys", ctlKeys);
		getClientProxy().addAction("setEnable", enableMap);
	}
	
	/**
	 * 
	 * 方法描述： 重写父类的refresh
	 * @return void
	 */
	@KSMethod
	public void refresh() {
		// Re-runs the current parameter; it does not rebuild it from the filter panel.
		fireQuery();
	}
	
	
	/**
	 * 
	 * 方法描述： 获取当前进度
	 * @return 进度值
	 */
	public int getProgress() {
		// The value is written by the export job or by the query task; both bar listeners treat
		// 100 or more as finished.
		return getReportCache().getProgress(getPageId());
	}
	
	
	/**
	 * 
	 * 方法描述： 树节点点击事件
	 * @param 事件
	 * @return void
	 * @throws
	 */
	public void treeNodeClick(TreeNodeEvent evt) {
		ReportTree tree = (ReportTree)evt.getSource();
		// The node is looked up by the string form of the event's node id.
		TreeNode node = tree.getTreeNode(evt.getNodeId().toString());
		//如果不支持叶子查询模式，则直接查询，否则判断是否有子节点，如没有则
		//查询，否则不查询
		if(!tree.isLeafNodeQuery() ||
			(tree.isLeafNodeQuery()&& (node.getChildren()==null || node.getChildren().isEmpty()))){
			Object selectedObj = node.getId();
			// With a base entity configured, the node id is loaded as a data object of that entity
			// and passed as the selection; if nothing loads, the main list is shown empty and no
			// query runs.
			if(!StringUtils.isEmpty(tree.getBaseEntityId())){
				MainEntityType entityType = EntityMetadataCache.getDataEntityTypeById(tree.getBaseEntityId());
				DynamicObject[] selectedObjs = BusinessDataServiceHelper.load(new Object[]{node.getId()}, entityType);
				if(selectedObjs!=null && selectedObjs.length>0){
					this.queryReportList(tree.getKey(),selectedObjs[0]);
				}else{
				    ReportList reportList  =this.getReportList();
				    if(reportList!=null){
				    	reportList.initEmptyGrid();
				    }
				}
			}else{
				// Without a base entity the raw node id is the selection.
				queryReportList(tree.getKey(),selectedObj);
			}
		}
	}

	/**
	 * 
	 * 方法描述： 列表行点击事件
	 * @param evt 事件
	 * @return void
	 */
	public void entryRowClick(RowClickEvent evt)
	{
		if(evt.getRow() ==-1){//没有选择行，如清空主数据刷新
			return;
		}
		// The event row is used as the right-list index, so row 0 queries index 0, as showData
		// does for the first row.
		queryRightList(((ReportList)evt.getSource()).getKey(),evt.getRow());
	}
	
	/**
	 * Double clicks on the left list trigger nothing.
	 */
	public void entryRowDoubleClick(RowClickEvent evt)
	{
		//NOP
	}
	
	/**
	 * Asynchronous only when the report form is configured so and join-query mode has not been set
	 * through setjoinQuery.
	 */
	public boolean isAsynQuery(){
		return this.getReportForm().isAsynQuery() && !isjoinQuery;
	}

	protected void setjoinQuery(boolean isjoinQuery) {
		this.isjoinQuery = isjoinQuery;
	}
		
	/**
	 * 获取报表参数信息
	 */
	public ReportQueryParam getQueryParam() {
		// A null result is not remembered, so each call checks the report cache again until a
		// parameter has been stored.
		if(this.queryParam == null){
			queryParam = this.getReportCache().getReportQueryParam(this.getPageId());
		}
		return this.queryParam;
	}
	
	/**
	 * 
	 * 方法描述：导出Excel
	 */
	public void exportExcel() {
		ReportList list = getReportList();
		if( list != null ){
			// The large-data path resets the progress type to export, progress to 0 and the
			// download URL to blank before submitting the job, so the export listener cannot pick
			// up an earlier URL. The job sets progress to 100 in finally, so the bar stops even
			// after a failure, but only a non-blank result stores a URL.
			if(isLargeData()){

				setVisible(true,CONTROL_PROGRESSBARAP);
				ProgressBar bar = (ProgressBar) getControl(CONTROL_PROGRESSBARAP);
				this.getReportCache().setProgressType(getPageId(), ProgressType_Export);
				this.getReportCache().setProgress(getPageId(), 0);
				this.getReportCache().setDownloadUrl(getPageId(), "");

				IClientViewProxy proxy = getService(IClientViewProxy.class);

				proxy.setFieldProperty(bar.getKey(), "percent", 0);
				bar.start();

				// The job runs after this request returns, so its result reaches the client only
				// through the cache and the export progress listener.
				threadPool.submit(new Callable() {

					@Override
					public Object call() throws Exception {

						try {
							String content = list.exportExcel();

							if(StringUtils.isNotBlank(content)){
								ReportView.this.getReportCache().setDownloadUrl(ReportView.this.getPageId(), content);
							}
						} catch (Exception e) {
							log.error(e.getMessage(), e);
						} finally {
							ReportView.this.getReportCache().setProgress(ReportView.this.getPageId(), 100);
						}
						
						return null;
					}
				});



			} else {
				// Small exports are synchronous; blank content gives neither a download nor a
				// notification.
				String content = list.exportExcel();
				if(StringUtils.isNotBlank(content)){
					this.download(content);
					this.showSuccessNotification(ResManager.loadKDString("引出成功。", "ReportView_0", "bos-form-mvc"));
				}
			}
		}
	}

	
	/**
	 * 
	 * 方法描述：导出PDF
	 * @param info
	 */
	public String exportPdf(PaperSetting info) {
		// Returns an empty string when there is no main list. The column settings come from the
		// user's saved setting under the form's setting key, a JSON map keyed by list key. A blank
		// setting passes an empty map; a setting without this list's key passes null.
		String result="";
		ReportList list = getReportList();
		if( list != null ){
			String setting = UserConfigServiceHelper.getSetting(Long.parseLong(RequestContext.get().getUserId()), this.getFormShowParameter().getSettingKey());
			Map<String,Object> columnSetting = new HashMap<>();
			if(StringUtils.isNotBlank(setting)) {
				Map<String,Object> settingMap = (Map<String,Object>)SerializationUtils.fromJsonString(setting, Map.class);
				columnSetting=(Map<String,Object>)settingMap.get(list.getKey());
			}
			result= list.exportPdf(info,columnSetting);
		}
		return result;
	}
	
	
	/**
	 *
	 * 方法描述：请求报表列表的表格信息
	 */
	public void requestGridInfo(){
		// Uses the reportList field directly, so getReportList must have run earlier in this
		// view's life.
		IClientViewProxy proxy = this.getService(IClientViewProxy.class);
		Map<String, Object> map = new HashMap<>();
		map.put("types", new String[] { "cw", "cv", "ca", "cs", "cwg" });
		proxy.invokeControlMethod(reportList.getKey(), "getGridInfo", new Object[] { map });
	}
	
	
	/**
	 * 
	 * 方法描述：显示报表数据
	 */
	public void showData() {
		// Reached from the query listener at 100, so progress is reset to 0 for the next run. Only
		// one control is shown, in order of precedence: tree, then left list, then main list. For
		// a tree the main list is queried with the focus node id as a string, not a loaded entity
		// as in treeNodeClick; for a left list, row 0 is selected and queried.
		this.getReportCache().setProgress(this.getPageId(), 0);
		ReportTree reportTree = this.getReportTree();
		if(reportTree!=null){
			reportTree.showData();
			//设置缺省焦点节点
			String nodeId = reportTree.getTreeState().getFocusNodeId();
			queryReportList(reportTree.getKey(),nodeId);
			
		}else if(this.getLeftList()!=null){
			ReportList leftList = this.getLeftList();
			leftList.setDefaultSelectRow(true);
			leftList.initGrid();
			queryRightList(leftList.getKey(),0);
		}else{
			ReportList reportList  =this.getReportList();
			if(reportList!=null){
				reportList.initGrid();
			}
		}
	}
	

	protected void setQueryParam(ReportQueryParam queryParam) {
		this.queryParam = queryParam;
	}

	//查询事件
	protected void fireQuery(){

		// Entry state of the main list is cleared before every run. If a plugin vetoes the
		// parameter, nothing is shown, cached or submitted.
		ReportList reportList  =this.getReportList();
		if(reportList!=null){
			reportList.clearEntryState();
		}
		ReportQueryParam queryParam = this.getQueryParam();
		if(this.verifyScheme(queryParam)){
			this.initialVisible();
			this.query(queryParam);
		}
		
	}
	
	/**
	 * Collapses the custom filter panel through a pre-invoked client call, then shows the toolbar,
	 * split container and report list controls found among the report form's items.
	 */
	private void initialVisible() {
		ReportFilter custCont = this.getCustomFilterContainer();
		if(custCont != null){
			IClientViewProxy  clientViewProxy = getService(IClientViewProxy.class);
			clientViewProxy.preInvokeControlMethod(custCont.getKey(), "setCollapse", new Object[]{true});
		}
		Set<String> ctrKey = new HashSet<>();
		for (Control control : this.getReportForm().getItems()) {
			if ("toolbarap".equals(control.getKey()) || "splitcontainerap".equals(control.getKey()) || "reportlistap".equals(control.getKey())) {
				ctrKey.add(control.getKey());
			}
		}
		if (!ctrKey.isEmpty()) {
			setVisible(true, ctrKey.toArray(new String[0]));
		}
	}


	
	//内部查询
	private void query(ReportQueryParam queryParam){
		//返回报表列表参数设置
		ReportViewPluginProxy viewPluginProxy = this.getReportViewPluginProxy();
		// Plugins may change the parameter here, before it is cached and submitted.
		viewPluginProxy.fireBeforeQuery(queryParam);

		// The parameter is cached before any submit, because queryReportList reads it back from
		// the cache for later node clicks, row clicks and showData.
		ReportTree reportTree = this.getReportTree();
		//设置参数到缓存
		this.getReportCache().setReportQueryParam(getPageId(), queryParam);
		//查询
		if(reportTree!=null){
			//随参数在树控件的数据提供插件中设置
			reportTree.submitTask(queryParam);
			// For synchronous runs the tree is shown at once; asynchronous runs are shown by
			// showData when progress reaches 100.
			if(!this.isAsynQuery()) reportTree.showData();
		}else if(this.getLeftList()!=null){
			ReportList leftList = this.getLeftList();
			leftList.setAsynQuery(this.isAsynQuery());
			leftList.setDefaultSelectRow(true);
			leftList.submitTask(queryParam,null);
			// Synchronous runs query the right list for row 0 at once; asynchronous runs leave
			// that to showData.
			if(!this.isAsynQuery()) this.queryRightList(leftList.getKey(),0);
		}else{
			ReportList reportList  =this.getReportList();
			if(reportList!=null){
				// Only the plain-list layout starts the progress bar here.
				if(isAsynQuery()){
					setVisible(true,CONTROL_PROGRESSBARAP);
					ProgressBar bar = (ProgressBar) getControl(CONTROL_PROGRESSBARAP);
					this.getReportCache().setProgressType(getPageId(), ProgressType_Query);
					IClientViewProxy proxy = getService(IClientViewProxy.class);
					proxy.setFieldProperty(bar.getKey(), "percent", 0);
					bar.start();
				}
				reportList.setAsynQuery(this.isAsynQuery());
				reportList.submitTask(queryParam,null);
			}
		}
		// Fires right after submission, even while an asynchronous task is still running.
		viewPluginProxy.fireAfterQuery(queryParam);
	}

	/**
	 * The show parameter's caption wins. The form config caption is used only when both that
	 * caption and the panel's own title are blank; if everything is blank, the panel keeps its
	 * title.
	 */
	private void setFilterContainerTitle(FilterContainer filterContainer) {
		// 设置在缓存中的标题
		LocaleString title = new LocaleString(getFormShowParameter().getCaption());
		if (StringUtils.isBlank(title) && StringUtils.isBlank(filterContainer.getTitle())) {
			title = FormMetadataCache.getFormConfig(getEntityId()).getCaption();
		}
		if (StringUtils.isNotBlank(title)) {
			filterContainer.setTitle(title);
		}
	}
	

	//添加监听器
	private void addListener(){
		//异步查询进度支持
		if(isAsynQuery()){
			// The bar is shared by queries and exports: this listener returns while the progress
			// type is export, and the large-data listener below returns otherwise. At completion
			// it shows the data when no error message is cached, otherwise it shows the error and
			// clears it; either way the bar stops and is hidden.
			ProgressBar bar = (ProgressBar) getControl(CONTROL_PROGRESSBARAP);
			ReportView reportView = this;
			bar.addProgressListener(new ProgresssListener() {
				
				@Override
				public void onProgress(ProgressEvent evt) {
					if (ReportView.this.isExportProgressing()) {
						return;
					}
					int progress = ReportView.this.getProgress();
					if(progress >= 100){
						evt.setProgress(100);
						String msg = getReportCache().getExcptionMsg(getPageId());
						if (StringUtils.isBlank(msg)) {
							showData();
						} else {
							reportView.showErrMessage(msg, "报表查询异常:");
							getReportCache().clearExceptionMsg(getPageId());
						}
						bar.stop();
						setVisible(false,CONTROL_PROGRESSBARAP);
					}else{
						evt.setProgress(progress);
					}
				}
			});
		}
		
		// Decided at initialization from the cached parameter, so a page opened without one never
		// gets the export listener.
		if (isLargeData()) {

			ProgressBar bar = (ProgressBar) getControl(CONTROL_PROGRESSBARAP);

			ReportView reportView = this;
			bar.addProgressListener(new ProgresssListener() {

				@Override
				public void onProgress(ProgressEvent evt) {
					if (!ReportView.this.isExportProgressing()) {
						return;
					}

					int progress = ReportView.this.getProgress();

					// A blank URL means no download, but the bar still stops and hides.
					if(progress>=100){
						String downloadUrl = ReportView.this.getReportCache().getDownloadUrl(ReportView.this.getPageId());
						if(StringUtils.isNotBlank(downloadUrl)){
							ReportView.this.download(downloadUrl);
							reportView.showSuccessNotification(ResManager.loadKDString("导出成功。", "ReportView_0", "bos-form-mvc"));
						}

						evt.setProgress(100);
						bar.stop();

						setVisible(false,CONTROL_PROGRESSBARAP);
					}else{
						evt.setProgress(progress);
					}
				}
			});
		}
				
		
		ReportTree reportTree =this.getReportTree();
		if(reportTree!=null){
			reportTree.addTreeNodeClickListener(this);
		}
		ReportList leftList = this.getLeftList();
		if(leftList!=null){
			leftList.addRowClickListener(this);
		}
		FilterContainer commCont = this.getCommonFilterContainer();
		if(commCont!=null){
			// The panel works on a clone, so any change it makes does not touch the instance
			// getEntityType returned; a clone failure surfaces as a system KDException.
			commCont.setEntityId(getEntityId());
			try {
				commCont.setEntityType((MainEntityType) commCont.getEntityType().clone());
			} catch (CloneNotSupportedException e) {
				throw new KDException(e, BosErrorCode.systemError, e);
			}
			commCont.setFilterModelClassName(getFilterModelClassName());
			// 设置过滤面板标题
			setFilterContainerTitle(commCont);
			addFilterContainerInitListener(commCont);
			addSearchClickListener(commCont);
			// This is how updateView's bindData leads to the first query. Unless hasQueryParam is
			// set, a new parameter built from the panel's client filter parameter replaces
			// queryParam.
			commCont.addAfterBindDataListener(afterBindDataEvent -> {
				if (!hasQueryParam) {
					FilterParameter filterParam = commCont.getContext().getClientQueryFilterParameter();
					queryParam = buildReportQueryParam(filterParam);
				}
				fireQuery();
			});
			// F7 selections in the filter panel are forwarded to the report plugins.
			commCont.addBeforeF7SelectListener(getReportViewPluginProxy()::fireFilterContainerBeforeF7Select);
		}
		ReportFilter custCont = this.getCustomFilterContainer();
		if(custCont!=null){
			// A custom filter search replaces the whole parameter before querying.
			custCont.addSearchListener(new SearchListener() {
				@Override
				public void search(SearchEvent evt) {
					setQueryParam(evt.getRepotParam());
					fireQuery();
				}
			});
		}
		ReportList reportList = this.getReportList();
		if (reportList != null) {
			// Data packaging of the main list is forwarded to the report plugins.
			reportList.addPackageDataListener(getReportViewPluginProxy()::firePackageData);
		}
	}
	
	/**
	 * A default parameter is created only when none exists. Plugins fill it, and its filter item
	 * values become the panel's column defaults. It lives only for this event and is not assigned
	 * to the queryParam field.
	 */
	private void addFilterContainerInitListener(FilterContainer filterContainer) {
		filterContainer.addFilterContainerInitListener(new FilterContainerInitListener() {
			@Override
			public void filterContainerInit(FilterContainerInitEvent evt) {
				ReportViewPluginProxy viewPluginProxy = getReportViewPluginProxy();
				ReportQueryParam queryParam = getQueryParam();
				if (queryParam == null) {
					queryParam = new ReportQueryParam();
					viewPluginProxy.fireInitDefaultQueryParam(queryParam);
					setDefaultQueryParam(evt.getCommonFilterColumns(), queryParam);
				}
				viewPluginProxy.fireFilterContainerInit(evt, queryParam);
			}
		});
	}
	
	
	/**
	 * Rebuilds the parameter from the clicked filter values but keeps the previous parameter's
	 * table-head filter items, so a previous parameter must exist. It then adds a fast filter from
	 * the event's fastfilter values and fast QFilters.
	 */
	private void addSearchClickListener(FilterContainer filterContainer) {
		filterContainer.addSearchClickListener(new SearchClickListener() {
			@Override
			public void click(SearchClickEvent searchClickEvent) {
				FilterParameter filterParam = searchClickEvent.getFilterParameter();
				List<FilterItemInfo> tableHeadFilterItems = queryParam.getFilter().getTableHeadFilterItems();
				queryParam = buildReportQueryParam(filterParam);
				queryParam.getFilter().setTableHeadFilterItems(tableHeadFilterItems);
				FastFilter fastFilter = new FastFilter((List) searchClickEvent.getFilterValues().get("fastfilter"), searchClickEvent.getFastQFilters());
				queryParam.getFilter().setFastFilter(fastFilter);
				// When the main list's cached task names a query data source, the QFilters are
				// combined with and, starting from the first, and set as the common filter map
				// under that source. This replaces the map that buildReportQueryParam stored.
				ReportTaskParam taskParam = getReportCache().getReportTaskParam(getPageId(), "reportlistap");
				if (taskParam != null && StringUtils.isNotBlank(taskParam.getQueryDataSource())) {
					if (filterParam != null && filterParam.getQFilters() != null && filterParam.getQFilters().size() > 0) {
						Map<String, QFilter> map = new HashMap<>();
						QFilter qfilter = filterParam.getQFilters().get(0);
						for (int i = 1; i < filterParam.getQFilters().size(); i++) {
							qfilter.and(filterParam.getQFilters().get(i));
						}
						map.put(taskParam.getQueryDataSource(), qfilter);
						queryParam.getFilter().setCommFilter(map);
					}
				}
				ReportViewPluginProxy viewPluginProxy = getReportViewPluginProxy();
				FilterContainerSearchClickArgs filterContainerSearchClickArgs = new FilterContainerSearchClickArgs(searchClickEvent);
				// Plugins see the search click after the parameter is built and before the query
				// runs.
				viewPluginProxy.fireFilterContainerSearchClick(filterContainerSearchClickArgs);
				fireQuery();
			}
		});
	}

	/**
	 * Always returns a parameter with a non-null FilterInfo. It reads the reportList field filled
	 * in addListener. With a data source id on that list and at least one QFilter, the filters are
	 * joined with and from the first, [a, b, c] giving a.and(b).and(c), and stored as the common
	 * filter under that id. Any non-null list, even an empty one, is also kept as raw QFilters and
	 * flattened into filter items.
	 */
	private ReportQueryParam buildReportQueryParam(FilterParameter filterParam) {
		ReportQueryParam reportQueryParam = new ReportQueryParam();
		FilterInfo commonFilter = new FilterInfo();
		reportQueryParam.setFilter(commonFilter);
		if (reportList != null && StringUtils.isNotBlank(reportList.getDataSourceId())) {
			if (filterParam != null && filterParam.getQFilters() != null && filterParam.getQFilters().size() > 0) {
				Map<String, QFilter> map = new HashMap<>();
				QFilter qfilter = filterParam.getQFilters().get(0);
				for (int i = 1; i < filterParam.getQFilters().size(); i++) {
					qfilter.and(filterParam.getQFilters().get(i));
				}
				map.put(reportList.getDataSourceId(), qfilter);
				commonFilter.setCommFilter(map);
			}
		}
		if (filterParam != null && filterParam.getQFilters() != null) {
			commonFilter.setQFilters(filterParam.getQFilters());
			forQFilter(filterParam.getQFilters(), commonFilter);
		}
		return reportQueryParam;
	}


	private void forQFilter(List<QFilter> qFilters, FilterInfo filterInfo) {
		for (QFilter qFilter : qFilters) {
			forQFilter(qFilter, filterInfo);
		}
	}

	/**
	 * Depth first: a filter adds its own property, value and compare item, then recurses into each
	 * nest; null filters are skipped. Example: a with nest b adds a's item, then b's.
	 */
	private void forQFilter(QFilter qFilter, FilterInfo filterInfo) {
		if (qFilter == null) {
			return;
		}
		filterInfo.addFilterItem(qFilter.getProperty(), qFilter.getValue(), qFilter.getCP());
		List<QFilter.QFilterNest> nests = qFilter.getNests(false);
		for (QFilter.QFilterNest nest : nests) {
			forQFilter(nest.getFilter(), filterInfo);
		}
	}

	/**
	 * Copies the values of the parameter's filter items into the matching panel columns as
	 * defaults. Data objects give their primary key as text and DateEnum gives its value. A
	 * String[] becomes a one-element list holding the array itself. Columns without an item or
	 * value are left alone.
	 */
	private void setDefaultQueryParam(List<FilterColumn> filterColumnList, ReportQueryParam queryParam) {
		if (queryParam == null || queryParam.getFilter() == null) {
			return;
		}
		for (FilterColumn filterColumn : filterColumnList) {
			String propName = filterColumn.getFieldName();
			FilterItemInfo filterItem = queryParam.getFilter().getFilterItem(propName);
			if (filterItem == null) {
				continue;
			}
			Object val = filterItem.getValue();
			if (val == null) {
				continue;
			}
			if (val instanceof DynamicObject) {
				filterColumn.setDefaultValue(((DynamicObject)val).getPkValue().toString());
			}
			else if (val instanceof DateEnum) {
				filterColumn.setDefaultValue(((DateEnum)val).getValue());
			}
			else if (val instanceof String[]) {
				filterColumn.setDefaultValues(Collections.singletonList(val));
			}
			else {
				filterColumn.setDefaultValue(val.toString());
			}
		}
	}

	/**
	 * 
	 * 方法描述： 获取过滤面板
	 * @return 过滤面板
	 */
	private FilterContainer getCommonFilterContainer() {
		if (commFilterCont == null) {
			commFilterCont = (FilterContainer) getControl("filtercontainerap");
		}
		if (commFilterCont != null) {
			ControlContext context = new ControlContext();
			ReportShowParameter reportShowParameter = (ReportShowParameter) getFormShowParameter();
			context.addFilterColumnInitListener(filterColumn -> {
				if(filterColumn.getFilterField() == null || filterColumn.getFilterField().getFieldProp() == null){
					filterColumn.addProp();
				}
			});
			context.setIsolationOrg(reportShowParameter.isIsolationOrg());
			commFilterCont.setContext(context);
		}
		return commFilterCont;
	}

	
	/**
	 * 
	 * 方法描述： 获取过滤面板
	 * @return 过滤面板
	 */
	protected ReportFilter getCustomFilterContainer(){
		if(custFilterCont ==null){
			custFilterCont=(ReportFilter) getControl("reportfilterap");
		}
		return custFilterCont;
	}
	
	/**
	 *
	 * 方法描述：获取过滤面板的实现
	 * @return 过滤面板的实现
	 */
	private String getFilterModelClassName() {
		// Fixed filter model class name handed to the common filter panel.
		return "kd.bos.filter.FilterModel";
	}


	/**
	 * The controller registered under IFormController is the ReportController built by
	 * createFormController.
	 */
	protected ReportController getReportController() {
		return (ReportController)this.getService(IFormController.class);
	}



	@Override
	protected FormController createFormController() {
		return new ReportController(this);
	}

	//校验Query参数
	private boolean verifyScheme(ReportQueryParam repotParam){
		// A plugin stops the query by setting cancel on the event.
		ReportViewPluginProxy pluginProxy = getReportViewPluginProxy();
		QueryEvent  queryEvt = new QueryEvent();
		queryEvt.setQueryParam(repotParam);
		pluginProxy.fireVerifyQuery(queryEvt);
		if(queryEvt.isCancel()){
			return false;
		}
		return true;
	}
	
	@Override
	protected FormViewPluginProxy createPluginProxy() {
		// getReportViewPluginProxy casts the registered plugin proxy back to this type.
		return new ReportViewPluginProxy();
	}
	
	
	/**
	 * 
	 * 方法描述： 获取左树
	 * @return 左树
	 */
	protected ReportTree getReportTree(){
		if(this.reportTree==null){
			this.reportTree=(ReportTree)getControl("reporttreeap");
		}
		return this.reportTree;
	}
	
	/**
	 * 
	 * 方法描述： 获取缓存接口
	 * @return 缓存接口
	 */
	protected IReportCache getReportCache(){
		if(reportCache==null){
			reportCache=ReportCacheManager.getInstance().getCache();
		}
		return reportCache;
	}
	
	
	/**
	 * 
	 * 方法描述： 获取左列表
	 * @return 左边列表
	 */
	protected ReportList getLeftList(){
		if(this.reportLeftList==null){
			this.reportLeftList=(ReportList)getControl("reportllistap");
		}
		return this.reportLeftList;
	}
	
	/**
	 * 
	 * 方法描述： 获取报表列表
	 * @return 右边列表
	 */
	public ReportList getReportList(){
		if(this.reportList==null){
			this.reportList=(ReportList)getControl("reportlistap");
		}
		return this.reportList;
	}
	
	
	/**
	 * 
	 * 方法描述： 获取根容器
	 * @return 容器
	 */
	protected synchronized ReportForm getReportForm(){
		// The root control must be a ReportForm; isAsynQuery and initialVisible read it.
		if(reportForm==null){
			reportForm=(ReportForm)getRootControl();
		}
		return this.reportForm;
	}
	
	
	/**
	 * 
	 * 方法描述： 查询右列表）
	 * @param ctrlId 控件标识
	 * @param rowIndex 行索引
	 * @return void
	 */
	protected void queryRightList(String ctrlId,int rowIndex){
		// Wraps the source control key and row index in a ReportSelectedRow as the selection for
		// the main list; nothing happens without a main list.
		ReportList reportList  =this.getReportList();
		if(reportList!=null){
			ReportSelectedRow selectedRow = new ReportSelectedRow();
			selectedRow.setCtrlId(ctrlId);
			selectedRow.setRowIndex(rowIndex);
			queryReportList(ctrlId,selectedRow);
		}
	}
	
	@Override
	protected void release(){
		// Closing runs after the base release. Any throwable is logged at info, so release
		// completes, but a failure on one control skips closing the ones after it.
		super.release();
		try {
			ReportList reportList =this.getReportList();
			if(reportList!=null){
				reportList.close();
			}
			ReportList leftList  = this.getLeftList();
			if(leftList!=null){
				leftList.close();
			}
			ReportTree reportTree = this.getReportTree();
			if(reportTree!=null){
				reportTree.close();
			}
		} catch (Throwable ex) {
			log.info(ex.getMessage(),ex);
		}
	}
	
	/**
	 * 
	 * 方法描述： 查询列表
	 * @param ctrlId 列表框标识
	 * @return void
	 */
	private void queryReportList(String ctrlId,Object selectedObj){
		// Uses the parameter cached by query, not the queryParam field, so a selection always runs
		// against the last submitted parameter.
		ReportList reportList  =this.getReportList();
		if(reportList!=null){
			reportList.submitTask(getReportCache().getReportQueryParam(getPageId()),selectedObj);
		}
	}
	
	
	/**
	 * 
	 * 方法描述： 获取插件代理
	 * @return 事件代理
	 */
	private ReportViewPluginProxy getReportViewPluginProxy()
	{
		return (ReportViewPluginProxy) this.getService(FormViewPluginProxy.class);
	}
	
	
	/**
	 * @notes 供列表单元调用顶部使用的工具条操作
	 */
	@SuppressWarnings("unused")
	@Override
	public OperationResult invokeOperation(String operationKey) {
		// Reads the user's saved hide flags under a key such as rpt_reportlistap_reportcolumnsmap,
		// a Base64-serialized map from field key to flag. Only ReportColumn entries with a saved
		// flag are changed. The columns then travel Base64-serialized to the operation together
		// with entity id and control key. Without a main list the operation is not run and null is
		// returned.
		if ("configurereport".equals(operationKey)) {
			if (reportList == null) {
				return null;
			}
			OperateOption operateOption = OperateOption.create();
			String userId = RequestContext.get().getUserId();
			String key = getEntityId() + "_" + reportList.getKey() + "_reportcolumnsmap";
			String columnsSetting = UserConfigServiceHelper.getSetting(Long.parseLong(userId), key);
			List<AbstractReportColumn> columns = reportList.getColumns();
			if (columnsSetting != null) {
				Map<String, Boolean> map = (Map<String, Boolean>) SerializationUtils
						.deSerializeFromBase64(columnsSetting);
				for (AbstractReportColumn column : columns) {
					if (column instanceof ReportColumn) {
						ReportColumn c = (ReportColumn) column;
						if(map.get(c.getFieldKey()) != null)
							((ReportColumn) column).setHide(map.get(c.getFieldKey()));
					}
				}
			}
			operateOption.setVariableValue("reportcolumns", SerializationUtils.serializeToBase64(columns));
			operateOption.setVariableValue("entityId", getEntityId());
			operateOption.setVariableValue("controlKey", reportList.getKey());
			return super.invokeOperation(operationKey, operateOption);
		} else if ("reportmultifieldsort".equals(operationKey)) {
			if (reportList == null) {
				return null;
			}
			// With no columns the sort operation is not run and null is returned.
			List<SortAndFilterEvent> columns = reportList.getAllColumns();
			if(columns.isEmpty()){
				return null;
			}
			OperateOption operateOption = OperateOption.create();
			operateOption.setVariableValue("entityId", getEntityId());
			operateOption.setVariableValue("controlKey", reportList.getKey());
			operateOption.setVariableValue("reportcolumns", SerializationUtils.serializeToBase64(columns));
			return super.invokeOperation(operationKey, operateOption);
		} else {
			// All other operations go to the base view unchanged.
			return super.invokeOperation(operationKey);
		}
	}

	/**
	 * Built only when the filter panel exists and its cached values are not empty; until then it
	 * stays null and the next call tries again.
	 */
	public ControlFilters getControlFilters() {
		FilterContainer filterContainer = (FilterContainer) getControl("filtercontainerap");
		if (filterContainer != null && controlFilters == null) {
			FilterContainerFilterValues cachedFilterValues = filterContainer.getCachedFilterValues();
			if (!cachedFilterValues.isEmpty()) {
				controlFilters = new ControlFilters(cachedFilterValues.getFastFilterValues(), cachedFilterValues.getOtherFilterValues());
			}
		}
		return controlFilters;
	}

	private boolean isLargeData(){
		// A page opened afresh has no query parameter yet: its data is not large then.
		ReportQueryParam param = this.getQueryParam();
		// The batch info is cast to ReportBatchQueryInfo to read the large-data flag.
		return param != null && ((ReportBatchQueryInfo) param.byBatchInfo()).isLargeData();
	}

	private boolean isExportProgressing(){
		return ProgressType_Export.equals(this.getReportCache().getProgressType(getPageId()));
	}

	/**
	 * Reports the percent along with the main list's total record count, so a main list must exist
	 * whenever an export progress is set.
	 */
	public void setProgress(int percent) {
		if (exportProgress != null) {
			exportProgress.feedbackProgress(getReportList().getTotalRecords(), percent);
		}
	}

	public void setExportProgress(ExportProgress exportProgress) {
		this.exportProgress = exportProgress;
	}
}
