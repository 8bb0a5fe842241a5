/*
 * Lists form metadata from the metadata database in a grid and acts on the grid's rows through
 * buttons. getData loads the rows into the formlist entry, both when the page data is created and
 * when refresh runs. click dispatches each button by its key, and most actions read either the
 * focused row through getCurrentSelector or the ticked rows through getMulSelector. Many actions
 * open a dialog with a close callback id, and closedCallBack routes the dialog's result by that id
 * to the next step, such as opening the designer, deleting metadata or rerunning a check-in after
 * login. Export and check-in actions need every selected row to be in one subsystem whose library
 * address resolves through checkAddress.
 */
package kd.bos.designer;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlParameter;
import kd.bos.designer.baserecordset.AbstractDataSetOperater;
import kd.bos.designer.baserecordset.IDataSetOperater;
import kd.bos.designer.dao.DesignerData;
import kd.bos.designer.dao.LibAddress;
import kd.bos.designer.dao.MetadataUtil;
import kd.bos.designer.dao.OperationInfo;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Button;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.dao.MetadataExtends;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.mvc.SessionManager;

/**
 * Handles both button clicks and grid row events for one page; initialize registers this object as
 * the listener for both, and that is how click and entryRowDoubleClick get called.
 */
public class FormListPlugin extends AbstractFormPlugin implements ClickListener, RowClickEventListener{
    /**
     * Form id of the mobile preview page that previewMobList opens.
     */
    public static final String BOS_MOBILEPREVIEW = "bos_mobilepreview";
    /**
     * Key of the grid entry that holds the form rows, used both as the control key and as the
     * entry name in the data model.
     */
    public static final String FORM_LIST="formlist";
    /**
     * The same keys name the entries of the row maps built in getData and the grid fields written
     * into the model, so a map value and its grid field share one key.
     */
    public static final String PARAM_ID = "id";
    public static final String PARAM_NUMBER = "number";
    public static final String PARAM_NAME = "name";
    public static final String PARAM_MODEL_TYPE = "modelType";
    public static final String PARAM_ENTITY_ID = "entityid";
    public static final String PARAM_SUBSYSTEM = "subsystem";
    public static final String PARAM_SYBSYSID = "subsysid";
    public static final String PARAM_INHERIT_PATH = "inheritpath";
    /**
     * A model type that starts with this prefix marks a row as not PC (isPC false) in getData.
     */
    public static final String PARAM_MOB = "Mob";
    public static final String PARAM_ISPC = "isPC";
    /**
     * Action ids given to CloseCallBack; closedCallBack matches these exact strings, so the code
     * that opens a dialog and the dispatcher must change together.
     */
    public static final String NEW_FORM_CALLBACK = "newformcallback";
    public static final String NEW_LAYOUT_CALLBACK = "newlayoutcallback";
    public static final String SET_ADDRESS_CALLBACK = "setaddresscallback";
    public static final String LOGIN_CALLBACK = "logincallback";
    /**
     * Login callback id for the data check-in; its callback reruns checkInFormData rather than
     * listSVNForm.
     */
    private static final String LOGIN_DATA_CALLBACK = "logindatacallback";
    public static final String MESSAGE = "message";
    /**
     * Key that carries the subsystem number: getCurrentSelector stores the row's subsystem under
     * it, and showNewDesigner reads it from the dialog's result map.
     */
    private static final String SUB_FNUMBER = "subFnumber";
    private static final String MODE_TYPE = "modeltype";
    /**
     * Resource project name passed to every ResManager.loadKDString call here.
     */
    private static final String BOS_DESIGNER_PLUGIN = "bos-designer-plugin";

    @Override
    public void initialize() {        
        // Each key here has a matching case in click; a new button needs both its key here and a
        // case there.
        this.addClickListeners("btnnewform", "btnnewsubsystem", "btnopen", "btnaddplaylout", "btnaddprinttemplate", "btndel", "btnexp", "btnimp", "btnlist", "btnrefresh", "btnmoblist", "btnsvn", "btntest", "btnmodel", "btnexpdata", "btnimpdata","btncheckindata", "btnunittest", "btnutrelease", "btnresetparent");
        AbstractGrid grid = (AbstractGrid) this.getView().getControl(FORM_LIST);  
        grid.addRowClickListener(this);    
        
    }
    
    /**
     * Fills the grid once, when the page data is first created; later reloads go through refresh.
     */
    @Override
    public void afterCreateNewData(EventObject evt) {
        getData();
    }
    
    /**
     * Reloads the rows for the refresh button. beginInit and endInit put the model in init mode
     * for the whole rewrite, updateCache stores the result, and updateView then pushes the rebuilt
     * grid to the client. afterCreateNewData calls getData without this wrapping.
     */
    private void refresh() {
    	getModel().beginInit();
        getData();
        getModel().updateCache();
	    getModel().endInit();
	    getView().updateView(FORM_LIST);
    }
    
    /**
     * Reads every form design with its localized name and copies the results into the grid rows by
     * position. The query joins the name table to the design table on FID and filters names by a
     * locale bound to zh_CN, so a form with no zh_CN name row does not appear.
     */
    private void getData() {
    	SqlParameter[] params = new SqlParameter[1];
    	params[0]= new SqlParameter(":FLOCALEID", Types.VARCHAR, "zh_CN");
        String sql = "select a.FID, b.FNumber,a.FNAME, b.FMODELTYPE,b.FEntityId,b.FInheritPath from T_META_FORMDESIGN_L a inner join T_META_FORMDESIGN b on a.FID = b.FID where a.FLOCALEID = ? ";
        List<Map<String,Object>> formList;
        try {
            // Each result row becomes a map keyed by the PARAM_ constants. Columns are read by
            // their position in the select list, so changing the column order in the select means
            // changing these indexes too.
            formList = DB.query(DBRoute.meta, sql, params, new ResultSetHandler<List<Map<String,Object>>>() {
                
                @Override
                public List<Map<String,Object>> handle(ResultSet rs) throws SQLException {
                    List<Map<String,Object>> list = new ArrayList<Map<String,Object>> (10);
                    while (rs.next()) {
                        Map<String,Object> map =new HashMap<String,Object> (16);
                        map.put(PARAM_ID, rs.getString(1));
                        map.put(PARAM_NUMBER, rs.getString(2));
                        map.put(PARAM_NAME, rs.getString(3));
                        String modelType = rs.getString(4);
                        map.put(PARAM_MODEL_TYPE, modelType);
                        map.put(PARAM_ENTITY_ID,  rs.getString(5));
                        // The query has no subsystem columns, so every row gets an empty subsystem
                        // and a subsystem id of 1.
                        map.put(PARAM_SUBSYSTEM, "");
                        map.put(PARAM_SYBSYSID, 1);
                        map.put(PARAM_INHERIT_PATH, rs.getString(6));
                        // Example: the model type "MobileListModel" starts with "Mob" and gets
                        // isPC false, while "BillFormModel" gets true. isPC stays in the map; the
                        // copy loop below does not write it to the grid.
                        if (modelType.startsWith(PARAM_MOB)) {
                            map.put(PARAM_ISPC, false);
                        } else {
                            map.put(PARAM_ISPC, true);
                        }
                        list.add(map);
                    }
                    return list;
                }
            });
        }catch(Exception e) {
            String msg = String.format("error:%s;  sql:%s", e.getMessage(), sql);
            throw new KDException(e,  BosErrorCode.sQL, msg);
        }
        if(formList != null) {
            IDataModel model = getModel();
            int count = model.getEntryRowCount(FORM_LIST);
            // Missing rows are appended and surplus rows removed, then every row is overwritten
            // by position.
            if(formList.size() - count > 0) {
                // Example: with 3 grid rows and 5 forms, 2 new rows are created; with 5 rows and 3
                // forms this step is skipped.
                model.batchCreateNewEntryRow(FORM_LIST, formList.size() - count);
            }
            // Rows are removed from the last index down so the indexes still to be deleted stay
            // valid; with 5 rows and 3 forms, row 4 and then row 3 are deleted.
            for (int r = count - 1; r >= formList.size(); r--) {
                model.deleteEntryRow(FORM_LIST, r);
            }
            // i is the target row index; after the two steps above the grid has exactly
            // formList.size() rows, so every index written exists.
            int i = 0;
            for(Map<String,Object> form : formList) {
                model.setValue(PARAM_ID,  form.get(PARAM_ID) , i);
                model.setValue(PARAM_NUMBER,  form.get(PARAM_NUMBER), i);
                model.setValue(PARAM_NAME,  form.get(PARAM_NAME), i);
                model.setValue(PARAM_MODEL_TYPE,  form.get(PARAM_MODEL_TYPE), i);
                model.setValue(PARAM_ENTITY_ID,  form.get(PARAM_ENTITY_ID), i);
                model.setValue(PARAM_SYBSYSID,  form.get(PARAM_SYBSYSID), i);
                model.setValue(PARAM_SUBSYSTEM,  form.get(PARAM_SUBSYSTEM), i);
                model.setValue(PARAM_INHERIT_PATH,  form.get(PARAM_INHERIT_PATH), i);
                i++;
            }
        }
    }



    /**
     * Routes the result of a closed dialog by the action id given to its CloseCallBack. A null
     * return value does nothing in any branch.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        // The new form dialog and both import dialogs return a parameter map, and that map opens a
        // new designer window; the print template dialog below does the same through its own id.
        if(NEW_FORM_CALLBACK.equals(e.getActionId())) {
            if(e.getReturnData() != null) {
                Map<String, Object> param = (Map<String, Object>) e.getReturnData();
                showNewDesigner(param);
            }
        }else if(NEW_LAYOUT_CALLBACK.equals(e.getActionId())) {
            if(e.getReturnData() != null) {
                Map<String, Object> param = (Map<String, Object>) e.getReturnData();
                showNewDesigner(param);
            }
        }else if(SET_ADDRESS_CALLBACK.equals(e.getActionId())) {
            if(e.getReturnData() != null) {
                String libAddress = (String) e.getReturnData();
                SessionManager.getCurrent().put("libaddress",libAddress);
            }
        }else if(LOGIN_CALLBACK.equals(e.getActionId())) {
            if(e.getReturnData() != null) {
                // After a successful login the SVN check-in starts again from the top, using the
                // rows selected at this moment.
                listSVNForm();
            }
        }else if(LOGIN_DATA_CALLBACK.equals(e.getActionId())) {
            if(e.getReturnData() != null) {
                checkInFormData();
            }
        }else if("delForm".equals(e.getActionId())) {
            // Only an explicit "ok" from the confirm dialog deletes. The row is taken from the
            // grid focus now, not from when the dialog opened. The grid row is removed only when
            // the metadata delete reports success, and the returned message is shown either way.
            if("ok".equals(e.getReturnData())) {
                Map<String,String> sel = getCurrentSelector();
                MetadataUtil metadataUtil = new MetadataUtil();
                Map<String,Object> result = metadataUtil.delFormMetadata(sel.get(PARAM_ID));
                if((Boolean)result.get("success")) {
                    getModel().deleteEntryRow(FORM_LIST, getModel().getEntryCurrentRowIndex(FORM_LIST));
                }
                this.getView().showTipNotification(result.get(MESSAGE).toString());
            }
        }else if("resetparentback".equals(e.getActionId())) {
        	// The selector dialog returns a map whose "id" entry is the id of the new parent form.
        	Map<String, Object> ret = (Map<String, Object>)e.getReturnData();
        	if (ret != null) {
        		resetParent((String)ret.get("id"));
        	}
        }
    }

    /**
     * Opens an existing form in the designer in a new window. The model type and the model version
     * go as client params and the other values as custom params.
     */
    private void showDesigner(String id, String number, String modelType, String subSysId, String subFnumber) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("ide_formdesigner");
        parameter.setCustomParam(PARAM_ID, id);
        parameter.setCustomParam("number", number);
        parameter.setCustomParam("subsysid", subSysId);
        parameter.setCustomParam(SUB_FNUMBER, subFnumber);
        parameter.setClientParam(MODE_TYPE, modelType);
        parameter.setClientParam("modelver", DomainModelType.getVersion());
        parameter.getOpenStyle().setShowType(ShowType.NewWindow);
        getView().showForm(parameter);
    }
    
    /**
     * Opens the designer for a form that does not exist yet. The whole dialog result goes as
     * "newParam", and its subFnumber and modelType entries are also copied out on their own; a map
     * without those keys passes nulls on.
     */
    private void showNewDesigner(Map<String,Object> param) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("ide_formdesigner");
        parameter.setCustomParam("newParam",param);
        parameter.setCustomParam(SUB_FNUMBER, param.get(SUB_FNUMBER));
        parameter.setClientParam(MODE_TYPE, param.get(PARAM_MODEL_TYPE));
        parameter.setClientParam("modelver", DomainModelType.getVersion());
        parameter.getOpenStyle().setShowType(ShowType.NewWindow);
        getView().showForm(parameter);
    }

    /**
     * Dispatches on the lower-cased button key, so the case of the key in the layout does not
     * matter; a key with no case does nothing.
     */
    @Override
    public void click(EventObject evt) {
        Button btn = (Button)evt.getSource();
       
        switch(btn.getKey().toLowerCase()) {
        case "btnnewform":
            newForm();
            break;
        case "btnnewsubsystem":
            newSubSystem();
            break;
        case "btnaddplaylout":
            addPcLayout();
            break;
        case "btnaddprinttemplate":
            addNewPrintTemplate();
            break;
        case "btnopen":
            openForm();
            break;
        case "btnimp":
            impForm();
            break;
        case "btnexp":
            expForm();
            break;
        case "btndel":
            delForm();
            break;
        case "btnlist":
            listForm();
            break;
        case "btnmoblist":
            previewMobList();
            break;
        case "btnrefresh":
        	refresh();
        	break;
        case "btnsvn":
            listSVNForm();
            break;
        case "btnmodel":
        	listDomainModelType();
        	break;
    	case "btntest":
    		photos();
    		break;
    	case "btnexpdata":
    	    expFormData();
    	    break;
    	case "btnimpdata":
    	    impFormData();
    	    break;
    	case "btncheckindata":
    	    checkInFormData();
            break;
    	case "btnunittest":
    	    unitTest();
            break;
    	case "btnutrelease":
    	    unitTestRelease();
            break;
    	case "btnresetparent":
    		resetParent();
    		break;
        }
    }
    /**
     * Exports the business data of the ticked forms to the subsystem's library path. The checks
     * run in this order: something is selected, every row is a base data or bill model, all rows
     * are in one subsystem, and the library address resolves and is not empty. The first check
     * that fails shows a tip and stops.
     */
    private void expFormData() {
        List<Map<String,String>> sel = getMulSelector();
        if (sel == null || sel.isEmpty()) {
            getView().showTipNotification(ResManager.loadKDString("没有选择要导出数据的表单", "FormListPlugin_0", BOS_DESIGNER_PLUGIN));
            return; 
        }
        for (Map<String,String> map: sel) {
            if (!map.get("modeltype").equalsIgnoreCase("BaseFormModel") && !map.get("modeltype").equalsIgnoreCase("BillFormModel")) {
                getView().showTipNotification(ResManager.loadKDString("只支持导出基础资料或单据的数据", "FormListPlugin_1", BOS_DESIGNER_PLUGIN));
                return;
            }
        }
        // Set of subsystem numbers; more than one entry means the selection spans several
        // subsystems. getMulSelector turns a row without a subsystem into "Bos".
        HashSet<String> subSystemList = new HashSet<String>();
        for (Map<String,String> map: sel) {
            subSystemList.add(map.get("subsystem"));
        }
        if (subSystemList.size()> 1) {
            getView().showTipNotification(ResManager.loadKDString("同时导出的不能是多个子系统！", "FormListPlugin_2", BOS_DESIGNER_PLUGIN));
            return;
        }
        // The set holds exactly one entry here, because the selection is not empty and the size
        // check passed.
        String subFNumber = subSystemList.iterator().next();
        LibAddress libAddress = checkAddress(subFNumber);
        if (libAddress == null) {
            // When the address is empty, checkAddress has already shown its own error, so this tip
            // comes after it.
            getView().showTipNotification(TIP_SUBSYSTEM_NOT_EXIST);
            return; 
        }
        if (StringUtils.isEmpty(libAddress.getLibAddress())) {
            getView().showTipNotification(ResManager.loadKDString("导出路径设置不正确，请检查", "FormListPlugin_3", BOS_DESIGNER_PLUGIN));
            return;
        }
        List<String> messageList = new ArrayList<String>(10);
        for (Map<String,String> map: sel) {
            // Each form is exported by its number. Example: if three forms are selected and the
            // second returns retcode "1", the first two messages are shown and the third form is
            // never exported, because the failing message is added before the break.
            IDataSetOperater dbOperator = new AbstractDataSetOperater(map.get("fNumber"));
            Map<String,Object> retMap = dbOperator.expBaseData(libAddress.getLibAddress());
            messageList.add(retMap.get(MESSAGE).toString());
            if (!retMap.get("retcode").equals("0")) {
                break;
            }
        }
        // All collected messages are shown together, one per line.
        this.getView().showTipNotification(StringUtils.join(messageList.toArray(new String[] {}), "\r\n"));
    }
    /**
     * Opens the import dialog that impForm also uses and adds the isCallBaseDataImpAndExp param; a
     * returned map comes back through NEW_FORM_CALLBACK and opens the designer.
     */
    private void impFormData() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("ide_impmeta");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        CloseCallBack callBack = new CloseCallBack(this, NEW_FORM_CALLBACK);
        parameter.setCloseCallBack(callBack);
        parameter.setCustomParam("isCallBaseDataImpAndExp", true);//区分从哪里调用
        this.getView().showForm(parameter);
    }
    
    /**
     * Commits the business data of the ticked forms to SVN, after the same checks on selection,
     * model type, single subsystem and address as expFormData.
     */
    private void checkInFormData() {
        List<Map<String,String>> sel = getMulSelector();
        if (sel == null || sel.isEmpty()) {
            getView().showTipNotification(ResManager.loadKDString("没有选择要签入数据的表单", "FormListPlugin_4", BOS_DESIGNER_PLUGIN));
            return; 
        }
        for (Map<String,String> map: sel) {
            if (!map.get("modeltype").equalsIgnoreCase("BaseFormModel") && !map.get("modeltype").equalsIgnoreCase("BillFormModel")) {
                getView().showTipNotification(ResManager.loadKDString("只支持签入基础资料或单据的数据", "FormListPlugin_5", BOS_DESIGNER_PLUGIN));
                return;
            }
        }
        HashSet<String> subSystemList = new HashSet<String>();
        for (Map<String,String> map: sel) {
            subSystemList.add(map.get("subsystem"));
        }
        if (subSystemList.size()> 1) {
            getView().showTipNotification(ResManager.loadKDString("同时签入数据的表单不能是多个子系统！", "FormListPlugin_6", BOS_DESIGNER_PLUGIN));
            return;
        }
        String subFNumber = subSystemList.iterator().next();
        LibAddress libAddress = checkAddress(subFNumber);
        if (libAddress == null) {
            getView().showTipNotification(TIP_SUBSYSTEM_NOT_EXIST);
            return; 
        }
        if (StringUtils.isEmpty(libAddress.getLibAddress())) {
            getView().showTipNotification(ResManager.loadKDString("导出路径设置不正确，请检查", "FormListPlugin_3", BOS_DESIGNER_PLUGIN));
            return;
        }
        List<String> messageList = new ArrayList<String>(10);
        for (Map<String,String> map: sel) {
            String number = map.get("fNumber");
            // Each commit runs for one form number, and its message is kept for the final summary.
            IDataSetOperater dbOperator = new AbstractDataSetOperater(number);
            Map<String,Object> retMap = dbOperator.commitBaseDataToSvn();
            messageList.add(retMap.get(MESSAGE).toString());
            // A retcode of "-2" opens the login dialog and returns without showing the messages
            // gathered so far; other codes move on to the next form. After login the callback runs
            // this method again.
            if(retMap.get("retcode").equals( "-2")) {
                showLoginForm(retMap.get("subsystem").toString(), LOGIN_DATA_CALLBACK);
                return ;
            }
        }
        // Reached only when no form asked for a login.
        this.getView().showTipNotification(StringUtils.join(messageList.toArray(new String[] {}), "\r\n"));
    }
    
    /**
     * Opens the unit test form as a new tab in the main page's tabap container.
     */
    private void unitTest() {
        Map<String, Object> para = new HashMap<String, Object>();
        para.put("formId", "ide_unit_test");
        FormShowParameter showParameter = FormShowParameter.createFormShowParameter(para);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.getOpenStyle().setTargetKey(TAB_AP);
        getView().showForm(showParameter);
        
    }
    /**
     * 单元测试域数据库表单是否成功发布
     */
    private void unitTestRelease() {
        // Shows the unit test detail records through the generic list form bos_list, in a tab of
        // tabap.
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("ide_unit_test_detail");
        parameter.setFormId("bos_list");
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.getOpenStyle().setTargetKey(TAB_AP);
        getView().showForm(parameter);
    }
    /**
     * Key of the main page tab container where the unit test pages and the entity lists open.
     */
    private static final String TAB_AP = "tabap";
    /**
     * Shows the domain model type page as a modal dialog with no close callback.
     */
    private void listDomainModelType() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("ide_domainmodeltype");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(parameter);
    }
    
    private void newSubSystem() {
    }


	/**
	 * Returns the subsystem's library address record, or null. Null comes back when MetadataUtil
	 * finds no record and also when the record found has an empty address; in the second case an
	 * error that names the subsystem is shown here before returning.
	 */
	private LibAddress checkAddress(String subFNumber) {
        LibAddress libAddress = MetadataUtil.getLibAddress(subFNumber);
        if (libAddress != null && StringUtils.isEmpty(libAddress.getLibAddress())) {//libSvnURLIsEmpty
        	// the library selection dialog is disabled, so only an error is shown
        	boolean ide_svn_choselibIsDeprecated = true;
        	if (!ide_svn_choselibIsDeprecated) {
	            FormShowParameter parameter = new FormShowParameter();
	            parameter.setFormId("ide_svn_choselib"); 
	            parameter.getOpenStyle().setShowType(ShowType.Modal);
	            parameter.setCustomParam(SUB_FNUMBER, subFNumber);
	            parameter.setCloseCallBack(new CloseCallBack(this, SET_ADDRESS_CALLBACK));
	            this.getView().showForm(parameter);
	            return null;
        	} else {
        		this.getView().showErrorNotification(String.format(ResManager.loadKDString("checkAddress %s 失败，getLibAddress 为空", "FormListPlugin_7", BOS_DESIGNER_PLUGIN), subFNumber));
        		return null;
        	}
        }
        return libAddress;
    }
    
    
    /**
     * Login whose success reruns listSVNForm.
     */
    private void showLoginForm(String subFNumber) {
        showLoginForm(subFNumber, LOGIN_CALLBACK);
    }

    /**
     * Opens the SVN login dialog for a subsystem; callBackId decides which check-in closedCallBack
     * restarts after the login.
     */
    private void showLoginForm(String subFNumber, String callBackId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setFormId("ide_svn_login");
        parameter.setCustomParam("subsystem", subFNumber);
        parameter.setCloseCallBack(new CloseCallBack(this, callBackId));
        this.getView().showForm(parameter);
    }
    
    /**
     * Instance field, loaded through ResManager when the plugin object is created, and shared by
     * every tip about an address that could not be found.
     */
    public String TIP_SUBSYSTEM_NOT_EXIST = ResManager.loadKDString("子系统不存在，请检查！", "FormListPlugin_8", BOS_DESIGNER_PLUGIN);

    /**
     * Checks out, exports again and commits the metadata files of the ticked forms to SVN. It
     * checks the selection and the subsystem the same way the export actions do, then authorizes
     * before touching any file; when authorize fails it leaves the reason in operationInfo.
     */
    private void listSVNForm() {
        List<Map<String,String>> sel = getMulSelector();
        if (sel == null || sel.isEmpty()) {
            getView().showTipNotification(ResManager.loadKDString("没有选择签入的元数据！", "FormListPlugin_9", BOS_DESIGNER_PLUGIN));
            return; 
        }
        HashSet<String> subSystemList = new HashSet<String>();
        for (Map<String,String> map: sel) {
            subSystemList.add(map.get("subsystem"));
        }
        if (subSystemList.size()> 1) {
            getView().showTipNotification(ResManager.loadKDString("同时签入的元数据不能是多个子系统！", "FormListPlugin_10", BOS_DESIGNER_PLUGIN));
            return;
        }
        String subFNumber = subSystemList.iterator().next();
        
        LibAddress libAddress = checkAddress(subFNumber);
        if (libAddress == null) {
            getView().showTipNotification(TIP_SUBSYSTEM_NOT_EXIST);
            return; 
        }
        

        MetadataUtil metadataUtil = new MetadataUtil();
        OperationInfo operationInfo = new OperationInfo();
        boolean flag =  metadataUtil.authorize(subFNumber, operationInfo);
        if (!flag) {
            // A wrong-password message or an empty reason opens the login dialog; any other reason
            // is shown as a tip.
            if (operationInfo.getErrorMessageString().equals(ResManager.loadKDString("用户名密码错误", "FormListPlugin_11", BOS_DESIGNER_PLUGIN)) || StringUtils.isEmpty(operationInfo.getErrorMessageString())) {
                showLoginForm(subFNumber);
                return;
            } else {
                getView().showTipNotification(operationInfo.getErrorMessageString());
                return;
            }
        }
        List<String> fileList = new ArrayList<String>(10);
        List<String> numberList = new ArrayList<String>(10);
        // The form numbers are used both for the check-out and for the success message.
        for (Map<String,String> map: sel) {
            String fNumber = map.get("fNumber");
            numberList.add(fNumber);
        }
        // Check-out errors collect in operationInfo and later block the commit.
        metadataUtil.checkOutFiles(subFNumber, libAddress, numberList.toArray(new String[] {}), operationInfo);
        
        for (Map<String,String> map: sel) {
            String fNumber = map.get("fNumber");
            String fid = map.get("fid");
            // Export errors join the check-out's errors; any of them stops the check-in before
            // the commit and is shown as its failure.
            operationInfo.getErrorMessage().addAll(metadataUtil.expMetadata(fid, libAddress).getErrorMessage());
            // The files to commit for each form come from getExePath, not from the export result.
            List<String> thisFileList = metadataUtil.getExePath(fNumber, libAddress);
            fileList.addAll(thisFileList);
        }
        if (!fileList.isEmpty()) {
            // The commit runs only when nothing has failed so far. commitToSVN replaces
            // operationInfo with its own result, so the checks below see the commit's errors and
            // paths.
            if (operationInfo.getErrorMessage().isEmpty()) {
                operationInfo = metadataUtil.commitToSVN(fileList, subFNumber, libAddress);
            }
            if (!operationInfo.getErrorMessage().isEmpty()) {
                // An authentication failure on check-out or commit opens the login dialog. Its callback runs
                // this method again with the rows selected at that time.
                if (operationInfo.getErrorMessageString().contains("Authentication required for ")) {
                    showLoginForm(subFNumber);
                    return;
                }
                // When some files went in before the failure, their paths are listed ahead of the
                // reasons.
                String successMsg = operationInfo.getFilePath().isEmpty() ? "" : MessageFormat.format(ResManager.loadKDString("\r\n签入成功有文件有：\r\n{0}，", "FormListPlugin_12", BOS_DESIGNER_PLUGIN),operationInfo.getFilePathString());
                this.getView().showErrorNotification(MessageFormat.format(ResManager.loadKDString("签入失败{0}失败原因如下:\r\n{1}", "FormListPlugin_13", BOS_DESIGNER_PLUGIN),successMsg,operationInfo.getErrorMessageString()));
                return;
            } else {
                // The success message names every selected form number, separated by commas.
                this.getView().showSuccessNotification(String.format(ResManager.loadKDString("%s签入成功！", "FormListPlugin_14", BOS_DESIGNER_PLUGIN),String.join(",", numberList.toArray(new String[]{} ))));
            }
        } else {
            // Reached when getExePath gave no paths for any selected form.
            this.getView().showErrorNotification(ResManager.loadKDString("签入失败，没有需要签入的本地文件！", "FormListPlugin_15", BOS_DESIGNER_PLUGIN));
        }
    }
    
    private void addPcLayout() {
    }
    
    /**
     * Opens the new print template dialog with the fields of the focused row; with no focused row
     * the map is empty. The result comes back through NEW_LAYOUT_CALLBACK and opens the designer.
     */
    private void addNewPrintTemplate() {
        Map<String,String> sel = getCurrentSelector();
        //create the new form show parameter
        FormShowParameter parameter = new FormShowParameter();
        //set the form id
        parameter.setFormId("ide_newprinttemplate");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        //set the close handle
        CloseCallBack callBack = new CloseCallBack(this, NEW_LAYOUT_CALLBACK);
        //set selected data
        parameter.setCustomParam("selectRow", sel);
        parameter.setCloseCallBack(callBack);
        //show form
        this.getView().showForm(parameter);
    }
    
    /**
     * Imports metadata; a returned parameter map opens a new designer window through
     * NEW_FORM_CALLBACK.
     */
    private void impForm() {
        //create the new form show parameter
        FormShowParameter parameter = new FormShowParameter();
        //set the form id
        parameter.setFormId("ide_impmeta");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        //set the close handle
        CloseCallBack callBack = new CloseCallBack(this, NEW_FORM_CALLBACK);
        parameter.setCloseCallBack(callBack);
        //show form
        this.getView().showForm(parameter);
    }
    
    /**
     * Exports the metadata files of the ticked forms to the subsystem's library path, after the
     * same selection and address checks as expFormData but with no model type check.
     */
    private void expForm() {
        List<Map<String,String>> sel = getMulSelector();
        if (sel == null || sel.isEmpty()) {
            this.getView().showTipNotification(ResManager.loadKDString("没有选择要导出的元数据！", "FormListPlugin_17", BOS_DESIGNER_PLUGIN));
            return; 
        }
        HashSet<String> subSystemList = new HashSet<String>();
        for (Map<String,String> map: sel) {
            subSystemList.add(map.get("subsystem"));
        }
        if (subSystemList.size()> 1) {
            getView().showTipNotification(ResManager.loadKDString("同时导出的元数据不能是多个子系统！", "FormListPlugin_16", BOS_DESIGNER_PLUGIN));
            return;
        }
        String subFNumber = subSystemList.iterator().next();
        LibAddress libAddress = checkAddress(subFNumber);
        if (libAddress == null) {
            getView().showTipNotification(TIP_SUBSYSTEM_NOT_EXIST);
            return; 
        }
        if (StringUtils.isEmpty(libAddress.getLibAddress())) {
            getView().showTipNotification(ResManager.loadKDString("导出路径设置不正确，请检查", "FormListPlugin_3", BOS_DESIGNER_PLUGIN));
            return;
        }
        MetadataUtil metadataUtil = new MetadataUtil();
        List<String> fileList = new ArrayList<String>();
        List<String> messageList = new ArrayList<String>();
        // Unlike in expFormData, a failing form does not stop the loop: every form is tried and
        // its errors and files are collected, and a null result adds nothing.
        for (Map<String,String> map: sel) {
            String fid = map.get("fid");
            OperationInfo operationInfo = metadataUtil.expMetadata(fid, libAddress);
            if (operationInfo != null) {
                messageList.addAll(operationInfo.getErrorMessage());
                fileList.addAll(operationInfo.getFilePath());
            }
        }
        String filePathString = StringUtils.join(fileList.toArray(new String[] {}), "\r\n");
        String errorMessageString = StringUtils.join(messageList.toArray(new String[] {}), "\r\n");
        // Any error turns the whole result into an error notice, which still lists the files that
        // were written.
        if (messageList.isEmpty()) {
            this.getView().showSuccessNotification(MessageFormat.format(ResManager.loadKDString("导出成功,导出文件列表：\r\n{0}", "FormListPlugin_18", BOS_DESIGNER_PLUGIN), filePathString));
            return;
        } else {
            this.getView().showErrorNotification(MessageFormat.format(ResManager.loadKDString("导出失败，导出成功有文件有：\r\n{0},失败原因如下:\r\n{1}", "FormListPlugin_19", BOS_DESIGNER_PLUGIN),filePathString,errorMessageString));
            return;
        }
    }
    
    /**
     * Asks for confirmation before deleting the focused form; with no focused row the id is null
     * and nothing happens. The delete itself runs in closedCallBack under the action id "delForm".
     */
    private void delForm() {
        Map<String,String> sel = getCurrentSelector();
        if (sel.get(PARAM_ID) == null) {
            return;
        }
        //create the new form show parameter
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        //set the form id
        parameter.setFormId("ide_confirmdlg");
        parameter.setCustomParam(MESSAGE, ResManager.loadKDString("确定要删除“", "FormListPlugin_20", BOS_DESIGNER_PLUGIN)+sel.get(PARAM_NAME)+ResManager.loadKDString("”吗？", "FormListPlugin_21", BOS_DESIGNER_PLUGIN));
        //set the close handle
        CloseCallBack callBack = new CloseCallBack(this, "delForm");
        parameter.setCloseCallBack(callBack);
        //show form
        this.getView().showForm(parameter);
    }
    
    /**
     * Opens the runtime list of the focused form; a null model type means that no row has focus.
     */
    private void listForm() {
        Map<String,String> sel = getCurrentSelector();
        if (sel.get(PARAM_MODEL_TYPE) == null) {
            return;
        }
        // Widget and dynamic form models have no list, so only a tip is shown.
        if(sel.get(PARAM_MODEL_TYPE).equalsIgnoreCase("WidgetFormModel") || sel.get(PARAM_MODEL_TYPE).equalsIgnoreCase("DynamicFormModel")) {
            this.getView().showTipNotification(ResManager.loadKDString("动态表单不存在列表！", "FormListPlugin_22", BOS_DESIGNER_PLUGIN));
        } else {
            String id = sel.get(PARAM_ID);
            String entityId = sel.get("entityId");
            String modelType = sel.get(PARAM_MODEL_TYPE);	
            // Both numbers are looked up by id; the entity id comes from the "entityId" key that
            // getCurrentSelector writes.
            String number = DesignerData.getNumberById(id);
            String entityNumber = DesignerData.getEntityNumberById(entityId);
            // A mobile list opens on the client through an openUrl action to the dform route with
            // the form number; any other model opens the entity's list in a tabap tab.
            if("MobileListModel".equals(modelType)) {
                IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
                String mobileListURL="#/dform?formId="+number;
                proxy.addAction("openUrl",mobileListURL);
            } else {
                ListShowParameter parameter = new ListShowParameter();
                parameter.setBillFormId(entityNumber);
                parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                parameter.getOpenStyle().setTargetKey(TAB_AP);
                this.getView().showForm(parameter);
            }

        }
    }
    
    /**
     * Previews the focused form's list in the mobile preview page in a new window, passing the
     * form number and the model type "moblist". The model type comparisons put the constant first,
     * so an empty selection falls through to the else branch instead of throwing.
     */
    private void previewMobList() {
        Map<String, String> sel = getCurrentSelector();
        if (("WidgetFormModel".equalsIgnoreCase(sel.get(PARAM_MODEL_TYPE))) || ("DynamicFormModel".equalsIgnoreCase(sel.get(PARAM_MODEL_TYPE)))) {
            this.getView().showTipNotification(ResManager.loadKDString("动态表单不存在列表！", "FormListPlugin_22", BOS_DESIGNER_PLUGIN));
        } else {
            String id = sel.get(PARAM_ID);
            String tempNumber = DesignerData.getNumberById(id);
            Map<String, Object> para = new HashMap<>();
            String number = BOS_MOBILEPREVIEW;
            para.put("formId", number);
            FormShowParameter showParameter = FormShowParameter.createFormShowParameter(para);
            showParameter.setCustomParam("number", tempNumber);
            showParameter.setCustomParam("modelType", "moblist");
            showParameter.getOpenStyle().setShowType(ShowType.NewWindow);
            showParameter.setClientParam("preview", "true");
            getView().showForm(showParameter);
        }
    }
    
    /**
     * Does not open the designer; it only shows a message with a plain confirm listener.
     */
    private void openForm() {
        this.getView().showMessage(ResManager.loadKDString("因分库分表必须指定应用，此处打开后保存元数据可能不正确，修改元数据请进入开发者平台打开。", "FormListPlugin_23", BOS_DESIGNER_PLUGIN), MessageTypes.Default, new ConfirmCallBackListener());
    }
    
    /**
     * Reads the grid's focus row into a map; when no row has focus the focus row is below 0 and
     * the map is empty, so callers test a key for null. The subsystem is stored under subFnumber
     * and the entity id under entityId, which are not the keys getMulSelector uses.
     */
    private Map<String,String> getCurrentSelector(){
        Map<String,String> sel = new HashMap<String,String>();
        AbstractGrid grid = (AbstractGrid)this.getView().getControl(FORM_LIST);
        int row = grid.getEntryState().getFocusRow();
        if(row >= 0) {
            sel.put(PARAM_ID, (String) this.getModel().getValue(PARAM_ID, row));
            sel.put(PARAM_MODEL_TYPE, (String) this.getModel().getValue(PARAM_MODEL_TYPE, row));
            sel.put("entityId", (String) this.getModel().getValue(PARAM_ENTITY_ID, row));
            sel.put(PARAM_NUMBER, (String) this.getModel().getValue(PARAM_NUMBER, row));
            sel.put(PARAM_NAME,(String) this.getModel().getValue(PARAM_NAME, row));
            sel.put(PARAM_SYBSYSID, (String) this.getModel().getValue(PARAM_SYBSYSID, row));
            sel.put(SUB_FNUMBER,(String) this.getModel().getValue(PARAM_SUBSYSTEM, row));
        }
        return sel;
    }
    
	/**
	 * Reads each ticked row into a map keyed fid, modeltype, entityid, fNumber and subsystem; with
	 * nothing ticked the list is empty, not null.
	 */
	private List<Map<String, String>> getMulSelector() {
		AbstractGrid grid = (AbstractGrid) this.getView().getControl(FORM_LIST);
		int[] row = grid.getEntryState().getSelectedRows();
		List<Map<String, String>> list = new ArrayList<Map<String, String>>(10);
		for (int i = 0; i < row.length; i++) {
			Map<String, String> sel = new HashMap<String, String>();
			sel.put("fid", (String) this.getModel().getValue(PARAM_ID, row[i]));
			sel.put("modeltype", (String) this.getModel().getValue(PARAM_MODEL_TYPE, row[i]));
			sel.put("entityid", (String) this.getModel().getValue(PARAM_ENTITY_ID, row[i]));
			sel.put("fNumber", (String) this.getModel().getValue(PARAM_NUMBER, row[i]));
			// A null subsystem becomes "Bos", so rows without a subsystem count as one subsystem
			// in the single-subsystem checks.
			sel.put("subsystem", (String) this.getModel().getValue(PARAM_SUBSYSTEM, row[i]) == null ? "Bos"
					: (String) this.getModel().getValue(PARAM_SUBSYSTEM, row[i]));
			list.add(sel);
		}
		return list;

	}

    /**
     * Opens the new form dialog; the parameter map it returns comes back through NEW_FORM_CALLBACK
     * and opens the designer.
     */
    private void newForm() {
        //create the new form show parameter
        FormShowParameter parameter = new FormShowParameter();
        //set the form id
        parameter.setFormId("ide_newform");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        //set the close handle
        CloseCallBack callBack = new CloseCallBack(this, NEW_FORM_CALLBACK);
        parameter.setCloseCallBack(callBack);
        //show form
        this.getView().showForm(parameter);
    }

    /**
     * A double click on a row does the same as the open button.
     */
    @Override
    public void entryRowDoubleClick(RowClickEvent evt) {
        openForm();
    }
    /**
     * Sends a client-side "photos" action that carries this page's id; nothing is computed on the
     * server.
     */
    private void photos(){
    	IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		Map<String,Object> arg = new HashMap<String,Object>();
		arg.put("pageId", this.getView().getPageId());
		proxy.addAction("photos",arg);
    }
    
	/**
	 * Lets the user choose a new parent for the focused form, and the selector gets the form's
	 * model type. With no focused row nothing opens. The choice comes back under
	 * "resetparentback".
	 */
	private void resetParent() {
		Map<String, String> sel = getCurrentSelector();
		String modelType = sel.get(PARAM_MODEL_TYPE);
		if (modelType != null) {
			FormShowParameter showParameter = new FormShowParameter();
			showParameter.setFormId("ide_formselector");
			showParameter.getOpenStyle().setShowType(ShowType.Modal);
			showParameter.setCustomParam(MODE_TYPE, modelType);
			CloseCallBack closeCallBack = new CloseCallBack(this, "resetparentback");
			showParameter.setCloseCallBack(closeCallBack);
			this.getView().showForm(showParameter);
		}
	}

	/**
	 * Applies the new parent to the row that has focus when the selector closes; the success tip
	 * is shown after MetadataExtends.resetParent returns.
	 */
	private void resetParent(String newParentId) {
		Map<String, String> sel = getCurrentSelector();
		MetadataExtends.resetParent(sel.get("id"), newParentId);
		this.getView().showTipNotification(ResManager.loadKDString("重新指定父表单成功", "FormListPlugin_24", BOS_DESIGNER_PLUGIN));
	}
}
