/*
 * Multi-select edit control for a base-data field whose value is a collection of rows, each row
 * pointing at a base-data object through its "fbasedataid" property. For display, getBindingValue
 * walks the rows and turns each referenced object into a binding array via
 * getBindingBasedataValue, using the item property that getBasedataProp resolves once and caches.
 * For selection, createAndSetListShowParameter builds a multi-select list parameter (desktop or
 * mobile), preselects the current ids from getPkIds, adds org and filter settings, and lets
 * listeners cancel it. When the referenced type has a master id of type 2, fuzzy-search columns
 * and binding use the master object rather than the row's own object.
 */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.base.BasedataHelper;
import kd.bos.base.IBasedataController;
import kd.bos.bill.MobileFormPosition;
import kd.bos.data.ParameterHelper;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.RefEntityType;
import kd.bos.entity.SelectedDisplayField;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.param.BillParam;
import kd.bos.entity.param.FuzzySearch;
import kd.bos.entity.param.ShowColumn;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MasterBasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.BindingContext;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IMobileView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.field.events.AfterBindingDataEvent;
import kd.bos.form.field.events.BaseDataCustomControllerEvent;
import kd.bos.form.field.events.BasedataControllerSourceEnum;
import kd.bos.form.field.events.BasedataEditListener;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.script.annotations.KSObject;

/**
 * 多选基础资料控件
 * 
 */
@KSObject
public class MulBasedataEdit extends BasedataEdit {
    /**
     * Fallback org function id, sent to the list as "orgFuncId" when the base entity is not
     * bos_org or the property has no org function of its own.
     */
    private String orgFuncId;
    /**
     * Only read when the base entity is bos_org, where it is always sent to the list as the
     * "isOrgBaseAdmin" custom parameter.
     */
    boolean isOrgBaseAdmin = false;
    /**
     * Lazily filled by getBasedataProp; null until the first lookup succeeds.
     */
    private BasedataProp bdProp;
    private SelectedDisplayField selectedDisplayField;

    /**
     * The edit-search text of this control is the same as its display property.
     */
    @Override
    @SimplePropertyAttribute
    public String getEditSearchProp() {
        return super.getDisplayProp();
    }

    public String getOrgFuncId() {
        return orgFuncId;
    }

    public void setOrgFuncId(String orgFuncId) {
        this.orgFuncId = orgFuncId;
    }

    @SimplePropertyAttribute
    public boolean getIsOrgBaseAdmin() {
        return isOrgBaseAdmin;
    }

    public void setIsOrgBaseAdmin(boolean isOrgBaseAdmin) {
        this.isOrgBaseAdmin = isOrgBaseAdmin;
    }

    @ComplexPropertyAttribute
    public SelectedDisplayField getSelectedDisplayField() {
        return selectedDisplayField;
    }

    public void setSelectedDisplayField(SelectedDisplayField selectedDisplayField) {
        this.selectedDisplayField = selectedDisplayField;
    }

    /**
     * Resolves the referenced entity type through the metadata cache by the property's base entity
     * id; the cast assumes that id names a base-data entity.
     */
    @Override
    protected BasedataEntityType getMainEntityType() {
        MulBasedataProp prop = (MulBasedataProp) getProperty();
        return (BasedataEntityType) EntityMetadataCache.getDataEntityType(prop.getBaseEntityId());
    }

    /**
     * Finds the "fbasedataid" property on the item type of the collection and caches it, so later
     * calls skip the lookup; a null result is looked up again on the next call.
     */
    private BasedataProp getBasedataProp() {
        if (bdProp == null) {
            MulBasedataProp prop = (MulBasedataProp) getProperty();
            IDataEntityType dType = (IDataEntityType) (prop.getDynamicCollectionItemPropertyType());
            bdProp = (BasedataProp) dType.getProperties().get("fbasedataid");
        }
        return bdProp;
    }

    @Override
    protected String getBaseEntityId() {
        return ((MulBasedataProp) this.getProperty()).getBaseEntityId();
    }

    /**
     * Returns null for a missing or empty collection. Otherwise it returns one array per row; rows
     * whose referenced object is null are skipped, so three rows with one empty reference give a
     * list of two. If the item property cannot be found, the list is empty rather than null.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Object getBindingValue(BindingContext bctx) {
        Object v = super.getFieldValue(bctx);
        if (v == null || ((DynamicObjectCollection) v).isEmpty()) {
            return null;
        }
        List<Object[]> returnValues = new ArrayList<Object[]>();
        DynamicObjectCollection mulObjs = (DynamicObjectCollection) v;
        BasedataProp basedataProp = getBasedataProp();
        if (basedataProp != null) {
            for (DynamicObject obj : mulObjs) {
                DynamicObject basedataObj = (DynamicObject) basedataProp.getValueFast(obj);
                if (basedataObj != null) {
                    Object[] arr = (Object[]) getBindingBasedataValue(basedataObj);
                    returnValues.add(arr);
                }
            }

        }
        return returnValues;
    }

    /**
     * Three checks must all pass before the master object is used: the master id property name is
     * not blank, the type has that property, and the master id type is 2. In every other case, and
     * whenever the master path gives null, the row's own object is bound instead.
     */
    @Override
    protected Object getBindingBasedataValue(Object v) {
        DynamicObject bdObj = (DynamicObject) v;
        BasedataEntityType bdType = (BasedataEntityType) bdObj.getDataEntityType();
        Object bindValue = null;
        if (!StringUtils.isBlank(bdType.getMasteridPropName())
                && bdType.getProperties().containsKey(bdType.getMasteridPropName())
                && bdType.getMasteridType() == 2) {
            MasterBasedataProp masterProp = null;
            DynamicObject masterObj = null;
            masterProp = (MasterBasedataProp) bdType.findProperty(bdType.getMasteridPropName());
            masterObj = (DynamicObject) bdObj.get(bdType.getMasteridPropName());
            if (masterProp != null && masterObj != null) {
                bindValue = masterProp.getBindingBasedataValue(masterObj, getDisplayProp());
            }
        } else {
            bindValue = getBasedataProp().getBindingBasedataValue(bdObj, getDisplayProp());
        }
        if (bindValue == null) {
            bindValue = getBasedataProp().getBindingBasedataValue(bdObj, getDisplayProp());
        }
        // Listeners run only when the binding value is an array. They may replace slot 1 (display
        // text) and slot 2 (edit-search text) in place; blank values from the event leave the
        // existing slots unchanged.
        if (bindValue instanceof Object[] && basedataEditListeners != null) {
            AfterBindingDataEvent evt = new AfterBindingDataEvent(this, v);
            for (BasedataEditListener l : basedataEditListeners) {
                l.afterBindingData(evt);
            }
            Object[] bindValueArr = (Object[]) bindValue;
            if (StringUtils.isNotBlank(evt.getDisplayProp()))
                bindValueArr[1] = evt.getDisplayProp();
            if (StringUtils.isNotBlank(evt.getEditSearchProp()))
                bindValueArr[2] = evt.getEditSearchProp();
        }
        return bindValue;
    }

    /**
     * For master-id type 2 the setting is built once per page and stored as JSON in the page cache
     * under "searchSetting" plus the entity name. Later calls on the same page deserialize that
     * JSON instead of reading the bill parameter again. Other types use the inherited logic.
     */
    @Override
    protected FuzzySearch loadLookUpSetting(BasedataEntityType refBDType) {
        if (!StringUtils.isBlank(refBDType.getMasteridPropName())
                && refBDType.getMasteridType() == 2) {
            FuzzySearch setting = null;
            IPageCache pageCache = this.getView().getService(IPageCache.class);
            String cachedKey = "searchSetting" + refBDType.getName();
            String search = pageCache.get(cachedKey);
            if (search == null) {

                BillParam billParam = ParameterHelper.getBillParam(refBDType.getName());
                if (billParam.getFuzzySearch() != null) {
                    IDataEntityProperty masteridProp = refBDType.findProperty(refBDType.getMasteridPropName());
                    if (masteridProp instanceof MasterBasedataProp) {
                        setting = this.buildDefLookUpSetting(refBDType);
                        // Name and number columns are skipped because the default setting already
                        // holds master-qualified number and name columns. An "id" column maps to
                        // the primary key with width 0, and every other column gets width 156.
                        for (ShowColumn column : billParam.getFuzzySearch().getComboListFields()) {
                            if ("name".equals(column.getId()) || "number".equals(column.getId())) {
                                continue;
                            } else if ("id".equals(column.getId())) {
                                ParameterHelper.addItem(setting, (refBDType.getPrimaryKey()).getName(), "ID", 0.0F, -1, 0,
                                        column.isVisible());
                            } else {
                                ParameterHelper.addItem(setting, column.getId(), column.getCaption(), 156.0F,
                                        column.isVisible());
                            }
                        }
                    }
                } else {
                    setting = this.buildDefLookUpSetting(refBDType);
                }

                // The primary key column is added last as a hidden column, on both the configured
                // and the default path, before the result is cached.
                ParameterHelper.addItem(setting, (refBDType.getPrimaryKey()).getName(), "ID", 0.0F, -1, 0, false);
                pageCache.put(cachedKey, SerializationUtils.toJsonString(setting));
            } else {
                setting = SerializationUtils.fromJsonString(search, FuzzySearch.class);
            }

            // Captions are applied on both the fresh and the cached path, so they are not taken
            // from the cached JSON alone.
            this.setComboFieldCaption(refBDType, setting);

            return setting;
        }

        return super.loadLookUpSetting(refBDType);
    }

    /**
     * For master-id type 2, number and name columns are qualified with the master id property
     * name. For example, master property "masterid" with number property "number" gives the column
     * "masterid.number".
     */
    @Override
    protected FuzzySearch buildDefLookUpSetting(BasedataEntityType refBDType) {

        if (!StringUtils.isBlank(refBDType.getMasteridPropName())
                && refBDType.getMasteridType() == 2) {
            FuzzySearch setting = new FuzzySearch();
            String number = "";
            String name = "";
            IDataEntityProperty masteridProp = refBDType.findProperty(refBDType.getMasteridPropName());
            if (masteridProp instanceof MasterBasedataProp) {
                RefEntityType refType = (RefEntityType) ((MasterBasedataProp) masteridProp).getComplexType();
                if (StringUtils.isNotBlank((number = refType.getNumberProperty()))) {
                    number = String.format("%s.%s", refBDType.getMasteridPropName(), number);
                }
                if (StringUtils.isNotBlank((name = refType.getNameProperty()))) {
                    name = String.format("%s.%s", refBDType.getMasteridPropName(), name);
                }

            }
            if (StringUtils.isNotBlank(number)) {
                ParameterHelper.addItem(setting, number,
                        ResManager.loadKDString("编码", "MulBasedataEdit_0", "bos-form-core", new Object[0]), 156.0F, true);
            }
            // The name column is skipped when it resolves to the same path as the number column,
            // so the same field is not listed twice.
            if (StringUtils.isNotBlank(name) && !StringUtils.equals(number, name)) {
                ParameterHelper.addItem(setting, name,
                        ResManager.loadKDString("名称", "MulBasedataEdit_1", "bos-form-core", new Object[0]), 156.0F, true);
            }
            return setting;
        }

        return super.buildDefLookUpSetting(refBDType);
    }

    /**
     * Returns null when the property is missing or when triggerBeforeF7 reports false; the caller
     * must handle both cases.
     */
    @Override
    protected ListShowParameter createAndSetListShowParameter(String sourceMethod) {
        ListShowParameter para = null;
        String baseEntityId = null;
        String orgFunc = null;
        MulBasedataProp prop = (MulBasedataProp) this.getProperty();
        if (prop != null) {
            if (this.getView() instanceof IMobileView) { // 手机F7 弹窗
                para = createShowMobileListForm(prop);
            } else {
                // The desktop list is shown without a title. The mobile branch keeps its own show
                // type and position settings.
                para = ShowFormHelper.createShowListForm(prop.getBaseEntityId(), true);
                para.setShowTitle(false);
            }
            baseEntityId = prop.getBaseEntityId();
            orgFunc = prop.getOrgFunc();
        }

        if (para != null) {
            if ("bos_org".equalsIgnoreCase(baseEntityId)) {
                if (isOrgBaseAdmin) {
                    para.setCustomParam("isOrgBaseAdmin", isOrgBaseAdmin);
                } else {
                    para.setCustomParam("isOrgBaseAdmin", false);
                }

            }
            // For bos_org, a non-blank org function on the property takes precedence; otherwise
            // the control's own orgFuncId is used if set.
            if ("bos_org".equalsIgnoreCase(baseEntityId) && StringUtils.isNotBlank(orgFunc)) {
                para.setCustomParam("orgFuncId", prop.getOrgFunc());
            } else if (StringUtils.isNotBlank(orgFuncId)) {
                para.setCustomParam("orgFuncId", orgFuncId);
            }
            // Current values are passed as selected rows so the list opens with them already
            // checked.
            para.setSelectedRows(getPkIds());
            para.setMultiSelect(true);
            para.setShowApproved(true);
            para.setShowUsed(isShowUsed());
            super.setParamUseOrgId(para, prop);
            addFilter(para);
            CloseCallBack closeCallBack = new CloseCallBack();
            closeCallBack.setControlKey(this.getKey());
            para.setCloseCallBack(closeCallBack);
            // When used-only entries are not enforced, the list is marked as opened with a
            // filter-driven F7 click.
            if (!isShowUsed()) {
                para.setF7ClickByFilter(true);
            }
            if (!triggerBeforeF7(para, sourceMethod)) {
                return null;
            }
            // The search filter is appended after the before-F7 listeners have run.
            if (this.getSearchFilter() != null) {
                para.getListFilterParameter().getQFilters().add(this.getSearchFilter());
            }
            // 非F7点击（模糊搜索）时追加基础资料控制插件的过滤条件
            if (!super.isF7Click()) {
                // Each controller built from the entity's controller plugin configuration may add
                // filters to the event. Only a non-empty result is merged into the list filters.
                BaseDataCustomControllerEvent event = new BaseDataCustomControllerEvent(this, para,
                        BasedataControllerSourceEnum.FUZZY);
                BasedataEntityType dt = getMainEntityType();
                List<IBasedataController> controllers = BasedataHelper.createPlugin(dt.getBasedataControllersProp());
                for (IBasedataController controller : controllers) {
                    controller.buildBaseDataCoreFilter(event);
                }
                if (!event.getQfilters().isEmpty()) {
                    para.getListFilterParameter().getQFilters().addAll(event.getQfilters());
                }
            }
            para.setHasRight(true);
        }
        return para;
    }

    /**
     * A main-new-tab form config opens the list floating; any other show type opens it as a
     * bottom-positioned modal. A configured F7 list form id replaces the default form id only when
     * it is not blank.
     */
    protected ListShowParameter createShowMobileListForm(MulBasedataProp prop) {
        MobileListShowParameter para = new MobileListShowParameter();
        FormConfig formConfig = FormMetadataCache.getMobListFormConfig(getBaseEntityId());

        para.setLookUp(true);
        para.setBillFormId(getBaseEntityId());
        ShowType showType = null;
        if (formConfig.getShowType() == ShowType.MainNewTabPage) {
            showType = ShowType.Floating;
        } else {
            showType = ShowType.Modal;
            para.setPosition(MobileFormPosition.Bottom);
        }
        para.getOpenStyle().setShowType(showType);
        para.setMultiSelect(true);
        para.setMustInput(prop.isMustInput());
        para.setSelectedDisplayField(getSelectedDisplayField());

        String formId = formConfig.getF7ListFormId();
        if (StringUtils.isNotBlank(formId)) {
            para.setFormId(formId);
        }
        return para;
    }

    /**
     * Reads the field's current collection from the data model and collects each row's
     * "fbasedataid_id". Rows with a null id are skipped, and the remaining ids keep row order.
     */
    @Override
    protected Object[] getPkIds() {
        IDataModel model = this.view.getService(IDataModel.class);
        IDataEntityProperty property = this.getProperty();
        List<Object> pkIds = new ArrayList<>();
        DynamicObjectCollection dynamicObjectCollection = (DynamicObjectCollection) model
                .getValue(property.getName());
        for (DynamicObject dynamicObject : dynamicObjectCollection) {
            Object objectValue = dynamicObject.get("fbasedataid_id");
            if (objectValue == null)
                continue;
            pkIds.add(objectValue);
        }
        return pkIds.toArray(new Object[0]);
    }

    /**
     * Empty override, so the frequent-data step of the parent does nothing for this control.
     */
    @Override
    protected void showFrequent(ListSelectedRowCollection rows) {
    }
}
