/*
 * Edits the list of filter conditions that belong to one sign scheme, whose id arrives as a string
 * custom parameter. When new data is created, the grid is cleared and refilled from the stored
 * scheme entries. Clicking a filter name opens a modal filter editor, and its close callback
 * writes the name and condition back into the current row. Switching a row's enable flag clears
 * the flag on every other row. Saving first checks that at most one row is enabled. Then, in one
 * transaction, it deletes the stored filter rows, saves the grid rows as new objects, writes the
 * scheme back, clears its cache and closes the form.
 */
package kd.bos.designer.ca;

import java.util.EventObject;
import java.util.Map;

import kd.bos.data.BusinessDataReader;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class SignSchemeFilterEditPlugin extends AbstractFormPlugin {

    // 签章体系表
    private static final String TABLE_SIGNSCHEME = "t_bd_signscheme";
    /**
     * Entity number of the sign scheme. It is used both for the entry query and for the metadata
     * that is written back after a save.
     */
    private static final String ENTRY_SIGNSCHEME = "sign_scheme";
    // 签章体系过滤方案条件表
    private static final String TABLE_FILTER = "t_bd_signschemefilter";
    /**
     * Entity type that each saved grid row is built from.
     */
    private static final String SIGNENTITY_FILTER = "bos_sign_filter_entry";
    //过滤器
    private static final String FILTER_EDIT = "bos_signfilteredit";
    //打印过滤器
    private static final String FILTER_EDIT1 = "bos_printfilterediter";

    /**
     * Key of the grid entry that holds the filter rows on this form.
     */
    private static final String FILTER_ENTRY = "filterentity";
    //单据标识
    private static final String BIZOBJECTID = "bizobjectid";

    private static final String ENABLE = "enable";

    private static final String FILTERTYPE = "filtertype";
    //过滤名称
    private static final String FILTERNAME = "filtername";
    //过滤条件
    private static final String FILTERCONDITION = "filtercondition";
    //序号
    private static final String SEQ = "sseq";

    private static final String ID = "id";

    private static final String TOOL_BAR = "toolbar";

    private static final String BTN_ADD_LINE = "btnaddline" ;
    private static final String BTN_DELETE_LINE = "btndeleteline" ;
    private static final String BTN_SAVE = "btnsave" ;

    /**
     * Custom parameter key. Its value is the scheme's long id in string form.
     */
    private static final String SIGN_SCHEME_ID = "signSchemeId";
    private static final String BOS_DESIGNER_PLUGIN = "bos-designer-plugin";

    @Override
    public void initialize(){
        // Only the save button and the filter name field get click listeners, so click sees only
        // these two keys.
        this.addClickListeners(new String[]{BTN_SAVE});
        this.addClickListeners(new String[]{FILTERNAME});
        this.addItemClickListeners(new String[]{TOOL_BAR});

    }
    @Override
    public void itemClick(ItemClickEvent evt) {

    }

    @Override
    public void click(EventObject evt) {
        Control c = (Control) evt.getSource();
        // The key is lowercased so it matches the lowercase key constants in the switch.
        String itemkey = c.getKey().toLowerCase();
        switch (itemkey) {
            case BTN_SAVE:
                // 保存
                if(!checkData()){
                    return;
                }
                String signSchemeIdStr = (String) this.getView().getFormShowParameter().getCustomParam(SIGN_SCHEME_ID);
                // This parse has no blank check, unlike afterCreateNewData, so a missing id fails
                // here before any delete runs.
                Long signSchemeId = Long.parseLong(signSchemeIdStr);
                // The delete and the re-save share one transaction. markRollback on any exception
                // keeps the old rows from being removed without the new ones taking their place,
                // and the exception is then rethrown to the caller.
                try (TXHandle txHandle = TX.beginRequired()) {
                    try {
                        deleteEntry(signSchemeId);
                        saveData();
                    } catch (Exception saveEx) {
                        txHandle.markRollback();
                        throw saveEx;
                    }
                }

                break;
            case FILTERNAME:
                showFilterEditer();
                break;
            default:
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // FILTERNAME is the action id that showFilterEditer gives its close callback, so only the
        // filter editor's result is handled here.
        if (actionId.equalsIgnoreCase(FILTERNAME)) {
            Map<String, Object> retData = (Map<String, Object>) closedCallBackEvent.getReturnData();
            // A null result leaves the row unchanged.
            if(retData != null 	){
                // The row that is current when the editor closes receives the values, which is the
                // row that was current when it opened.
                int currentRowIndex = getModel().getEntryCurrentRowIndex(FILTER_ENTRY);
                getModel().setValue(FILTERNAME, retData.get("name"), currentRowIndex);
                getModel().setValue(FILTERCONDITION, retData.get("condition"), currentRowIndex);
            }
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {

        // Existing rows are removed first so that the loaded entries are not appended to rows
        // already in the grid.
        clearAllEntryRow();
        IDataModel model = this.getModel();
        String signSchemeId = (String) this.getView().getFormShowParameter().getCustomParam(SIGN_SCHEME_ID);
        signSchemeId = signSchemeId == null ?"":signSchemeId;
        // A missing or blank id becomes 0 instead of making parseLong throw.
        Long signSchemePkId = StringUtils.isBlank(signSchemeId) ? 0L : Long.parseLong(signSchemeId);
        // 1.查询该主键下所有模板规则
        QFilter schemeFilter = new QFilter("id", "=", signSchemePkId);
        QFilter[] filters = {schemeFilter};
        // The field list aliases each filterentry field to its bare name, for example
        // "filterentry.enable enable". Each result row therefore carries formnumber plus one
        // entry's fields under the same keys the grid uses.
        DynamicObjectCollection signSchemeFilterEntry = QueryServiceHelper.query(ENTRY_SIGNSCHEME,
                ID+","+"formnumber"+","+"filterentry" + "."+ENABLE + " " +ENABLE+","+"filterentry" + "."+FILTERTYPE +" "
                        + FILTERTYPE+","+"filterentry" + "."+FILTERNAME +" "+ FILTERNAME+","+"filterentry"
                        + "."+FILTERCONDITION +" "+ FILTERCONDITION ,
                filters);
        // 2.回填分录字段
        if(null != signSchemeFilterEntry && signSchemeFilterEntry.size() >0){
            //设置对应单据
            this.getModel().setValue(BIZOBJECTID,signSchemeFilterEntry.get(0).getString("formnumber"));
            for (int i = 0; i < signSchemeFilterEntry.size(); i++) {
                DynamicObject filterObj = signSchemeFilterEntry.get(i);
                // Rows with neither a condition nor a filter type are not copied into the grid.
                if(!StringUtils.isBlank(filterObj.get(FILTERCONDITION)) || !StringUtils.isBlank(filterObj.get(FILTERTYPE))){
                    int row = model.createNewEntryRow(FILTER_ENTRY);
                    model.setValue(ENABLE, filterObj.get(ENABLE), row);
                    model.setValue(FILTERTYPE, filterObj.get(FILTERTYPE), row);
                    model.setValue(FILTERNAME, filterObj.get(FILTERNAME), row);
                    model.setValue(FILTERCONDITION, filterObj.get(FILTERCONDITION), row);
                }
            }
        }


    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        IDataEntityProperty obj = e.getProperty();
        // Only changes to the enable field trigger the single-enabled rule.
        if(ENABLE.equalsIgnoreCase(obj.getName())){
            setEnable();
        }
    }

    private void saveData() {

        IDataModel model = this.getModel();
        String signSchemeId = (String) this.getView().getFormShowParameter().getCustomParam(SIGN_SCHEME_ID);
        // 1.遍历列表数据
        DynamicObjectCollection list = model.getEntryEntity(FILTER_ENTRY);
        // One slot per grid row, filled by index. An empty grid gives an empty array to save.
        DynamicObject[] filterArr = new DynamicObject[list.size()];
        for (int i =0; i < list.size(); i++) {
            // 2.将模板规则数据填充到模板规则对象
            DynamicObjectType dt = EntityMetadataCache.getDataEntityType(SIGNENTITY_FILTER);
            DynamicObject schemeFilter = new DynamicObject(dt);
            // Every row gets the scheme id as its id, which is the Fid value that deleteEntry
            // removes by.
            schemeFilter.set(ID, signSchemeId);
            schemeFilter.set(ENABLE, model.getValue(ENABLE,i));
            schemeFilter.set(FILTERTYPE, model.getValue(FILTERTYPE,i));
            schemeFilter.set(FILTERNAME, model.getValue(FILTERNAME, i));
            schemeFilter.set(FILTERCONDITION, model.getValue(FILTERCONDITION, i));
            filterArr[i]=schemeFilter;
        }

        // Saves the rebuilt rows after deleteEntry has cleared the old ones in the same
        // transaction.
        SaveServiceHelper.save(filterArr);

        // 主实体属性
        MainEntityType type = EntityMetadataCache.getDataEntityType(ENTRY_SIGNSCHEME);
        DataEntityCacheManager cacheManager = new DataEntityCacheManager(type);
        // Loads the scheme by its id. The result map is keyed by a long, which is why the string
        // id is parsed in the get below.
        Map<Object, DynamicObject> objs = BusinessDataReader.loadFromCache(new Object[] {signSchemeId}, type);
        DynamicObject obj = objs.get(Long.parseLong(signSchemeId));
        // Writes the loaded scheme back through the business data writer.
        BusinessDataWriter.update(type, new Object[] {obj});
        // 清空缓存，重新读取最新值
        cacheManager.removeByFilterDt();
        this.getView().showSuccessNotification(
                ResManager.loadKDString("保存成功。", "SignSchemeFilterEditPlugin_0", BOS_DESIGNER_PLUGIN));
        // The form closes only after the save, the update and the cache removal have all finished
        // without throwing.
        this.getView().close();
    }

    /**
     * Deletes every stored filter row for the scheme by key, so a save fully replaces the set. It
     * runs in the caller's transaction, which rolls back on any exception.
     */
    private void deleteEntry(Long id) {
        // One BIGINT parameter is bound to the single placeholder in the statement.
        SqlParameter[] params = new SqlParameter[1];
        params[0] = new SqlParameter(":Fid", java.sql.Types.BIGINT, id);
        String SQL = String.format("delete from %s where Fid = ?;", TABLE_FILTER);
        // Runs on the basedata route, so the delete joins the transaction begun in click.
        DB.execute(DBRoute.basedata,SQL, params);
    }

    /**
     * 清空所有的分录行
     */
    private void clearAllEntryRow() {
        IDataModel model = getModel();
        int rowCount = model.getEntryRowCount(FILTER_ENTRY);
        // Rows are deleted from the last to the first so that removing a row does not shift the
        // rows still to be deleted. With three rows, indexes 2, 1 and 0 are removed in turn.
        for (int i = rowCount - 1; i >= 0; i--) {
            model.deleteEntryRow(FILTER_ENTRY, i);
        }
    }

    private void showFilterEditer() {
        int currentRowIndex = getModel().getEntryCurrentRowIndex(FILTER_ENTRY);
        Object name = getModel().getValue(FILTERNAME, currentRowIndex);
        Object condition = getModel().getValue(FILTERCONDITION, currentRowIndex);
        Object type = getModel().getValue(FILTERTYPE, currentRowIndex);
        // Rows whose filter type is 2 never open the editor.
        if(Integer.parseInt(type.toString()) == 2){
            return;
        }

        Map<String, Object> configInfo = this.getView().getFormShowParameter().getCustomParams();
        // The billformid custom parameter takes priority. The grid's bizobjectid value is used
        // only when that parameter is blank.
        String formId = (String)configInfo.get("billformid");
        if (StringUtils.isBlank(formId)) {
            Object bizEntity = getModel().getValue(BIZOBJECTID);
            formId = bizEntity == null ? null : (String) bizEntity;
        }
        // With no form number from either source, the user gets a message and no editor opens.
        if (StringUtils.isBlank(formId)) {
            this.getView().showMessage(
                    ResManager.loadKDString("单据标识为空。", "SignSchemeFilterEditPlugin_1", BOS_DESIGNER_PLUGIN));
            return;
        }
        // The form number is resolved to its metadata id so that the form's entity can be read.
        String id = MetadataDao.getIdByNumber(formId, MetaCategory.Form);
        FormMetadata formMeta = (FormMetadata) MetadataDao.readMeta(id, MetaCategory.Form);
        String entityId = formMeta.getEntityId();
        //表单与实体不同时，取实体标识
        if (!id.equals(entityId)) {
            formId = MetadataDao.getNumberById(entityId);
        }
        // The editor receives the form number and the row's current name and condition, opens
        // modally, and reports back through closedCallBack under the FILTERNAME action id.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(FILTER_EDIT);
        showParameter.setCustomParam("formid", formId);
        showParameter.setCustomParam("name", name);
        showParameter.setCustomParam("condition", condition);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // 设置关闭回调事件
        CloseCallBack closeCallBack = new CloseCallBack(this, FILTERNAME);
        showParameter.setCloseCallBack(closeCallBack);
        this.getView().showForm(showParameter);

    }
    private void setEnable() {

        DynamicObjectCollection doc = this.getModel().getEntryEntity(FILTER_ENTRY);
        // With no rows there is nothing to clear.
        if(doc == null || doc.isEmpty()){
            return;
        }
        int curIdx = this.getModel().getEntryCurrentRowIndex(FILTER_ENTRY);
        // A negative index means no current row, so the flags are left untouched.
        if(curIdx < 0){
            return;
        }
        // Every row except the current one is set to false, whatever value the current row now
        // holds. With three rows and current row 1, rows 0 and 2 become false.
        for(int i=0; i<doc.size(); i++){
            if(i != curIdx){
                this.getModel().setValue(ENABLE, false, i);
            }
        }


    }

    /**
     * Passes when zero or one row is enabled. An empty grid also passes.
     */
    private boolean checkData(){
        DynamicObjectCollection doc = this.getModel().getEntryEntity(FILTER_ENTRY);
        if(doc == null || doc.isEmpty()){
            return true;
        }
        int count = 0;
        for(int i=0; i<doc.size(); i++){
            DynamicObject obj = doc.get(i);
            // A null enable value counts as not enabled.
            boolean enable = obj.get(ENABLE) == null ? false : obj.getBoolean(ENABLE);
            if(enable){
                count++;
            }
        }
        // Two or more enabled rows fail the check and show a tip, for example rows 0 and 2 both
        // enabled.
        if(count > 1){
            this.getView().showTipNotification(ResManager.loadKDString("请保持开启一个过滤条件", "SignSchemeFilterEditPlugin_2", BOS_DESIGNER_PLUGIN));
            return false;
        }
        else{
            return true;
        }
    }

}
