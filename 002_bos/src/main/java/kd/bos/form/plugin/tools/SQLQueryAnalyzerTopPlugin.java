/*
 * Hosts several SQL query windows as tabs in the "sqlwindowtabap" container and passes toolbar
 * commands on to whichever tab is current. The page cache holds two things: a separator-joined
 * list of open child page ids under PAGE_ID, and a caption counter under totalTabNum.
 * afterCreateNewData opens the first window, and the "newsqlwindow" item opens more after pruning
 * dead ids and enforcing a ten-window cap; tabClose closes the views and removes their ids.
 * Execution and formatting buttons do not run here: extracted invokes the child form's own
 * item-click handler through a service call and replays the returned client actions on that tab.
 * preOpenForm gates access by admin status and a per-tenant system property.
 */
package kd.bos.form.plugin.tools;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.TabCloseEvent;
import kd.bos.form.control.events.TabCloseListener;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

//sql查询分析器，支持多个sql查询窗口
//新开一个form，放到tab中
public class SQLQueryAnalyzerTopPlugin extends AbstractFormPlugin implements ClickListener, RowClickEventListener, TabCloseListener {

	private static final Log log = LogFactory.getLog(SQLQueryAnalyzerTopPlugin.class);
	private static final String BOS_FORM_BUSINESS = "bos-form-business";
	private static final String SHOWPAGEID = "showPageId";
	private static final String PAGE_ID = "pageId";
	/**
	 * Separator for the page id list kept in the page cache; the readers split on a literal ";",
	 * so this value must stay ";".
	 */
	private static final String SPLIT_FLAG = ";";
	/**
	 * Cache key of the number shown in the next window caption, stored as a string and advanced by
	 * AddPageIdIntoCache.
	 */
	private static final String totalTabNum = "totalTabNum";
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addItemClickListeners("toolbarap");
		// The tab container must report closes to tabClose so that cached page ids and child views
		// are released along with the tab.
		Tab showtabs = getView().getControl("sqlwindowtabap");
		showtabs.addTabCloseListener(this);
	}
	
	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
		if (StringUtils.equals("newsqlwindow", evt.getItemKey())) {//New SQL窗口
			// 获得session中标签页数量;
			SessionManager current = SessionManager.getCurrent();
			// Rebuild the cached id list from only those pages the session still holds, so windows
			// that are already gone no longer count; i ends as the number of live windows.
			int i =0;
			StringBuilder sb = new StringBuilder();
			for(String pageId : this.getAllCachedPageIds()){
				if(current.existView(pageId)){
					sb.append(pageId).append(SPLIT_FLAG);
					i++;
				}
			}
			getPageCache().put(PAGE_ID, sb.toString());
			// With ten live windows the eleventh is refused before any form is opened or the
			// counter moves.
			if(i >= 10){
				getView().showMessage(ResManager.loadKDString("sql查询窗口不能超过10个", "SQLQueryAnalyzerTopPlugin_0", BOS_FORM_BUSINESS, new Object[0]));
				return;
			}
			// Read before AddPageIdIntoCache increments it, so the caption shows the current
			// value: after the initial window the counter is "2", giving "(2)", and the next click
			// gives "(3)".
			String totalNum = getPageCache().get(totalTabNum);
			FormShowParameter lsp = new FormShowParameter();
			lsp.setFormId("bd_ksql_query_view");
			lsp.getOpenStyle().setTargetKey("sqlwindowtabap");
			lsp.getOpenStyle().setShowType(ShowType.NewTabPage);
			lsp.setParentFormId(this.getView().getFormShowParameter().getFormId());

			lsp.setCaption(ResManager.loadKDString("sql查询窗口", "SQLQueryAnalyzerTopPlugin_1", BOS_FORM_BUSINESS, new Object[0])+"("+totalNum+")");
			this.getView().showForm(lsp);
			getPageCache().put(SHOWPAGEID, lsp.getPageId());

			// Register the new tab only after showForm has been called on lsp, since its page id
			// is what gets cached.
			AddPageIdIntoCache(lsp.getPageId());
		} else if (StringUtils.equals("button_execute_ksql", evt.getItemKey()) ||
				StringUtils.equals("button_execute_ksql_new", evt.getItemKey()) || 
				StringUtils.equals("button_dialect_sql", evt.getItemKey()) ||
				StringUtils.equals("button_dialect_sql_new", evt.getItemKey()) ||
				StringUtils.equals("button_explain_sql", evt.getItemKey()) ||
				StringUtils.equals("button_table_index", evt.getItemKey()) ||
				StringUtils.equals("button_translate_sql", evt.getItemKey()) ||
				StringUtils.equals("button_table_definition", evt.getItemKey()) ||
				StringUtils.equals("button_format_sql", evt.getItemKey()) ||
				StringUtils.equals("button_isannotated", evt.getItemKey())) {//转发给当前sql查询窗口处理
			
			// The operation key, not the item key, is passed on; extracted appends "_child" to it.
			extracted(evt.getOperationKey());
		}
	}
	
	/**
	 * Builds a batchInvokeAction request that calls itemClick on the child's "toolbarap" with the
	 * item key "button_dialect_sql" and the operation key plus "_child", then dispatches it to the
	 * child's service app. The returned action list goes to the client as "sendDynamicFormAction",
	 * tagged with the child page id so the client applies it to that tab. A null reply is only
	 * logged.
	 */
	private void extracted(String operationKey) {
		
		Tab sqlwindowtabap = getView().getControl("sqlwindowtabap");
        String currentTab = sqlwindowtabap.getCurrentTab();
        SessionManager current = SessionManager.getCurrent();
        //判断sqlwindow是存在
        if(!current.existView(currentTab)){
        	// The current tab key is a child page id; if the session holds no such view, no window
        	// is open and nothing is dispatched.
        	getView().showMessage(ResManager.loadKDString("无sql查询窗口，请新增。", "SQLQueryAnalyzerTopPlugin_4", BOS_FORM_BUSINESS, new Object[0]));
        	return ;
        }
        IFormView view = this.getView();
        // The call is routed with the service app id that the view reports for the child page.
        String subAppID = view.getServiceAppId(currentTab);
        String oepnOperationKey = operationKey + "_child";
        String requestParams = String.format("[{\"key\":\"%s\",\"methodName\":\"itemClick\",\"args\":[\"%s\",\"%s\"],\"postData\":[%s,%s]}]",
				"toolbarap","button_dialect_sql",oepnOperationKey,"{}","[]");
        Object resultObject = DispatchServiceHelper.invokeBOSService(subAppID, "FormService", "batchInvokeAction", new Object[]{currentTab,requestParams});
		if(resultObject == null){
			log.error("调用" + operationKey + "_child，无返回值");
			return ;
		}
        String result = resultObject.toString();
        // The reply is JSON holding the client actions the child produced; it is deserialized to a
        // list and forwarded unchanged.
        List<?> list = SerializationUtils.fromJsonString(result, List.class);
        //返回给页面事件
    	Map<String, Object> arg  = new HashMap<String,Object>(2);
    	arg.put(PAGE_ID, currentTab);
    	arg.put("actions", list);
    	((FormView) this.getView()).getClientProxy().addAction("sendDynamicFormAction", arg);
	}
	/**
	 * 创建新数据后，默认打开一个sql查询窗口
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		// Open the initial window with the fixed caption "(1)"; AddPageIdIntoCache then sets the
		// counter to "2" because it is still empty.
		FormShowParameter lsp = new FormShowParameter();
		lsp.setFormId("bd_ksql_query_view");
		lsp.getOpenStyle().setTargetKey("sqlwindowtabap");
		lsp.getOpenStyle().setShowType(ShowType.NewTabPage);
		lsp.setParentFormId(this.getView().getFormShowParameter().getFormId());
		lsp.setCaption(ResManager.loadKDString("sql查询窗口(1)", "SQLQueryAnalyzerTopPlugin_2", BOS_FORM_BUSINESS, new Object[0]));
		this.getView().showForm(lsp);
    	getPageCache().put(SHOWPAGEID, lsp.getPageId());
    	//标签页面紧PageId放入缓存，在逻辑中控制个数
    	this.AddPageIdIntoCache(lsp.getPageId());
	}

	/**
	 * 添加到标签页缓存中
	 * @param pageId
	 */
	private void AddPageIdIntoCache(String pageId){
		// Appends ";" plus pageId to the cached list and advances the caption counter, starting it
		// at "2" when absent. A list such as "a;b;" becomes "a;b;;c"; the empty segment is dropped
		// by the readers, which trim each part and skip empty ones.
		StringBuilder sb = new StringBuilder();
		Object pageIds = this.getPageCache().get(PAGE_ID);
		if(pageIds != null){
			sb.append((String)pageIds);
		}
		sb.append(SPLIT_FLAG).append(pageId);
		getPageCache().put(PAGE_ID, sb.toString());
		
		String totalNum = getPageCache().get(totalTabNum);
		if(totalNum != null && totalNum.length() >0){
			int totalNumInt = Integer.parseInt(totalNum);
			getPageCache().put(totalTabNum, totalNumInt+1+"");   
		}else{
			getPageCache().put(totalTabNum, "2");   
		}
	}
	
	/**
	 * 从cache中删除页签
	 * @param pageId
	 */
	private void deletePageIdIntoCache(String pageId){
		// Rewrites the list without every entry equal to pageId after trimming, in the form "a;b;"
		// with a trailing separator; when nothing is cached, the cache is left untouched.
		List<String> list = new ArrayList<String>(10);
		StringBuilder sb = new StringBuilder();
		Object pageIdsObject = this.getPageCache().get(PAGE_ID);
		if(pageIdsObject != null){
			sb.append((String)pageIdsObject);
			String[] pageIds = sb.toString().split(";");
			for( int i = 0; i < pageIds.length; i++){
				if(StringUtils.isNotEmpty(pageIds[i].trim())){
					if(!pageIds[i].trim().equals(pageId)){
						// 保留未关闭的页签
						list.add(pageIds[i].trim());
					}
				}
			}
			StringBuilder newPageIdsObject = new StringBuilder();
			for(String str : list){
				newPageIdsObject.append(str).append(SPLIT_FLAG);
			}
			getPageCache().put(PAGE_ID, newPageIdsObject.toString());
		}
	}
	
	private List<String> getAllCachedPageIds () {
		
		// Splits the cached list on ";", trims each part and skips empty ones; returns an empty
		// list when nothing is cached.
		List<String> list = new ArrayList<String>(10);
		StringBuilder sb = new StringBuilder();
		Object pageIdsObject = getPageCache().get(PAGE_ID);
		if(pageIdsObject != null){
			sb.append((String)pageIdsObject);
			String[] pageIds = sb.toString().split(";");
			for( int i = 0; i < pageIds.length; i++){
				if(StringUtils.isNotEmpty(pageIds[i].trim())){
					list.add(pageIds[i].trim());
					}
				}
			}
		
		return list;
		
	}

	@Override
	public void preOpenForm(PreOpenFormEventArgs e) {
		super.preOpenForm(e);
		// Users accepted by isAdminUser with the argument "10" skip the remaining checks. Others
		// are cancelled when the property "<tenantId>_queryAnalyzer" is set to anything but "true"
		// (case-insensitive), or when they are not admins. For example, an admin with the property
		// unset opens the form, and one with "false" is refused.
		long userId = Long.parseLong(RequestContext.get().getUserId());
		boolean isSuperAdmin = PermissionServiceHelper.isAdminUser(userId,"10");
		if (!isSuperAdmin) {
			// 判断当前租户的功能是否开启
			String tenantID = RequestContext.get().getTenantId();
			String isVisible = System.getProperty(tenantID + "_queryAnalyzer");
			boolean adminUser = PermissionServiceHelper.isAdminUser(userId);
			if ((isVisible != null && !StringUtils.equalsIgnoreCase("true", isVisible)) || !adminUser){
				e.setCancel(true);
				e.setCancelMessage(ResManager.loadKDString("当前用户没有权限使用该功能。", "SQLQueryAnalyzerTopPlugin_3", BOS_FORM_BUSINESS, new Object[0]));
			}
		}
		
	}

	@Override
	public void tabClose(TabCloseEvent evt) {
        // Each closed tab key is a child page id: its view is fetched without plugins and closed,
        // and its id is removed from the cache.
        List<String> tabKeys = evt.getTabKeys();
        List<Map<String, String>> tabListClose = new ArrayList<Map<String, String>>(10);
        for (String tabKey : tabKeys) {
        	IFormView formView = SessionManager.getCurrent().getViewNoPlugin(tabKey);
        	formView.close();
        	Map<String, String> arg = new HashMap<String, String>();
        	arg.put(PAGE_ID, tabKey);
        	tabListClose.add(arg);
        	this.deletePageIdIntoCache(tabKey);
		}
    	// Sent once after the loop, so closing several tabs produces a single "closeWindow" action
    	// that carries every page id.
    	IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
    	clientViewProxy.addAction("closeWindow", tabListClose);
		
	}

}
