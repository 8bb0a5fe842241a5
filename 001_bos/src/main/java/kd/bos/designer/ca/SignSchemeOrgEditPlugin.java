/*
 * Lets the user edit the organizations a signature scheme applies to, with the scheme id passed in
 * as the form's custom parameter. When the form opens, the scheme's stored organizations fill the
 * org entry grid and the multi-select org F7. The F7 and the grid are kept in step both ways, and
 * the include-sub-org flags survive each rebuild. On save, it rejects any organization already
 * used by another scheme of the same business object. It then deletes and rewrites the scheme's
 * org rows in one transaction, updates the scheme record and closes the form.
 */
package kd.bos.designer.ca;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.data.BusinessDataReader;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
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
import kd.bos.entity.property.MainOrgProp;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.ORM;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class SignSchemeOrgEditPlugin extends AbstractFormPlugin {

    /**
     * TABLE_ORG is the table deleteEntry clears; SIGNENTITY_ORG is the entity type of the rows
     * saveData writes back to it.
     */
    private static final String TABLE_SIGNSCHEME = "t_bd_signscheme";
    private static final String ENTRY_SIGNSCHEME = "sign_scheme";
    private static final String TABLE_ORG = "t_bd_signschemeorg";

    private static final String SIGNENTITY_ORG = "bos_signscheme_orgentity";

    private static final String SEQ = "sseq";
    private static final String ID = "id";
    private static final String NUMBER = "number";
    private static final String NAME = "name";

    private static final String TOOL_BAR = "toolbar";
    private static final String BTN_ADD_LINE = "btnaddline";
    private static final String BTN_DELETE_LINE = "btndeleteline";
    private static final String BTN_SAVE = "btnsave";

    private static final String ORG = "org";
    private static final String ORG_ID = "orgid";
    private static final String ORG_F7 = "orgf7";
    private static final String ENTITY_ORG = "orgentity";
    private static final String IS_INCLUDE_SUB_ORG = "isincludesuborg";
    private static final String BASE_DATA_ID = "fbasedataId";
    private static final String PROPERTY = "property";
    private static final String PROPERTY_VALUE = "propertyvalue";
    private static final String ENABLE = "enable";
    private static final String BIZOBJECTID = "bizobjectid";
    private static final String BTN_ADD = "btn_add";
    private static final String REFRESH = "refresh";
    private static final String SIGN_SCHEMEID = "signSchemeId";
    private static final String FORM_NUMBER = "formnumber";
    /**
     * Org function returned by getOrgFuncId whenever the business object does not give one of its
     * own.
     */
    private static final String DEFAULT_ORGFUNCID = "15";

    @Override
    public void initialize() {
        this.addClickListeners(BTN_SAVE);
        this.addItemClickListeners(TOOL_BAR);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        // Keys are lower-cased so they match the lower-case constants whatever case the toolbar
        // items use.
        String itemKey = evt.getItemKey().toLowerCase();

        switch (itemKey){
            case BTN_ADD_LINE:
                openOrgF7();
                break;
            case BTN_DELETE_LINE:
                // The delete button only resyncs the F7 with the rows left in the grid.
                refreshOrgf7();
                break;
        }
    }

    /**
     * 刷新适用组织
     */
    private void refreshOrgf7() {

        DynamicObjectCollection curOrgList = this.getModel().getEntryEntity(ENTITY_ORG);
        // 按当前分录中的组织重新设置F7的值
        Set<Long> ids = new HashSet<Long>();
        for(DynamicObject obj : curOrgList){
            ids.add(Long.parseLong(String.valueOf(obj.getDynamicObject(ORG_ID).getPkValue())));
        }
        // Setting the F7 fires propertyChanged, which rebuilds the grid from these ids and keeps
        // each remaining row's include-sub-org flag.
        this.getModel().setValue(ORG_F7,ids.toArray());
    }

    /**
     * 打开组织F7
     */
    private void openOrgF7() {

        MulBasedataEdit base = this.getControl(ORG_F7);
        // Limits the F7 to organizations of the business object's org function before opening it;
        // the user's choice comes back through propertyChanged on ORG_F7.
        base.setOrgFuncId(this.getOrgFuncId(this.getModel().getValue(BIZOBJECTID)));
        base.click();
    }

    /**
     * 获取组织功能id
     */
    private String getOrgFuncId(Object bizObject) {
        // Each check below falls back to DEFAULT_ORGFUNCID: no business object, unknown entity, no
        // main org field, a property missing from the type, or a main org field with no org
        // function.
        if(StringUtils.isBlank(bizObject)){
            return DEFAULT_ORGFUNCID;
        }
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(bizObject.toString());
        if (dataEntityType == null){
            return DEFAULT_ORGFUNCID;
        }
        String mainOrg = dataEntityType.getMainOrg();
        if (StringUtils.isBlank(mainOrg)){
            return DEFAULT_ORGFUNCID;
        }

        MainOrgProp org = (MainOrgProp) dataEntityType.getProperty(mainOrg);
        if (org == null){
            return DEFAULT_ORGFUNCID;
        }
        String orgfuncid = org.getOrgFunc();
        if (StringUtils.isBlank(orgfuncid)){
            return DEFAULT_ORGFUNCID;
        }
        return orgfuncid;
    }

    @Override
    public void click(EventObject evt) {

        Control control = (Control) evt.getSource();
        String itemkey = control.getKey().toLowerCase();

        switch (itemkey) {
            case BTN_SAVE:
                // The scheme id comes from the form's show parameter, not from the model, so the
                // plugin only edits an existing scheme.
                String signSchemeId = (String) this.getView().getFormShowParameter().getCustomParam(SIGN_SCHEMEID);
                if(! checkData(signSchemeId)){
                    return;
                }
                // The delete and the rewrite share one transaction. Any exception marks it for
                // rollback and is rethrown, so the old org rows return if the save fails.
                try (TXHandle txHandle = TX.beginRequired()) {
                    try {
                        deleteEntry(Long.parseLong(signSchemeId));
                        saveData();
                    } catch (Exception saveEx) {
                        txHandle.markRollback();
                        throw saveEx;
                    }
                }
                break;
        }
    }

    /**
     * 检查当前业务对象中的组织是否已存在于其他签名方案
     */
    private boolean checkData(String signSchemeId) {
        // Business object number of the scheme being edited; an empty string here makes
        // isDuplicateScheme skip the check.
        String bizObjectId = queryBizObjectById(signSchemeId);
        DynamicObjectCollection list = this.getModel().getEntryEntity(ENTITY_ORG);
        // An empty grid passes the check, so saving with no rows just removes all of the scheme's
        // organizations.
        if(! list.isEmpty()){
            Set<String> newOrgSet = new HashSet<>();
            for (int i = 0; i < list.size(); i++) {
                Object org = this.getModel().getValue(ORG_ID, i);
                // Rows with no organization chosen are left out of the comparison.
                if (org instanceof DynamicObject){
                    Object pkValue = ((DynamicObject) org).getPkValue();
                    newOrgSet.add(String.valueOf(pkValue));
                }
            }

            String msg = isDuplicateScheme(bizObjectId, signSchemeId, newOrgSet);
            if(StringUtils.isNotBlank(msg)){
                this.getView().showErrorNotification(msg);
                return false;
            }
        }
        return true;
    }

    /**
     * 根据签名方案id查询业务对象编码
     */
    private String queryBizObjectById(String signSchemeId){

        if(StringUtils.isBlank(signSchemeId)){
            return "";
        }
        ORM orm = ORM.create();
        // Looks up the scheme by primary key and reads only its form number.
        QFilter filer = new QFilter(ID, "=", Long.parseLong(signSchemeId));
        QFilter[] filters = new QFilter[] { filer };
        DynamicObject bizObj = orm.queryOne(ENTRY_SIGNSCHEME, ID + ", " + FORM_NUMBER, filters);
        return bizObj.getString(FORM_NUMBER);
    }

    /**
     * 同一业务对象中，如果其他签名方案已包含相同组织，则返回提示信息
     */
    private String isDuplicateScheme(String bizObjectId, String signSchemeId, Set<String> orgSet){

        if(StringUtils.isBlank(bizObjectId) || StringUtils.isBlank(signSchemeId)){
            return null;
        }

        // Matches every scheme of the same business object except the one being edited.
        QFilter[] qFilter = new QFilter[2];
        qFilter[0] = new QFilter(FORM_NUMBER, "=", bizObjectId);
        qFilter[1] = new QFilter(ID, "!=", Long.parseLong(signSchemeId));

        StringBuilder selectFileds = new StringBuilder();
        selectFileds.append(" id");
        selectFileds.append(", formnumber");
        selectFileds.append(", orgentry.orgid org");
        selectFileds.append(", orgentry.orgid.number number");

        // The query returns one row per scheme and org entry pair. A scheme with two organizations
        // gives two rows, each with the same id and formnumber.
        DynamicObjectCollection col = QueryServiceHelper.query(ENTRY_SIGNSCHEME, selectFileds.toString(), qFilter, null);
        if(col == null || col.size() == 0){
            return null;
        }

        List<String> allSchemeOrgList = new ArrayList<>();
        String name = "";
        for (DynamicObject obj : col) {
            // All rows share the filtered form number, so name ends up equal to bizObjectId and is
            // only used in the message.
            name = obj.getString(FORM_NUMBER);
            // Org ids are compared as strings, matching the strings checkData builds from the
            // primary keys.
            String orgId = obj.getString(ORG);
            if(StringUtils.isNotBlank(orgId)){
                allSchemeOrgList.add(orgId);
            }
        }

        List<String> duplicateOrgList = new ArrayList<>();
        for (String orgId : orgSet) {
            if(StringUtils.isBlank(orgId)){
                continue;
            }
            // Example: other schemes hold orgs 100 and 200 and the grid holds 200 and 300, so only
            // 200 is reported. The report order follows the HashSet's iteration order.
            if(allSchemeOrgList.contains(orgId)){
                duplicateOrgList.add(orgId);
            }
        }

        String msg = null;
        if(! duplicateOrgList.isEmpty()){
            String formatStr = ResManager.loadKDString("业务对象[%s]中下列组织已存在相同方案，请修改适用组织：[%s]", "SignSchemeOrgEditPlugin_0", "bos-designer-plugin");
            msg = String.format(formatStr, name, String.join("，", duplicateOrgList));
        }

        return msg;
    }

    /**
     * 加载已有组织
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        clearAllEntryRow();
        IDataModel model = this.getModel();
        String signSchemeId = (String) this.getView().getFormShowParameter().getCustomParam(SIGN_SCHEMEID);
        // A missing parameter becomes 0, which matches no scheme and leaves the grid empty.
        signSchemeId = signSchemeId == null ? "" : signSchemeId;

        Long signSchemePkId = StringUtils.isBlank(signSchemeId) ? 0 : Long.parseLong(signSchemeId);

        QFilter schemeFilter = new QFilter(ID, "=", signSchemePkId);
        QFilter[] filters = new QFilter[] { schemeFilter };

        DynamicObjectCollection signSchemeOrgEntry = QueryServiceHelper.query(
                ENTRY_SIGNSCHEME,
                ID + "," + FORM_NUMBER + "," + "orgentry.orgid orgid,"+"orgentry.isincludesuborg isincludesuborg,orgentry.orgid.number number,orgentry.orgid.name name",
                filters);
        Set<Long> orgSet = new HashSet<>();
        if(signSchemeOrgEntry != null && signSchemeOrgEntry.size() > 0){
            // Every row carries the same form number, so the first row sets the business object
            // that getOrgFuncId later reads.
            this.getModel().setValue(BIZOBJECTID, signSchemeOrgEntry.get(0).getString(FORM_NUMBER));
            for(int i = 0; i < signSchemeOrgEntry.size(); i++){
                DynamicObject orgObj = signSchemeOrgEntry.get(i);
                String orgid = orgObj.getString(ORG_ID);
                // The first row with a blank org number ends the loop, so no grid row is added for
                // it or for any row after it.
                if (StringUtils.isBlank(orgObj.get(NUMBER))){
                    break;
                }
                model.createNewEntryRow(ENTITY_ORG);
                // The row index i stays equal to the query index, because rows are only skipped by
                // the break above.
                model.setValue(ORG_ID, orgObj.get(ORG_ID), i);
                model.setValue(IS_INCLUDE_SUB_ORG, orgObj.get(IS_INCLUDE_SUB_ORG), i);
                orgSet.add(Long.parseLong(orgid));
            }
        }
        // The F7 is set last, so it lists exactly the organizations just loaded into the grid.
        this.getModel().setValue(ORG_F7, orgSet.toArray());
    }

    /**
     * 监听F7值的变化
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String proName = e.getProperty().getName();
        if(ORG_F7.equals(proName)){
            refreshOrgEntity(e);
        }
    }

    /**
     * 刷新表格组织
     */
    private void refreshOrgEntity(PropertyChangedArgs e) {

        DynamicObjectCollection curOrgList = this.getModel().getEntryEntity(ENTITY_ORG);
        // 记录现有分录中各组织的是否包含下级组织，重建分录后回显
        Map<Long, Object> subOrgMap = new HashMap<>();
        for(DynamicObject curOrgObj : curOrgList){
            // Keys each flag by org id so that it can be matched to the new selection after the
            // grid is rebuilt.
            subOrgMap.put(curOrgObj.getDynamicObject(ORG_ID).getLong(ID), curOrgObj.get(IS_INCLUDE_SUB_ORG));
        }
        clearAllEntryRow();

        // The new F7 value is a collection of multi-base-data rows; each row holds the chosen
        // organization under fbasedataId.
        DynamicObjectCollection orgCol = (DynamicObjectCollection)e.getChangeSet()[0].getNewValue();
        int orgCount = orgCol.size();
        for (int i = 0; i < orgCount; i++) {
            DynamicObject orgObj = orgCol.get(i);
            DynamicObject org = orgObj.getDynamicObject(BASE_DATA_ID);
            if (org != null) {
                this.getModel().createNewEntryRow(ENTITY_ORG);
                this.getModel().setValue(ORG_ID, org, i);
                // 回显原有的是否包含下级组织
                Object isIncludeSubOrg = subOrgMap.get(org.getLong(ID));
                if(isIncludeSubOrg!=null){
                    this.getModel().setValue(IS_INCLUDE_SUB_ORG, isIncludeSubOrg, i);
                }
            }
        }
    }

    private void saveData() {

        IDataModel model = this.getModel();
        String signSchemeId = (String) this.getView().getFormShowParameter().getCustomParam(SIGN_SCHEMEID);

        DynamicObjectCollection list = this.getModel().getEntryEntity(ENTITY_ORG);

        DynamicObject[] orgArr = new DynamicObject[list.size()];
        for(int i = 0; i < list.size(); i++){
            // Each new row carries the scheme id as its id, linking the org entry to the scheme
            // that deleteEntry just cleared.
            DynamicObjectType dt = EntityMetadataCache.getDataEntityType(SIGNENTITY_ORG);
            DynamicObject schemeOrg = new DynamicObject(dt);
            schemeOrg.set(ID, signSchemeId);
            schemeOrg.set(ORG_ID, model.getValue(ORG_ID, i));
            schemeOrg.set(IS_INCLUDE_SUB_ORG,model.getValue(IS_INCLUDE_SUB_ORG, i));
            orgArr[i] = schemeOrg;
        }
        //保存数据
        SaveServiceHelper.save(orgArr);

        MainEntityType type = EntityMetadataCache.getDataEntityType(ENTRY_SIGNSCHEME);
        DataEntityCacheManager cacheManager = new DataEntityCacheManager(type);
        // Reloads the scheme and writes it back so its stored record reflects the new org rows.
        // Clearing the entity cache afterwards stops later reads from returning the old org list.
        Map<Object, DynamicObject> objs = BusinessDataReader.loadFromCache(new Object[] { signSchemeId }, type);
        DynamicObject obj = objs.get(Long.parseLong(signSchemeId));
        // 保存单据
        BusinessDataWriter.update(type, new Object[] { obj });
        cacheManager.removeByFilterDt();
        this.getView().showSuccessNotification(ResManager.loadKDString("保存成功", "SignSchemeOrgEditPlugin_1", "bos-designer-plugin"));
        // The form closes right after a successful save, still inside the caller's transaction
        // block.
        this.getView().close();
    }

    /**
     * 删除当前选中方案对应的所有组织
     */
    private void deleteEntry(Long id) {

        // The delete runs in the caller's transaction, which rolls back on any exception, so the
        // caller stops before saving new rows.
        SqlParameter[] params = new SqlParameter[] {new SqlParameter(":Fid", java.sql.Types.BIGINT, id)};
        String SQL = String.format("delete from %s where Fid = ?;", TABLE_ORG);
        // Removes every org row of the scheme, whatever the grid holds; saveData then writes back
        // the full current list.
        DB.execute(DBRoute.basedata, SQL, params);
    }

    private void clearAllEntryRow(){

        IDataModel model = this.getModel();
        int rowCount = model.getEntryRowCount(ENTITY_ORG);
        // Rows are deleted from last to first so that removing a row does not shift the index of
        // the rows still to be removed.
        for(int i = rowCount - 1 ; i >= 0 ; i--){
            model.deleteEntryRow(ENTITY_ORG, i);
        }
    }
}
