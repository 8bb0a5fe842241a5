/*
 * Implements the form editor for a field that references basic data records. It opens a selection
 * list or a quick-add form, runs paged type-ahead look-up queries, and writes the chosen record
 * keys back into the data model. createAndSetListShowParameter builds the list parameter from
 * stored filters, permission filters, listener filters and controller filters. click,
 * setItemByNumber, setItemByIdFromClient and the look-up query all start from it and stop when it
 * returns null. When the list closes, closedCallBack passes the selected rows to modelSetValue,
 * which writes the header field or fills entry rows. Custom filters and look-up settings are kept
 * in the page cache between calls.
 */
package kd.bos.form.field;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.base.BaseShowParameter;
import kd.bos.base.BasedataHelper;
import kd.bos.base.IBasedataController;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.MobileFormPosition;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.data.ParameterHelper;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.RefEntityType;
import kd.bos.entity.TreeEntryType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropChangedContainer;
import kd.bos.entity.filter.FilterUtil;
import kd.bos.entity.param.BillParam;
import kd.bos.entity.param.FuzzySearch;
import kd.bos.entity.param.ShowColumn;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.MasterBasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.rule.RuleContainer;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.filter.ICustomController;
import kd.bos.form.BindingContext;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IMobileView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.events.AfterBindingDataEvent;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BaseDataCustomControllerEvent;
import kd.bos.form.field.events.BasedataControllerSourceEnum;
import kd.bos.form.field.events.BasedataEditListener;
import kd.bos.form.field.events.BasedataFuzzySearchEvent;
import kd.bos.form.field.events.BasedataFuzzySearchListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeF7ViewDetailEvent;
import kd.bos.form.field.events.BeforeQuickAddNewEvent;
import kd.bos.form.field.events.BeforeQuickAddNewListener;
import kd.bos.form.field.events.CellTipsClickEvent;
import kd.bos.form.field.events.CellTipsClickListener;
import kd.bos.form.rule.FormRuleExecuteContext;
import kd.bos.list.IMobileListView;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.fulltext.ESAdapter;
import kd.bos.param.ParameterReader;
import kd.bos.permission.api.PermissionService;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.ITimeService;
import kd.bos.service.IUserService;
import kd.bos.service.ServiceFactory;

/**
 * 基础资料字段编辑项
 */
@KSObject
public class BasedataEdit extends FieldEdit implements ICloseCallBack {

    /**
     * Shared logger, used when a custom controller class cannot be created and when a
     * search-engine query fails with an I/O error.
     */
    private static final Log log = LogFactory.getLog(BasedataEdit.class);

    /**
     * 启动停止更新分录列属性监听功能 的 最低单据列表数量
     */
    private static final int STOP_REFRESH_GRID_ROW_SIZE = 5;


    /**
     * Resource project name passed to ResManager.loadKDString with each localized message key in
     * this class.
     */
    private static final String BOS_FORM_CORE = "bos-form-core";
    /**
     * 监听器
     */
    protected List<BeforeF7SelectListener> beforeF7SelectListeners;
    /**
     * Like beforeF7SelectListeners, these listener lists stay null until their add method first
     * runs. Every place that fires them checks for null before iterating.
     */
    protected List<BeforeQuickAddNewListener> beforeQuickAddNewListeners;
    protected List<BasedataFuzzySearchListener> fuzzySearchListeners;
    /**
     * Unlike the other listener lists, this one is created up front, so viewDetail iterates it
     * without a null check.
     */
    List<Consumer<BeforeF7ViewDetailEvent>> beforeF7ViewDetailListeners = new ArrayList<>();
    protected List<CellTipsClickListener> cellTipsClickListeners;
    protected List<BasedataEditListener> basedataEditListeners;
    protected List<AfterF7SelectListener> afterF7SelectListeners;
    /**
     * Passed to BasedataProp.getBindingBasedataValue when the bound value is formatted. An
     * AfterBindingDataEvent listener can override the display text per binding without changing
     * this field.
     */
    protected String displayProp;
    protected String editSearchProp;
    /**
     * In-memory copy of the custom filters, mirrored in the page cache as serialized strings.
     * getQFilters rebuilds it from the cache only while it is null.
     */
    protected List<QFilter> qFilters;

    /**
     * Copied into the list parameter's setShowUsed and into the data permission filter. When
     * false, the list is also marked with setF7ClickByFilter(true).
     */
    protected boolean is_ShowUsed = true;
    /**
     * Used for entry fields. When true, the desktop list opens in multi-select mode and each
     * selected record goes into its own consecutive row. When false, only the first selection is
     * written and batch fill may copy it.
     */
    private boolean f7MultipleSelect = true;
    /**
     * Consulted only when multi-select is off and the field sits in an entry. It then copies the
     * chosen value into every other row whose value is still null.
     */
    private boolean f7BatchFill = true;
    private boolean is_ShowFrequent;
    /**
     * When true and a selection holds at least STOP_REFRESH_GRID_ROW_SIZE rows, modelSetValue
     * suspends form rules and property-change events until all rows are written.
     */
    private boolean batchFirePropChanged = false;
    /**
     * 0 makes the look-up page size come from the fuzzy-search settings; any other value uses a
     * fixed page of 50 rows (see getLookUpData).
     */
    private int displayStyle;

    /**
     * When non-empty, viewDetail opens the detail form under this id instead of the base entity
     * id. The F7 list layout is taken from BasedataProp.getLayoutId, not from this field.
     */
    private String layoutId;

    @SimplePropertyAttribute(name = "ShowFrequent")
    public boolean isShowFrequent() {
        return is_ShowFrequent;
    }

    public void setShowFrequent(boolean isShowFrequent) {
        this.is_ShowFrequent = isShowFrequent;
    }

    /**
     * 显示样式
     *
     * @return
     */
    @SimplePropertyAttribute
    public int getDisplayStyle() {
        return displayStyle;
    }

    public void setDisplayStyle(int displayStyle) {
        this.displayStyle = displayStyle;
    }

    /**
     * 布局标识（默认与基础资料标识同名，决定了基础资料F7列表所使用的布局信息）
     *
     * @return
     */
    @SimplePropertyAttribute(name = "RefLayout")
    public String getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(String layoutId) {
        this.layoutId = layoutId;
    }

    private boolean hasLayout() {
        // Both null and an empty string count as no layout.
        return StringUtils.isNotEmpty(layoutId);
    }

    /**
     * 显示数据来自禁用单据
     *
     * @return 是否显示
     */
    @SimplePropertyAttribute(name = "ShowUsed")
    @DefaultValueAttribute("true")
    public boolean isShowUsed() {
        return is_ShowUsed;
    }

    public void setShowUsed(boolean isShowUsed) {
        this.is_ShowUsed = isShowUsed;
    }

    /**
     * 是否多选
     *
     * @return
     */
    @SimplePropertyAttribute(name = "F7MultipleSelect")
    @DefaultValueAttribute("true")
    public boolean isF7MultipleSelect() {
        return f7MultipleSelect;
    }

    public void setF7MultipleSelect(boolean f7MultipleSelect) {
        this.f7MultipleSelect = f7MultipleSelect;
    }

    /**
     * 是否自动填充。设置为true时，字段值会自动填充到尚未填写的分录行上。
     *
     * @return
     */
    @SimplePropertyAttribute(name = "F7BatchFill")
    @DefaultValueAttribute("true")
    public boolean isF7BatchFill() {
        return f7BatchFill;
    }

    public void setF7BatchFill(boolean f7BatchFill) {
        this.f7BatchFill = f7BatchFill;
    }

    /**
     * 是否启用批量触发属性改变事件
     */
    public boolean isBatchFirePropChanged() {
        return batchFirePropChanged;
    }

    /**
     * 是否启用批量触发属性改变事件
     */
    public void setBatchFirePropChanged(boolean batchFirePropChanged) {
        this.batchFirePropChanged = batchFirePropChanged;
    }

    /**
     * 基础资料查询过滤条件
     *
     * @return
     */
    @KSMethod
    public QFilter getQFilter() {
        // Returns only the first filter, which after setQFilter is the one just given. Returns
        // null when there are no filters in memory or in the page cache.
        if (this.getQFilters() != null && !this.getQFilters().isEmpty()) {
            return this.getQFilters().get(0);
        } else {
            return null;
        }
    }

    @KSMethod
    public void setQFilter(QFilter qFilter) {

        // The given qFilter replaces any existing filters, and the new list is written to the
        // page cache.
        List<QFilter> filters = new ArrayList<>();
        // The new single-element list replaces both the in-memory list and the cached copy, so
        // filters set earlier through setQFilters are dropped.
        filters.add(qFilter);
        this.setQFilters(filters);

    }

    public void setQFilters(List<QFilter> qFilters) {
        // Each filter is stored as its serialized string, because the page cache holds strings;
        // getQFilters turns them back into QFilter objects.
        List<String> filters = new ArrayList<>(10);
        for (QFilter qFilter : qFilters) {
            filters.add(qFilter.toSerializedString());
        }
        // Key format is "<controlKey>_prop_qfilter"; for a control keyed "material" the key is
        // "material_prop_qfilter". getQFilters builds the same key, so the two must stay in step.
        String cacheKey = String.format("%s_%s_%s", this.getKey(), "prop", "qfilter");
        IPageCache pageCache = this.getView().getService(IPageCache.class);
        pageCache.put(cacheKey, SerializationUtils.toJsonString(filters));
        // The caller's list is kept as given, so later changes to that list also change the
        // filters seen in memory, though not the cached JSON.
        this.qFilters = qFilters;

    }

    public List<QFilter> getQFilters() {
        // Lazy restore: the cache is read only when the field is null. After that, the in-memory
        // list is returned as is and later cache writes by other code are not re-read. Returns
        // null when neither exists.
        String cacheKey = String.format("%s_%s_%s", this.getKey(), "prop", "qfilter");
        IPageCache pageCache = this.getView().getService(IPageCache.class);
        if (this.qFilters == null && pageCache.get(cacheKey) != null) {
            List<String> filters = SerializationUtils.fromJsonStringToList(pageCache.get(cacheKey), String.class);
            // Initial capacity is a sizing hint only; the list grows for any number of cached
            // filters.
            this.qFilters = new ArrayList<>(10);
            for (String filter : filters) {
                this.qFilters.add(QFilter.fromSerializedString(filter));
            }
        }
        return this.qFilters;
    }

    /**
     * 展示的属性
     *
     * @return
     */
    @SimplePropertyAttribute
    public String getDisplayProp() {
        return this.displayProp;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    /**
     * 编辑查询的属性
     *
     * @return
     */
    @SimplePropertyAttribute
    public String getEditSearchProp() {
        return this.editSearchProp;
    }

    public void setEditSearchProp(String editSearchProp) {
        this.editSearchProp = editSearchProp;
    }

    /**
     * 关联的灵活属性分录控件标识 用于基础资料直接选择灵活控件对应的下拉值
     *
     * @return
     */
    @SimplePropertyAttribute
    public String getFlexKey() {
        return this.flexKey;
    }

    public void setFlexKey(String flexKey) {
        this.flexKey = flexKey;
    }

    /**
     * 灵活属性关联分录key
     */
    private String flexKey;

    /**
     * 注入F7点击前监听器
     *
     * @param listener
     */
    @KSMethod
    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        if (this.beforeF7SelectListeners == null) {
            this.beforeF7SelectListeners = new ArrayList<>();
        }
        this.beforeF7SelectListeners.add(listener);
    }

    /**
     * 添加f7选择后的监听器
     *
     * @param listener
     */
    @KSMethod
    public void addAfterF7SelectListener(AfterF7SelectListener listener) {
        if (this.afterF7SelectListeners == null) {
            this.afterF7SelectListeners = new ArrayList<AfterF7SelectListener>();
        }
        this.afterF7SelectListeners.add(listener);
    }

    /**
     * F7查看基础资料详情前事件监听
     *
     * @param listener
     */
    public void addBeforeF7ViewDetailListener(Consumer<BeforeF7ViewDetailEvent> listener) {
        this.beforeF7ViewDetailListeners.add(listener);
    }

    /**
     * 注入模糊查询监听器
     *
     * @param listener
     */
    public void addBasedataFuzzySearchListener(BasedataFuzzySearchListener listener) {
        if (this.fuzzySearchListeners == null) {
            fuzzySearchListeners = new ArrayList<>();
        }
        this.fuzzySearchListeners.add(listener);
    }

    /**
     * 提示点击事件监听
     *
     * @param listener
     */
    public void addTipsClickListener(CellTipsClickListener listener) {
        if (this.cellTipsClickListeners == null) {
            this.cellTipsClickListeners = new ArrayList<>();
        }
        this.cellTipsClickListeners.add(listener);
    }

    /**
     * 添加基础资料编辑事件监听
     *
     * @param listener
     */
    public void addBasedataEditListener(BasedataEditListener listener) {
        if (this.basedataEditListeners == null) {
            this.basedataEditListeners = new ArrayList<>();
        }
        this.basedataEditListeners.add(listener);
    }


    /**
     * 快速添加前监听
     *
     * @param listener
     */
    @KSMethod
    public void addBeforeQuickAddNewListener(BeforeQuickAddNewListener listener) {
        if (this.beforeQuickAddNewListeners == null) {
            this.beforeQuickAddNewListeners = new ArrayList<>();
        }
        this.beforeQuickAddNewListeners.add(listener);
    }

    /**
     * 获取关联基础资料主键字段
     *
     * @param mainEntityType
     * @return
     */
    protected IDataEntityProperty getPrimaryKeyProp(EntityType mainEntityType) {

        // Builds the qualified name "<entityName>.<primaryKeyName>"; for an entity named t whose
        // key is id, it looks up "t.id". Returns whatever findProperty gives for that path.
        return mainEntityType.findProperty(String.format("%s.%s", mainEntityType.getName(), mainEntityType.getPrimaryKey().getName()));
    }

    /**
     * 获取主键ID，主要使用在引用树形列表
     *
     * @param rowIndex 行号
     * @return 主键ID
     */
    protected Object getPkId(int rowIndex) {
        // Reads the field's value at the given row. For a field in the header the row index is
        // handed to the model as is.
        IDataModel model = this.view.getService(IDataModel.class);
        IDataEntityProperty property = getProperty();
        DynamicObject baseObject = (DynamicObject) model.getValue(property.getName(), rowIndex);
        // 为空时返回空，使用方会提示错误
        if (baseObject == null) {
            // Callers such as viewDetail treat null as no value and show a tip instead of opening
            // a form.
            return null;
        }
        return baseObject.getPkValue();
    }

    protected IDataModel getDataModel() {
        // Overridable source of the model. triggerBeforeF7, getPkIds, setItemByNumber,
        // setItemByIdFromClient, setParamUseOrgId and the two setItemValue methods go through it,
        // so an override changes the model all of them use.
        return getModel();
    }

    protected boolean triggerBeforeF7(ListShowParameter para, String sourceMethod) {
        // Row 0 is used for header fields. Entry fields use the entry's current row, and an empty
        // entry returns false before any listener runs or any permission filter is added.
        int row = 0;
        if (this.getProperty().getParent() instanceof EntryType) {
            row = this.getView().getModel().getEntryCurrentRowIndex(this.getProperty().getParent().getName());
            if (this.getView().getModel().getEntryRowCount(this.getProperty().getParent().getName()) == 0) {
                return false;
            }
        }
        // Flat fields are read by field key and all others by control key. The value read becomes
        // the event's current value.
        BeforeF7SelectEvent evt = new BeforeF7SelectEvent(this, row, getDataModel().getValue(isFlatField() ? this.getFieldKey() : this.getKey()), sourceMethod);
        evt.setFormShowParameter(para);
        if (this.beforeF7SelectListeners != null) {
            // Every listener runs even after an earlier one cancels. Cancellation is checked once,
            // after all listeners and their filters have been applied.
            for (BeforeF7SelectListener l : beforeF7SelectListeners) {
                l.beforeF7Select(evt);
            }
            // Filters that listeners placed on the event are appended to the list parameter; null
            // entries are skipped. This loop runs only when at least one listener is registered.
            for (QFilter qFilter : evt.getCustomQFilters()) {
                if (qFilter != null) {
                    para.getListFilterParameter().getQFilters().add(qFilter);
                }
            }
            if (evt.isCancel()) {
                //后设置所有的数据权限，以防beforeF7选择事件过滤了列表过滤条件，导致F7选择结果包含已禁用、未审核和未借出的数据
                buildDataPermissionFilter(para);
                return false;
            }

        }
        //后设置所有的数据权限，以防beforeF7选择事件过滤了列表过滤条件，导致F7选择结果包含已禁用、未审核和未借出的数据
        buildDataPermissionFilter(para);
        return true;
    }

    private void buildDataPermissionFilter(ListShowParameter para) {
        // Builds filters from the base entity id and the parameter's show-used and show-approved
        // flags. Those flags must be set before this runs, which createAndSetListShowParameter
        // does before calling triggerBeforeF7.
        List<QFilter> buildDataPermissionFilter = FilterUtil.buildDataPermissionFilter(this.getBaseEntityId(), para.isShowUsed(), para.isShowApproved());
        para.getListFilterParameter().getQFilters().addAll(buildDataPermissionFilter);
    }

    protected String getItemTypeName() {
        // Message thrown by checkNullException when no base entity id is set. A subclass can
        // override it to return different text.
        return ResManager.loadKDString("请先选择多类别基础资料类型！", "BasedataEdit_0", BOS_FORM_CORE);
    }

    private void checkNullException() {
        //先判断是否有基础资料
        if (StringUtils.isBlank(getBaseEntityId())) {
            String name = getItemTypeName();
            throw new KDBizException(name);
        }
        //新建F7列表FormConfig，并判空
        if (FormMetadataCache.getListFormConfig(getBaseEntityId()) == null) {
            throw new KDBizException(ResManager.loadKDString("当前基础资料未设计F7列表！", "BasedataEdit_1", BOS_FORM_CORE));
        }
    }

    protected ListShowParameter createAndSetListShowParameter(String sourceMethod) {


        // Central builder used by click, setItemByNumber, setItemByIdFromClient, queryLookUpdata
        // and getF7ComboList. A null result means cancel, and every caller returns without doing
        // more.
        ListShowParameter para = null;
        // The cast assumes the field's property is a BasedataProp. The null branch covers a
        // missing property and makes the method return null.
        BasedataProp prop = (BasedataProp) this.getProperty();
        if (prop != null) {
            if (this.getView() instanceof IMobileView) {
                para = createShowMobileListForm(prop);
            } else {
                // Only the desktop path checks for a base entity id and list config; the mobile
                // path reads the mobile list config directly.
                checkNullException();
                para = createShowListForm(prop);
            }
        }
        if (para == null) {
            return null;
        }
        if (this.getView() instanceof IMobileView) {
            // On mobile, the current value's primary key is passed as the preselected row; an
            // empty field gives an empty array.
            para.setSelectedRows(getPkIds());
        }


        // Approved data is requested here regardless of field settings. These two flags feed
        // buildDataPermissionFilter later in triggerBeforeF7.
        para.setShowApproved(true);
        para.setShowUsed(this.is_ShowUsed);
        setParamUseOrgId(para, prop);

        // The callback carries this control's key. closedCallBack later receives the returned
        // selection as a ListSelectedRowCollection.
        CloseCallBack closeCallBack = new CloseCallBack();
        closeCallBack.setControlKey(this.getKey());
        para.setCloseCallBack(closeCallBack);

        // addFilter replaces the whole ListFilterParameter, so it must run before triggerBeforeF7
        // and the steps below. Filters added to the old parameter before this call would be lost.
        addFilter(para);
        if (!isShowUsed()) {
            para.setF7ClickByFilter(true);
        }

        para.setShowFrequent(isShowFrequent());

        // A false result means a listener cancelled or the entry has no rows. The caller gets null
        // and no list is shown.
        if (false == triggerBeforeF7(para, sourceMethod)) {
            return null;
        }
        // 增加模糊搜索条件
        if (this.getSearchFilter() != null) {
            // searchFilter is set by queryLookUpdata just before it calls this method, so the
            // typed text narrows the list query. It stays in the field afterwards.
            para.getListFilterParameter().getQFilters().add(this.getSearchFilter());
        }

        /**
         * 非F7点击时，由基础资料过滤器插件增加自定义过滤
         */
        if (!this.is_F7Click) {
            // Controllers come from the referenced entity's controller settings. Each adds filters
            // to the event tagged as FUZZY, and the filters are appended only when they are
            // non-empty.
            BaseDataCustomControllerEvent event = new BaseDataCustomControllerEvent(this, para, BasedataControllerSourceEnum.FUZZY);
            BasedataEntityType dt = this.getMainEntityType();
            List<IBasedataController> controllers = BasedataHelper.createPlugin(dt.getBasedataControllersProp());
            for (IBasedataController controller : controllers) {
                controller.buildBaseDataCoreFilter(event);
            }
            if (!event.getQfilters().isEmpty()) {
                para.getListFilterParameter().getQFilters().addAll(event.getQfilters());
            }
        }
        // Set after all permission, listener and controller filters have been applied.
        para.setHasRight(true);

        return para;
    }

    protected Object[] getPkIds() {
        IDataModel model = getDataModel();
        IDataEntityProperty property = getProperty();
        // Returns at most one key: the current value's primary key, or an empty array when the
        // field is empty. The value is read without a row index.
        List<Object> pkIds = new ArrayList<>();

        DynamicObject dynamicObject = (DynamicObject) model.getValue(property.getName());
        if (dynamicObject != null) {
            pkIds.add(dynamicObject.getPkValue());
        }
        return pkIds.toArray(new Object[0]);
    }

    protected BaseShowParameter createAndSetBaseShowParameter() {

        BaseShowParameter para = null;
        // Builds the quick-add form parameter. When no base entity id is set, a tip is shown and
        // null is returned.
        IBasedataField prop = (IBasedataField) this.getProperty();
        if (prop != null) {
            //先判断当前多类别资料是否有基础资料类别
            if (getBaseEntityId() == null) {
                this.getView().showTipNotification(ResManager.loadKDString("请先选择多类别基础资料类型！", "BasedataEdit_0", BOS_FORM_CORE));
                return null;
            }
            para = createShowForm(prop);
        }
        if (para == null) {
            return null;
        }
        CloseCallBack closeCallBack = new CloseCallBack();
        // The action id "_Quick_Add_New_" marks this close callback apart from the list selection
        // callback. closedCallBack in this class acts only when the returned data is a
        // ListSelectedRowCollection.
        closeCallBack.setActionId("_Quick_Add_New_");
        closeCallBack.setControlKey(this.getKey());
        para.setCloseCallBack(closeCallBack);
        return para;
    }

    // 是否由F7点击触发
    private boolean is_F7Click = false;

    public boolean isF7Click() {
        // True once click has run. While true, getOtherFilters skips the user data permission
        // filters and createAndSetListShowParameter skips the entity controllers. It stays true
        // until setF7Click changes it.
        return is_F7Click;
    }

    public void setF7Click(boolean isF7Click) {
        this.is_F7Click = isF7Click;
    }

    public void click() {
        // Set before building the parameter because addFilter calls getOtherFilters, which reads
        // this flag.
        this.is_F7Click = true;
        ListShowParameter listShowParameter = createAndSetListShowParameter("click");
        if (listShowParameter == null) {
            return;
        }
        if (this.getView() instanceof IMobileView) {
            // 获取移动端配置，判断是否需要使用自定义列表
            if (this.getMainEntityType() != null) {
                // Bill parameters are read for the referenced basic data entity, not for the form
                // that hosts this field.
                BillParam billParam = ParameterHelper.getBillParam(this.getMainEntityType().getName());
                // With the mobile list F7 config enabled, the list parameter is wrapped in a
                // general mobile F7 form. Otherwise the plain list parameter is shown.
                if (billParam.getMobileListF7Config().isEnabled()) {
                    listShowParameter.setSelectedRows(getPkIds());
                    // 是否显示移动端树形列表
                    boolean isShowMobTreeForm = false;
                    String billFormId = listShowParameter.getBillFormId();
                    FormConfig cfg = FormMetadataCache.getMobListFormConfig(billFormId);

                    boolean hasPlugin = false;
                    if (cfg != null && !cfg.getPlugins().isEmpty()) {
                        hasPlugin = true;
                    }

                    // The tree form is used only when the list form id is "bos_moblisttabf7", the
                    // mobile list config has no plugins, and tree mode is enabled in the bill
                    // parameter.
                    if ("bos_moblisttabf7".equals(listShowParameter.getFormId()) && !hasPlugin && billParam.getMobileListF7Config().isEnabledTree()) {
                        isShowMobTreeForm = true;
                    }
                    FormShowParameter createGeneralF7ShowForm = null;
                    if (isShowMobTreeForm) {
                        createGeneralF7ShowForm = ShowFormHelper.createMobileTreeListF7ShowForm(this.getKey(), listShowParameter, billParam.getMobileListF7Config().getPrimaryField(), billParam.getMobileListF7Config().getPageRow());
                    } else {
                        createGeneralF7ShowForm = ShowFormHelper.createMobileListF7ShowForm(this.getKey(), listShowParameter, billParam.getMobileListF7Config().getPrimaryField(), billParam.getMobileListF7Config().getSecondField(), billParam.getMobileListF7Config().getIconField(), billParam.getMobileListF7Config().isShowModal(), billParam.getMobileListF7Config().getPageRow());
                    }

                    createGeneralF7ShowForm.setCustomParam("showFrequent", isShowFrequent());
                    // A blank list caption falls back to the referenced entity's display name.
                    if (StringUtils.isBlank(listShowParameter.getCaption())) {
                        createGeneralF7ShowForm.setCaption(this.getMainEntityType().getDisplayName().toString());
                    } else {
                        createGeneralF7ShowForm.setCaption(listShowParameter.getCaption());
                    }
                    this.view.showForm(createGeneralF7ShowForm);
                } else {
                    this.view.showForm(listShowParameter);
                }
            } else {
                this.view.showForm(listShowParameter);
            }
        } else {
            this.view.showForm(listShowParameter);
        }

    }

    /**
     * 快速添加
     */
    public void quickAddNew(String text) {

        IBasedataField prop = (IBasedataField) this.getProperty();
        // When the field names an organization property, that organization must have a value. Its
        // primary key is put in the page cache under "createOrg" before the form opens.
        String orgPropKey = prop.getOrgProp();

        if (StringUtils.isNotBlank(orgPropKey)) {
            IDataModel model = this.getModel();
            DynamicObject org = (DynamicObject) model.getValue(orgPropKey);

            if (org == null) {
                getView().showErrorNotification(String.format(ResManager.loadKDString("%s未设值", "BasedataEdit_4", BOS_FORM_CORE), model.getProperty(orgPropKey).getDisplayName()));
                return;
            }
            IPageCache pageCache = model.getService(IPageCache.class);
            pageCache.put("createOrg", org.getPkValue().toString());
        }
        // The user id is parsed as a long, so a non-numeric id throws NumberFormatException before
        // the permission check.
        long userId = Long.parseLong(RequestContext.get().getUserId());
        String appid = this.getView().getFormShowParameter().getAppId();
        // The user needs add-new permission on the referenced entity within the current form's
        // app; otherwise an error is shown and nothing opens.
        boolean hasNewPermission = ServiceFactory.getService(PermissionService.class).hasNewPermission(userId, appid, this.getBaseEntityId());
        if (!hasNewPermission) {
            this.getView().showErrorNotification("用户没有基础资料的新增权限");
            return;
        }
        // Listeners get the parameter built here. The form opens only if none cancelled and the
        // event still holds a show parameter.
        BaseShowParameter baseShowParameter = createAndSetBaseShowParameter();
        //快速新增之前
        BeforeQuickAddNewEvent e = new BeforeQuickAddNewEvent(this, baseShowParameter);
        //快速新增前事件触发
        fireBeforeQuickAddNew(e);
        //若未取消则继续加载页面
        if (!e.isCancel() && e.getShowParameter() != null) {
            this.view.showForm(baseShowParameter);
        }


    }

    private void fireBeforeQuickAddNew(BeforeQuickAddNewEvent e) {
        // Stops at the first cancelling listener, and later listeners are not called.
        // triggerBeforeF7, by contrast, calls all of its listeners.
        if (this.beforeQuickAddNewListeners != null) {
            for (BeforeQuickAddNewListener listener : beforeQuickAddNewListeners) {
                if (!e.isCancel()) {
                    listener.beforeQuickAddNew(e);
                } else {
                    return;
                }
            }
        }
    }

    protected void addFilter(ListShowParameter listShowParameter) {
        // Installs a new filter parameter built from getOtherFilters, with null as the second
        // argument, replacing any filter parameter already on the list parameter.
        listShowParameter.setListFilterParameter(new ListFilterParameter(getOtherFilters(), null));
    }

    protected BasedataEntityType getMainEntityType() {

        // Returns null for a blank base entity id. Otherwise the cast assumes the metadata for
        // that id is a BasedataEntityType.
        if (StringUtils.isBlank(this.getBaseEntityId())) {
            return null;
        }
        return (BasedataEntityType) EntityMetadataCache.getDataEntityType(this.getBaseEntityId());
    }

    protected ListShowParameter createShowListForm(BasedataProp prop) {
        // The property's layout id, when set, picks the list layout; otherwise the base entity id
        // is used. Multi-select is enabled only for entry fields with f7MultipleSelect on, so
        // header fields open single-select.
        if (!StringUtils.isEmpty(prop.getLayoutId())) {
            return ShowFormHelper.createShowListForm(prop.getLayoutId(), isEntryProperty(prop) && isF7MultipleSelect());
        }
        return ShowFormHelper.createShowListForm(this.getBaseEntityId(), isEntryProperty(prop) && isF7MultipleSelect());
    }

    protected ListShowParameter createShowMobileListForm(BasedataProp prop) {
        MobileListShowParameter para = new MobileListShowParameter();

        // The mobile list config of the referenced entity must exist, since its caption and show
        // type are read without a null check.
        FormConfig formConfig = FormMetadataCache.getMobListFormConfig(this.getBaseEntityId());
        para.setCaption(formConfig.getCaption().toString());
        para.setLookUp(true);
        para.setBillFormId(this.getBaseEntityId());
        ShowType showType;
        // A config showing in the main new tab opens floating; any other show type opens as a
        // modal anchored at the bottom.
        if (formConfig.getShowType() == ShowType.MainNewTabPage) {
            showType = ShowType.Floating;
        } else {
            showType = ShowType.Modal;
            para.setPosition(MobileFormPosition.Bottom);
        }
        para.getOpenStyle().setShowType(showType);
        // 增加单选设置，默认是单选
        // 目前为单选
        para.setMultiSelect(false);
        // 增加自定义列表配置
        String formId = formConfig.getF7ListFormId();
        if (StringUtils.isNotBlank(formId)) {
            para.setFormId(formId);
        }
        // 增加是否必填判断
        para.setMustInput(prop.isMustInput());
        return para;
    }

    protected BaseShowParameter createShowForm(IBasedataField prop) {

        // Opens the referenced entity's form in add-new status.
        BaseShowParameter para = new BaseShowParameter();
        FormConfig formConfig = FormMetadataCache.getFormConfig(this.getBaseEntityId());
        para.setBillStatus(BillOperationStatus.ADDNEW);

        // The host form's show type is inherited, but NewTabPage becomes MainNewTabPage and
        // InContainer becomes Modal; other types pass through unchanged.
        ShowType showType = this.getView().getFormShowParameter().getOpenStyle().getShowType();
        para.getOpenStyle().setShowType(showType);
        if (showType == ShowType.NewTabPage) {
            para.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        } else if (showType == ShowType.InContainer) {
            para.getOpenStyle().setShowType(ShowType.Modal);
        }

        String formId = formConfig.getEntityTypeId();
        if (StringUtils.isNotBlank(formId)) {
            para.setFormId(formId);
        }
        return para;
    }

    /**
     * 获取关联的基础资料标识
     *
     * @return
     */
    protected String getBaseEntityId() {

        // The cast assumes the field's property is a BasedataProp; subclasses with other property
        // types override this method.
        return ((BasedataProp) this.getProperty()).getBaseEntityId();
    }

    public void setItemByNumber(String number, int rowKey) {

        // The list parameter is built here only for its filters and so listeners can cancel; no
        // list is shown.
        ListShowParameter listShowParameter = createAndSetListShowParameter("setItemByNumber");
        if (listShowParameter == null) {
            return;
        }
        int modelRowKey = rowKey;

        // Header fields always use model row 0. Entry fields use the given row, and -1 resolves to
        // the entry's current row.
        if (StringUtils.isBlank(getEntryKey())) {
            modelRowKey = 0;
        } else {
            if (rowKey == -1) {
                IDataModel model = getDataModel();
                modelRowKey = model.getEntryCurrentRowIndex(this.getEntryKey());
            }
        }

        // The number is matched under the same filters the list would use.
        setItemValueByNumber(number, modelRowKey, listShowParameter.getListFilterParameter().getQFilters());

        if (StringUtils.isNotBlank(number)) {
            // addNewLineIfKeyField and the event below receive the caller's rowKey, not the
            // resolved model row. Both steps are skipped for blank numbers, but the event still
            // fires.
            addNewLineIfKeyField(1, rowKey);
        }

        // 触发F7选择后的回调监听器
        AfterF7SelectEvent afterF7SelectEvent = new AfterF7SelectEvent(this, "", rowKey);
        List<String> inputTexts = new ArrayList<>();
        inputTexts.add(number);
        afterF7SelectEvent.setInputTexts(inputTexts);
        this.fireAfterF7SelectListeners(afterF7SelectEvent);
    }

    public void setItemByNumber(String number) {
        // -1 selects the current entry row in setItemByNumber.
        this.setItemByNumber(number, -1);
    }

    @Override
    public void bindData(BindingContext bctx) {
        super.bindData(bctx);
        // Rebuilds the linked flex editor for the bound row after the base binding, so the flex
        // control matches the value just bound.
        createFlexEditMeta(bctx.getRowIndex());
    }

    @Override
    public Object getBindingValue(BindingContext bctx) {
        Object v = super.getBindingValue(bctx);
        // A null value is returned directly, without formatting and without firing binding
        // listeners.
        if (v == null) {
            return null;
        }
        return getBindingBasedataValue(v);
    }

    protected Object getBindingBasedataValue(Object v) {

        // The property formats the value using displayProp. Listeners run only when the result is
        // an array.
        Object bindValue = ((BasedataProp) this.getProperty()).getBindingBasedataValue(v, this.getDisplayProp());
        if (bindValue instanceof Object[] && this.basedataEditListeners != null) {
            final AfterBindingDataEvent evt = new AfterBindingDataEvent(this, v);
            for (final BasedataEditListener l : this.basedataEditListeners) {
                l.afterBindingData(evt);
            }
            final Object[] bindValueArr = (Object[]) bindValue;
            // Listener-supplied display text replaces element 1 and search text replaces element 2
            // of the returned array, in place; blank listener values leave those elements as the
            // property produced them.
            if (StringUtils.isNotBlank(evt.getDisplayProp())) {
                bindValueArr[1] = evt.getDisplayProp();
            }
            if (StringUtils.isNotBlank(evt.getEditSearchProp())) {
                bindValueArr[2] = evt.getEditSearchProp();
            }
        }
        return bindValue;
    }

    public void cellTipsClick(final int rowIndex, final String tipsId) {
        if (this.cellTipsClickListeners != null) {
            // One event carrying the row and tip id is shared by all listeners; with no listeners
            // nothing happens.
            final CellTipsClickEvent e = new CellTipsClickEvent(this, rowIndex, tipsId);
            for (final CellTipsClickListener l : this.cellTipsClickListeners) {
                l.clickTips(e);
            }
        }
    }

    /**
     * 关闭F7列表后的回调方法
     *
     * @param e 事件参数
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        // Other return data, such as the quick-add form's result, is ignored.
        if (!(e.getReturnData() instanceof ListSelectedRowCollection)) {
            return;
        }
        ListSelectedRowCollection rows = (ListSelectedRowCollection) e.getReturnData();
        // An empty selection without the clear flag means the list closed without a choice, so
        // nothing changes. An empty selection with the clear flag clears the field.
        if (rows == null || (rows.isEmpty() && !rows.isClearFlag())) {
            return;
        }
        ListSelectedRowCollection rows2 = rows;
        // -1 for header fields, otherwise the current entry row; the same index is used for the
        // flex reset and the event.
        int rowIndex = getCurrentRowIndex();

        // 处理灵活属性/其他关联属性
        if (isFlex()) {

            // Only the first selected id is compared with the current value. Clearing a field that
            // had a value, or choosing a different record, resets the flex field to 0 before the
            // new value is written.
            List<Object> baseIds = getSelectBaseIds(rows2);
            Object oldBaseId = null;
            DynamicObject oldBaseObject = (DynamicObject) getModel().getValue(this.key, rowIndex);
            if (oldBaseObject != null) {
                oldBaseId = oldBaseObject.getPkValue();
            }
            // 清空
            if (baseIds.isEmpty() && rows2.isClearFlag()) {
                if (oldBaseId != null) {
                    getModel().setValue(this.flexKey, 0, rowIndex);
                }
            } else {
                Object baseId = baseIds.get(0);
                if (baseId == null) {
                    return;
                }

                if (!baseId.equals(oldBaseId)) {
                    getModel().setValue(this.flexKey, 0, rowIndex);
                }

            }
        }

        EntryGrid entryGrid = null;
        // 开启停止更新分录列属性监听功能
        if (isStopRefreshGridCell(rows2)) {
            entryGrid = (EntryGrid) getView().getControl(this.getProperty().getParent().getName());
            entryGrid.setStopUpdateCell(true);
        }

        // The clear flag becomes isAllowEmptyRow, so a cleared selection writes null while an
        // empty close was already filtered out above.
        modelSetValue(rows2, rows2.isClearFlag());
        createFlexEditMeta(rowIndex);
        AfterF7SelectEvent afterF7SelectEvent = new AfterF7SelectEvent(this, e.getActionId(), rowIndex);
        afterF7SelectEvent.setListSelectedRowCollection(rows2);
        this.fireAfterF7SelectListeners(afterF7SelectEvent);

        // The frequent list is updated only on desktop views and only when something was selected.
        if (!(getView() instanceof IMobileView) && !rows2.isEmpty()) {
            showFrequent(rows2);
        }

        if (entryGrid != null) {
            entryGrid.setStopUpdateCell(false);
            entryGrid.bindData(new BindingContext(getModel().getDataEntity()));
        }
    }

    /**
     * 触发所有F7选择回调
     *
     * @param afterF7SelectEvent
     */
    private void fireAfterF7SelectListeners(AfterF7SelectEvent afterF7SelectEvent) {
        if (this.afterF7SelectListeners != null) {
            for (AfterF7SelectListener l : this.afterF7SelectListeners) {
                l.afterF7Select(afterF7SelectEvent);
            }
        }

    }

    protected void showFrequent(ListSelectedRowCollection rows2) {
        // Sends {"type": entity name, "data": [[pk, number, name], ...]} to the client as the
        // "frequent" property, with one entry per selected row in selection order.
        if (this.isShowFrequent()) {
            Map<String, Object> map = new HashMap<>();
            map.put("type", this.getMainEntityType().getName());
            List<Object> list = new ArrayList<>();
            map.put("data", list);
            for (ListSelectedRow row : rows2) {
                List<Object> vals = new ArrayList<>();
                vals.add(row.getPrimaryKeyValue().toString());
                vals.add(row.getNumber());
                vals.add(row.getName());
                list.add(vals);
            }
            this.clientViewProxy.setFieldProperty(this.getKey(), "frequent", map);
        }

    }

    /**
     * 在模型中设值
     *
     * @param rows 选中行数据
     */
    protected void modelSetValue(ListSelectedRowCollection rows) {
        // Without the clear flag, an empty selection leaves the field unchanged.
        this.modelSetValue(rows, false);
    }

    protected void modelSetValue(ListSelectedRowCollection rows, boolean isAllowEmptyRow) {
        IDataEntityProperty property = this.getProperty();
        // 满足条件时，暂停规则执行过程中的所有属性改变事件
        boolean isSuspendPropChanged = false;
        RuleContainer<FormRuleExecuteContext> ruleContainer = null;
        PropChangedContainer propChangedContainer = null;
        // Example: with batch firing on, 4 selected rows are written with normal events, while 5
        // rows suspend the rule and property-change containers.
        if (this.isBatchFirePropChanged() && rows.size() >= STOP_REFRESH_GRID_ROW_SIZE) {
            isSuspendPropChanged = true;
            ruleContainer = this.getView().getService(RuleContainer.class);
            ruleContainer.suspend();
            propChangedContainer = this.getModel().getService(PropChangedContainer.class);
            propChangedContainer.suspend();
        }
        // 表头和表体区在模型中设值的方式不同，需分开处理
        if (this.isEntryProperty(property)) {
            modelSetEntryValue(rows, isAllowEmptyRow);
        } else {
            modelSetHeadValue(rows, isAllowEmptyRow);
        }
        // Both containers resume after all writes. Rules resume with a context for this view so
        // that the suspended rules can run then.
        if (isSuspendPropChanged) {
            propChangedContainer.resume();
            ruleContainer.resume(new FormRuleExecuteContext(getView()));
        }
    }

    /**
     * 表头引用基础资料在模型中设值
     *
     * @param rows              选中行数据
     * @param isAllowEmptyRow   是否允许空行
     */
    private void modelSetHeadValue(ListSelectedRowCollection rows, boolean isAllowEmptyRow) {
        IDataModel model = this.view.getService(IDataModel.class);
        IDataEntityProperty property = getProperty();
        // An empty selection writes null only when empty rows are allowed; otherwise the header
        // value is left as it was.
        if (rows.isEmpty()) {
            if (isAllowEmptyRow) {
                model.setValue(getFieldKey(), null);
            }
            return;
        }
        // A multi-value field receives all selected keys as one array; a single-value field
        // receives only the first key.
        if (property instanceof MulBasedataProp) {
            Object[] pkValues = new Object[rows.size()];
            for (int i = 0; i < rows.size(); i++) {
                pkValues[i] = rows.get(i).getPrimaryKeyValue();
            }
            model.setValue(getFieldKey(), pkValues);
        } else {
            Object value = null;
            if (!rows.isEmpty()) {
                value = rows.get(0).getPrimaryKeyValue();
            }
            model.setValue(getFieldKey(), value);
        }

    }

    /**
     * 分录引用基础资料在模型中设值
     *
     * @param rows              选中行数据
     * @param isAllowEmptyRow   是否允许空行
     */
    private void modelSetEntryValue(ListSelectedRowCollection rows, boolean isAllowEmptyRow) {
        IDataModel model = this.view.getService(IDataModel.class);
        IDataEntityProperty property = getProperty();
        // Writing starts at the entry's current row, read once before any rows are inserted or
        // appended.
        int rowIndex = model.getEntryCurrentRowIndex(property.getParent().getName());
        if (rows.isEmpty()) {
            if (isAllowEmptyRow) {
                model.setValue(property.getName(), null, rowIndex);
            }
            return;
        }
        // A multi-value field stores all selected keys as one array in the current row and adds no
        // rows.
        if (property instanceof MulBasedataProp) {// 多选基础资料，赋值一个List
            Object[] ids = new Object[rows.size()];
            for (int i = 0; i < rows.size(); i++) {
                ids[i] = rows.get(i).getPrimaryKeyValue();
            }
            model.setValue(property.getName(), ids, rowIndex);
        } else if (property instanceof BasedataProp) {
            if (rows.size() > 1) {
                getModel().getDataEntity(true);
            }
            // 批量加载ReferenceData以提高性能
            final Map<Object, DynamicObject> bdObjs = loadReferenceDataBatch((BasedataProp) property, rows, rowIndex);

            // 树形分录，使用根节点为起始点
            if (property.getParent() instanceof TreeEntryType) {
                String entryKey = property.getParent().getName();
                // Tree entries: if the selection is longer than the current row plus the rows that
                // follow it, the shortfall is appended. For example, 4 rows with 1 following row
                // append 4 - 1 - 1 = 2 rows.
                int nextCount = model.getEntryNextRowCount(entryKey, rowIndex);
                if (rows.size() > nextCount + 1) {
                    model.appendEntryRow(entryKey, rowIndex, rows.size() - nextCount - 1);
                }
                // Keys fill the returned row indexes in order, one key per index.
                int[] rowIndexs = model.getEntryNextRows(entryKey, rowIndex, true);
                int i = 0;
                for (Object id : rows.getPrimaryKeyValues()) {
                    DynamicObject bdObj = bdObjs.get(id);
                    Object value = (bdObj != null ? bdObj : id);
                    model.setValue(property.getName(), value, rowIndexs[i++]);
                }
            } else {
                // The row count is read before any insert, so batchFill below only visits indexes
                // that existed beforehand.
                int rowCount = model.getEntryRowCount(property.getParent().getName());
                if (rows.size() > 1) {// 添加分录
                    // Flat entries insert one row per extra selection right after the current row.
                    // With current row 2 and 3 selections, rows are inserted at 3 and 4, and
                    // values go to rows 2, 3 and 4.
                    int iAddRow = rowIndex + 1;
                    for (int i = 0; i < rows.size() - 1; i++) {
                        model.insertEntryRow(property.getParent().getName(), iAddRow++);
                    }
                }
                if (!this.isF7MultipleSelect()) {
                    // In single-select mode only the first selection is written, at the current
                    // row.
                    DynamicObject bdObj = bdObjs.get(rows.get(0).getPrimaryKeyValue());
                    Object value = (bdObj != null ? bdObj : rows.get(0).getPrimaryKeyValue());
                    model.setValue(property.getName(), value, rowIndex);
                    if (this.isF7BatchFill()) {
                        this.batchFill(rowIndex, rowCount, property.getName(), value);
                    }
                } else {
                    for (ListSelectedRow row : rows) {
                        DynamicObject bdObj = bdObjs.get(row.getPrimaryKeyValue());
                        Object value = (bdObj != null ? bdObj : row.getPrimaryKeyValue());
                        // Multi-select writes each selection into consecutive rows starting at the
                        // current row.
                        model.setValue(property.getName(), value, rowIndex++);
                    }
                }
            }
        } else {
            // Any property that is neither MulBasedataProp nor BasedataProp raises a KDException
            // naming the property type.
            throw new KDException(
                    BosErrorCode.bOS,
                    ResManager.loadKDString("属性类型", "BasedataEdit_3", BOS_FORM_CORE)
                            + property.getPropertyType().getName() + ResManager.loadKDString("必须是基础资料类型", "BasedataEdit_4", BOS_FORM_CORE));
        }
        if (!rows.isEmpty() || (rows.isEmpty() && isAllowEmptyRow)) {// 选中关闭或者清空时，增加空行
            // Runs after the values are written, passing the number of selected rows and the
            // current entry row to addNewLineIfKeyField.
            addNewLineIfKeyField(rows.size(), getCurrentRowIndex());
        }
    }

    private Map<Object, DynamicObject> loadReferenceDataBatch(BasedataProp property, final ListSelectedRowCollection listSelectedRows, int rowIndex) {
        final IDataModel model = this.view.getModel();
        // The reference type is taken from the current row's entity, so a property whose type
        // depends on the row resolves against that row.
        final DynamicObject row = model.getEntryRowEntity(property.getParent().getName(), rowIndex);
        final DynamicObjectType bdType = (DynamicObjectType) property.getComplexType(row);
        // A set removes duplicate keys before the batch load.
        final Set<Object> bdIds = new HashSet<Object>();
        for (final ListSelectedRow listSelectedRow : listSelectedRows) {
            bdIds.add(listSelectedRow.getPrimaryKeyValue());
        }
        return model.loadReferenceDataBatch(bdType, bdIds.toArray());
    }

    private void batchFill(int rowIndex, int rows, String fieldKey, Object value) {
        IDataModel model = this.getModel();
        // Fills every row except rowIndex whose value is still null. Example: rowIndex 1, 4 rows,
        // rows 0 and 3 empty: both get the value, and row 2, which has a value, is unchanged.
        for (int i = 0; i < rows; i++) {
            if (model.getValue(fieldKey, i) == null && i != rowIndex) {
                model.setValue(fieldKey, value, i);
            }
        }
    }

    /**
     * 是否开启停止更新分录列属性监听功能
     *
     * @param rows 选中行数据
     */
    private boolean isStopRefreshGridCell(ListSelectedRowCollection rows) {
        // 选中数据为空时不需要开启停止更新功能
        if (rows == null || rows.isEmpty()) {
            return false;
        }
        // 调用方法为分录时才做处理
        // 表头和表体区在模型中设值的方式不同，需分开处理
        if (!this.isEntryProperty(this.getProperty())) {
            return false;
        }
        // 基础资料不能多选，否则也不需要开启停止更新
        if (this.getProperty() instanceof MulBasedataProp) {
            return false;
        }
        // 当选中数据数量五条以及超过时才开启停止更新功能
        return rows.size() >= STOP_REFRESH_GRID_ROW_SIZE;
    }

    protected boolean isEntryProperty(IDataEntityProperty property) {
        IDataEntityType propParentType = property.getParent();
        // True only when the property's parent type is an EntryType; header fields return false.
        return propParentType instanceof EntryType;
    }

    private int getCurrentRowIndex() {
        // -1 signals a header field to callers such as closedCallBack and lookUpListInvoke.
        int rowIndex = -1;
        if (this.isEntryProperty(this.getProperty())) {
            rowIndex = this.getModel().getEntryCurrentRowIndex(this.getProperty().getParent().getName());
        }
        return rowIndex;
    }

    /**
     * 显示更多
     */
    public void showMore(String searchValue) {
        // Returns without opening anything when no referenced entity type is set.
        BasedataEntityType dt = this.getMainEntityType();
        if (dt == null) {
            return;
        }
        // 加载 综合搜索 查询设置信息
        FuzzySearch setting = loadLookUpSetting(dt);
        Map<String, List<Object>> searchValueMap = new HashMap<>();
        List<Object> valueList = new ArrayList<>();
        // A blank search value leaves the map empty, while the search fields are still passed.
        if (!StringUtils.isBlank(searchValue)) {
            valueList.add(searchValue);
            searchValueMap.put("quanbu_id_6ab82085_7ef3_4a6d_9ad9_b02e54bfb06f", valueList);
        }
        // 当 F7控件设置了 beforeF7Select 时，私有参数要在 beforeF7Select 中再次回填
        this.addBeforeF7SelectListener(beforeF7SelectEvent -> {
            beforeF7SelectEvent.getFormShowParameter().setCustomParam("searchValueMap", searchValueMap);
            beforeF7SelectEvent.getFormShowParameter().setCustomParam("searchFields", setting.getSearchFields());
        });
        this.click();
    }

    /**
     * 综合搜索使用方法
     * 快速查询使用方法
     */
    public void getLookUpList(List<Object> args) {
        // Throws before the null check when the field has no base entity id or no F7 list config.
        this.checkNullException();
        if (args == null) {
            return;
        }
        // 根据当前fieldEdit关联的类型获取模型信息
        BasedataEntityType dt = this.getMainEntityType();
        if (dt == null) {
            // Without entity metadata, an empty result map is still sent so the client gets a
            // reply.
            this.lookUpListInvoke(new HashMap<>());
            return;
        }
        // 生成弹出窗口展现结果数据
        this.lookUpListInvoke(getLookUpData(args, dt));
    }


    /**
     * 根据输入的文本和搜索字段生成模糊搜索过滤条件
     */
    private QFilter getSearchFilter(String searchKey, List<String> searchFields, String entityName) {
        QFilter searchQFilter = null;
        // Returns null for a blank key or an empty field list, so no search condition is added.
        if (StringUtils.isNotBlank(searchKey) && searchFields.size() > 0) {
            Map<String, Object> pubSysParam = ParameterReader.loadBillParameterObjectFromCache(entityName);
            // The search type defaults to "1". It is read from the entity's bill parameters, and
            // "2" appends a trailing %, so "abc" becomes "abc%". A parameter map without
            // searchtype leaves the key unchanged.
            String searchtype = "1";
            if (pubSysParam != null) {
                searchtype = (String) pubSysParam.get("searchtype");
            }
            String finalSearchKey = searchKey;
            if ("2".equals(searchtype)) {
                finalSearchKey = searchKey + "%";
            }
            // 更改搜索条件
            searchQFilter = QFilter.ftlike(finalSearchKey, searchFields.toArray(new String[0]));
        }
        return searchQFilter;
    }

    /**
     * 模糊查询 的 搜索条件
     */
    private QFilter searchFilter = null;

    /**
     * Set by queryLookUpdata and read by createAndSetListShowParameter, which appends it to the
     * list filters.
     */
    public QFilter getSearchFilter() {
        return searchFilter;
    }

    /**
     * 只负责查询
     *
     * @param dt
     * @param searchFields
     * @param showFields
     * @param fullSearchKey
     * @param start
     * @param limit
     * @return
     */
    private List<Object> queryLookUpdata(BasedataEntityType dt, List<String> searchFields, List<String> showFields, String fullSearchKey, int start, int limit, boolean defaultSort) {
        List<Object> data = new ArrayList<>();
        String entityName = dt.getName();
        // 生成搜索过滤条件
        searchFilter = this.getSearchFilter(fullSearchKey, searchFields, entityName);
        ListShowParameter para = createAndSetListShowParameter("getLookUpList");
        if (para == null) {
            return data;
        }
        // 获取类对应的qfilter
        String customController = dt.getCustomControllerProperty();
        if (customController != null) {
            try {
                Class<?> clz = Class.forName(customController);
                Object newInst = clz.newInstance();
                if (newInst instanceof ICustomController) {
                    ICustomController controller = (ICustomController) newInst;
                    controller.setCustomQFilters(para);
                }

            } catch (Exception ex) {
                log.error(ex);
                this.getView().showErrorNotification(ResManager.loadKDString("创建实例失败！", "BasedataEdit_5", BOS_FORM_CORE));
            }
        }
        List<QFilter> filters = para.getListFilterParameter().getQFilters();
        // No search fields means no query and an empty result.
        if (!searchFields.isEmpty()) {
            String fields = showFields.stream().collect(Collectors.joining(","));
            BasedataEntityType basedataEntityType = this.getMainEntityType();
            String orderBy = para.getListFilterParameter().getOrderBy();
            // With default sort on, the number property is appended to any list order, or used
            // alone. For example, "createtime" with number property "number" gives
            // "createtime,number".
            if(defaultSort){
                if (StringUtils.isNotEmpty(orderBy) && StringUtils.isNotEmpty(basedataEntityType.getNumberProperty())) {
                    orderBy = orderBy + "," + String.format("%s", basedataEntityType.getNumberProperty());
                } else if (StringUtils.isEmpty(orderBy) && StringUtils.isNotEmpty(basedataEntityType.getNumberProperty())) {
                    orderBy = String.format("%s", basedataEntityType.getNumberProperty());
                }
            }

            DynamicObjectCollection queryCollection = null;
            // The search engine is used only when the system property quicksearch.enable is "true"
            // and quicksearch.storage is absent or "elasticsearch"; otherwise the ORM is queried.
            if (isQuickSearch() && isEsStorage()) {
                // One row more than the limit is fetched so getLookUpData can tell whether another
                // page exists. Both resources close on exit.
                try (ESAdapter esAdapter = ESAdapter.create();
                     DataSet ds = esAdapter.queryDataSet(getClass().getName(), entityName, fields, filters.toArray(new QFilter[0]), orderBy, limit + 1)) {
                    queryCollection = esAdapter.toPlainDynamicObjectCollection(ds, start - 1, limit + 1);
                } catch (IOException e) {
                    // A search-engine I/O failure is logged and returns an empty result.
                    log.error(e);
                    // On an I/O error from the search engine the error is logged and the result is
                    // empty.
                    return data;
                }

            } else {
                ORM orm = ORM.create();
                // The data set is closed by try-with-resources once the rows are copied into a
                // plain collection.
                try (DataSet ds = orm.queryDataSet(
                        getClass().getName(), entityName, fields, filters.toArray(new QFilter[0]), orderBy, limit + 1
                )) {
                    queryCollection = orm.toPlainDynamicObjectCollection(ds, start - 1, limit + 1);
                }
            }
            // Turns each queried row into an array of strings, in the column layout the client
            // expects.
            assembleData(showFields, start, limit, data, queryCollection, basedataEntityType);
        }
        return data;
    }

    protected void getFieldIndexMap(BasedataEntityType basedataEntityType, List<String> showFields, Map<String, Integer> fieldsIndexMap) {
        // Primary key goes to slot 0, number to 1 and name to 2; other fields get no entry.
        // Example: [id, number, name, spec] gives {id:0, number:1, name:2}.
        BasedataEntityType mainEntityType = this.getMainEntityType();
        for (String showField : showFields) {
            if (showField.equals(basedataEntityType.getPrimaryKey().getName())) {
                fieldsIndexMap.put(showField, 0);
            } else if (showField.equals(basedataEntityType.getNumberProperty())) {
                fieldsIndexMap.put(showField, 1);
            } else if (showField.equals(basedataEntityType.getNameProperty())) {
                fieldsIndexMap.put(showField, 2);
            }
        }
    }

    private boolean isQuickSearch() {
        // Reads a JVM system property; only the exact string "true" enables quick search.
        String qsEnable = System.getProperty("quicksearch.enable");
        return "true".equals(qsEnable);
    }

    private boolean isEsStorage() {
        // Defaults to "elasticsearch" when the property is unset.
        String qsStorage = System.getProperty("quicksearch.storage", "elasticsearch");
        return "elasticsearch".equals(qsStorage);
    }

    private void assembleData(List<String> showFields, int start, int limit, List<Object> data, DynamicObjectCollection queryCollection, BasedataEntityType basedataEntityType) {
        Map<String, Integer> fieldsIndexMap = new HashMap<>();
        // At least three slots, so the fixed pk, number and name positions always exist. All cells
        // start as "", so null values become "".
        int keyFieldsCount = showFields.size() > 3 ? showFields.size() : 3;
        this.getFieldIndexMap(basedataEntityType, showFields, fieldsIndexMap);
        for (int i = 0; i < queryCollection.size(); i++) {
            // Rows at index limit - start + 1 and beyond are skipped. With start 0 and limit top
            // from getLookUpData, top + 1 rows remain, which keeps the extra row used to detect a
            // next page.
            if (i >= limit - start + 1) {
                continue;
            }
            DynamicObject dynamicObject = queryCollection.get(i);
            Object[] arr = new String[keyFieldsCount];
            for (int j = 0; j < keyFieldsCount; j++) {
                arr[j] = "";
            }
            int fieldIndex = 0;
            for (String showField : showFields) {
                String value = dynamicObject.get(showField) == null ? "" : String.valueOf(dynamicObject.get(showField));
                // Mapped fields go to their fixed slot; others use their position in showFields.
                // Example: [name, spec] puts name in slot 2 and spec in slot 1, leaving slot 0 as
                // "".
                if (fieldsIndexMap.get(showField) != null) {
                    arr[fieldsIndexMap.get(showField)] = value;
                } else {
                    arr[fieldIndex] = value;
                }
                fieldIndex++;
            }
            data.add(Arrays.asList(arr));
        }

    }

    private Map<String, Object> getLookUpData(List<Object> args, BasedataEntityType dt) {
        // Element 1 of the client arguments holds the typed text; the whole argument list is
        // echoed back under "args".
        String searchKey = (String) args.get(1);
        int start = 1;// 1
        FuzzySearch setting = this.loadLookUpSetting(dt);
        int top;
        // Example: displayStyle 0 with a configured page size of 10 gives top 10; displayStyle 1
        // gives 50.
        if (this.displayStyle == 0) {
            top = setting.getPageSize();//default
        } else {
            top = 50;
        }
        List<String> showFields = setting.getComboListFields().stream().map(ShowColumn::getId).collect(Collectors.toList());
        List<Object> allData = this.queryLookUpdata(dt, setting.getSearchFields(), showFields, searchKey.trim(), 0, top, setting.isDefaultSort());
        List<Object> queryData = new ArrayList<>();
        boolean hasNext = false;
        if (!allData.isEmpty()) {
            // No more rows than the page size means this is the last page, so every returned row is
            // shown.
            if (allData.size() <= top) {
                top = allData.size();
                hasNext = false;
            } else { // 一次多搜索出一条, 再加一个状态判断
                top = allData.size() - 1;
                hasNext = true;
            }
            // Copies rows from index start - 1, which is 0, up to top.
            for (int i = start - 1; i < top; i++) {
                queryData.add(allData.get(i));
            }
        }
        // Listeners may reshape the rows; whatever the event holds afterwards is sent.
        if (fuzzySearchListeners != null) { // 由监听器对查询结果二次处理
            final BasedataFuzzySearchEvent evt = new BasedataFuzzySearchEvent(this, queryData);
            for (final BasedataFuzzySearchListener l : this.fuzzySearchListeners) {
                l.handleData(evt);
            }
            queryData = evt.getQueryData();
        }
        // Columns are laid out to match the slot layout from assembleData. When a fixed column's
        // slot is one ahead of the running index, a blank column is inserted first. Example:
        // [number, name] becomes [blank, number, name].
        Map<String, Integer> fieldsIndexMap = new HashMap<>();
        this.getFieldIndexMap(dt, showFields, fieldsIndexMap);
        int index = 0;
        List<ShowColumn> showColumns = new ArrayList<>();
        for (ShowColumn showColumn : setting.getComboListFields()) {
            if (fieldsIndexMap.containsKey(showColumn.getId())) {
                Integer i = fieldsIndexMap.get(showColumn.getId());
                if (i == index) {
                    showColumns.add(fieldsIndexMap.get(showColumn.getId()), showColumn);
                } else {
                    showColumns.add(new ShowColumn());
                    index++;
                    if (i == index) {
                        showColumns.add(fieldsIndexMap.get(showColumn.getId()), showColumn);
                    }
                }
            } else {
                showColumns.add(showColumn);
            }
            index++;
        }
        // Client payload: columns, row data, a next-page flag, the control key as "k", the
        // configured page size (even when displayStyle forces 50) and the original arguments.
        Map<String, Object> data = new HashMap<>();
        data.put("columns", showColumns);
        data.put("data", queryData);
        data.put("next", hasNext);
        data.put("k", this.key);
        data.put("size", setting.getPageSize());
        data.put("args", args);
        return data;
    }

    /**
     * 执行客户端回调 comboList gridEdit setLookUpListValue 显示选择项
     *
     * @param data
     */
    private void lookUpListInvoke(Map<String, Object> data) {

        // Entry fields call setLookUpListValue on the entry grid with the current row as "r";
        // header fields call it on this control with row 0.
        if (this.getProperty().getParent() instanceof EntryType) {
            int rowIndex = this.getCurrentRowIndex();
            data.put("r", rowIndex);
            this.clientViewProxy.invokeControlMethod(this.getEntryKey(), "setLookUpListValue", data);
        } else {
            data.put("r", 0);
            this.clientViewProxy.invokeControlMethod(this.key, "setLookUpListValue", data);
        }
    }

    /**
     * 获取 综合搜索 查询设置信息.
     *
     * @param refBDType 基础资料类型信息
     * @return 综合搜索 查询设置
     */
    protected FuzzySearch loadLookUpSetting(BasedataEntityType refBDType) {
        // Settings are cached per referenced entity under "searchSetting" plus the entity name.
        // Bill parameter settings are used when present, otherwise a default, with the primary key
        // column added before caching.
        FuzzySearch setting;
        IPageCache pageCache = this.getView().getService(IPageCache.class);
        String cachedKey = "searchSetting" + refBDType.getName();
        String search = pageCache.get(cachedKey);
        if (search == null) {
            BillParam billParam = ParameterHelper.getBillParam(refBDType.getName());
            // 存在参数中的参数设置 综合搜索设置
            if (billParam.getFuzzySearch() != null) {
                setting = billParam.getFuzzySearch();
            } else {//建立默认设置
                setting = buildDefLookUpSetting(refBDType);
            }
            // 增加主键列
            ParameterHelper.addItem(setting, refBDType.getPrimaryKey().getName(),
                    "ID", 0f, -1, 0, false);
            // 缓存计算好的搜索条件
            pageCache.put(cachedKey, SerializationUtils.toJsonString(setting));
        } else { // 从缓存中获取已有搜索条件
            setting = SerializationUtils.fromJsonString(search, FuzzySearch.class);
        }
        // 时刻设置显示字段名称
        this.setComboFieldCaption(refBDType, setting);
        return setting;
    }

    /**
     * 根据本要素的基础资料类型，设置 查询设置的显示字段中真实的显示值
     *
     * @param refBDType 要素的基础资料类型
     * @param setting   查询设置
     */
    protected void setComboFieldCaption(BasedataEntityType refBDType, FuzzySearch setting) {
        // Each column takes the display name of the property with the same id. Columns named "id"
        // are skipped, and columns with no matching property keep their caption.
        if (refBDType == null || setting == null) {
            return;
        }
        for (ShowColumn column : setting.getComboListFields()) {
            DynamicProperty prop = refBDType.getProperty(column.getId());
            String fieldId = column.getId();
            if ("id".equals(fieldId)) {
                continue;
            }
            // 支持主扩群模式
            if (StringUtils.isNotBlank(refBDType.getMasteridPropName()) && refBDType.getMasteridType() == 2) {
                IDataEntityProperty masteridProp = refBDType.findProperty(refBDType.getMasteridPropName());
                if (masteridProp instanceof MasterBasedataProp) {
                    RefEntityType refDbType = (RefEntityType) ((MasterBasedataProp) masteridProp).getComplexType();
                    String number = String.format("%s.%s", refBDType.getMasteridPropName(), refDbType.getNumberProperty());
                    String name = String.format("%s.%s", refBDType.getMasteridPropName(), refDbType.getNameProperty());
                    if (fieldId.equals(number)) {
                        prop = refDbType.getProperty(refDbType.getNumberProperty());
                    }
                    if (fieldId.equals(name)) {
                        prop = refDbType.getProperty(refDbType.getNameProperty());
                    }
                }
            }
            if (prop != null) {
                column.setCaption(prop.getDisplayName().toString());
            }
        }
    }

    /**
     * 建立默认 综合搜索 查询设置
     *
     * @param refBDType
     * @return
     */
    protected FuzzySearch buildDefLookUpSetting(BasedataEntityType refBDType) {
        // The default holds the number column, then the name column unless it matches the number.
        // Both use width 156, and a blank number or name is left out, so both blank gives an empty
        // setting.
        FuzzySearch setting = new FuzzySearch();
        String number = refBDType.getNumberProperty();
        String name = refBDType.getNameProperty();
        if (StringUtils.isNotBlank(number)) {
            ParameterHelper.addItem(setting, number,
                    refBDType.findProperty(number).getDisplayName().toString(),
                    156f, true);
        }
        if (StringUtils.isNotBlank(name) && !name.equals(number)) {
            ParameterHelper.addItem(setting, name,
                    refBDType.findProperty(name).getDisplayName().toString(),
                    156f, true);
        }
        return setting;
    }

    /**
     * 根据ID设置 基础资料的下拉列表项 前端调用
     *
     * @param args pkVal,text(输入字符) 回车位0
     */
    public void setItemByIdFromClient(List<Object> args) {
        // Element 0 holds the primary key; a null list or a blank key does nothing.
        if (args == null || StringUtils.isBlank(args.get(0))) {
            return;
        }
        ListShowParameter listShowParameter = createAndSetListShowParameter("setItemByIdFromClient");
        if (listShowParameter == null) {
            return;
        }
        Object pk = args.get(0);
        IDataModel model = this.getDataModel();
        int index = this.getCurrentRowIndex();

        // The flex field resets to 0 unless the new key equals the current one. Keys are compared
        // as strings, so a Long 5 and the text "5" count as equal.
        if (isFlex()) {
            Object oldBaseId = null;
            DynamicObject oldBaseObject = (DynamicObject) getModel().getValue(this.key, index);
            if (oldBaseObject != null) {
                oldBaseId = oldBaseObject.getPkValue();
            }

            if (pk == null || oldBaseId == null || !(pk.toString().equals(oldBaseId.toString()))) {
                getModel().setValue(this.flexKey, 0, index);
            }
        }

        // For single-select entry fields with batch fill, the key is copied into every other empty
        // row before the current row is set.
        if (this.isF7BatchFill() && this.isEntryProperty(this.prop) && !this.isF7MultipleSelect()) {
            int rows = model.getEntryRowCount(this.getEntryKey());
            batchFill(index, rows, this.getFieldKey(), pk);
        }
        // The key is checked against the same filters the list would apply.
        setItemValueByID(pk, index, listShowParameter.getListFilterParameter().getQFilters());
        createFlexEditMeta(index);

        // The original client arguments are returned to the client as the view's return data.
        this.getView().setReturnData(args);
        if (this.isShowFrequent()) {
            Object baseData = this.getDataModel().getValue(this.key, index);
            if (baseData instanceof DynamicObject) {
                // Number and name property names come from the loaded record's own entity type,
                // which gives one [pk, number, name] frequent entry.
                String numberKey = ((BasedataEntityType) ((DynamicObject) baseData).getDataEntityType()).getNumberProperty();
                String nameKey = ((BasedataEntityType) ((DynamicObject) baseData).getDataEntityType()).getNameProperty();
                Map<String, Object> map = new HashMap<>();
                map.put("type", this.getMainEntityType().getName());
                List<Object> list = new ArrayList<>();
                map.put("data", list);
                List<Object> vals = new ArrayList<>();
                if (pk != null) {
                    vals.add(pk.toString());
                }
                vals.add(((DynamicObject) baseData).get(numberKey));
                vals.add(((DynamicObject) baseData).getString(nameKey));
                list.add(vals);
                this.clientViewProxy.setFieldProperty(this.getKey(), "frequent", map);
            }
        }

        // A new line is added only for a non-blank key. The event always uses row 0 and carries
        // the key as its single input value.
        if (StringUtils.isNotBlank(args.get(0))) {
            addNewLineIfKeyField(1, getCurrentRowIndex());
        }
        // 触发F7选择后的回调监听器
        AfterF7SelectEvent afterF7SelectEvent = new AfterF7SelectEvent(this, "", 0);
        List<Object> inputValues = new ArrayList<>();
        inputValues.add(args.get(0));
        afterF7SelectEvent.setInputValues(inputValues);
        this.fireAfterF7SelectListeners(afterF7SelectEvent);
    }

    protected void setItemValueByID(Object pk, int index, List<QFilter> baseQFilters) {
        // A locked field, as reported by checkEditFieldStatus, raises a business error naming the
        // field. Otherwise the model sets the value by primary key under the given filters.
        if (!this.checkEditFieldStatus()) {
            throw new KDBizException(
                    BosErrorCode.variableNotValid,
                    String.format(ResManager.loadKDString("无法修改锁定字段%s的值。", "FieldEdit_0", "bos-form-core"), this.getProperty().getDisplayName()));
        }
        this.getDataModel().setItemValueByID(this.getFieldKey(), pk, index, baseQFilters);
    }

    protected void setItemValueByNumber(String number, int rowKey, List<QFilter> baseQFilters) {
        // Same lock check as setItemValueByID; the model then looks the record up by number under
        // the given filters.
        if (!this.checkEditFieldStatus()) {
            throw new KDBizException(
                    BosErrorCode.variableNotValid,
                    String.format(ResManager.loadKDString("无法修改锁定字段%s的值。", "FieldEdit_0", "bos-form-core"), this.getProperty().getDisplayName()));
        }
        this.getDataModel().setItemValueByNumber(this.getFieldKey(), number, rowKey, baseQFilters);
    }

    private boolean isFlex() {
        // A non-empty flexKey links this field to a flex control; both null and an empty string
        // mean no link.
        return StringUtils.isNotEmpty(this.flexKey);
    }

    private void createFlexEditMeta(int index) {
        if (isFlex()) {
            // The control under flexKey must be a FlexEdit. It is rebuilt from the base record at
            // the given row, which may be null.
            FlexEdit flexEdit = (FlexEdit) view.getControl(this.flexKey);
            DynamicObject baseData = (DynamicObject) getModel().getValue(this.key, index);
            flexEdit.createFlexEdit(baseData, index);
        }
    }

    protected List<QFilter> getOtherFilters() {
        // Filter order: stored custom filters, base data property filters, user data permission
        // filters when not opened by click, then the per-field data rule.
        List<QFilter> filters = new ArrayList<>();

        if (this.getQFilters() != null) {
            filters.addAll(this.getQFilters());
        }
        String appId = this.getView().getFormShowParameter().getAppId();
        filters.addAll(FilterUtil.buildBaseDataPropertyQFilters(this.getModel(), getBaseEntityId(), (IBasedataField) this.getProperty(), appId, this.getView().getFormShowParameter().getPermissionItemId()));
        //增加数据权限过滤条件
        long userId = Long.parseLong(RequestContext.get().getUserId());
        if (!this.is_F7Click) { //快速选择参数
            ITimeService timeService = this.getView().getService(ITimeService.class);
            IUserService userService = this.getView().getService(IUserService.class);
            String entityNumber = this.getMainEntityType().getName();
            filters.addAll(FilterUtil.buildDataPermFilter(userId, appId, entityNumber));
            filters.addAll(FilterUtil.buildSpecialDataPermFilter(timeService, userService, appId, entityNumber));
        }
        //处理普通引用属性上的权限过滤条件
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        String entityNum = showParameter.getFormConfig().getEntityTypeId();
        // A form config without an entity type id stops here, so the per-field data rule is not
        // added.
        if (entityNum == null) {
            return filters;
        }
        PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
        // The rule is looked up for this control's key on the host entity; a null rule adds
        // nothing.
        QFilter qfilter = permissionService.getDataRuleForBdProp(userId, appId, entityNum, this.getKey(), this.getView().getFormShowParameter().getPermissionItemId());
        if (qfilter != null) {
            filters.add(qfilter);
        }
        return filters;
    }

    /**
     * 兼容旧客户端的F7下拉列表方法
     */
    @Deprecated
    public void getF7ComboList() {
        // Fetches up to 20 rows ordered by primary key, each sent as [number, name, pk]. The
        // method assumes the referenced entity type is set.
        BasedataEntityType dt = this.getMainEntityType();
        String entityName = dt.getName();
        String pk = dt.getPrimaryKey().getName();
        String numberProp = dt.getNumberProperty();
        String nameProp = dt.getNameProperty();
        String fields = numberProp + "," + nameProp + "," + pk;
        int start = 1;
        int top = 20;

        ListShowParameter listShowParameter = createAndSetListShowParameter("f7combolist");
        if (listShowParameter == null) {
            return;
        }
        List<QFilter> filters = listShowParameter.getListFilterParameter().getQFilters();
        ORM orm = ORM.create();
        DynamicObjectCollection queryCollection;
        try (DataSet ds = orm.queryDataSet(getClass().getName(), entityName, fields, filters.toArray(new QFilter[0]), pk, top)) {
            queryCollection = orm.toPlainDynamicObjectCollection(ds, start - 1, top);
        }
        Map<String, Object> data = new HashMap<>();
        List<Object> arrs = new ArrayList<>();
        Iterator<DynamicObject> iterator = queryCollection.iterator();
        while (iterator.hasNext()) {
            List<Object> arr = new ArrayList<>();
            DynamicObject dynamicObject = iterator.next();
            arr.add(dynamicObject.getString(numberProp));
            arr.add(dynamicObject.getString(nameProp));
            arr.add(dynamicObject.getString(pk));
            arrs.add(arr);
        }
        data.put("data", arrs);
        int rowIndex = 0;
        // Entry fields send the list to the grid with the current row; header fields send it to
        // this control with row 0.
        if (this.getProperty().getParent() instanceof EntryType) {
            String entryKey = this.getEntryKey();
            rowIndex = this.getModel().getEntryCurrentRowIndex(entryKey);
            data.put("r", rowIndex);
            this.clientViewProxy.invokeControlMethod(entryKey, "setF7ComboListValue", data);
        } else {
            data.put("r", rowIndex);
            this.clientViewProxy.invokeControlMethod(this.key, "setF7ComboListValue", data);
        }
    }

    private List<Object> getSelectBaseIds(ListSelectedRowCollection rows2) {
        // Keys are returned in selection order, and null keys are kept.
        List<Object> baseIds = new ArrayList<>();
        for (ListSelectedRow row : rows2) {
            Object val = row.getPrimaryKeyValue();
            baseIds.add(val);
        }
        return baseIds;
    }

    public void viewDetail(Map<String, Object> param) {
        // The "rowKey" entry must be an integer, since the unboxing cast fails on null or other
        // types.
        int rowKey = (int) param.get("rowKey");
        Object pkObject = getPkId(rowKey);

        if (pkObject == null) {
            getView().showTipNotification(ResManager.loadKDString("请先输入基础资料！", "BasedataEdit_7", "bos-form-core"));
            return;
        }
        BeforeF7ViewDetailEvent beforeF7ViewDetailEvent = new BeforeF7ViewDetailEvent(this, rowKey, pkObject);
        for (Consumer<BeforeF7ViewDetailEvent> consumer : beforeF7ViewDetailListeners) {
            consumer.accept(beforeF7ViewDetailEvent);
        }
        // Any listener can cancel; the form then does not open.
        if (beforeF7ViewDetailEvent.isCancel()) {
            return;
        }
        FormShowParameter parameter;
        if (getView() instanceof IMobileListView) {
            parameter = new MobileBillShowParameter();
        } else {
            parameter = new BaseShowParameter();
        }
        setParamUseOrgId(parameter, (BasedataProp) getProperty());
        String baseEntityId = getBaseEntityId();
        Object source = beforeF7ViewDetailEvent.getSource();
        // 项目分类
        if (source instanceof ItemClassEdit && rowKey != -1) {
            baseEntityId = ((ItemClassEdit) source).getBaseEntityId(rowKey);
        }
        // 组织经济功能进行特殊处理
        if (source instanceof OrgEdit) {
            OrgProp prop = (OrgProp) ((OrgEdit) source).getProperty();
            if ("01".equals(prop.getOrgFunc())) {
                baseEntityId = "bos_adminorg";
            }
        }
        FormConfig formConfig = FormMetadataCache.getFormConfig(baseEntityId);
        LocaleString caption = formConfig.getCaption();
        parameter.setCaption(caption.toString());
        parameter.setParentFormId(this.view.getFormShowParameter().getParentFormId());
        ((BillShowParameter) parameter).setStatus(OperationStatus.VIEW);
        // The show type comes from the entity's form config; any non-modal type opens in the
        // "tabap" target.
        parameter.getOpenStyle().setShowType(formConfig.getViewShowType());
        if (formConfig.getViewShowType() != ShowType.Modal) {
            parameter.getOpenStyle().setTargetKey("tabap");
        }
        // layoutId, when set, replaces the entity id as the form id. The key is passed as a string
        // and the form opens in view status.
        parameter.setFormId(hasLayout() ? getLayoutId() : baseEntityId);
        String objId = String.valueOf(pkObject);
        ((BillShowParameter) parameter).setPkId(objId);
        ((BillShowParameter) parameter).setBillStatus(BillOperationStatus.VIEW);
        getView().showForm(parameter);
    }

    /**
     * 使用组织设置
     *
     * @param parameter      表单显示参数
     * @param basedataField  基础资料字段
     */
    protected void setParamUseOrgId(FormShowParameter parameter, IBasedataField basedataField) {
        long orgId = 0;
        // With an organization property, its "<orgProp>_id" value is read, so "org" reads
        // "org_id". The value must be a Long or the cast fails. Otherwise the main organization of
        // the host entity is used, and 0 means none.
        if (StringUtils.isNotEmpty(basedataField.getOrgProp())) {
            Object value = getDataModel().getValue(basedataField.getOrgProp() + "_id");
            if (value != null) {
                orgId = (long) value;
            }
        } else {
            String mainOrg = getModel().getDataEntityType().getMainOrg();
            orgId = StringUtils.isNotBlank(mainOrg) ? getMainOrgId(mainOrg) : 0;
        }
        // Any parameter that is not a ListShowParameter is cast to BaseShowParameter.
        if (parameter instanceof ListShowParameter) {
            ((ListShowParameter) parameter).setUseOrgId(orgId);
        } else {
            ((BaseShowParameter) parameter).setUseOrgId(orgId);
        }
    }

    /**
     * 获取主业务组织信息
     *
     * @param mainOrg
     * @return mainOrg的Id
     */
    protected long getMainOrgId(String mainOrg) {
        DynamicObject obj = getModel().getDataEntity();
        long orgId = 0;
        // An empty organization gives 0. A record gives its key parsed through its string form, so
        // key "100" yields 100. A Long is used directly, and any other type gives 0.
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


}
