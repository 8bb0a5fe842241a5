/*
 * Drives the bill type edit form. The user picks a bill form, and the plugin fills the
 * field-control entry with one row per field of that bill: display names, must-input flags and
 * field class names come from entity metadata, and per-state lock and visibility defaults come
 * from the form's runtime field controls. The design-time check state of each row is packed into
 * an integer bit mask and stored as JSON in billinitsetting, and EntryCellLocker reads that JSON
 * back to enable or lock cells. On load the entry is reconciled with current metadata, and the
 * plugin also fills the print template combo, edits per-row default values through a modal editor,
 * rejects a second default type per bill, and embeds the bill's parameter form, whose cached page
 * id lets save, submit and audit save or lock it.
 */
package kd.bos.form.plugin.billtype;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.RefEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.mvc.parameter.ParameterModel;
import kd.bos.mvc.parameter.ParameterView;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.parameter.ParameterShowParameter;

/**
 * 单据类型编辑页面
 */
public class BillTypeEdit extends AbstractBillPlugIn implements ICloseCallBack {

    /**
     * Keys of the six visibility columns of the field-control entry; in the packed lock mask they
     * take bits 5 to 10 in this order, after the must-input and four lock columns.
     */
    private static final String VINIT = "vinit";
    private static final String VNEW = "vnew";
    private static final String VEDIT = "vedit";
    private static final String VVIEW = "vview";
    private static final String VSUBMIT = "vsubmit";
    private static final String VAUDIT = "vaudit";
    /**
     * Keys of the lock columns; after mustinput at bit 0, enabled, editenabled, submitenabled and
     * auditenabled take bits 1 to 4 of the lock mask.
     */
    private static final String EDITENABLED = "editenabled";
    private static final String ENABLED = "enabled";
    /**
     * Entry column for the must-input flag, bit 0 of the lock mask and the first key of
     * NEED_LOCK_CELL_WHEN_TRUE.
     */
    private static final String MUSTINPUT = "mustinput";
    private static final String AUDITENABLED = "auditenabled";
    private static final String SUBMITENABLED = "submitenabled";
    /**
     * Operation keys compared in beforeDoOperation and afterDoOperation; submit and audit also
     * move the show parameter's bill status.
     */
    private static final String SUBMIT = "submit";
    private static final String AUDIT = "audit";
    /**
     * Page-cache key for the page id of the parameter form embedded in parametercontainor; while
     * it is set, showParameterSettingTab opens no second form, and afterDoOperation removes it
     * once the parameters have been saved.
     */
    private static final String PARAMETER_PAGE_ID = "parameterPageId";
    private static final Log log = LogFactory.getLog(BillTypeEdit.class);

    /**
     * Serves as the key of the default value cell that raises clicks, as the action id of the
     * editor's close callback and as the entry column that receives the chosen value.
     */
    private static final String KEY_DEFAULTVALUE = "defaultvalue";
    /**
     * Entry column holding the simple class name of the field's metadata type, which decides
     * whether the default value editor may open.
     */
    private static final String KEY_DEFAULTFUNCPARAM = "defaultfuncparam";
    /**
     * Bill type entity queried when checking for another default type of the same bill.
     */
    private static final String FORMID_BOS_BILLTYPE = "bos_billtype";

    /**
     * 单据列表中的字段key
     */
    private static final String KEY_FIELDKEY = "fieldkey";
    /**
     * 单据字段列表分录是否已废弃
     */
    private static final String KEY_ISDELETED = "isdeleted";
    /**
     * 表格锁定情况
     */
    private static final String LOCK_CELL_INFO = "billinitsetting";
    /**
     * 表格中字段名
     */
    private static final String KEY_FIELD_NAME = "fieldname";
    /**
     * 单据标识
     */
    private static final String KEY_BILLFORMID = "billformid";
    /**
     * 单据字段分录
     */
    private static final String KEY_FIELD_CONTROL_ENTRY = "fieldcontrolentry";

    private static final String BOS_FORM_BUSINESS = "bos-form-business";
    /**
     * Localized marker appended in brackets to the name of a field-control row whose field no
     * longer exists in the bill metadata.
     */
    private String DELETED_FIELD = ResManager.loadKDString("废弃", "BillTypeEdit_0", "bos-form-business",
            new Object[0]);

    /**
     * 记录值为false时锁定的单元格
     */
    private static final List<String> NEED_LOCK_CELL_WHEN_FALSE = Arrays.asList(VINIT, VNEW, VEDIT, VVIEW, VSUBMIT, VAUDIT);
    /**
     * 记录值为true时锁定的单元格
     */
    private static final List<String> NEED_LOCK_CELL_WHEN_TRUE = Arrays.asList(MUSTINPUT, ENABLED, EDITENABLED, SUBMITENABLED, AUDITENABLED);
    /**
     * 不需要设置默认值的简单字段
     */
    private static final List<String> SIMPLE_FIELDS = Arrays.asList("TextField",
            "BillNoField", "LargeTextField", "MuliLangTextField", "TextAreaField", "IconField",
            "PictureField", "DecimalField", "AmountField", "QtyField", "IntegerField",
            "PriceField", "AttachmentCountField", "PrintCountFIeld", "BigIntField");
    /**
     * 不支持设置默认值的字段
     */
    private static final List<String> UNSUPPORT_FIELDS = Arrays.asList("BasedataPropField",
            "UserAvatarField", "DateRangeField", "BillTypeField", "CreateDateField",
            "CreaterField", "ModifierField", "ModifyDateField", "ItemClassField",
            "ItemClassTypeField", "ParentBasedataField", "FlexField", "FormulaField",
            "FilterField", "PeriodField", "RadioField");

    /**
     * The locker is an inner class so its methods can reach this plugin's model and view; one
     * instance serves the whole page.
     */
    private EntryCellLocker cellLocker = new EntryCellLocker();

    @Override
    public void registerListener(EventObject e) {
        // Registers the default value cell so that clicks on it reach click().
        addClickListeners(KEY_DEFAULTVALUE);
    }

    @Override
    public void initialize() {
        // Logs the incoming show parameter, including custom params such as billformid.
        log.info(getView().getFormShowParameter().toString());
    }

    @Override
    public void click(EventObject evt) {
        String btnKey = ((Control) evt.getSource()).getKey();
        if (KEY_DEFAULTVALUE.equals(btnKey)) {
            // The editor works on the entry's current row, and closedCallBack reads the same
            // current row to write the result back.
            int row = getModel().getEntryCurrentRowIndex(KEY_FIELD_CONTROL_ENTRY);
            String fieldType = (String) getModel().getValue(KEY_DEFAULTFUNCPARAM, row);
            // Simple types are typed directly in the cell and unsupported types get no editor, so
            // only types in neither list open the modal editor.
            if (!SIMPLE_FIELDS.contains(fieldType) && !UNSUPPORT_FIELDS.contains(fieldType)) {
                FormShowParameter parameter = buildFormShowParameter(row, fieldType);
                getView().showForm(parameter);
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // Only results from the default value editor are handled; the action id matches the one
        // set in buildFormShowParameter.
        if (KEY_DEFAULTVALUE.equals(closedCallBackEvent.getActionId())) {
            Object returnData = closedCallBackEvent.getReturnData();
            // When the editor closes without returning data the cell keeps its old value.
            if (returnData != null) {
                Map<String, Object> data = (Map<String, Object>) returnData;
                int entryCurrentRowIndex = getModel().getEntryCurrentRowIndex(KEY_FIELD_CONTROL_ENTRY);
                // The editor is shown modally, so the current row is expected to still be the row
                // whose cell was clicked; the chosen value is read from the "value" key of the
                // returned map.
                getModel().setValue(KEY_DEFAULTVALUE, data.get("value"), entryCurrentRowIndex);
            }
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // The cast assumes the form was opened with a BaseShowParameter, which carries the bill
        // status checked below.
        BaseShowParameter baseShowParameter = (BaseShowParameter) getView().getFormShowParameter();
        Object billformid = baseShowParameter.getCustomParam(KEY_BILLFORMID);
        // Prefills the bill only for a new record opened with a billformid custom param; existing
        // records keep their stored bill.
        if (null != billformid && baseShowParameter.getBillStatus() == BillOperationStatus.ADDNEW) {
            getModel().setValue(KEY_BILLFORMID, billformid);
            // Builds the field-control entry for that bill at once, so a new record opens with its
            // rows already filled.
            refreshViewWhenBillChange(billformid.toString());
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Nothing is shown until a bill is chosen, since all three steps below read the selected
        // bill.
        if (getModel().getValue(KEY_BILLFORMID) != null) {
            // 刷新打印模板属性
            updatePrintTemplateComboItem();
            // Reapplies the cell locks recorded in billinitsetting so cells locked at design time
            // stay locked after binding.
            cellLocker.lockCell(getModel().getValue(LOCK_CELL_INFO).toString());
            showParameterSettingTab();
        }
    }

    @Override
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);
        // 使单据类型的字段控制分录与当前业务模型的字段保持同步
        DynamicObject billObj = (DynamicObject) getModel().getValue(KEY_BILLFORMID);
        // The primary key of the selected bill is used as the number for loading its entity type.
        String billNumber = billObj.getPkValue().toString();
        MainEntityType dt = EntityMetadataCache.getDataEntityType(billNumber);
        // All fields of the bill, keyed by field key, form the set the entry must match.
        Map<String, IDataEntityProperty> allFields = dt.getAllFields();
        //当前单据类型上未废弃的字段控制分录的字段标识
        List<String> modelFldCtl = new ArrayList<>();
        for (int i = 0; i < getModel().getEntryRowCount(KEY_FIELD_CONTROL_ENTRY); i++) {
            // Rows already marked deleted are left out, so a field that vanished earlier does not
            // count as present.
            if (!(Boolean) getModel().getValue(KEY_ISDELETED, i)) {
                modelFldCtl.add((String) getModel().getValue(KEY_FIELDKEY, i));
            }
        }
        //当前在用的字段
        Set<String> tmpSet = new HashSet<>();
        // A set ignores row order and duplicate keys, so only a real difference in field keys
        // triggers a correction.
        tmpSet.addAll(modelFldCtl);
        //如果不相等就需要更新数据
        if (!allFields.keySet().equals(tmpSet)) {
            //标记废弃字段并补充新增字段
            int recordStartIndex = correctFieldControlsEntryInfo(allFields, modelFldCtl, billNumber);
            // -1 means no rows were appended; marking rows deleted alone changes no lock column,
            // so billinitsetting is rewritten only when rows were added.
            if (recordStartIndex != -1) {
                //记录新的表格锁定情况
                getModel().setValue(LOCK_CELL_INFO, cellLocker.getLockCellInfos(0));
            }
        }
        //加载时的校正不算作数据修改
        getModel().setDataChanged(false);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        super.beforeDoOperation(evt);
        AbstractOperate source = (AbstractOperate) evt.getSource();
        // Save, save-and-new and submit all run the check that a bill has at most one default bill
        // type.
        if ("save".equals(source.getOperateKey()) || "saveandnew".equals(source.getOperateKey()) || SUBMIT.equals(source.getOperateKey())) {
            Boolean isDefault = (Boolean) getModel().getValue("isdefault");
            // Only a record being saved as default needs the check.
            if (isDefault) {
                DynamicObject billform = (DynamicObject) getModel().getValue(KEY_BILLFORMID);
                Object pkValue = billform.getPkValue();
                QFilter[] filters = new QFilter[2];
                filters[0] = new QFilter(KEY_BILLFORMID, "=", pkValue);
                filters[1] = new QFilter("isdefault", "=", Boolean.TRUE);
                //查询库中是否存在和当前单据模型相同的默认单据类型
                DynamicObjectCollection col = ORM.create().query(FORMID_BOS_BILLTYPE, "id", filters);
                if (!col.isEmpty()) {
                    Object modelPKId = getModel().getDataEntity().getPkValue();
                    for (DynamicObject billtypeObj : col) {
                        // The record's own id is skipped, so re-saving the type that is already
                        // default passes; for example, editing record 11 while record 10 is the
                        // default for the same bill cancels the operation and shows the message,
                        // while editing record 10 itself does not.
                        if (!Objects.equals(billtypeObj.get("id"), modelPKId)) {
                            evt.setCancel(true);
                            evt.setCancelMessage(ResManager.loadKDString("对一张单据而言，不能存在两个默认单据类型,本次操作取消", "BillTypeEdit_1", "bos-form-business", new Object[0]));
                            getView().showConfirm(ResManager.loadKDString("对一张单据而言，不能存在两个默认单据类型,本次操作取消", "BillTypeEdit_1", "bos-form-business", new Object[0]), MessageBoxOptions.YesNo);
                        }
                    }
                }
            }
        } else if ("new".equals(source.getOperateKey())) {
            // The billformid custom param is cleared and the cached show parameter updated so the
            // next blank record does not inherit the bill chosen for the current one in
            // afterCreateNewData.
            getView().getFormShowParameter().setCustomParam(KEY_BILLFORMID, null);
            getView().cacheFormShowParameter();
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        String operateKey = evt.getOperateKey();
        // The cast assumes a bill show parameter; its bill status is what later locks or opens the
        // parameter form read-only.
        BillShowParameter billShowParameter = (BillShowParameter) getView().getFormShowParameter();
        // After save or submit the embedded parameter form is bound to the bill and to this bill
        // type's id and saved through its own operation.
        if ("save".equals(operateKey) || SUBMIT.equals(operateKey)) {
            String parameterPageId = getPageCache().get(PARAMETER_PAGE_ID);
            if (StringUtils.isNotBlank(parameterPageId)) {
                ParameterView parameterView = (ParameterView) getView().getView(parameterPageId);
                ParameterModel parameterModel = (ParameterModel) parameterView.getModel();
                parameterModel.setBindFormId(((DynamicObject) getModel().getValue(KEY_BILLFORMID)).getPkValue().toString());
                // The record id is cast to Long, the type the parameter model binds.
                parameterModel.setBindBillTypeId((Long) getModel().getDataEntity().getPkValue());
                parameterView.invokeOperation("parametersave");
                // Removing the page id lets showParameterSettingTab open the form again on the
                // next bind.
                getPageCache().remove(PARAMETER_PAGE_ID);
            }
            if (SUBMIT.equals(operateKey)) {
                // Records the submitted state in the show parameter, which showParameterSettingTab
                // and the branch below consult later.
                billShowParameter.setBillStatus(BillOperationStatus.SUBMIT);
            }
        } else if (AUDIT.equals(operateKey)) {
            billShowParameter.setBillStatus(BillOperationStatus.AUDIT);
            // Audited records make the parameter form read-only, and any other operation but unaudit
            // keeps it read-only while the record is still audited.
            lockParameterView(true);
        } else {
            lockParameterView(billShowParameter.getBillStatus() == BillOperationStatus.AUDIT && !"unaudit".equals(operateKey));
        }
        // Refreshes the whole view so the changed status and locks reach the client.
        getView().updateView();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        if (KEY_BILLFORMID.equals(e.getProperty().getName())) {
            // 修改单据属性影响的字段变更
            Object billFormId = e.getChangeSet()[0].getNewValue();
            DynamicObject billObj = (DynamicObject) billFormId;
            // Clearing the bill empties the entry and returns before the steps below, which need a
            // bill.
            if (billObj == null) {
                getModel().deleteEntryData(KEY_FIELD_CONTROL_ENTRY);
                return;
            }
            RefEntityType rdType = (RefEntityType) billObj.getDataEntityType();
            // The bill's number property, not its primary key, identifies the bill for the
            // metadata lookups here.
            String billNumber = billObj.get(rdType.getNumberProperty()).toString();
            // 刷新视图
            refreshViewWhenBillChange(billNumber);
            // 刷新打印模板属性
            updatePrintTemplateComboItem();
            // 锁定表格
            cellLocker.lockCell(getModel().getValue(LOCK_CELL_INFO).toString());
            // Does nothing if a parameter form page id is already cached.
            showParameterSettingTab();
        }
    }

    /**
     * Switches the embedded parameter form between view and edit status; does nothing when no
     * parameter form page id is cached or its view is not found.
     */
    private void lockParameterView(boolean isLock) {
        String parameterPageId = getPageCache().get(PARAMETER_PAGE_ID);
        if (StringUtils.isNotBlank(parameterPageId)) {
            ParameterView parameterView = (ParameterView) getView().getView(parameterPageId);
            if (parameterView == null)
                return;
            if (isLock) {
                parameterView.setStatus(OperationStatus.VIEW);
            } else {
                parameterView.setStatus(OperationStatus.EDIT);
            }
            // Pushes the status change of the child view to the client through this view.
            getView().sendFormAction(parameterView);
        }
    }

    private void showParameterSettingTab() {
        DynamicObject billObj = (DynamicObject) getModel().getValue(KEY_BILLFORMID);
        String formId = billObj.getPkValue().toString();
        // The cast assumes the selected bill is a bill entity type; its bill type parameter form
        // id decides whether a parameter tab exists.
        BillEntityType dt = (BillEntityType) EntityMetadataCache.getDataEntityType(formId);
        String billTypePara = dt.getBillTypePara();
        // Opens the form only when the bill defines a parameter form and none is embedded yet.
        if (StringUtils.isNotBlank(billTypePara) && StringUtils.isBlank(getPageCache().get(PARAMETER_PAGE_ID))) {
            getView().setVisible(Boolean.TRUE, "parametercontainor");
            ParameterShowParameter parameterShowParam = new ParameterShowParameter();
            parameterShowParam.getOpenStyle().setShowType(ShowType.InContainer);
            parameterShowParam.getOpenStyle().setTargetKey("parametercontainor");
            parameterShowParam.setFormId(billTypePara);
            Object pkValue = getModel().getDataEntity().getPkValue();
            // An unsaved record has a null or zero key, so the form opens unbound; binding happens
            // after the first save in afterDoOperation.
            if (pkValue != null && !pkValue.equals(0L)) {
                parameterShowParam.setCustomParam("bindformid", formId);
                parameterShowParam.setCustomParam("bindbilltypeid", getModel().getDataEntity().getPkValue());
                BillShowParameter formShowParameter = (BillShowParameter) getView().getFormShowParameter();
                // A submitted or audited record opens its parameters read-only.
                if (formShowParameter.getBillStatus() == BillOperationStatus.SUBMIT
                        || formShowParameter.getBillStatus() == BillOperationStatus.AUDIT) {
                    parameterShowParam.setStatus(OperationStatus.VIEW);
                }
            }
            getView().showForm(parameterShowParam);
            // The cached page id is how later events find this child view.
            getPageCache().put(PARAMETER_PAGE_ID, parameterShowParam.getPageId());
        }
    }


    /**
     * Rebuilds the entry for a newly chosen bill: old rows are removed, new rows are filled from
     * metadata, the previous bill's print template is cleared, and billinitsetting is rewritten
     * from the fresh rows so the lock masks match them.
     */
    private void refreshViewWhenBillChange(String billFormId) {
        // A blank bill id leaves the entry and settings untouched.
        if (StringUtils.isNotBlank(billFormId)) {
            // 清空字段属性表格
            if (getModel().getEntryRowCount(KEY_FIELD_CONTROL_ENTRY) > 0) {
                getModel().deleteEntryData(KEY_FIELD_CONTROL_ENTRY);
            }
            // 添加属性
            initFieldControlEntry(billFormId);
            // 清空打印模板
            getModel().setValue("defprinttemplate", null);
            // 还原表格锁定状态
            getModel().setValue(LOCK_CELL_INFO, cellLocker.getLockCellInfos(0));
        }
    }

    /**
     * Builds the modal default value editor's parameters; the context map describes one field with
     * its type, key and owning form, plus base data or assistant type ids where the field's
     * property has them.
     */
    private FormShowParameter buildFormShowParameter(int row, String fieldType) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("ide_defaultvalueedit");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        Map<String, Object> mockContext = new HashMap<>();
        mockContext.put("_Type_", fieldType);
        mockContext.put("Key", getModel().getValue(KEY_FIELDKEY, row));
        DynamicObject bizObj = (DynamicObject) getModel().getValue(KEY_BILLFORMID);
        String fieldKey = getModel().getValue(KEY_FIELDKEY, row).toString();
        mockContext.put("FormId", bizObj.getPkValue());
        MainEntityType dt = EntityMetadataCache.getDataEntityType(bizObj.getPkValue().toString());
        IDataEntityProperty prop = dt.getAllFields().get(fieldKey);
        // Multi-select base data passes its base entity id unchanged, while single base data is
        // converted from number to entity metadata id through MetadataDao; the multi-select branch
        // is tested first.
        if (prop instanceof MulBasedataProp) {
            mockContext.put("BaseEntityId", ((MulBasedataProp) prop).getBaseEntityId());
        } else if (prop instanceof BasedataProp) {
            String id = MetadataDao.getIdByNumber(((BasedataProp) prop).getBaseEntityId(), MetaCategory.Entity);
            mockContext.put("BaseEntityId", id);
        }
        // Assistant data fields also carry their assistant type id; this check is independent of
        // the base data branch above.
        if (prop instanceof AssistantProp) {
            mockContext.put("AsstTypeId", ((AssistantProp) prop).getAsstTypeId());
        }
        // The editor receives a list of field contexts, here with exactly one entry.
        parameter.setCustomParam("context", Collections.singletonList(mockContext));
        // The action id ties the editor's result to closedCallBack.
        parameter.setCloseCallBack(new CloseCallBack(this, KEY_DEFAULTVALUE));
        return parameter;
    }

    /**
     * 更新表格实体数据，校正表格和数据库中的数据.
     *
     * @param metaFields   单据业务模型中存在的字段实体信息
     * @param modelFldCtl  当前未废弃的字段标识
     * @param billNumber   单据的编码
     * @return 新增行之后的下一行位置，-1代表未新增
     */
    private int correctFieldControlsEntryInfo(Map<String, IDataEntityProperty> metaFields, List<String> modelFldCtl, String billNumber) {
        // Stays -1 unless rows are appended.
        int recordStartIndex = -1;
        for (int i = 0; i < getModel().getEntryRowCount(KEY_FIELD_CONTROL_ENTRY); i++) {
            // 首先识别废弃字段
            String fieldKey = (String) getModel().getValue(KEY_FIELDKEY, i);
            // Example: with metadata fields {a, b, c} and live rows {a, b, d}, row d gets the
            // deleted marker and is flagged deleted; rows already flagged are skipped so the
            // marker is not appended twice.
            if (!(Boolean) getModel().getValue(KEY_ISDELETED, i) && !metaFields.containsKey(fieldKey)) {
                String name = getModel().getValue(KEY_FIELD_NAME, i).toString();
                getModel().setValue(KEY_FIELD_NAME, String.format("%s(%s)", name, DELETED_FIELD), i);
                getModel().setValue(KEY_ISDELETED, true, i);
            }
        }
        // 识别新增字段
        Map<String, IDataEntityProperty> toAddFields = new HashMap<>();
        Set<Map.Entry<String, IDataEntityProperty>> entrySet = metaFields.entrySet();
        for (Map.Entry<String, IDataEntityProperty> prop : entrySet) {
            // Compared against live rows only, so in the example c is collected for adding; a
            // field that was deleted earlier and has come back is appended as a new row while its
            // old deleted row stays.
            if (!modelFldCtl.contains(prop.getKey())) {
                toAddFields.put(prop.getKey(), prop.getValue());
            }
        }
        if (!toAddFields.isEmpty()) {
            // 构建单据和字段
            Map<String, FieldEntityInfo> toAddFieldsInfo =
                    FieldPropertyProvider.getBillFieldsEntityInfo(toAddFields, getCurrentFormId());
            // Entity metadata yields name, must-input flag and type only for keys found in entity
            // items; lock and visibility come from the form's field controls, keyed by control
            // key.
            Map<String, List<List<Boolean>>> billFieldsLockAndVisibleStatus = FieldPropertyProvider.getLockAndVisible(billNumber);
            // 获取目前已有实体所在的行
            int entryRowCount = getModel().getEntryRowCount(KEY_FIELD_CONTROL_ENTRY);
            // New rows start after the existing ones; with three rows, c is written at index 3 and
            // the method returns 4, the index after the last added row.
            recordStartIndex = entryRowCount;
            int size = toAddFieldsInfo.size();
            // 批量添加即模型行
            getModel().batchCreateNewEntryRow(KEY_FIELD_CONTROL_ENTRY, size);
            // 新的行设值
            for (Map.Entry<String, FieldEntityInfo> toAddFieldInfo : toAddFieldsInfo.entrySet()) {
                // A field without a field control gets no lock data, so setFieldControlEntryRow
                // leaves its created row blank.
                setFieldControlEntryRow(billFieldsLockAndVisibleStatus, toAddFieldInfo, recordStartIndex++);
            }
        }
        return recordStartIndex;
    }


    private void updatePrintTemplateComboItem() {
        // Print templates are matched by the bill's number.
        String billNumber = getCurrentFormId();
        ComboEdit combo = getControl("defprinttemplate");
        List<ComboItem> templateList = new ArrayList<>(10);
        List<Map<String, String>> templates = getTemplatesByNumber(billNumber);
        for (Map<String, String> template : templates) {
            // Each combo item shows the template's localized name and stores its number as the
            // value.
            templateList.add(new ComboItem(new LocaleString(template.get("tempalteName")), template.get("templateNumber")));
        }
        // Replaces the items entirely, so templates of a previously chosen bill disappear.
        combo.setComboItems(templateList);
    }

    /**
     * 获取当前单据类型关联的单据标识.
     *
     * @return 单据标识
     */
    private String getCurrentFormId() {
        // Returns null when no bill is chosen; otherwise the value of the bill's number property,
        // read through its reference entity type.
        DynamicObject curBill = (DynamicObject) getModel().getValue(KEY_BILLFORMID);
        if (curBill == null) {
            return null;
        }
        RefEntityType rdType = (RefEntityType) curBill.getDataEntityType();
        return curBill.get(rdType.getNumberProperty()).toString();
    }

    private List<Map<String, String>> getTemplatesByNumber(String billNumber) {
        ORM orm = ORM.create();
        QFilter[] qFilters = new QFilter[2];
        // Form metadata rows whose base data field number is the bill and whose model type is
        // PrintModel are taken as the bill's print templates.
        qFilters[0] = new QFilter("basedatafield.number", "=", billNumber);
        qFilters[1] = new QFilter("modeltype", "=", "PrintModel");
        DynamicObjectCollection templates = orm.query("bos_formmeta", qFilters);
        List<Map<String, String>> templateDatas = new ArrayList<>();
        templates.forEach(template -> {
            Map<String, String> singleTemplate = new HashMap<>();
            singleTemplate.put("templateNumber", template.getString("number"));
            String name = ((ILocaleString) template.get("name")).getLocaleValue();
            singleTemplate.put("tempalteName", name);
            templateDatas.add(singleTemplate);
        });
        return templateDatas;
    }

    /**
     * Fills rows from index 0, so the entry must be empty first, as refreshViewWhenBillChange
     * ensures; rows follow the linked map's order, header fields first.
     */
    private void initFieldControlEntry(String billNumber) {
        Map<String, FieldEntityInfo> billFieldsEntityInfo = FieldPropertyProvider.getNameAndMustInput(billNumber);
        Map<String, List<List<Boolean>>> billFieldsLockAndVisibleStatus = FieldPropertyProvider.getLockAndVisible(billNumber);
        int size = billFieldsEntityInfo.size();
        getModel().batchCreateNewEntryRow(KEY_FIELD_CONTROL_ENTRY, size);
        int i = 0;
        for (Map.Entry<String, FieldEntityInfo> fieldEntity : billFieldsEntityInfo.entrySet()) {
            setFieldControlEntryRow(billFieldsLockAndVisibleStatus, fieldEntity, i++);
        }
    }

    /**
     * 设置字段分录的列值并更新视图.
     *
     * @param billFieldsLockAndVisibleStatus 各个字段默认是否可锁定和查看的状态
     * @param fieldEntity                    字段的实体信息类
     * @param i                              要设值的行号
     */
    private void setFieldControlEntryRow(Map<String, List<List<Boolean>>> billFieldsLockAndVisibleStatus, Map.Entry<String, FieldEntityInfo> fieldEntity, int i) {
        // Fills one row from the field info and the field's lock and visibility lists; a field
        // with no entry in the lock map returns early and leaves the row blank.
        IDataModel model = getModel();
        FieldEntityInfo fieldInfo = fieldEntity.getValue();
        List<List<Boolean>> lockAndVisibleStatus = billFieldsLockAndVisibleStatus.get(fieldEntity.getKey());
        if (lockAndVisibleStatus == null) {
            return;
        }
        // Index 0 holds lock flags for new, edit, submit and audit, index 1 the visibility flags
        // for init, new, edit, view, submit and audit, as built by getLockAndVisible.
        List<Boolean> lockStatus = lockAndVisibleStatus.get(0);
        List<Boolean> visibleStatus = lockAndVisibleStatus.get(1);
        model.setValue(KEY_FIELDKEY, fieldInfo.fieldKey, i);
        model.setValue(KEY_FIELD_NAME, fieldInfo.disPlayName, i);
        model.setValue(KEY_DEFAULTFUNCPARAM, fieldInfo.getFieldType(), i);
        model.setValue(MUSTINPUT, fieldInfo.mustInput, i);
        // sysmustinput keeps the metadata value alongside the editable mustinput column.
        model.setValue("sysmustinput", fieldInfo.mustInput, i);
        // Lock flags map to the enable columns in order: new to enabled, edit to editenabled,
        // submit to submitenabled, audit to auditenabled.
        model.setValue(ENABLED, lockStatus.get(0), i);
        model.setValue(EDITENABLED, lockStatus.get(1), i);
        model.setValue(SUBMITENABLED, lockStatus.get(2), i);
        model.setValue(AUDITENABLED, lockStatus.get(3), i);
        model.setValue(VINIT, visibleStatus.get(0), i);
        model.setValue(VNEW, visibleStatus.get(1), i);
        model.setValue(VEDIT, visibleStatus.get(2), i);
        model.setValue(VVIEW, visibleStatus.get(3), i);
        model.setValue(VSUBMIT, visibleStatus.get(4), i);
        model.setValue(VAUDIT, visibleStatus.get(5), i);
    }


    /**
     * 字段属性提供器，包括查询所有字段、设置锁定配置与可见配置前的默认值与指定字段的值
     */
    private static class FieldPropertyProvider {

        /**
         * 锁定配置中的全部状态
         */
        private static final List<String> LOCK_ALL_STATUS = Arrays.asList("new", "edit", "submit", "audit");

        /**
         * 可见配置中的全部状态
         */
        private static final List<String> VISIBLE_ALL_STATUS = Arrays.asList("init", "new", "edit", "view", "submit", "audit");

        /**
         * 获取指定单据下各字段控件的默认锁定和可见状态.
         *
         * @param billNumber 单据业务模型编码
         * @return key为字段标识，值的第一个集合为新建、编辑、提交、审核状态下的锁定情况，第二个集合为初始化、新建、编辑、查看、提交、审核状态下的可见情况
         */
        static Map<String, List<List<Boolean>>> getLockAndVisible(String billNumber) {
            // Reads the bill's runtime form metadata and records, for each field control, which
            // states its lock and visible settings mention.
            Map<String, List<List<Boolean>>> maintainStateRecorder = new HashMap<>(50);
            String id = MetadataDao.getIdByNumber(billNumber, MetaCategory.Form);
            FormMetadata formMeta = (FormMetadata) MetadataDao.readRuntimeMeta(id, MetaCategory.Form);
            // 设置默认锁定状态和可视化状态
            for (ControlAp<?> ctlAp : formMeta.getItems()) {
                // Controls that are not field controls are skipped; the map is keyed by control
                // key, which setFieldControlEntryRow looks up with field keys.
                if (!(ctlAp instanceof FieldAp)) {
                    continue;
                }
                List<Boolean> ctlLockStatus = getCtlStatusSettingInAll(ctlAp.getLock(), LOCK_ALL_STATUS);
                List<Boolean> ctlVisibleStatus = getCtlStatusSettingInAll(ctlAp.getVisible(), VISIBLE_ALL_STATUS);
                // The pair is always the lock list first and the visibility list second.
                maintainStateRecorder.put(ctlAp.getKey(), Arrays.asList(ctlLockStatus, ctlVisibleStatus));
            }
            return maintainStateRecorder;
        }

        static List<Boolean> getCtlStatusSettingInAll(String ctlStatus, List<String> template) {
            List<Boolean> result = new ArrayList<>(10);
            for (String status : template) {
                // Each template state becomes one flag by substring search in the control's status
                // string; for example "new,submit" against new, edit, submit, audit gives [true,
                // false, true, false].
                result.add(ctlStatus.contains(status));
            }
            return result;
        }

        static Map<String, FieldEntityInfo> getBillFieldsEntityInfo(Map<String, IDataEntityProperty> tagFields, String billNumber) {
            // Keeps only requested fields that entity metadata also knows; the result follows the
            // iteration order of tagFields.
            Map<String, FieldEntityInfo> mustInput = new LinkedHashMap<>(32);
            Map<String, FieldEntityInfo> allFieldInfo = getBillFieldsEntityInfo(billNumber);
            tagFields.forEach((k, v) -> {
                if (allFieldInfo.containsKey(k)) {
                    mustInput.put(k, allFieldInfo.get(k));
                }
            });
            return mustInput;
        }

        @SuppressWarnings("unchecked")
        static Map<String, FieldEntityInfo> getBillFieldsEntityInfo(String billNumber) {

            // Linked maps and sets keep insertion order: header fields first, then entries in the
            // order they are found.
            Map<String, FieldEntityInfo> entityFieldInfos = new LinkedHashMap<>(32);
            String id = MetadataDao.getIdByNumber(billNumber, MetaCategory.Entity);
            EntityMetadata entityMeta = (EntityMetadata) MetadataDao.readRuntimeMeta(id, MetaCategory.Entity);
            Set<Entity<?, ?>> entityContainer = new LinkedHashSet<>();
            entityContainer.add(entityMeta.getRootEntity());

            // 逐层收集所有分录实体
            // 创建判定函数
            Predicate<EntityItem<?>> predicate = item -> item instanceof EntryEntity;
            // Example: a root with entries E1 and E2, where E1 holds sub-entry S: pass one grows
            // the set from 1 to 3, pass two to 4, and pass three adds nothing and ends the loop.
            boolean isChanged = false;
            do {
                // 设定无变化改变停止递归
                isChanged = false;
                // 在内循环中修改外循环变量会导致并发异常，这里复制一份变量然后遍历
                Set<Entity<?, ?>> tmpContainer = new LinkedHashSet<>();
                tmpContainer.addAll(entityContainer);
                int curSize = entityContainer.size();
                // 将变量中的实体都遍历一次，将所有分录放入tmpContainer
                entityContainer.forEach(entity ->
                        entity.getItems().stream().filter(predicate).forEach(item -> tmpContainer.add((EntryEntity) item))
                );
                // The size comparison works because the set ignores entities already present.
                if (curSize != tmpContainer.size()) {
                    isChanged = true;
                    entityContainer.addAll(tmpContainer);
                }
            } while (isChanged);
            // 将实体中的所有字段放入entityFieldInfos
            entityContainer.forEach(entity -> entity.getItems().stream().filter(item -> item instanceof Field)
                            .forEach(item -> put2Infos(entityFieldInfos, entity, item))
            );
            return entityFieldInfos;
        }

        private static void put2Infos(Map<String, FieldEntityInfo> entityFieldInfos, EntityItem<?> parentNode, EntityItem<?> currentNode) {
            String key = currentNode.getKey();
            // Header fields get the localized header prefix, entry fields their entry's name,
            // giving names of the form entry.field.
            String name = (parentNode instanceof MainEntity) ? ResManager.loadKDString("单据头.", "BillTypeEdit_2", "bos-form-business", new Object[0]) + currentNode.getName().getLocaleValue() : parentNode.getName().getLocaleValue() + "." + currentNode.getName().getLocaleValue();
            // The simple class name is the type stored in defaultfuncparam and tested against
            // SIMPLE_FIELDS and UNSUPPORT_FIELDS.
            String type = currentNode.getClass().getSimpleName();
            boolean ismi = ((Field) currentNode).isMustInput();
            // A later field whose key is already present replaces the earlier entry.
            entityFieldInfos.put(key, new FieldEntityInfo(name, ismi, key, type));
        }

        static Map<String, FieldEntityInfo> getNameAndMustInput(String number) {
            // Returns the same data as getBillFieldsEntityInfo for the whole bill.
            return getBillFieldsEntityInfo(number);
        }

    }

    private class EntryCellLocker {
        /**
         * 获取从指定的字段分录的开始行startFromIndex开始记录到最新行的所有字段的锁定情况
         *
         * @param startFromIndex 开始行
         * @return 各行锁定情况的JSON数组，每行按位记录必录、锁定及可见各列的勾选状态
         */
        public String getLockCellInfos(int startFromIndex) {
            // Packs each row's eleven check boxes into one int: bit 0 is mustinput, bits 1 to 4
            // the lock columns, bits 5 to 10 the visibility columns.
            DynamicObjectCollection fldCtlEntry = getModel().getEntryEntity(KEY_FIELD_CONTROL_ENTRY);
            List<Integer> status = new ArrayList<>(fldCtlEntry.size());
            for (int i = startFromIndex; i < fldCtlEntry.size(); i++) {
                DynamicObject row = fldCtlEntry.get(i);
                int lockRecord = 0;
                List<Boolean> data = new ArrayList<>();
                data.add(row.getBoolean(MUSTINPUT));
                data.add(row.getBoolean(ENABLED));
                data.add(row.getBoolean(EDITENABLED));
                data.add(row.getBoolean(SUBMITENABLED));
                data.add(row.getBoolean(AUDITENABLED));
                data.add(row.getBoolean(VINIT));
                data.add(row.getBoolean(VNEW));
                data.add(row.getBoolean(VEDIT));
                data.add(row.getBoolean(VVIEW));
                data.add(row.getBoolean(VSUBMIT));
                data.add(row.getBoolean(VAUDIT));
                for (int j = 0; j < data.size(); j++) {
                    // Example: a row with mustinput, enabled and vnew checked gives 1 + 2 + 64 =
                    // 67, so two such rows serialize as [67,67].
                    if (data.get(j)) {
                        lockRecord = lockRecord | (1 << j);
                    }
                }
                status.add(lockRecord);
            }
            // Only rows from startFromIndex onward are included, so a later read treats the first
            // stored value as row 0; every call in this class passes 0.
            return SerializationUtils.toJsonString(status);
        }

        public void lockCell(String lockCellInfos) {
            // A blank setting leaves all cells as they are.
            if (StringUtils.isBlank(lockCellInfos)) {
                return;
            }
            List<Object> lockInfoList = SerializationUtils.fromJsonString(lockCellInfos, List.class);
            // 储存的数据可能是List<List<Boolean>>，也可能是List<Integer>
            List<List<Boolean>> initStatus = null;
            // The format is chosen by the first element only: nested lists are taken as ready
            // boolean rows, anything else as int masks.
            if (lockInfoList.get(0) instanceof List) {
                initStatus = lockInfoList.stream().map(info -> (List<Boolean>) info).collect(Collectors.toList());
            } else {
                // 处理是List<Integer>的情况
                Function<Object, List<Boolean>> mapper = lockInfo -> {
                    List<Boolean> list = new ArrayList<>();
                    int needLockCellCount = NEED_LOCK_CELL_WHEN_FALSE.size() + NEED_LOCK_CELL_WHEN_TRUE.size();
                    for (int i = 0; i <= needLockCellCount; i++) {
                        Integer lockNum = (Integer) lockInfo;
                        // Bit i of the mask becomes flag i in the column order getLockCellInfos
                        // wrote; for example 67 gives true at 0, 1 and 6.
                        list.add(((lockNum & 1 << i) > 0));
                    }
                    return list;
                };
                initStatus = lockInfoList.stream().map(mapper).collect(Collectors.toList());
            }
            lockCellByDesignTimeStatus(initStatus);
        }

        @SuppressWarnings("deprecation")
        public void lockCellByDesignTimeStatus(List<List<Boolean>> fromJsonString) {
            for (int rowIndex = 0; rowIndex < fromJsonString.size(); rowIndex++) {
                List<Boolean> cellLockInfos = fromJsonString.get(rowIndex);
                // Must-input and lock columns are locked when their design-time flag is true,
                // because each cell is enabled with the negated flag.
                for (int j = 0; j < NEED_LOCK_CELL_WHEN_TRUE.size(); j++) {
                    String cellKey = NEED_LOCK_CELL_WHEN_TRUE.get(j);
                    FieldEdit cellEdit = getView().getControl(cellKey);
                    // The entry key makes setEnable act on the cell of the given row in the
                    // field-control entry.
                    cellEdit.setEntryKey(KEY_FIELD_CONTROL_ENTRY);
                    cellEdit.setEnable("", !cellLockInfos.get(j), rowIndex);
                }
                // Visibility columns work the other way: a cell stays enabled only while its flag,
                // read five positions later, is true; with mask 67, mustinput and enabled are
                // locked, the other lock columns editable, vnew editable and the other visibility
                // columns locked.
                for (int j = 0; j < NEED_LOCK_CELL_WHEN_FALSE.size(); j++) {
                    String cellKey = NEED_LOCK_CELL_WHEN_FALSE.get(j);
                    FieldEdit cellEdit = getView().getControl(cellKey);
                    cellEdit.setEntryKey(KEY_FIELD_CONTROL_ENTRY);
                    cellEdit.setEnable("", cellLockInfos.get(j + NEED_LOCK_CELL_WHEN_TRUE.size()), rowIndex);
                }
                FieldEdit defaultValue = getView().getControl(KEY_DEFAULTVALUE);
                // The default value cell is disabled for unsupported field types and for the
                // auditor and audit date fields; this method never re-enables it.
                if (UNSUPPORT_FIELDS.contains(getModel().getValue(KEY_DEFAULTFUNCPARAM, rowIndex))
                        || Objects.equals(getModel().getValue(KEY_FIELDKEY, rowIndex), "auditor")
                        || Objects.equals(getModel().getValue(KEY_FIELDKEY, rowIndex), "auditdate")) {
                    defaultValue.setEnable("", Boolean.FALSE, rowIndex);
                }
            }
        }
    }

    /**
     * Carries what one entry row needs from entity metadata; only the four-argument constructor is
     * used in this class, so baseEntityId stays null for these rows.
     */
    static class FieldEntityInfo {

        String disPlayName;

        boolean mustInput;

        String typeName;

        String fieldKey;

        String baseEntityId;

        /**
         * 字段的显示名称和是否为必录
         *
         * @param disPlayName 字段的显示名
         * @param mustInput   字段是否为必录
         */
        FieldEntityInfo(String disPlayName, boolean mustInput) {
            // typeName defaults to an empty string so getFieldType returns no null for objects
            // built by this constructor.
            this.disPlayName = disPlayName;
            this.mustInput = mustInput;
            this.typeName = "";
        }

        /**
         * 字段的显示名称和是否为必录
         *
         * @param disPlayName 字段的显示名
         * @param mustInput   字段是否为必录
         * @param fieldKey    字段的key
         */
        FieldEntityInfo(String disPlayName, boolean mustInput, String fieldKey) {
            this.disPlayName = disPlayName;
            this.mustInput = mustInput;
            this.typeName = "";
            this.fieldKey = fieldKey;
        }

        FieldEntityInfo(String disPlayName, boolean mustInput, String fieldKey, String fieldType) {
            this.disPlayName = disPlayName;
            this.mustInput = mustInput;
            this.typeName = fieldType;
            this.fieldKey = fieldKey;
        }

        FieldEntityInfo(String disPlayName, boolean mustInput, String fieldKey, String fieldType, String baseEntityId) {
            this.disPlayName = disPlayName;
            this.mustInput = mustInput;
            this.typeName = fieldType;
            this.fieldKey = fieldKey;
            this.baseEntityId = baseEntityId;
        }

        @Override
        public String toString() {
            // Joins name, must-input flag, type and key with spaces; baseEntityId is not included.
            return disPlayName + " " + mustInput + " " + typeName + " " + fieldKey;
        }

        public String getFieldType() {
            return this.typeName;
        }
    }
}
