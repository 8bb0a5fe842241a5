/*
 * Edits a bill type record for a chosen bill form. It lets the user set, field by field, the
 * layout's visibility per status, lock per status, must-input and default value, and saves only
 * the rows that differ from the layout. On load or bill form change, drawPage binds the layout
 * combo, rebuilds the display entry from the layout's control info and embeds the bill's parameter
 * form; on load, drawDifferentialInfo then overlays the saved differences onto the freshly built
 * rows. Before save or submit, buildDifferentialControlInfo copies the changed display rows into
 * the store entry, and after the operation the embedded parameter page is saved against this bill
 * type. The layout list cached in the page cache and the iteration order of the layout
 * control-info map are shared state: the display rows and the cell locking both depend on that
 * order matching.
 */
package kd.bos.form.plugin.billtype;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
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
import kd.bos.entity.LayoutControlInfo;
import kd.bos.entity.DifferentialControlInfo;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.RefEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.mvc.parameter.ParameterModel;
import kd.bos.mvc.parameter.ParameterView;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.parameter.ParameterShowParameter;
import kd.bos.servicehelper.BillTypeDifferentialHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.billtype.BillTypeServiceHelper;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;

/**
 * Acts as the close callback for the default value editor dialog and as the pre-selection listener
 * for the import and export template pickers.
 */
public class BillTypeEdit_new extends AbstractBillPlugIn implements ICloseCallBack, BeforeF7SelectListener {
    private static final String KEY_ISDEFAULT = "isdefault";

    private static final Log log = LogFactory.getLog(BillTypeEdit.class);
    private static final String KEY_DEFAULTVALUE = "defaultvalue_d";
    private static final String KEY_DEFAULTFUNCPARAM = "defaultfuncparam_d";
    private static final String FORMID_BOS_BILLTYPE = "bos_billtype";
    private static final String KEY_FIELDKEY = "fieldkey_d";
    private static final String KEY_FIELD_NAME = "fieldname_d";
    private static final String KEY_BILLFORMID = "billformid";
    private static final String KEY_LAYOUT_SCHEME = "layoutsolution";
    private static final String KEY_FIELD_CONTROL_ENTRY_DISPLAY = "fieldcontrolentry_d";
    private static final String KEY_FIELD_CONTROL_ENTRY_STORE = "fieldcontrolentry";
    private static final String PARAMETER_PAGE_ID = "parameterPageId";
    private static final String CACHE_KEY_LAYOUTS = "cache_layouts";
    private static final String KEY_SUBMIT = "submit";
    private static final String KEY_ADUIT = "audit";
    private static final String KEY_MUSTINPUT_D = "mustinput_d";
    private static final String KEY_NUMBER = "number";
    private static final String BOS_FORM_BUSINESS = "bos-form-business";
    /**
     * Field types for which click() opens no default value dialog.
     */
    private static final List<String> SIMPLE_FIELDS = Arrays.asList("TextField", "BillNoField", "LargeTextField", "MuliLangTextField", "TextAreaField", "IconField", "PictureField", "CheckBoxField", "DecimalField", "AmountField", "QtyField", "IntegerField", "PriceField", "AttachmentCountField", "PrintCountFIeld", "BigIntField");
    /**
     * Field types for which click() opens no dialog and lockLimitEditCell disables the default
     * value cell.
     */
    private static final List<String> UNSUPPORT_FIELDS = Arrays.asList("BasedataPropField", "UserAvatarField", "DateRangeField", "BillTypeField", "CreateDateField", "CreaterField", "ModifierField", "ModifyDateField", "ItemClassField", "ItemClassTypeField", "ParentBasedataField", "FlexField", "FormulaField", "FilterField", "PeriodField", "OrgField", "MulBasedataField");
    /**
     * Field types whose must-input cell lockLimitEditCell always disables.
     */
    private static final List<String> UNSUPPORT_MUSTINPUT_FIELDS = Arrays.asList("BasedataPropField", "FlexField");
    /**
     * Display-entry visibility column mapped to the status name passed to
     * LayoutControlInfo.isVisible and DifferentialControlInfo.getVisible.
     */
    private static Map<String, String> VISIBLE2STATUS = new HashMap();
    /**
     * Display-entry lock column mapped to the status name passed to LayoutControlInfo.isLock and
     * used as a key in DifferentialControlInfo.getLock; unlike visibility there is no init status
     * here.
     */
    private static Map<String, String> LOCK2STATUS = new HashMap();
    /**
     * Display-entry column mapped to store-entry column, used by buildDifferentialControlInfo to
     * copy a changed row; the name and field-type columns have no entry, so they are not stored.
     */
    private static Map<String, String> DISPLAY2STORE;

    static {
        VISIBLE2STATUS.put("vinit_d", "init");
        VISIBLE2STATUS.put("vnew_d", "new");
        VISIBLE2STATUS.put("vedit_d", "edit");
        VISIBLE2STATUS.put("vview_d", "view");
        VISIBLE2STATUS.put("vsubmit_d", "submit");
        VISIBLE2STATUS.put("vaudit_d", "audit");
        LOCK2STATUS.put("enabled_d", "new");
        LOCK2STATUS.put("editenabled_d", "edit");
        LOCK2STATUS.put("submitenabled_d", "submit");
        LOCK2STATUS.put("auditenabled_d", "audit");
        Map<String, String> fieldStore = new HashMap<>();
        fieldStore.put("fieldkey_d", "fieldkey");
        fieldStore.put("vinit_d", "vinit");
        fieldStore.put("vnew_d", "vnew");
        fieldStore.put("vedit_d", "vedit");
        fieldStore.put("vview_d", "vview");
        fieldStore.put("vsubmit_d", "vsubmit");
        fieldStore.put("vaudit_d", "vaudit");
        fieldStore.put("enabled_d", "enabled");
        fieldStore.put("editenabled_d", "editenabled");
        fieldStore.put("submitenabled_d", "submitenabled");
        fieldStore.put("auditenabled_d", "auditenabled");
        fieldStore.put("mustinput_d", "mustinput");
        fieldStore.put("defaultvalue_d", "defaultvalue");
        DISPLAY2STORE = fieldStore;
    }

    /**
     * The click listener on the default value cell routes to click(); each template field gets the
     * F7 listener only if its control exists on this form.
     */
    public void registerListener(EventObject e) {
        addClickListeners(new String[]{"defaultvalue_d"});
        BasedataEdit tpl = (BasedataEdit) getView().getControl("importtpl");
        if (tpl != null) {
            tpl.addBeforeF7SelectListener(this);
        }
        BasedataEdit tpl2 = (BasedataEdit) getView().getControl("exporttpl");
        if (tpl2 != null) {
            tpl2.addBeforeF7SelectListener(this);
        }
    }

    public void initialize() {
        // Writes the full show parameter to the log at info level on every initialization.
        log.info(getView().getFormShowParameter().toString());
    }

    @Override
    public void click(EventObject evt) {
        String btnKey = ((Control) evt.getSource()).getKey();
        if ("defaultvalue_d".equals(btnKey)) {
            // The row comes from the entry's current row, and its field type is the value
            // buildDisplayFieldControlRow wrote into defaultfuncparam_d.
            int row = getModel().getEntryCurrentRowIndex(KEY_FIELD_CONTROL_ENTRY_DISPLAY);
            String fieldType = (String) getModel().getValue(KEY_DEFAULTFUNCPARAM, row);
            if (SIMPLE_FIELDS.contains(fieldType) || UNSUPPORT_FIELDS.contains(fieldType)) {
                return;
            }
            FormShowParameter parameter = createDefValueEditFormShowParatemer(row, fieldType);
            getView().showForm(parameter);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // The action id matches the CloseCallBack created in createDefValueEditFormShowParatemer;
        // a null return leaves the row as it was, otherwise the map's "value" entry goes into the
        // current row.
        if ("defaultvalue_d".equals(closedCallBackEvent.getActionId())) {
            Object returnData = closedCallBackEvent.getReturnData();
            if (returnData != null) {
                Map<String, Object> data = (Map) returnData;
                // Uses whichever row is current when the dialog closes, so it assumes the
                // selection did not move while the modal was open.
                int entryCurrentRowIndex = getModel().getEntryCurrentRowIndex(KEY_FIELD_CONTROL_ENTRY_DISPLAY);
                getModel().setValue("defaultvalue_d", data.get("value"), entryCurrentRowIndex);
            }
        }
    }

    public void afterCreateNewData(EventObject e) {
        // A billformid custom parameter presets the bill form only for a new record; clearing it
        // and re-caching the show parameter stops it from being applied again later.
        BaseShowParameter baseShowParameter = (BaseShowParameter) getView().getFormShowParameter();
        Object billformid = baseShowParameter.getCustomParam("billformid");
        if (billformid != null && baseShowParameter.getBillStatus() == BillOperationStatus.ADDNEW) {
            getModel().setValue(KEY_BILLFORMID, billformid);
            getView().getFormShowParameter().setCustomParam("billformid", null);
            getView().cacheFormShowParameter();
        }
        setDefaultNumber();
        drawPage();
    }

    /**
     * Overwrites the number with the bill form's number plus a suffix, e.g. number "sal_order"
     * gives "sal_order_BT", or "sal_order_BT_S" when the current developer info equals the one ISV
     * identifier tested below; nothing happens when no bill form is set.
     */
    private void setDefaultNumber() {
        DynamicObject dataEntity = (DynamicObject) getModel().getValue("billformid");
        if (dataEntity != null) {
            String currentIsv = AppMetaServiceHelper.getDeveloperInfo();
            if ("kingdee".equals(currentIsv)) {
                getModel().setValue(KEY_NUMBER, dataEntity.get(KEY_NUMBER) + "_BT_S");
            } else {
                getModel().setValue(KEY_NUMBER, dataEntity.get(KEY_NUMBER) + "_BT");
            }
        }
    }

    public void afterBindData(EventObject e) {
        // Runs after binding so the cell locks, parameter page status and toolbar visibility
        // reflect the bound data.
        lockLimitEditCell();
        decideParameterViewLock();
        lockItemButton();
    }

    private void lockItemButton() {
        // In view status the new and submit toolbar buttons are hidden.
        if (getView().getFormShowParameter().getStatus() == OperationStatus.VIEW) {
            getView().setVisible(Boolean.FALSE, new String[]{"bar_new", "bar_submit"});
        }
    }

    public void afterLoadData(EventObject e) {
        // The display entry is first rebuilt from the layout, then the saved differences are
        // written over it; setDataChanged(false) keeps these programmatic writes from counting as
        // user edits.
        drawPage();
        drawDifferentialInfo(getCurrentFormId(), ((Long) getModel().getDataEntity().getPkValue()).longValue());
        getModel().setDataChanged(false);
    }

    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        super.beforeDoOperation(evt);
        AbstractOperate source = (AbstractOperate) evt.getSource();
        // Only save, save-and-new and submit check uniqueness and rebuild the store entry; other
        // operations pass through unchanged.
        if ("save".equals(source.getOperateKey()) || "saveandnew".equals(source.getOperateKey()) || "submit".equals(source.getOperateKey())) {
            Boolean isDefault = (Boolean) getModel().getValue("isdefault");
            // If this record is flagged default and another bill type of the same bill form is
            // too, the operation is cancelled with a message and a tip; otherwise the store entry
            // is rebuilt so the saved data carries the current differences.
            if (isDefault.booleanValue() && !ensureDefaultBilltypeUnique()) {
                evt.setCancel(true);
                evt.setCancelMessage(ResManager.loadKDString("对一张单据而言，不能存在两个默认单据类型,本次操作取消", "BillTypeEdit_new_0", "bos-form-business", new Object[0]));
                getView().showTipNotification(ResManager.loadKDString("一个单据实体只能有一个默认单据类型！", "BillTypeEdit_new_1", "bos-form-business", new Object[0]));
            } else {
                buildDifferentialControlInfo();
            }
        }
    }

    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        String operateKey = evt.getOperateKey();
        BillShowParameter billShowParameter = (BillShowParameter) getView().getFormShowParameter();
        // Only after save or submit does the record have a primary key, so only then can the
        // embedded parameter page be bound to this bill type and saved.
        if ("save".equals(operateKey) || "submit".equals(operateKey)) {
            String parameterPageId = getPageCache().get("parameterPageId");
            if (StringUtils.isNotBlank(parameterPageId)) {
                ParameterView parameterView = (ParameterView) getView().getView(parameterPageId);
                ParameterModel parameterModel = (ParameterModel) parameterView.getModel();
                // Binds the parameter model to the bill form's primary key and this bill type's
                // primary key before invoking its own save operation.
                parameterModel.setBindFormId(((DynamicObject) getModel().getValue(KEY_BILLFORMID)).getPkValue().toString());
                parameterModel.setBindBillTypeId((Long) getModel().getDataEntity().getPkValue());
                parameterView.invokeOperation("parametersave");
            }
            if ("submit".equals(operateKey)) {
                billShowParameter.setBillStatus(BillOperationStatus.SUBMIT);
            }
            // Clears the dirty flag and refreshes the view after the save has gone through.
            getModel().setDataChanged(false);
            getView().updateView();
        } else if ("audit".equals(operateKey)) {
            // On audit, the differential infos for this form and bill type are read and handed
            // straight back to storeDifferentialControlInfos.
            billShowParameter.setBillStatus(BillOperationStatus.AUDIT);
            String billNumber = getCurrentFormId();
            Long billtypeId = (Long) getModel().getDataEntity().getPkValue();
            List<DifferentialControlInfo> differentialControlInfos = BillTypeDifferentialHelper.getDifferentialControlInfos(billNumber, billtypeId);
            BillTypeDifferentialHelper.storeDifferentialControlInfos(billNumber, billtypeId, differentialControlInfos);
        } else if ("unsubmit".equals(operateKey) || "unaudit".equals(operateKey)) {
            // Unsubmit and unaudit return the show parameter to edit status and re-apply the cell
            // locks.
            billShowParameter.setBillStatus(BillOperationStatus.EDIT);
            lockLimitEditCell();
        }
        // Runs for every operation: the parameter page status follows the new bill status, and the
        // show parameter is cached so that status persists.
        decideParameterViewLock();
        getView().cacheFormShowParameter();
    }

    public void propertyChanged(PropertyChangedArgs e) {
        String key = e.getProperty().getName();
        switch (key) {
            case KEY_BILLFORMID:
                // Only the first change in the set is examined; a real change of bill form clears
                // the layout choice so bindLayout falls back to the new form's first layout.
                ChangeData[] changeData = e.getChangeSet();
                Object newValue = changeData[0].getNewValue();
                Object oldValue = changeData[0].getOldValue();
                if (newValue != null && !newValue.equals(oldValue)) {
                    getModel().setValue(KEY_LAYOUT_SCHEME, (Object) null);
                }
                setDefaultNumber();
                drawPage();
                return;
            case KEY_LAYOUT_SCHEME:
                // A layout change rebuilds the page; the saved differences are overlaid again only
                // when the billformid custom parameter is present and the bill is in edit status.
                drawPage();
                BaseShowParameter baseShowParameter = (BaseShowParameter) getView().getFormShowParameter();
                Object billformid = baseShowParameter.getCustomParam("billformid");
                if (billformid != null && baseShowParameter.getBillStatus() == BillOperationStatus.EDIT) {
                    drawDifferentialInfo(getCurrentFormId(), ((Long) getModel().getDataEntity().getPkValue()).longValue());
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Does nothing until a bill form is chosen. bindLayout must run first because it fills the
     * layout choice and the cached layout list that getCurrentLayoutFormId, and so
     * lockLimitEditCell, reads.
     */
    private void drawPage() {
        String formId = getCurrentFormId();
        if (StringUtils.isNotBlank(formId)) {
            String layoutFormId = bindLayout(formId);
            buildDisplayFieldControlEntry(layoutFormId, formId);
            drawBillTypeParameterPage();
            updatePrintTemplateComboItem();
            lockLimitEditCell();
        }
    }

    /**
     * Fills the layout combo from the bill's layouts and caches the list as JSON for
     * getCurrentLayoutFormId. If no layout is chosen it picks the first one, then returns the
     * chosen layout's number or falls back to formId when no id matches. For example, with layouts
     * [{id:"a1",number:"x_lay"}] and choice "a1" it returns "x_lay".
     */
    private String bindLayout(String formId) {
        List<Map<String, Object>> layouts = BillTypeServiceHelper.getBillLayoutByFormId(formId);
        ComboEdit edit = (ComboEdit) getControl(KEY_LAYOUT_SCHEME);
        List<ComboItem> items = (List) layouts.stream().map(item -> {
            // Each combo item shows the layout's name in the current locale and carries its id as
            // the value.
            LocaleString localeString = new LocaleString(((ILocaleString) item.get("name")).getLocaleValue());
            return new ComboItem(localeString, item.get("id"));
        }).collect(Collectors.toList());
        getPageCache().put(CACHE_KEY_LAYOUTS, SerializationUtils.toJsonString(layouts));
        edit.setComboItems(items);
        Object val = getModel().getValue(KEY_LAYOUT_SCHEME);
        if (StringUtils.isBlank(val)) {
            getModel().setValue(KEY_LAYOUT_SCHEME, layouts.get(0).get("id"));
        }
        Optional<Map<String, Object>> op = layouts.stream().filter(item2 -> {
            return item2.get("id").equals(getModel().getValue(KEY_LAYOUT_SCHEME));
        }).findFirst();
        return op.isPresent() ? (String) op.get().get("number") : formId;
    }

    /**
     * Collects the display rows that differ from the layout and rewrites the store entry with just
     * those rows. With no layout chosen it shows an error and returns, leaving the store entry as
     * it was.
     */
    private void buildDifferentialControlInfo() {
        String layoutFormId = getCurrentLayoutFormId();
        if (StringUtils.isBlank(layoutFormId)) {
            getView().showErrorNotification(ResManager.loadKDString("请选择单据布局方案", "BillTypeEdit_new_2", "bos-form-business", new Object[0]));
            return;
        }
        Map<String, LayoutControlInfo> fieldControlInfos = getFieldControlInfos(layoutFormId, getCurrentFormId());
        DynamicObjectCollection displayEntry = getModel().getEntryEntity(KEY_FIELD_CONTROL_ENTRY_DISPLAY);
        // A set, so a row caught by both the visibility and the lock loop is stored once; the
        // store rows follow the set's iteration order.
        Set<Integer> changeFields = new HashSet<>();
        for (int i = 0; i < displayEntry.size(); i++) {
            DynamicObject rowObj = displayEntry.get(i);
            String fieldKey = rowObj.getString("fieldkey_d");
            LayoutControlInfo ctlInfo = fieldControlInfos.get(fieldKey);
            // A row counts as changed if it has a default value or if its must-input differs from
            // the layout; otherwise it is changed only if any visibility or lock column differs.
            // For example, vedit_d false on a field the layout shows in edit marks that row.
            if (!StringUtils.isNotBlank(rowObj.getString("defaultvalue_d")) && Objects.equals(rowObj.get(KEY_MUSTINPUT_D), Boolean.valueOf(ctlInfo.isMustInput()))) {
                for (Map.Entry<String, String> entry : VISIBLE2STATUS.entrySet()) {
                    if (!Objects.equals(rowObj.get(entry.getKey()), Boolean.valueOf(ctlInfo.isVisible(entry.getValue())))) {
                        changeFields.add(Integer.valueOf(i));
                        break;
                    }
                }
                for (Map.Entry<String, String> entry2 : LOCK2STATUS.entrySet()) {
                    if (!Objects.equals(rowObj.get(entry2.getKey()), Boolean.valueOf(ctlInfo.isLock(entry2.getValue())))) {
                        changeFields.add(Integer.valueOf(i));
                        break;
                    }
                }
            } else {
                changeFields.add(Integer.valueOf(i));
            }
        }
        // Clearing first means rows from earlier saves that no longer differ are dropped.
        if (getModel().getEntryRowCount(KEY_FIELD_CONTROL_ENTRY_STORE) > 0) {
            getModel().deleteEntryData(KEY_FIELD_CONTROL_ENTRY_STORE);
        }
        if (!changeFields.isEmpty()) {
            // Store rows are created in one batch and filled by the running index i2, one per
            // changed display row.
            getModel().batchCreateNewEntryRow(KEY_FIELD_CONTROL_ENTRY_STORE, changeFields.size());
            int i2 = 0;
            for (Integer num : changeFields) {
                int changeFieldIdx = num.intValue();
                DynamicObject displayRowObj = getModel().getEntryRowEntity(KEY_FIELD_CONTROL_ENTRY_DISPLAY, changeFieldIdx);
                for (Map.Entry<String, String> entry3 : DISPLAY2STORE.entrySet()) {
                    // Each DISPLAY2STORE pair copies one display column value into the matching
                    // store column of row i2.
                    getModel().setValue(entry3.getValue(), displayRowObj.get(entry3.getKey()), i2);
                }
                i2++;
            }
        }
    }

    /**
     * For each display row, finds the saved difference with the same field key and applies only
     * what it holds. Lock and visibility apply only for statuses present in their maps, must-input
     * only when it is non-null and the default value only when it is non-blank, so any other cell
     * keeps the layout value set by buildDisplayFieldControlRow.
     */
    private void drawDifferentialInfo(String formId, long billTypeId) {
        List<DifferentialControlInfo> difInfos = BillTypeDifferentialHelper.getDifferentialControlInfos(formId, billTypeId);
        int rows = getModel().getEntryRowCount(KEY_FIELD_CONTROL_ENTRY_DISPLAY);
        for (int i = 0; i < rows; i++) {
            String fieldKey = (String) getModel().getValue(KEY_FIELDKEY, i);
            // Copied into an effectively final local so the lambdas below can use the row index.
            int rowIdex = i;
            Optional<DifferentialControlInfo> difInfo = difInfos.stream().filter(info -> {
                return info.getFieldKey().equals(fieldKey);
            }).findFirst();
            if (difInfo.isPresent()) {
                if (!difInfo.get().getLock().isEmpty()) {
                    LOCK2STATUS.forEach((statusKey, status) -> {
                        if (difInfo.get().getLock().containsKey(status)) {
                            getModel().setValue(statusKey, difInfo.get().getLock().get(status), rowIdex);
                        }
                    });
                }
                if (!difInfo.get().getVisible().isEmpty()) {
                    VISIBLE2STATUS.forEach((statusKey2, status2) -> {
                        if (difInfo.get().getVisible().containsKey(status2)) {
                            getModel().setValue(statusKey2, difInfo.get().getVisible().get(status2), rowIdex);
                        }
                    });
                }
                if (difInfo.get().isMustInput() != null) {
                    getModel().setValue(KEY_MUSTINPUT_D, difInfo.get().isMustInput(), rowIdex);
                }
                if (StringUtils.isNotBlank(difInfo.get().getDefaultValue())) {
                    getModel().setValue("defaultvalue_d", difInfo.get().getDefaultValue(), rowIdex);
                }
            }
        }
    }

    /**
     * Finds every bill type of the same bill form flagged default and fails if any has an id other
     * than this record's. For example, an existing default with id 100 passes when editing record
     * 100 and fails when editing 200. A record that is not flagged default always passes.
     */
    private boolean ensureDefaultBilltypeUnique() {
        Boolean isDefault = (Boolean) getModel().getValue("isdefault");
        if (isDefault.booleanValue()) {
            DynamicObject billform = (DynamicObject) getModel().getValue("billformid");
            Object pkValue = billform.getPkValue();
            QFilter[] filters = {new QFilter(KEY_BILLFORMID, "=", pkValue), new QFilter("isdefault", "=", Boolean.TRUE)};
            DynamicObjectCollection col = ORM.create().query("bos_billtype", "id", filters);
            if (!col.isEmpty()) {
                Object modelPKId = getModel().getDataEntity().getPkValue();
                Iterator it = col.iterator();
                while (it.hasNext()) {
                    DynamicObject billtypeObj = (DynamicObject) it.next();
                    if (!Objects.equals(billtypeObj.get("id"), modelPKId)) {
                        return false;
                    }
                }
            }
            return true;
        }
        return true;
    }

    private void drawBillTypeParameterPage() {
        DynamicObject billObj = (DynamicObject) getModel().getValue("billformid");
        // Uses the bill form's primary key here, while getCurrentFormId returns its number.
        String formId = billObj.getPkValue().toString();
        BillEntityType dt = (BillEntityType) EntityMetadataCache.getDataEntityType(formId);
        String billTypePara = dt.getBillTypePara();
        // The parameter container is shown only when the bill entity names a bill type parameter
        // form; otherwise the container and any cached page id are left untouched.
        if (StringUtils.isNotBlank(billTypePara)) {
            getView().setVisible(Boolean.TRUE, new String[]{"parametercontainor"});
            ParameterShowParameter parameterShowParam = new ParameterShowParameter();
            parameterShowParam.getOpenStyle().setShowType(ShowType.InContainer);
            parameterShowParam.getOpenStyle().setTargetKey("parametercontainor");
            parameterShowParam.setFormId(billTypePara);
            Object pkValue = getModel().getDataEntity().getPkValue();
            // A saved record, with a non-null, non-zero key, binds the parameter form to this bill
            // form and bill type and opens it read-only; a new record opens it unbound.
            if (pkValue != null && !pkValue.equals(0L)) {
                parameterShowParam.setCustomParam("bindformid", formId);
                parameterShowParam.setCustomParam("bindbilltypeid", getModel().getDataEntity().getPkValue());
                parameterShowParam.setStatus(OperationStatus.VIEW);
            }
            parameterShowParam.setCustomParam("notNeedClose", "true");
            getView().showForm(parameterShowParam);
            // The page id is what afterDoOperation and decideParameterViewLock use to find the
            // embedded parameter view.
            getPageCache().put("parameterPageId", parameterShowParam.getPageId());
        }
    }

    /**
     * Builds the modal default value editor's context from the field's type, key and bill form id,
     * adding entity details looked up from the bill's metadata for basedata and assistant fields.
     */
    private FormShowParameter createDefValueEditFormShowParatemer(int row, String fieldType) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("ide_defaultvalueedit");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        Map<String, Object> mockContext = new HashMap<>();
        mockContext.put("_Type_", fieldType);
        mockContext.put("Key", getModel().getValue(KEY_FIELDKEY, row));
        DynamicObject bizObj = (DynamicObject) getModel().getValue("billformid");
        String fieldKey = getModel().getValue(KEY_FIELDKEY, row).toString();
        mockContext.put("FormId", bizObj.getPkValue());
        MainEntityType dt = EntityMetadataCache.getDataEntityType(bizObj.getPkValue().toString());
        IDataEntityProperty prop = dt.getAllFields().get(fieldKey);
        // MulBasedataProp is tested first, so such a field passes its base entity id as is; a
        // plain BasedataProp has its base entity number turned into a metadata id through
        // MetadataDao.
        if (prop instanceof MulBasedataProp) {
            mockContext.put("BaseEntityId", ((MulBasedataProp) prop).getBaseEntityId());
        } else if (prop instanceof BasedataProp) {
            String id = MetadataDao.getIdByNumber(((BasedataProp) prop).getBaseEntityId(), MetaCategory.Entity);
            mockContext.put("BaseEntityId", id);
        }
        // A separate check, so a field that is both an assistant and a basedata property gets both
        // keys.
        if (prop instanceof AssistantProp) {
            mockContext.put("AsstTypeId", ((AssistantProp) prop).getAsstTypeId());
        }
        // The editor receives the context as a one-element list.
        parameter.setCustomParam("context", Collections.singletonList(mockContext));
        parameter.setCloseCallBack(new CloseCallBack(this, "defaultvalue_d"));
        return parameter;
    }

    /**
     * Replaces the default print template choices with the print models bound to the current bill;
     * each item shows the template name and carries its number.
     */
    private void updatePrintTemplateComboItem() {
        String billNumber = getCurrentFormId();
        ComboEdit combo = (ComboEdit) getControl("defprinttemplate");
        List<ComboItem> templateList = new ArrayList<>(10);
        List<Map<String, String>> templates = getTemplatesByNumber(billNumber);
        for (Map<String, String> template : templates) {
            templateList.add(new ComboItem(new LocaleString(template.get("tempalteName")), template.get("templateNumber")));
        }
        combo.setComboItems(templateList);
    }

    /**
     * Returns the number of the selected bill form, or null when none is selected.
     */
    private String getCurrentFormId() {
        DynamicObject curBill = (DynamicObject) getModel().getValue(KEY_BILLFORMID);
        if (curBill == null) {
            return null;
        }
        RefEntityType rdType = (RefEntityType) curBill.getDataEntityType();
        return curBill.get(rdType.getNumberProperty()).toString();
    }

    /**
     * Turns the chosen layout id into that layout's number using the list bindLayout cached in the
     * page cache; returns null if no layout is chosen or the id is not in the cached list.
     */
    private String getCurrentLayoutFormId() {
        String id = (String) getModel().getValue(KEY_LAYOUT_SCHEME);
        if (StringUtils.isBlank(id)) {
            return null;
        }
        String layoutCache = getPageCache().get(CACHE_KEY_LAYOUTS);
        List<Map<String, Object>> layouts = SerializationUtils.fromJsonStringToList(layoutCache, Map.class);
        Optional<Map<String, Object>> op = layouts.stream().filter(item -> {
            return item.get("id").equals(id);
        }).findFirst();
        return op.isPresent() ? (String) op.get().get("number") : null;
    }

    private List<Map<String, String>> getTemplatesByNumber(String billNumber) {
        // Matches form metadata whose model type is PrintModel and whose bound basedata number
        // equals the bill number.
        QFilter[] qFilters = {new QFilter("basedatafield.number", "=", billNumber), new QFilter("modeltype", "=", "PrintModel")};
        DynamicObjectCollection templates = QueryServiceHelper.query("bos_formmeta", "number,name", qFilters);
        List<Map<String, String>> templateDatas = new ArrayList<>();
        templates.forEach(template -> {
            Map<String, String> singleTemplate = new HashMap<>();
            singleTemplate.put("templateNumber", template.getString("number"));
            String name = template.getString("name");
            // The key "tempalteName" is spelled the same way here and in
            // updatePrintTemplateComboItem; both must change together.
            singleTemplate.put("tempalteName", name);
            templateDatas.add(singleTemplate);
        });
        return templateDatas;
    }

    /**
     * Rebuilds the display entry from scratch with one row per control info, between beginInit and
     * endInit, then refreshes the entry grid explicitly. Row i follows the map's iteration order,
     * which lockLimitEditCell relies on to address the same rows.
     */
    private void buildDisplayFieldControlEntry(String formId, String orginalFormId) {
        getModel().beginInit();
        Map<String, LayoutControlInfo> ctlInfos = getFieldControlInfos(formId, orginalFormId);
        int size = ctlInfos.size();
        if (getModel().getEntryRowCount(KEY_FIELD_CONTROL_ENTRY_DISPLAY) > 0) {
            getModel().deleteEntryData(KEY_FIELD_CONTROL_ENTRY_DISPLAY);
        }
        if (size > 0) {
            getModel().batchCreateNewEntryRow(KEY_FIELD_CONTROL_ENTRY_DISPLAY, size);
        }
        int i = 0;
        for (Map.Entry<String, LayoutControlInfo> ctlInfo : ctlInfos.entrySet()) {
            buildDisplayFieldControlRow(ctlInfo.getValue(), i);
            i++;
        }
        getModel().endInit();
        getView().updateView(KEY_FIELD_CONTROL_ENTRY_DISPLAY);
    }

    /**
     * Delegates to the helper for the layout's full field control info, keyed by field key.
     */
    private Map<String, LayoutControlInfo> getFieldControlInfos(String formId, String orginalFormId) {
        Map<String, LayoutControlInfo> ctlInfos = null;
        ctlInfos = BillTypeDifferentialHelper.getFullControlInfos(formId, orginalFormId);
        return ctlInfos;
    }

    /**
     * sysmustinput_d keeps the layout's must-input while mustinput_d starts equal to it for the
     * user to change, and defaultfuncparam_d holds the field type that click() checks. Lock and
     * visibility columns get the layout value for each mapped status, and the default value is not
     * set here.
     */
    private void buildDisplayFieldControlRow(LayoutControlInfo ctlInfo, int i) {
        IDataModel model = getModel();
        model.setValue(KEY_FIELDKEY, ctlInfo.getFieldKey(), i);
        model.setValue(KEY_FIELD_NAME, ctlInfo.getFieldName(), i);
        model.setValue("defaultfuncparam_d", ctlInfo.getFieldType(), i);
        model.setValue("sysmustinput_d", Boolean.valueOf(ctlInfo.isMustInput()), i);
        model.setValue(KEY_MUSTINPUT_D, Boolean.valueOf(ctlInfo.isMustInput()), i);
        LOCK2STATUS.forEach((statusKey, status) -> {
            model.setValue(statusKey, Boolean.valueOf(ctlInfo.isLock(status)), i);
        });
        VISIBLE2STATUS.forEach((statusKey2, status2) -> {
            model.setValue(statusKey2, Boolean.valueOf(ctlInfo.isVisible(status2)), i);
        });
    }

    /**
     * Disables the cells a user may not change: must-input the layout already requires, locks the
     * layout already sets, visibility for statuses the layout hides, and default value or
     * must-input for unsupported field types. For example, a field hidden in view gets its vview_d
     * cell disabled. Rows are counted in the same map order used to build the display entry, and
     * nothing happens without both a form and a layout.
     */
    private void lockLimitEditCell() {
        String formId = getCurrentFormId();
        String layoutFormId = getCurrentLayoutFormId();
        if (StringUtils.isBlank(formId) || StringUtils.isBlank(layoutFormId)) {
            return;
        }
        Map<String, LayoutControlInfo> ctlInfos = getFieldControlInfos(layoutFormId, formId);
        int i = 0;
        for (Map.Entry<String, LayoutControlInfo> entry : ctlInfos.entrySet()) {
            LayoutControlInfo ctlInfo = entry.getValue();
            int rowIndex = i;
            i++;
            if (ctlInfo.isMustInput()) {
                lockCell(KEY_MUSTINPUT_D, rowIndex);
            }
            LOCK2STATUS.forEach((statusKey, status) -> {
                if (ctlInfo.isLock(status)) {
                    lockCell(statusKey, rowIndex);
                }
            });
            VISIBLE2STATUS.forEach((statusKey2, status2) -> {
                if (!ctlInfo.isVisible(status2)) {
                    lockCell(statusKey2, rowIndex);
                }
            });
            if (UNSUPPORT_FIELDS.contains(ctlInfo.getFieldType())) {
                lockCell("defaultvalue_d", rowIndex);
            }
            if (UNSUPPORT_MUSTINPUT_FIELDS.contains(ctlInfo.getFieldType())) {
                lockCell(KEY_MUSTINPUT_D, rowIndex);
            }
        }
    }

    /**
     * Points the field editor at the display entry, then disables the cell in the given row.
     */
    private void lockCell(String key, int row) {
        FieldEdit cellEdit = getView().getControl(key);
        cellEdit.setEntryKey(KEY_FIELD_CONTROL_ENTRY_DISPLAY);
        cellEdit.setEnable("", false, row);
    }

    /**
     * The parameter page is set to view when the show parameter says submit or audit, or when the
     * bill's status field holds "B" or "C" in any case; otherwise edit. The change is sent to the
     * client, and nothing happens when no parameter page is cached or its view is not found.
     */
    private void decideParameterViewLock() {
        ParameterView parameterView;
        String parameterPageId = getPageCache().get("parameterPageId");
        if (StringUtils.isNotBlank(parameterPageId) && (parameterView = (ParameterView) getView().getViewNoPlugin(parameterPageId)) != null) {
            BillShowParameter billshowParameter = (BillShowParameter) getView().getFormShowParameter();
            BillEntityType dt = (BillEntityType) getModel().getDataEntityType();
            String billStatusKey = dt.getBillStatus();
            String billStatus = (String) getModel().getValue(billStatusKey);
            if (BillOperationStatus.SUBMIT == billshowParameter.getBillStatus() || BillOperationStatus.AUDIT == billshowParameter.getBillStatus() || "B".equalsIgnoreCase(billStatus) || "C".equalsIgnoreCase(billStatus)) {
                parameterView.setStatus(OperationStatus.VIEW);
            } else {
                parameterView.setStatus(OperationStatus.EDIT);
            }
            getView().sendFormAction(parameterView);
        }
    }

    /**
     * Limits the import and export template pickers to templates whose business object equals the
     * selected bill form's id.
     */
    public void beforeF7Select(BeforeF7SelectEvent e) {
        IDataEntityProperty prop = e.getProperty();
        if ("importtpl".equalsIgnoreCase(prop.getName()) || "exporttpl".equalsIgnoreCase(prop.getName())) {
            ListShowParameter lsp = (ListShowParameter) e.getFormShowParameter();
            lsp.getListFilterParameter().getQFilters().add(new QFilter("bizobject", "=", getModel().getValue("billformid_id")));
        }
    }
}
