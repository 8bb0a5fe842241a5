/*
 * Shows the business apps returned by the app query, limited to one cloud when a cloudid parameter
 * is given, each with its blacklist setting for a product model. Users can search the list, edit
 * the disabled flag and the blacklisted menus, and export a resource file. afterCreateNewData
 * loads the apps and their saved settings once and stores the list in the page cache and in
 * blackListInfos. Search and row lookups then work from that cached list instead of querying
 * again. propertyChanged saves any change to the disabled flag or the menu JSON to the database
 * and re-caches the list, and the cache entry is dropped when the form closes.
 */
package kd.bos.designer.productmodel;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.designer.productmodel.kit.AppBlackListSaveHelper;
import kd.bos.designer.productmodel.kit.FormBlackListSaveHelper;
import kd.bos.designer.productmodel.model.AppBlackListInfo;
import kd.bos.designer.productmodel.model.FunctionBlackListInfo;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Donothing;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Search;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.runmode.RunModeServiceHelper;

/**
 * 
 * @Description:应用黑名单管理界面
 * 
 */
public class AppBlackListPlugin extends AbstractFormPlugin implements SearchEnterListener {

	//分录
	private static final String KEY_ENTRYENTITY = "entryentity";
	//搜索
	private static final String KEY_SEARCHBLACKLIST = "searchblacklist";
	//黑名单的缓存id
	private static final String CACHEID_BLACKLIST = "BlackList_CacheId";
	
	//菜单编辑页面id
	private static final String FORMID_SELECTFUNCTIONBLACKLIST = "bos_function_select_edit";
	
	/**
	 * Form opened from the forms field of the current row; it receives the app id and the product
	 * model, and its close callback uses the key forms.
	 */
	private static final String FORMID_NEWFORMBLACKLIST = "bos_form_black_list";
	//应用id
	private static final String KEY_APP = "app";
	private static final String KEY_APPID = "appid";
	private static final String KEY_APPNAME = "appname";
	private static final String KEY_APPNUM = "appnum";
	/**
	 * Field key that holds the comma-joined menu names shown to the user; it is also the click key
	 * that opens the menu dialog and the action id of that dialog's close callback.
	 */
	private static final String KEY_FUNCTION = "functions";
	/**
	 * Holds the menus as the JSON list the menu dialog returns; it is passed back to the dialog as
	 * its value and is one of the two fields whose change propertyChanged saves.
	 */
	private static final String KEY_FUNCTION_INNER = "functionsinner";
	private static final String KEY_FORMS = "forms";
	//状态，启用还是禁用
	private static final String KEY_DISABLE = "disable";
	//逻辑主键id
	private static final String KEY_ID = "id";
	//产品版本
	private static final String KEY_PRODUCTMODEL = "productmodel";
	//导出应用
	private static final String KEY_EXPORTAPP = "exportapp";
	
	/**
	 * Working copy of the list kept in the page cache under BlackList_CacheId; getBlackListCache
	 * rebuilds it from the cache when it is null or empty, and propertyChanged edits the entries
	 * it finds here in place.
	 */
	private List<AppBlackListInfo> blackListInfos;
	
	@Override
	public void initialize(){
		super.initialize();
		addItemClickListeners(new String[]{"tbar_main"});
		this.addClickListeners(new String[]{KEY_FUNCTION,KEY_FORMS});
		
		Search search = (Search)this.getControl("searchblacklist");
        search.addEnterListener(this);
	}
	
	@Override
	public void beforeClosed(BeforeClosedEvent e){
		super.beforeClosed(e);
		// Drops the JSON stored by putBlackListCache; this key equals the literal that
		// putBlackListCache and getBlackListCache use, so the three must stay the same string.
		this.getPageCache().remove(CACHEID_BLACKLIST);
	}
	
	/**前端操作之前，如果是导出资源文件，则可以直接获取产品版本*/
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args){
		super.beforeDoOperation(args);
		if(args.getSource() instanceof Donothing){
			Donothing op = (Donothing)args.getSource();
			String key = op.getOperateKey();
			//获取选中的一行数据
			AppBlackListInfo blackList = getSelectBlacList();
			// This check runs for every Donothing operation, not only exportapp. When no row is
			// selected, getSelectBlacList has already shown its own tip, so the user sees both.
			if(null == blackList){
				getView().showTipNotification(ResManager.loadKDString("数据可能已删除，请重新刷新页面。", "AppBlackListPlugin_0", "bos-productmodel-resource", new Object[0]));
				return;
			}
			if(KEY_EXPORTAPP.equals(key)){
				// The product model for export comes from the parent view's model, while
				// propertyChanged saves with this form's productmodel show parameter.
				String productModel = (String)this.getView().getParentView().getModel().getValue(KEY_PRODUCTMODEL);
				String url = FormBlackListSaveHelper.exportResourceFile(productModel,blackList);
				// A null URL means no form blacklist is configured for the app; otherwise the
				// generated file is downloaded.
				if(url == null){
					getView().showTipNotification(ResManager.loadKDString("该应用下没有配置表单黑名单，请配置后导出资源文件。", "AppBlackListPlugin_1", "bos-productmodel-resource", new Object[0]));
				}else{
					getView().download(url);
				}
			}
		}
	}
	
	
	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		List<AppBlackListInfo> allAppBlackList = loadAllAppBlackList();
        this.putBlackListCache(allAppBlackList);
        // An empty search text renders the whole cached list.
        this.doSearch("");
	}
	
	@Override
	public void click(EventObject evt) {
		super.click(evt);
		String key = ((Control) evt.getSource()).getKey();
        if (KEY_FUNCTION.equals(key)) {
            this.showSelectMenu();
        } else if(KEY_FORMS.equals(key)) {
        	this.showSelectForm();
        } 
	}
	
	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		String actionId = closedCallBackEvent.getActionId();
        // Only the menu dialog's result is processed here, and its action id is compared ignoring
        // case.
        if (actionId.equalsIgnoreCase(KEY_FUNCTION)) {
        	afterShowFunction(closedCallBackEvent);
        }
	}
	
	@Override
	public void search(SearchEnterEvent e) {
		// Only the box with key searchblacklist filters the grid, and its text is used as typed.
		Search search = (Search) e.getSource();
        if (StringUtils.equals("searchblacklist", search.getKey())) {
            String searchText = e.getText();
            doSearch(searchText);
        }
    }

	private void showSelectMenu() {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(FORMID_SELECTFUNCTIONBLACKLIST);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);

        // The dialog acts on the grid's current row; if that row has no app, the method returns
        // without opening anything.
        int rowIndex = this.getModel().getEntryCurrentRowIndex(KEY_ENTRYENTITY);
        DynamicObject app = (DynamicObject) this.getModel().getValue(KEY_APP, rowIndex);
        String functions = (String)this.getModel().getValue(KEY_FUNCTION_INNER,rowIndex);
        String appId =  app ==null ? "" : app.getPkValue().toString();
        
        if (StringUtils.isBlank(appId)) {
			return;
		}
        showParameter.getCustomParams().put(KEY_APPID, appId);
        // The row's current JSON selection is passed as value so the dialog can start from it.
        showParameter.getCustomParams().put("value", functions);
        CloseCallBack closeCallBack = new CloseCallBack(this, KEY_FUNCTION);
        showParameter.setCloseCallBack(closeCallBack);
        this.getView().showForm(showParameter);
    }
	
	private void showSelectForm() {
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId(FORMID_NEWFORMBLACKLIST);
	    showParameter.getOpenStyle().setShowType(ShowType.Modal);
	    
	    // Same current-row rule as showSelectMenu; the product model is forwarded from this form's
	    // own show parameters, not from the row.
	    int rowIndex = this.getModel().getEntryCurrentRowIndex(KEY_ENTRYENTITY);
	    DynamicObject app = (DynamicObject) this.getModel().getValue(KEY_APP, rowIndex);
	    String appId =  app ==null ? "" : app.getPkValue().toString();
	    
	    if (StringUtils.isBlank(appId)) {
			return;
		}
	    showParameter.getCustomParams().put(KEY_APPID, appId);
	    showParameter.getCustomParams().put(KEY_PRODUCTMODEL, this.getView().getFormShowParameter().getCustomParam(KEY_PRODUCTMODEL));
	    CloseCallBack closeCallBack = new CloseCallBack(this, KEY_FORMS);
	    showParameter.setCloseCallBack(closeCallBack);
	    this.getView().showForm(showParameter);
	}

	private void afterShowFunction(ClosedCallBackEvent closedCallBackEvent) {
        // The dialog returns its choice under Menues as a JSON list of FunctionBlackListInfo; a
        // null map or a blank string leaves the row unchanged.
        Map<String, Object> returnData = (Map)closedCallBackEvent.getReturnData();
        if (returnData != null) {
        	String menuesStr = (String)returnData.get("Menues");
        	if(StringUtils.isNotBlank(menuesStr)){
        		List<FunctionBlackListInfo> menues = SerializationUtils.fromJsonStringToList(menuesStr, FunctionBlackListInfo.class);
	        	StringBuilder displayStr = new StringBuilder();
	        	// Joins the menu names with commas, so names Sales and Stock give Sales,Stock.
	        	for(int i=0;i<menues.size();i++){
	        		FunctionBlackListInfo info = menues.get(i);
	        		if(i == 0){
	        			displayStr.append(info.getMenuName());
	        		}else{
	        			displayStr.append(',').append(info.getMenuName());
	        		}
	        	}
	        	int index = this.getModel().getEntryCurrentRowIndex(KEY_ENTRYENTITY);
		        // The display text is set before the JSON, so when the functionsinner change
		        // reaches propertyChanged, the functions field already holds the new names.
		        this.getModel().setValue("functions", displayStr.toString(), index);
		        this.getModel().setValue("functionsinner", menuesStr, index);
        	}
        }
    }
	
	/**
	 * Needs rows, a current row and at least one selected row, otherwise it shows a tip and
	 * returns null. The selection is only checked for being non-empty; the row actually used is
	 * the current one. That row's appid is matched by linear scan of the cached list, where the
	 * first match wins and no match gives null.
	 */
	private AppBlackListInfo getSelectBlacList(){
		int rowCount  = this.getModel().getEntryRowCount(KEY_ENTRYENTITY);
        int rowIndex = this.getModel().getEntryCurrentRowIndex(KEY_ENTRYENTITY);
        EntryGrid grid  = (EntryGrid)this.getView().getControl(KEY_ENTRYENTITY);
        int[] selRows = grid.getSelectRows();
        if (rowCount == 0 || rowIndex < 0 || selRows == null || selRows.length < 1) {
            this.getView().showTipNotification("请选择一条记录");
            return null;
        }
        String fid = (String)this.getModel().getValue(KEY_APPID, rowIndex);
        List<AppBlackListInfo> allBlackLists = this.getBlackListCache();
        AppBlackListInfo blackList = null;
        for(AppBlackListInfo app:allBlackLists){
        	if(fid.equals(app.getAppId())){
        		blackList = app;
        		break;
        	}
        }
        return blackList;
	}
	
	private void doSearch(String searchText){
		List<AppBlackListInfo> allBlackLists = this.getBlackListCache();
		List<AppBlackListInfo> blackLists = new ArrayList<AppBlackListInfo>();
		if (StringUtils.isBlank(searchText)) {
			blackLists.addAll(allBlackLists);
        } else {
            for (AppBlackListInfo app : allBlackLists) {
                // Because && binds tighter than ||, an entry is kept when its non-blank name or
                // its non-blank id contains the text, case-sensitively. For example, text 12 keeps
                // an app whose id is 1234 even if its name lacks 12.
                if (StringUtils.isNotBlank(app.getAppName()) && app.getAppName().indexOf(searchText) >= 0 
                		|| StringUtils.isNotBlank(app.getAppId()) && app.getAppId().indexOf(searchText) >= 0) {
                	blackLists.add(app);
                }
            }
        }
        this.refreshEntryGrid(blackLists);
	}
	
	/**
	 * Rebuilds the grid from scratch: every row is deleted first, so an empty list leaves an empty
	 * grid, which updateView still pushes to the client.
	 */
	private void refreshEntryGrid(List<AppBlackListInfo> appBlackLists) {
        this.getModel().deleteEntryData(KEY_ENTRYENTITY);
        if (!appBlackLists.isEmpty()) {
            // renderRow sets disable and functionsinner on every row, the same fields
            // propertyChanged reacts to; the rows are created and filled between beginInit and
            // endInit.
            this.getModel().beginInit();
            this.getModel().batchCreateNewEntryRow(KEY_ENTRYENTITY, appBlackLists.size());
            for(int index =0;index<appBlackLists.size();index++) {
                AppBlackListInfo app = appBlackLists.get(index);
                this.renderRow(app, index);
            }
            this.getModel().endInit();
        }
        this.getView().updateView(KEY_ENTRYENTITY);
    }
	
	private void renderRow(AppBlackListInfo app, int rowIndex) {
        // The app field gets the app id as its value, and the same id is also kept in appid, which
        // getSelectBlacList and propertyChanged read back.
        this.getModel().setValue(KEY_APP, app.getAppId(),rowIndex);
        this.getModel().setValue(KEY_APPID, app.getAppId(), rowIndex);
        this.getModel().setValue(KEY_APPNAME, app.getAppName(), rowIndex);
        this.getModel().setValue(KEY_DISABLE, app.isDisable(), rowIndex);
        this.getModel().setValue(KEY_FUNCTION, app.getFunctionDisplay(), rowIndex);
        this.getModel().setValue(KEY_FUNCTION_INNER, app.getFunctionInner(), rowIndex);
        this.getModel().setValue(KEY_APPNUM, app.getAppNum(), rowIndex);
        this.getModel().setValue(KEY_ID, app.getId(), rowIndex);
    }
	
	
	/**
	 *判断选中应用的黑名单是否配置了
	 **/
	protected boolean existScheme(String appId){
		// Scans the cached list for an entry with the given app id; an empty cache gives false.
		List<AppBlackListInfo> allBlackLists = this.getBlackListCache();
		if(allBlackLists.isEmpty()){
			return false;
		}
		for(AppBlackListInfo blackList:allBlackLists){
			if(appId.equals(blackList.getAppId())){
				return true;
			}
		}
		return false;
	}
	
	private void putBlackListCache(List<AppBlackListInfo> blackLists) {
        // The list is written both as JSON to the page cache and to the field, so
        // getBlackListCache can return the field directly or rebuild it from the JSON.
        String blackListsJsonString = SerializationUtils.toJsonString(blackLists);
        this.getPageCache().put("BlackList_CacheId", blackListsJsonString);
        this.blackListInfos = blackLists;
    }
	
	private List<AppBlackListInfo> getBlackListCache() {
        // An empty field counts as unset and makes the page cache be read again. A blank or []
        // cache leaves the field as it was, and a new empty list is returned without being stored.
        if (this.blackListInfos != null && !this.blackListInfos.isEmpty()) {
            return this.blackListInfos;
        } else {
            String blackListJsonString = this.getPageCache().get("BlackList_CacheId");
            if (StringUtils.isNotBlank(blackListJsonString) && !"[]".equals(blackListJsonString)) {
                this.blackListInfos = SerializationUtils.fromJsonStringToList(blackListJsonString, AppBlackListInfo.class);
            }
            return this.blackListInfos == null ? new ArrayList<AppBlackListInfo>() : this.blackListInfos;
        }
    }
	
	private List<AppBlackListInfo> loadAllAppBlackList(){
		List<AppBlackListInfo> allApps = new ArrayList<AppBlackListInfo>(10);
		// When the cloudid parameter is missing, apps of every cloud are kept; otherwise only apps
		// whose bizcloud equals it are kept.
		String cloudId = (String)this.getView().getFormShowParameter().getCustomParam("cloudid");
		QFilter[] filters = RunModeServiceHelper.getAppIdBlacklistFilters((QFilter[])null,"id");
		DynamicObjectCollection apps = QueryServiceHelper.query("bos_devportal_bizapp","id,number,name,description,sequence,image,masterid,type,parentid,inheritpath,bizcloud,deploystatus,visible",
                 filters);
		String modelType = (String)this.getView().getFormShowParameter().getCustomParam(KEY_PRODUCTMODEL);
		//已经配置的黑名单信息
		Map<String, AppBlackListInfo> blackList = AppBlackListSaveHelper.getAppBlackList(modelType, apps);
		for(DynamicObject app:apps){
			String bizCloudId = app.getString("bizcloud");
			if (null != cloudId && !cloudId.equals(bizCloudId))
			   continue;
			String appId = app.getString("id");
			
			//已经配置了的数据
			AppBlackListInfo appValue = blackList.get(appId);
			if(appValue != null){
				allApps.add(blackList.get(appId));
				continue;
			}
			
			String appName = app.getString("name");
			String appNum = app.getString("number");
			// Each app without saved settings gets a fresh global id, the constructor values
			// passed here and the model type derived from productmodel; nothing is written to the
			// database at this point.
			long id = DB.genGlobalLongId();
			AppBlackListInfo appInfo = new AppBlackListInfo(id,cloudId,appId,appName,appNum,false,"");
			//设置类型
			appInfo.setModelType(AppBlackListSaveHelper.getType(modelType).getValue());
			allApps.add(appInfo);
		}
		return allApps;	
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e){
		String changedPropertyName = e.getProperty().getName();
		// Only changes to disable or functionsinner are saved; a change to functions alone is not.
		if(KEY_DISABLE.equals(changedPropertyName) || KEY_FUNCTION_INNER.equals(changedPropertyName)){
			AppBlackListInfo info = getSelectBlacList();
			int rowIndex = this.getModel().getEntryCurrentRowIndex(KEY_ENTRYENTITY);
			String menuStrInner = (String)this.getModel().getValue(KEY_FUNCTION_INNER,rowIndex);
			String menuStr = (String)this.getModel().getValue(KEY_FUNCTION,rowIndex);
			Boolean disable = (Boolean)this.getModel().getValue(KEY_DISABLE,rowIndex);
			// With no cached entry for the row, a new one is built from the row's values with a
			// fresh global id.
			if(info == null){
				String cloudId = (String)this.getView().getFormShowParameter().getCustomParam("cloudid");
				String appId = (String)this.getModel().getValue(KEY_APPID,rowIndex);
				String appName = (String)this.getModel().getValue(KEY_APPNAME,rowIndex);
				String appNum = (String)this.getModel().getValue(KEY_APPNUM,rowIndex);
				long id = DB.genGlobalLongId();
				info = new AppBlackListInfo(id,cloudId,appId,appName);
				info.setAppNum(appNum);
			}
			// An entry found by getSelectBlacList is the same object held in the cached list, so
			// these setters also change the list that is re-cached below.
			info.setFunctionDisplay(menuStr);
			info.setFunctionInner(menuStrInner);
			info.setDisable(disable);
			String modelType = (String)this.getView().getFormShowParameter().getCustomParam(KEY_PRODUCTMODEL);
			// The cached list is written back so later searches and saves see the row's new values.
			AppBlackListSaveHelper.updateToDB(modelType, info);
			this.putBlackListCache(this.getBlackListCache());
		}
	}
}
