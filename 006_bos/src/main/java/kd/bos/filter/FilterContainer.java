/*
 * Server side of a list query panel that turns fast-search, common-filter and scheme (advanced)
 * filter inputs into query conditions for a bill list. The panel holds those inputs as child grid
 * views and keeps the last search in a page-backed ListCache. Conditions go into a ControlContext
 * shared with the child views, the bill list and FilterControlHelper, and client updates are sent
 * through clientViewProxy. bindData is the main entry: it reloads the panel layout from the form's
 * filter metadata, initializes the grid views and lets plugins adjust columns. It then picks the
 * starting conditions (link-query ids, cached values, the default scheme or column defaults), sets
 * archive options and sends the scheme lists. Each later client action (commonSearch,
 * schemeSearch, the F7 and text clicks, scheme save/delete/share, nlpSearch) first rebuilds the
 * same in-memory state with setMetadata, initFilterGridView and pluginInit, because between
 * requests only the page cache survives.
 */
package kd.bos.filter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.archive.ArchiveInfo;
import kd.bos.db.archive.MCArchive;
import kd.bos.db.archive.RouteInfo;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityMetadataProvider;
import kd.bos.entity.EntryEntityDto;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.Tips;
import kd.bos.entity.datamodel.IFilterModel;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterMetadata;
import kd.bos.entity.filter.FilterObject;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.filter.FilterScheme;
import kd.bos.entity.filter.SortObject;
import kd.bos.entity.filter.TypeChange;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.UserProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.filter.model.NlpAnalysisHttpRequest;
import kd.bos.filter.model.NlpAnalysisHttpResponse;
import kd.bos.form.BindingContext;
import kd.bos.form.ClientControlTypes;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ControlTypes;
import kd.bos.form.FilterF7Helper;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IPageCache;
import kd.bos.form.LicenseUtil;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.AfterSearchClickListener;
import kd.bos.form.control.events.BaseDataColumnDependFieldSetEvent;
import kd.bos.form.control.events.BaseDataColumnDependFieldSetListener;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.control.events.FilterContainerInitListener;
import kd.bos.form.control.events.SearchClickListener;
import kd.bos.form.events.AfterBindDataEvent;
import kd.bos.form.events.AfterBindDataListener;
import kd.bos.form.events.BeforeBindDataEvent;
import kd.bos.form.events.BeforeBindDataListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.list.BillList;
import kd.bos.list.ControlContext;
import kd.bos.list.IListView;
import kd.bos.list.ITemplateControl;
import kd.bos.list.LinkQueryPkIdCollection;
import kd.bos.list.ListCache;
import kd.bos.list.SelectedRowCondition;
import kd.bos.list.ViewCommonUtil;
import kd.bos.list.plugin.ListViewPluginProxy;
import kd.bos.list.query.SchemeQuery;
import kd.bos.list.query.SchemeWriter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.param.ParameterReader;
import kd.bos.script.annotations.KSMethod;
import kd.bos.service.IUserService;
import kd.bos.service.KDDateUtils;

@SuppressWarnings("serial")
public class FilterContainer extends Container implements ITemplateControl, ICloseCallBack {

    private static final Log log = LogFactory.getLog(FilterContainer.class);

    /**
     * Marker key in searchValueMap. When present, getDefaultFastFilterValues skips the per-column
     * defaults and builds a single fast-filter row that pairs the values stored under this key
     * with the field names of every fast-search column.
     */
    private static final String FASTFILTER_ALL_KEY = "quanbu_id_6ab82085_7ef3_4a6d_9ad9_b02e54bfb06f";

    /**
     * Class instantiated through TypesContainer by getFilterModel, but only while filterModel is
     * null. Changing it after the model exists has no effect until setBillFormId clears the model.
     */
    private String filterModelClassName = "kd.bos.mvc.list.ListFilterModel";

    /**
     * Created lazily by getFilterModel and reset to null by setBillFormId. Each getFilterModel
     * call re-applies the form id, data type, compare-type map and user service, so callers should
     * go through that method rather than this field.
     */
    private IFilterModel filterModel;

    /**
     * Cached by getEntityType and cleared by setBillFormId so that a new form id resolves its own
     * entity. setEntityType can also replace it directly.
     */
    private MainEntityType entityType;

    /**
     * 列表缓存，延迟创建，不提供外部访问
     */
    private ListCache listCache = null;

    /**
     * 获取listCache
     *
     * @return
     */
    private ListCache getListCache() {
        // The cache is keyed by this control's key inside the view's IPageCache, so it cannot be
        // built before a view is attached. Every cached read and write in this class goes through
        // this single instance.
        if (listCache == null) {
            IPageCache pageCache = this.getView().getService(IPageCache.class);
            listCache = new ListCache(pageCache, this.getKey());
        }
        return listCache;
    }

    public FilterContainer() {
        super();
    }

    /**
     * Defaults to true. createClientConfig sends "defaultCollapse" only when it is false, and
     * setMetadata overwrites it from the stored panel metadata.
     */
    private boolean defCollapse = true;

    /**
     * Used only by convertDescToCompare to turn date words recognised by KDDateUtils into the
     * "yyyy-MM-dd HH:mm:ss" text sent back to the client.
     */
    private DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private String linkQueryDescription;

    /**
     * In-memory copy of the link-query primary keys. It stays null until
     * getLinkQueryPkIdCollection first reads it from the list cache.
     */
    private LinkQueryPkIdCollection linkQueryPkIdCollection;

    /**
     * 多对比类型配置
     */
    private CompareTypeConfig compareTypeConfig;

    @ComplexPropertyAttribute
    public CompareTypeConfig getCompareTypeConfig() {
        return compareTypeConfig;
    }

    /**
     * 多对比类型配置
     *
     * @param compareTypeConfig
     */
    public void setCompareTypeConfig(CompareTypeConfig compareTypeConfig) {
        this.compareTypeConfig = compareTypeConfig;
        // The derived field-to-compare-type map is dropped here, so the next
        // getFieldCompareTypeMap call rebuilds it from the new configuration instead of returning
        // stale entries.
        this.fieldCompareTypeMap = null;
    }

    /**
     * 联查描述
     *
     * @return
     */
    public String getLinkQueryDescription() {
        return linkQueryDescription;
    }

    /**
     * 联查描述
     *
     * @param linkQueryDescription
     */
    public void setLinkQueryDescription(String linkQueryDescription) {
        this.linkQueryDescription = linkQueryDescription;
    }

    /**
     * 联查交互信息
     *
     * @return
     */
    public LinkQueryPkIdCollection getLinkQueryPkIdCollection() {
        // The first read in this instance loads from the cache and raises againLinkSearch, which
        // renderControl sends to the client as "againLinkSearch". The flag is raised even when the
        // loaded collection is empty. bindData treats a non-empty collection as "show only linked
        // records".
        if (this.linkQueryPkIdCollection == null) {
            this.linkQueryPkIdCollection = getListCache().getLinkQueryPkIdCollection();
            againLinkSearch = true;
        }
        return this.linkQueryPkIdCollection;
    }

    /**
     * 重新赋值联查信息
     *
     * @param linkQueryPkIdCollection
     */
    public void putLinkQueryPkIdCollection(LinkQueryPkIdCollection linkQueryPkIdCollection) {
        this.linkQueryPkIdCollection = linkQueryPkIdCollection;
        // Write-through: the value goes into the list cache so later requests see it, but it only
        // reaches the page cache when savePageCache runs.
        getListCache().putLinkQueryPkIdCollection(linkQueryPkIdCollection);
    }

    /**
     * 组合内查询元素交互信息
     *
     * @return
     */
    public FilterContainerFilterValues getCachedFilterValues() {
        // Read from the list cache on every call, with no local copy. An empty result means no
        // search has been cached yet, which bindData, loadDefaultFilters and buildContextByCache
        // all test for.
        return getListCache().getCachedFilterValues();
    }

    /**
     * 重新赋值组合内查询元素交互信息
     *
     * @param cachedFilterValues
     */
    public void setCachedFilterValues(FilterContainerFilterValues cachedFilterValues) {
        getListCache().setCachedFilterValues(cachedFilterValues);
    }

    /**
     * 设置查询字段
     */
    private List<String> searchFields = new ArrayList<>();

    public List<String> getSearchFields() {
        return searchFields;
    }

    public void setSearchFields(List<String> searchFields) {
        this.searchFields = searchFields;
    }

    /**
     * 设置查询字段对应值
     */
    Map<String, List<Object>> searchValueMap = new HashMap<>();

    public Map<String, List<Object>> getSearchValueMap() {
        return searchValueMap;
    }

    public void setSearchValueMap(Map<String, List<Object>> searchValueMap) {
        this.searchValueMap = searchValueMap;
    }

    /**
     * Handed unchanged to every AbstractFilterGridView in initFilterGridViewPropeties, so
     * listeners added after the views are initialized only take effect on the next initialization.
     */
    private List<Consumer<SetFilterEvent>> setFilterListeners = new ArrayList<>();

    public void addSetFilterListeners(Consumer<SetFilterEvent> setFilterListener) {
        this.setFilterListeners.add(setFilterListener);
    }

    public List<Consumer<SetFilterEvent>> getSetFilterListeners() {
        return setFilterListeners;
    }

    public void setSetFilterListeners(List<Consumer<SetFilterEvent>> setFilterListeners) {
        this.setFilterListeners = setFilterListeners;
    }

    /**
     * Cleared to an empty list by bindData when the page opens on a link query.
     */
    List<Long> selectedMainOrgIds = new ArrayList<>();

    /**
     * 获取页面查询框中查询主组织。
     *
     * @return
     */
    @Deprecated
    public List<Long> getSelectedMainOrgIds() {
        return selectedMainOrgIds;
    }

    /**
     * 设置页面查询框中查询主组织。
     *
     * @param selectedMainOrgIds
     */
    @Deprecated
    public void setSelectedMainOrgIds(List<Long> selectedMainOrgIds) {
        this.selectedMainOrgIds = selectedMainOrgIds;
    }

    /**
     * 获取快速搜索的值。
     *
     * @return
     */
    @Deprecated
    public Map<String, Object> getSelectedValues() {
        return getListCache().getSelectedValues();
    }

    /**
     * Per-request query state shared with the child grid views, the bill list and
     * FilterControlHelper. It carries the filter control key, the entry entity, the control
     * filters, the lookup flag and the archive/route keys.
     */
    ControlContext context = null;

    public void setContext(ControlContext context) {
        this.context = context;
        // The argument is dereferenced at once, so it must not be null. The filter control key is
        // stamped so consumers of the context can find this panel.
        this.context.setFilterControlKey(getKey());
    }

    public ControlContext getContext() {
        // Created on first access so internal callers never see null; the new context is stamped
        // with this control's key just like one supplied through setContext.
        if (context == null) {
            context = new ControlContext();
            context.setFilterControlKey(getKey());
        }
        return context;
    }

    private boolean quickSearchAll;

    @SimplePropertyAttribute(name = "QuickSearchAll")
    public boolean isQuickSearchAll() {
        return quickSearchAll;
    }

    public void setQuickSearchAll(boolean quickSearchAll) {
        this.quickSearchAll = quickSearchAll;
    }

    /**
     * 定制方案id
     */
    private String schemeId;

    public String getSchemeId() {
        return schemeId;
    }

    /**
     * 内置方案，方案的id
     *
     * @param schemeId
     */
    @KSMethod
    public void setSchemeId(String schemeId) {
        this.schemeId = schemeId;
    }

    /**
     * 控件可见属性
     */
    private int visible;

    @SimplePropertyAttribute
    public int getVisible() {
        return visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    /**
     * 控件提示
     */
    private Tips ctlTips;

    /*
     * 控件提示信息
     */
    @ComplexPropertyAttribute
    public Tips getCtlTips() {
        return ctlTips;
    }

    public void setCtlTips(Tips ctlTips) {
        this.ctlTips = ctlTips;
    }

    /**
     * @return The "defCollapse" value.
     */
    @KSMethod
    @SimplePropertyAttribute(name = "DefCollapse")
    @DefaultValueAttribute("true")
    public boolean isDefCollapse() {
        return defCollapse;
    }

    /**
     * @param defCollapse The value for "defCollapse".
     */
    @KSMethod
    public void setDefCollapse(boolean defCollapse) {
        this.defCollapse = defCollapse;
    }

    /**
     * 绑定之前事件
     */
    private List<BeforeBindDataListener> beforeBindDataListeners = new ArrayList<>();

    public void addBeforeBindDataListener(BeforeBindDataListener listener) {
        beforeBindDataListeners.add(listener);
    }

    /**
     * 绑定之后事件
     */
    private List<AfterBindDataListener> afterBindDataListeners = new ArrayList<>();

    public void addAfterBindDataListener(AfterBindDataListener listener) {
        afterBindDataListeners.add(listener);
    }

    /**
     * 参照弹出事件
     */
    private List<BeforeFilterF7SelectListener> beforeF7SelectListeners = new ArrayList<>();

    public void addBeforeF7SelectListener(BeforeFilterF7SelectListener listener) {
        beforeF7SelectListeners.add(listener);
    }

    /**
     * 查询按钮事件
     */
    private List<SearchClickListener> searchClickListeners = new ArrayList<>();

    public void addSearchClickListener(SearchClickListener listener) {
        searchClickListeners.add(listener);
    }

    /**
     * 查询按钮事件监听器之后触发的事件
     */
    private List<AfterSearchClickListener> afterSearchClickListeners = new ArrayList<>();

    public void addAfterSearchClickListener(AfterSearchClickListener listener) {
        afterSearchClickListeners.add(listener);
    }

    private List<FilterContainerInitListener> filterContainerInitListeners = new ArrayList<>();

    /**
     * 增加插件初始化事件
     *
     * @param listener
     */
    public void addFilterContainerInitListener(FilterContainerInitListener listener) {
        this.filterContainerInitListeners.add(listener);
    }

    /**
     * 增加依赖字段属性
     */
    private List<BaseDataColumnDependFieldSetListener> baseDataColumnDependFieldSetListeners =
            new ArrayList<>();

    /**
     * 增加基础资料的依赖字段监听器
     *
     * @param listener
     */
    public void addBaseDataColumnDependFieldSetListener(BaseDataColumnDependFieldSetListener listener) {
        this.baseDataColumnDependFieldSetListeners.add(listener);
    }

    /**
     * 是否共享方案
     */
    private boolean is_NeedShareScheme = false;

    /**
     * 标题
     */
    private LocaleString title;

    private String billFormId;

    private String entityId;

    public boolean isNeedShareScheme() {
        return is_NeedShareScheme;
    }

    public void setNeedShareScheme(boolean isNeedShareScheme) {
        this.is_NeedShareScheme = isNeedShareScheme;
    }

    @SimplePropertyAttribute
    public LocaleString getTitle() {
        return title;
    }

    public void setTitle(LocaleString title) {
        this.title = title;
    }

    /**
     * entityType and filterModel are cleared because both depend on the form. entityId is kept, so
     * getEntityType derives a new entity id from the form only when entityId is blank.
     */
    @Override
    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
        entityType = null;
        filterModel = null;
    }

    public String getBillFormId() {
        return billFormId;
    }

    public String getFilterModelClassName() {
        return filterModelClassName;
    }

    public void setFilterModelClassName(String filterModelClassName) {
        this.filterModelClassName = filterModelClassName;
    }

    @Override
    public void setEntityId(String entityId) {
        this.entityId = entityId;

    }

    @Override
    public String getEntityId() {
        return entityId;
    }

    /**
     * Resolution order: a blank entityId is filled from the form config of billFormId; if it is
     * still blank a metaNotFound KDException is thrown; otherwise the entity is loaded once and
     * cached. For example, billFormId "f1" with no entityId takes the config's entity type id,
     * then loads and caches that entity; if the cache has no entity for it, a metaNotFound
     * KDException names the id.
     */
    public MainEntityType getEntityType() {
        if (StringUtils.isNotBlank(this.billFormId) && StringUtils.isBlank(entityId)) {
            this.entityId = FormMetadataCache.getFormConfig(this.billFormId).getEntityTypeId();
        }
        if (StringUtils.isBlank(getEntityId())) {
            throw new KDException(BosErrorCode.metaNotFound, new Object[] {
                    String.format(
                            ResManager.loadKDString("%s实体标识不能为空。", "FilterContainer_0", BOS_FORM_CORE,
                                    new Object[0]), getKey())});
        }
        if (this.entityType == null) {
            this.entityType = EntityMetadataCache.getDataEntityType(entityId);
        }
        if (this.entityType == null) {
            throw new KDException(BosErrorCode.metaNotFound, new Object[] {
                    String.format(
                            ResManager.loadKDString("%s实体元数据不存在。", "FilterContainer_1", BOS_FORM_CORE,
                                    new Object[0]), entityId)});
        }

        return entityType;
    }

    /**
     * Diagnostic buffer. setEntityType appends to it when a replacement entity type has a
     * different property count, and bindData adds its text to the error log when loading the
     * default filters fails with variableNameNotFound.
     */
    StringBuilder sb = new StringBuilder();

    public void setEntityType(MainEntityType entityType) {
        // Only replacements of one non-null type by another with a different number of properties
        // are recorded, together with both property lists and the current call stack. The
        // assignment below happens in every case.
        if (this.entityType != null && entityType != null) {
            if (this.entityType.getProperties().size() != entityType.getProperties().size()) {
                this.sb.append(" ---- this.entityType:=").append(this.entityType.getProperties().toString());
                this.sb.append(";; entityType:=").append(entityType.getProperties().toString())
                        .append(System.lineSeparator());
                sb.append("stack:");
                StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
                for (StackTraceElement stackTraceElement : stackTrace) {
                    String className = stackTraceElement.getClassName();
                    String methodName = stackTraceElement.getMethodName();
                    sb.append(className).append(",").append(methodName).append(System.lineSeparator());
                }
            }
        }
        this.entityType = entityType;
    }

    /**
     * 返回选中的分录
     *
     * @return
     */
    private String getEntryEntity() {
        // 先从上下文中获取
        if (StringUtils.isNotBlank(getContext().getEntryEntity())) {
            return getContext().getEntryEntity();
        }
        // 从缓存里面获取
        String entryEntity = getListCache().getBillEntryEntity();
        if (StringUtils.isNotBlank(entryEntity)) {
            return entryEntity;
        }
        return getFirstEntryEntity(getFixedEntryEntityDtos(), getEntityType(), getContext().getBillListEntityId());
    }

    @Override
    public Map<String, Object> createClientConfig() {
        // Marks the control as a list query panel on the client and adds the visibility code and
        // any tips to the inherited configuration.
        Map<String, Object> map = super.createClientConfig();
        map.put("type", ClientControlTypes.ListQueryPanel);
        map.put("vi", getVisible());
        if (getCtlTips() != null) {
            map.put("tips", getCtlTips());
        }
        if (!isDefCollapse()) {
            map.put("defaultCollapse", this.isDefCollapse());
        }
        return map;
    }

    /**
     * 构建过滤条件
     *
     * @param fastFilter
     * @param filter
     * @return
     */
    private Map<String, List<Map<String, List<Object>>>> buildCommonFilterValues(
            List<Map<String, List<Object>>> fastFilter, List<Map<String, List<Object>>> filter, String entryEntity) {
        // Besides returning the filter map keyed by FASTFILTER and CUSTOMFILTER, this caches the
        // values tagged CUSTOMFILTER, replaces the context's control filters and records the entry
        // entity. Any caller therefore overwrites the last cached search. f7Click later reads the
        // tag to know which panel was used.
        Map<String, List<Map<String, List<Object>>>> filterValues = new HashMap<>();
        filterValues.put(FASTFILTER, fastFilter);
        filterValues.put(CUSTOMFILTER, filter);
        FilterContainerFilterValues cachedFilterValues =
                new FilterContainerFilterValues(fastFilter, CUSTOMFILTER, filter, entryEntity);
        setCachedFilterValues(cachedFilterValues);
        ControlFilters controlFilters = new ControlFilters(cachedFilterValues.getFastFilterValues(),
                cachedFilterValues.getOtherFilterValues());
        getContext().setControlFilters(controlFilters);
        // 缓存分录
        getContext().setEntryEntity(entryEntity);
        return filterValues;
    }

    /**
     * Uses the default values configured on the fast-search and common-filter columns. If several
     * views of the same kind exist, the last one in the item list wins. The fast defaults are also
     * copied into searchValueMap so the client search box shows them.
     */
    private Map<String, List<Map<String, List<Object>>>> buildDefaultFilter(String entryEntity) {
        List<FilterColumn> fastFilterColumns = new ArrayList<>();
        List<FilterColumn> commonFilterColumns = new ArrayList<>();
        for (Control item : getItems()) {
            if (item instanceof FastSearchGridView) {
                fastFilterColumns = ((FastSearchGridView) item).getFilterColumns();
            } else if (item instanceof FilterGridView) {
                commonFilterColumns = ((FilterGridView) item).getFilterColumns();
            }
        }
        List<Map<String, List<Object>>> fasetFilterValues =
                AbstractFilterGridView.getFilterValues(fastFilterColumns, getEntityType());
        // 快速搜索框中设置值
        setFastSearchValueMap(fasetFilterValues);
        return buildCommonFilterValues(fasetFilterValues,
                AbstractFilterGridView.getFilterValues(commonFilterColumns, getEntityType()), entryEntity);
    }

    /**
     * Finds the compare type tied to a default value. It takes the first default value whose text
     * equals a client item's "value", as long as that item has a "compare" entry. For example,
     * defaults ["v2"] with client items [{value:"v1"}, {value:"v2", compare:"c1"}] give "c1".
     * Returns null when there are no defaults or nothing matches.
     */
    private String getCompareTypeId(CommonFilterColumn commonFilterColumn) {
        if (commonFilterColumn.getDefaultValues().isEmpty()) {
            return null;
        }
        List<Map<String, Object>> clientItems = commonFilterColumn.getClientItems();
        for (Object defaultValue : commonFilterColumn.getDefaultValues()) {
            for (Map<String, Object> clientItem : clientItems) {
                if (defaultValue.toString().equals(clientItem.get("value").toString())) {
                    if (clientItem.get("compare") != null) {
                        return clientItem.get("compare").toString();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Decides whether a common-filter column's default should prefill a scheme column. For
     * organisation fields without multi-org query, a matching field name is enough. Otherwise the
     * common column must be must-input and the names must match. A custom base-data scheme column
     * with an empty field name is matched on its key instead.
     */
    private boolean isDefaultFilterColumn(final CommonFilterColumn commonFilterColumn,
                                          FilterColumn schemeFilterColumn) {
        if (schemeFilterColumn.getLatestParent() instanceof OrgProp && !getContext().isMultiOrgQuery()) {
            return commonFilterColumn.getFieldName().equals(schemeFilterColumn.getFieldName());
        }
        boolean isFieldNameEqual = commonFilterColumn.getFieldName().equals(schemeFilterColumn.getFieldName());
        if (schemeFilterColumn instanceof CustomBaseDataSchemeFilterColumn) {
            CustomBaseDataSchemeFilterColumn filterColumn = (CustomBaseDataSchemeFilterColumn) schemeFilterColumn;
            if (filterColumn.isFieldNameEmpty()) {
                isFieldNameEqual = commonFilterColumn.getFieldName().equals(schemeFilterColumn.getKey());
            }
        }
        if (commonFilterColumn.isMustInput() && isFieldNameEqual) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Copies defaults from the common column to the scheme column. User fields and other types
     * keep the raw values. Base-data fields translate each default id (taken from the combo items)
     * into the referenced object's value for the scheme column's display property, using the
     * string form for multi-language text. When no id matches, the scheme column gets an empty
     * default list.
     */
    private void convertDefaultValues(CommonFilterColumn commonFilterColumn,
                                      SchemeFilterColumn schemeFilterColumn) {
        IDataEntityProperty latestParent = commonFilterColumn.getLatestParent();
        if (latestParent instanceof UserProp) {
            schemeFilterColumn.setDefaultValues(commonFilterColumn.getDefaultValues());
        } else if (latestParent instanceof BasedataProp) {
            List<Object> defaultValues = new ArrayList<>();
            List<Object> ids = new ArrayList<>();
            for (ComboItem comboItem : commonFilterColumn.getComboItems()) {
                if (StringUtils.isNotBlank(comboItem.getValue())
                        && commonFilterColumn.getDefaultValues().contains(comboItem.getValue())) {
                    ids.add(comboItem.getValue());
                }
            }
            if (!ids.isEmpty()) {
                BasedataProp prop = (BasedataProp) latestParent;
                DynamicObjectType dynamicComplexPropertyType = prop.getDynamicComplexPropertyType();
                // Ids are converted to the real primary-key type of the referenced entity before
                // the batch load, so string ids from the client can match numeric keys.
                List<Object> rpkList = TypeChange.getRealPkList(dynamicComplexPropertyType, ids);
                Map<Object, DynamicObject> dataMap =
                        getModel().loadReferenceDataBatch(dynamicComplexPropertyType, rpkList.toArray());
                for (Entry<Object, DynamicObject> data : dataMap.entrySet()) {
                    IDataEntityProperty refProp = schemeFilterColumn.getFilterField().getFieldProp();
                    if (refProp instanceof MuliLangTextProp) {
                        defaultValues.add(data.getValue().getString(refProp.getName()));
                    } else {
                        defaultValues.add(data.getValue().get(refProp));
                    }
                }
            }
            schemeFilterColumn.setDefaultValues(defaultValues);
        } else {
            schemeFilterColumn.setDefaultValues(commonFilterColumn.getDefaultValues());
        }
    }

    /**
     * If the common column's default value carries its own compare type, only that compare type is
     * set and the values are not converted. Otherwise the field's default compare type is used:
     * the multi-value one when there is more than one default, for example two selected values
     * give getDefaultMultiCompareTypeId. The values are then converted.
     */
    private void initDefaultValues(CommonFilterColumn commonFilterColumn,
                                   SchemeFilterColumn schemeFilterColumn) {
        String defaultCompareTypeId = getCompareTypeId(commonFilterColumn);
        if (defaultCompareTypeId != null) {
            schemeFilterColumn.setDefaultCompareType(defaultCompareTypeId);
        } else {
            IFieldHandle fieldProp = (IFieldHandle) schemeFilterColumn.getFilterField().getSrcFieldProp();
            if (commonFilterColumn.getDefaultValues().size() > 1) {
                schemeFilterColumn.setDefaultCompareType(fieldProp.getDefaultMultiCompareTypeId());
            } else {
                schemeFilterColumn.setDefaultCompareType(fieldProp.getDefaultCompareTypeId());
            }
            convertDefaultValues(commonFilterColumn, schemeFilterColumn);
        }
    }

    /**
     * Returns the scheme columns to prefill as advanced rows. It is empty when either list is
     * empty. A scheme column is added once for each common column it matches, and its compare type
     * and defaults are set as a side effect.
     */
    private List<FilterColumn> getDefaultSchemeFilterColumns(List<FilterColumn> commonFilterColumns,
                                                             List<FilterColumn> schemeFilterColumns) {
        List<FilterColumn> defaultSchemeFilterColumns = new ArrayList<>();
        if (schemeFilterColumns.isEmpty() || commonFilterColumns.isEmpty()) {
            return defaultSchemeFilterColumns;
        }
        for (FilterColumn schemeFilterColumn : schemeFilterColumns) {
            for (FilterColumn filterColumn : commonFilterColumns) {
                CommonFilterColumn commonFilterColumn = (CommonFilterColumn) filterColumn;
                if (isDefaultFilterColumn(commonFilterColumn, schemeFilterColumn)) {
                    initDefaultValues(commonFilterColumn, (SchemeFilterColumn) schemeFilterColumn);
                    defaultSchemeFilterColumns.add(schemeFilterColumn);
                }
            }
        }
        return defaultSchemeFilterColumns;
    }

    /**
     * 已废弃，请使用FilterContainer.addSearchClickListener；保留KSMethod注解是为了兼容旧版本客开。
     *
     * @param billListId
     */
    @Deprecated
    @KSMethod
    public void addSearchClickListener(String billListId) {
        // Without a bill list under that key, nothing is registered. Otherwise the list shares
        // this panel's context. The listener rebuilds the context from the click's filter values
        // without the main-org check, fires the list plugins' search-click event, passes the
        // selected main orgs to the list view and rebinds the list.
        BillList list = (BillList) (this.getView().getControl(billListId));
        if (list == null) {
            return;
        }
        list.setContext(getContext());
        addSearchClickListener(searchClickEvent -> {
            FilterControlHelper filterControlHelper = new FilterControlHelper(this,
                    getFilterModel(), getEntityType(), getContext(), getListCache());
            filterControlHelper.buildContext(searchClickEvent.getFilterValues(), false);

            // 触发控件的查询事件
            FilterContainerSearchClickArgs filterContainerSearchClickArgs =
                    new FilterContainerSearchClickArgs(searchClickEvent);
            FormViewPluginProxy formViewPluginProxy = this.getView().getService(FormViewPluginProxy.class);
            if (formViewPluginProxy instanceof ListViewPluginProxy) {
                ((ListViewPluginProxy) formViewPluginProxy)
                        .fireFilterContainerSearchClick(filterContainerSearchClickArgs);
            }

            searchClickEvent.setFilterParameter(null);
            if (this.getView() instanceof IListView) {
                IListView listView = (IListView) this.getView();
                // The filterModel field is non-null here because getFilterModel ran when the
                // helper above was built.
                listView.setSelectedMainOrgIds(filterModel.getSelectedMainOrgIds());
            }
            list.bindData(new BindingContext(searchClickEvent.getSource(), 0));
        });
    }



    /**
     * Fast-filter values for lookup (F7) views. With FASTFILTER_ALL_KEY present there is one row
     * over every fast column's field name with an empty compare list, or no rows at all when the
     * stored values are null or empty. Without it, the column defaults are used and mirrored into
     * searchValueMap.
     */
    private List<Map<String, List<Object>>> getDefaultFastFilterValues() {
        List<FilterColumn> fastFilterColumns = new ArrayList<>();
        for (Control item : getItems()) {
            if (item instanceof FastSearchGridView) {
                fastFilterColumns = ((FastSearchGridView) item).getFilterColumns();
            }
        }
        List<Map<String, List<Object>>> defaultFastFilterValues;
        if (searchValueMap.containsKey(FASTFILTER_ALL_KEY)) {
            defaultFastFilterValues = new ArrayList<>();
            List<Object> defValues = new ArrayList<>();
            if (searchValueMap.get(FASTFILTER_ALL_KEY) != null) {
                defValues = searchValueMap.get(FASTFILTER_ALL_KEY);
            }
            if (!defValues.isEmpty()) {
                List<Object> fieldNames = new ArrayList<>(10);
                for (FilterColumn filterColumn : fastFilterColumns) {
                    fieldNames.add(filterColumn.getFilterField().getFieldName());
                }
                initDefaultFastFilterValues(defaultFastFilterValues, fieldNames, defValues);
            }
        } else {
            defaultFastFilterValues = AbstractFilterGridView.getFilterValues(fastFilterColumns, getEntityType());
            // 快速搜索框中设置值
            setFastSearchValueMap(defaultFastFilterValues);
        }

        return defaultFastFilterValues;
    }

    /**
     * Runs only when searchValueMap holds MAIN_FILTER_CONTENT. It sets the smart-filter flag and
     * content, parses "mainFilters" as an NLP analysis response, and rewrites each filter value
     * through convertDescToCompare using the scheme column of the same field. renderControl then
     * sends the data as "smart".
     */
    private void buildSmartFilterContent() {
        Object mainFilters;
        if (searchValueMap.containsKey(MAIN_FILTER_CONTENT)) {
            mainFilterFlag = true;
            mainFilterContent = searchValueMap.get(MAIN_FILTER_CONTENT);
            mainFilters = searchValueMap.get("mainFilters");
            if (String.valueOf(mainFilters) != null) {
                NlpAnalysisHttpResponse response =
                        SerializationUtils.fromJsonString(String.valueOf(mainFilters), NlpAnalysisHttpResponse.class);
                List<NlpAnalysisHttpResponse.DataBean.FilterBean>filter = response.getData().getFilter();
                Map<String,FilterColumn> columnMap = this.getColumnName();
                filter.forEach(filterBean -> {
                    List<String> valueList = filterBean.getValue();
                    String fieldName = filterBean.getField();
                    FilterColumn filterColumn = columnMap.get(fieldName);
                    List<String> convertList = valueList.stream()
                            .map(word -> convertDescToCompare(word, filterColumn))
                            .collect(Collectors.toList());
                    filterBean.setValue(convertList);
                });
                mainFilter = response.getData();
            }

        }
    }

    /**
     * Builds a row with the same FieldName/Compare/Value keys that the grid views produce, and
     * appends it to the given list.
     */
    private void initDefaultFastFilterValues(List<Map<String, List<Object>>> defaultFastFilterValues,
                                             List<Object> fieldNames, List<Object> defValues) {
        Map<String, List<Object>> filter = new HashMap<>();
        List<Object> compares = new ArrayList<>();
        filter.put("FieldName", fieldNames);
        filter.put("Compare", compares);
        filter.put("Value", defValues);

        defaultFastFilterValues.add(filter);
    }

    /**
     * Each row is keyed by its first field name only, and a later row with the same first field
     * overwrites an earlier one.
     */
    private void setFastSearchValueMap(List<Map<String, List<Object>>> defaultFastFilterValues) {
        for (Map<String, List<Object>> map : defaultFastFilterValues) {
            searchValueMap.put(map.get("FieldName").get(0).toString(), map.get("Value"));
        }
    }


    /**
     * bindData runs the page-open sequence: listeners, metadata, grid views and plugins first,
     * then the entry entity, the starting conditions, search box values, archive options, scheme
     * list, the inherited binding, after listeners, link query banner, NLP flag and finally saving
     * the page cache.
     */
    @Override
    public void bindData(BindingContext bctx) {
        BeforeBindDataEvent beforeBindDataEvent = new BeforeBindDataEvent(this);
        for (BeforeBindDataListener beforeBindDataListener : beforeBindDataListeners) {
            beforeBindDataListener.beforeBindData(beforeBindDataEvent);
        }

        // 1. 加载实体、方案数据
        setMetadata();
        initContextControlFilters();

        // Column default values are applied only when the page is not opened on a link query.
        this.getContext().setInitDefaultValues(getLinkQueryPkIdCollection().isEmpty());
        initFilterGridView();
        this.pluginInit();

        List<EntryEntityDto> fixedEntryEntityDtos = this.getFixedEntryEntityDtos();
        // 2.设置分录列表
        String metStr = "FilterContainer.bindData log:";
        if (this.entityType == null) {
            metStr += " entityType is null. ";
        }
        if (StringUtils.isNotBlank(billFormId)) {
            metStr += " billFormId = " + billFormId + ", entityid = "
                    + FormMetadataCache.getFormConfig(this.billFormId).getEntityTypeId();
        } else if (StringUtils.isNotBlank(entityId)) {
            metStr += " billFormId is null , entityid = " + entityId;
        }
        MainEntityType met = this.getEntityType();
        metStr += String.format(".  getEntityType: formid=%s, entityid=%s, propnames=%s", this.billFormId,
                this.entityId, met.getProperties().toString());
        String billListEntityId = this.getContext().getBillListEntityId();
        String firstEntryEntity = getFirstEntryEntity(fixedEntryEntityDtos, met, billListEntityId);
        IFilterModel schemeFilterModel = getFilterModel();
        schemeFilterModel
                .setFormId(getBillFormId() == null ? getEntityId() : this.getBillFormId());
        List<FilterScheme> filterSchemes = schemeFilterModel.getSchemeList();
        List<FilterScheme> sharedSchemeList = new ArrayList<>();
        // Lookup views get no shared schemes, so only the user's own schemes are considered and
        // later sent.
        if (!this.context.isLookup()) {
            sharedSchemeList = schemeFilterModel.getSharedSchemeList();
        }
        List<FilterScheme> allSchemeList = new ArrayList<>();
        allSchemeList.addAll(filterSchemes);
        allSchemeList.addAll(sharedSchemeList);

        // 执行了插件从插件中获取
        if (!StringUtils.isBlank(this.getContext().getEntryEntity())) {
            String entryEntity = this.getContext().getEntryEntity();
            for (EntryEntityDto entryEntityDto : fixedEntryEntityDtos) {
                if (entryEntity.equals(entryEntityDto.getKey())) {
                    firstEntryEntity = entryEntity;
                    this.getContext().setEntryEntity(firstEntryEntity);
                    break;
                }
            }
        } else {
            // 默认第一个分录
            this.getContext().setEntryEntity(firstEntryEntity);
        }

        // 根据上下文初始化方案，如果有联查，就不设定为默认方案。
        // 联查集合不为空时，只查询联查的数据
        if (!getLinkQueryPkIdCollection().isEmpty()) {
            FilterContainerFilterValues cachedFilterValues =
                    new FilterContainerFilterValues(new ArrayList<>(), CUSTOMFILTER, new ArrayList<>(), firstEntryEntity);
            setCachedFilterValues(cachedFilterValues);
            this.getContext().setFastQueryFilterParameter(new FilterParameter());
            this.getContext().setClientQueryFilterParameter(
                    new FilterParameter(getLinkQueryPkIdCollection().toQFilter(), ""));
            this.getContext().setMainOrgNoLimit(true);
            this.selectedMainOrgIds = new ArrayList<>();
            renderControl(fixedEntryEntityDtos);
            initFilterSchemesToDefaultToFalse(allSchemeList);
        } else {
            try {
                loadDefaultFilters(allSchemeList, fixedEntryEntityDtos, firstEntryEntity);
            } catch (KDBizException e) {
                // Only variableNameNotFound gets the extra diagnostics: the entity name, the
                // resolution text, the setEntityType buffer, and the property lists from the
                // metadata provider and the local metadata cache. The exception is rethrown in
                // every case.
                if (e.getErrorCode().equals(BosErrorCode.variableNameNotFound)) {
                    EntityMetadataProvider provider = new EntityMetadataProvider();
                    StringBuilder errorMsg = new StringBuilder();
                    errorMsg.append(String.format("dt:name=%s, props=%s, setEntityType:%s", met.getName(), metStr,
                            this.sb.toString())).append("entityid:").append(this.entityId)
                            .append("; redis props:").append(provider.getDataEntityType(this.entityId).getProperties().toString())
                            .append("entityid:").append(this.entityId)
                            .append("; local props:").append(EntityMetadataCache.getDataEntityType(this.entityId).getProperties().toString());
                    log.error(fillAppid(errorMsg.toString()), e);
                }
                throw e;
            }
        }
        Map<String, Object> pubSysParam =
                ParameterReader.loadBillParameterObjectFromCache(this.getEntityType().getName());
        // When the bill parameter "searchorforfast" exists and parses as false, a "u" action with
        // useOrReplaceBlank=false is queued for this control. A missing parameter or any other
        // value sends nothing.
        if (pubSysParam != null && pubSysParam.get("searchorforfast") != null
                && !Boolean.parseBoolean(pubSysParam.get("searchorforfast").toString())) {
            IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
            Map<String, Object> dataMap = new HashMap<>(8);
            dataMap.put("k", getKey());
            dataMap.put("useOrReplaceBlank", false);
            proxy.addAction("u", dataMap);
        }
        // 设置搜索框显示数据
        clientViewProxy.invokeControlMethod(this.getKey(), "setFastCondition", searchValueMap);

        // 归档查询部分
        RouteInfo routeInfo = MCArchive.get(this.getEntityType().getDBRouteKey(), this.getEntityType().getName());
        boolean existedArchiveKey = StringUtils.isNotEmpty(this.getContext().getArchiveKey());

        // With an archive key already in the context, only the matching archive entry is sent and
        // the route and archive keys are stored in the context and cache. If no entry matches,
        // nothing is sent.
        if (existedArchiveKey) {
            for (ArchiveInfo info : routeInfo.getArchiveInfo()) {
                String key = info.getKey();
                if (this.getContext().getArchiveKey().equals(key)) {
                    List<ArchiveInfo> archiveMade = new ArrayList<>(1);
                    archiveMade.add(info);
                    ArchiveOptions archiveOptions = new ArchiveOptions(archiveMade);
                    this.getContext().setRouteKey(routeInfo.getRouteKey());
                    this.getContext().setArchiveKey(key);
                    getListCache().putRouteKey(routeInfo.getRouteKey());
                    getListCache().putArchiveKey(key);
                    clientViewProxy.invokeControlMethod(this.getKey(), "setArchiveInfo", archiveOptions);
                    break;
                }
            }
        } else if (StringUtils.isNotEmpty(routeInfo.getRouteKey()) && !routeInfo.getArchiveInfo().isEmpty()) {
            List<ArchiveInfo> archiveInfo = routeInfo.getArchiveInfo();
            String archiveKey = routeInfo.getArchiveInfo().get(0).getKey();
            ArchiveOptions archiveOptions = new ArchiveOptions(archiveInfo);
            this.getContext().setRouteKey(routeInfo.getRouteKey());
            this.getContext().setArchiveKey(archiveKey);
            getListCache().putRouteKey(routeInfo.getRouteKey());
            getListCache().putArchiveKey(archiveKey);
            clientViewProxy.invokeControlMethod(this.getKey(), "setArchiveInfo", archiveOptions);
        }

        // 加载方案
        if (!this.context.isLookup()) {
            List<Map<String, Object>> schemeList = getSchemeList(filterSchemes);
            schemeList.addAll(getSharedSchemeList(sharedSchemeList));
            clientViewProxy.invokeControlMethod(this.getKey(), "loadSchemeList", schemeList);
        }
        super.bindData(bctx);
        AfterBindDataEvent afterBindDataEvent = new AfterBindDataEvent(this);
        for (AfterBindDataListener afterBindDataListener : afterBindDataListeners) {
            afterBindDataListener.afterBindData(afterBindDataEvent);
        }
        // 联查界面
        if (!getLinkQueryPkIdCollection().isEmpty()) {
            setLinkQuery();
        }
        requestOpenNlpSearch();
        // Saved last so everything written to the list cache during binding is persisted to the
        // page cache.
        savePageCache();
    }

    /**
     * Archive choices serialized to the client. The current field is not assigned anywhere here,
     * so getCurrent yields the first archive key, or null when the list is empty.
     */
    static class ArchiveOptions {
        private String current;
        private List<ArchiveInfo> archiveInfo = new ArrayList<>();

        ArchiveOptions(List<ArchiveInfo> archiveInfo) {
            this.archiveInfo = archiveInfo;
        }

        public String getCurrent() {
            if (StringUtils.isEmpty(current) && !archiveInfo.isEmpty()) {
                //如果没有当前值，就取第一个
                return archiveInfo.get(0).getKey();
            } else {
                return current;
            }
        }

        public List<ArchiveInfo> getArchiveInfo() {
            return archiveInfo;
        }
    }

    /**
     * 设置分录首选项。
     *
     * @param fixedEntryEntityDtos
     * @param met
     * @param billListEntityId
     * @return
     */
    private String getFirstEntryEntity(List<EntryEntityDto> fixedEntryEntityDtos, MainEntityType met,
                                       String billListEntityId) {
        // The bill list's entity id is used only when it is non-blank and differs from the main
        // entity name; otherwise the main entity name is used. For example, billListEntityId
        // "entry1" on main entity "bill" selects within "entry1", while a blank id or "bill"
        // selects within "bill".
        return ViewCommonUtil.getFirstEntryEntity(
                !(StringUtils.isBlank(billListEntityId) || met.getName().equals(billListEntityId)) ? billListEntityId
                        : met.getName(),
                fixedEntryEntityDtos);
    }

    /**
     * Restores the context's control filters from the last cached search, if any, so the
     * initialization steps that follow see the previous conditions.
     */
    private void initContextControlFilters() {
        if (!getCachedFilterValues().isEmpty()) {
            ControlFilters controlFilters = new ControlFilters(getCachedFilterValues().getFastFilterValues(),
                    getCachedFilterValues().getOtherFilterValues());
            this.getContext().setControlFilters(controlFilters);
        }
    }

    /**
     * Tells the client whether NLP search is enabled for the form id, or the entity id when there
     * is no form id.
     */
    private void requestOpenNlpSearch() {
        String entityNumber = getBillFormId() == null ? getEntityId() : getBillFormId();
        clientViewProxy.invokeControlMethod(this.getKey(), "nlpFunctionOpen", ViewCommonUtil.checkOpenNlp(entityNumber));
    }

    /**
     * Sets the starting conditions for a page that is not on a link query. Main orgs are checked
     * when cached values exist; otherwise the system property bos.filter.isNeedCheckMainOrgs
     * decides, defaulting to false. Non-lookup views try cached values, then the default scheme,
     * then column defaults. Lookup views use only the fast defaults with empty common filters.
     */
    private void loadDefaultFilters(List<FilterScheme> filterSchemes, List<EntryEntityDto> fixedEntryEntityDtos,
                                    String firstEntryEntity) {
        FilterControlHelper filterControlHelper = new FilterControlHelper(this, getFilterModel(),
                getEntityType(), getContext(), getListCache());
        // 优先按照查询值加载，然后再按照默认方案加载
        boolean isNeedCheckMainOrgs = false;
        if (!getCachedFilterValues().isEmpty()) {
            // 只要缓存有值，就需要校验主组织。
            isNeedCheckMainOrgs = true;
        } else {
            // 是否校验主组织,默认值false
            isNeedCheckMainOrgs = Boolean.parseBoolean(System.getProperty("bos.filter.isNeedCheckMainOrgs", "false"));
        }
        // 非F7查找界面
        if (!getContext().isLookup()) {
            Map<String, List<Map<String, List<Object>>>> filterValues = new HashMap<>();
            if (!getCachedFilterValues().isEmpty()) {
                // 从缓存赋值
                filterValues = getCachedFilterValues().createMapFilterValues();
                getContext().setEntryEntity(getCachedFilterValues().getEntryEntity());
            }
            // 2. 初始化方案，如果没有方案，就用当前的默认值构建
            if (filterValues.isEmpty()) {
                // 初始化条件，多数情况下都执行
                filterValues = loadSchemeList(filterSchemes, fixedEntryEntityDtos, firstEntryEntity);
            } else {
                // The cached values win over any stored default scheme, so all default flags are
                // cleared before the scheme list is sent.
                initFilterSchemesToDefaultToFalse(filterSchemes);
            }
            // 方案和缓存都没有，就取默认控件的值
            if (filterValues.isEmpty()) {
                filterValues = buildDefaultFilter(firstEntryEntity);
                // 默认方案加载之后，之前的默认方案全部设置为非默认方案,防止两个默认方案。
                initFilterSchemesToDefaultToFalse(filterSchemes);
            }
            filterControlHelper.buildContext(filterValues, isNeedCheckMainOrgs);
        } else {
            // F7,常用查询，执行buildDefaultFilter会导致查询条件设置为默认设置超出选择范围。
            filterControlHelper.buildContext(
                    buildCommonFilterValues(getDefaultFastFilterValues(), new ArrayList<>(), firstEntryEntity),
                    isNeedCheckMainOrgs);
        }
        // Runs before rendering so the smart-filter flag and data are included in the client
        // metadata.
        buildSmartFilterContent();
        // 渲染方案
        renderControl(fixedEntryEntityDtos);
    }

    private void initFilterSchemesToDefaultToFalse(List<FilterScheme> filterSchemes) {
        for (FilterScheme filterScheme : filterSchemes) {
            filterScheme.setDefault(false);
        }
    }

    /**
     * The banner text is the localized record count of the link query, for example 3 linked ids
     * give a count of 3. A non-blank custom description replaces it.
     */
    private void setLinkQuery() {
        Map<String, Object> clientMeta = new HashMap<>();
        String description =
                String.format(ResManager.loadKDString("联查：%s条", "FilterContainer_17", BOS_FORM_CORE, new Object[0]),
                        getLinkQueryPkIdCollection().size());
        if (StringUtils.isNotBlank(getLinkQueryDescription())) {
            description = getLinkQueryDescription();
        }
        clientMeta.put("content", description);
        clientViewProxy.invokeControlMethod(getKey(), "setLinkQuery", clientMeta);
    }

    /**
     * 解除联查
     */
    @Deprecated
    public void closeLinkQuery() {
        // Emptying the link-query ids and writing them to the cache comes first, so the re-run
        // search below uses the cached filter values rather than the primary keys.
        this.putLinkQueryPkIdCollection(new LinkQueryPkIdCollection());
        FilterContainerFilterValues cachedFilterValues = getCachedFilterValues();
        fireFilterSearchClickByCache(cachedFilterValues.createMapFilterValues(), cachedFilterValues.getEntryEntity());

    }

    /**
     * Renames the first DTO that has no parent key, the main entity, to the localized
     * basic-information caption. The DTOs are changed in place.
     */
    private List<EntryEntityDto> getFixedEntryEntityDtos() {
        List<EntryEntityDto> entryEntityDtos = this.getEntryEntityDtos();

        for (EntryEntityDto entryEntityDto : entryEntityDtos) {
            if (StringUtils.isEmpty(entryEntityDto.getParentKey())) {
                // 基本信息标识
                entryEntityDto.setName(new LocaleString(
                        ResManager.loadKDString("基本信息", "FilterContainer_2", BOS_FORM_CORE, new Object[0])));
                break;
            }
        }
        return entryEntityDtos;
    }

    /**
     * Without a form id, only the current client configuration is pushed. Otherwise the panel
     * stored in the form's filter metadata is read back from JSON. Its title and compare-type
     * configuration are copied only when not already set, so plugin values are kept. Its
     * visibility, tips, quick-search-all and collapse flags are always copied, and its items
     * replace the current ones. When the metadata has no panel entry, nothing changes and no
     * update is sent.
     */
    private void setMetadata() {
        if (StringUtils.isBlank(this.billFormId)) {
            updateControlMeta();
            return;
        }
        Map<String, Object> meta = FormMetadataCache.getFilterMeta(billFormId);

        if(meta != null && meta.containsKey(FilterContainer.class.getSimpleName())) {
            String strFilterContainer = (String) meta.get(FilterContainer.class.getSimpleName());
            FilterContainer filterContainer = (FilterContainer) ControlTypes.fromJsonString(strFilterContainer);

            if (StringUtils.isBlank(this.title)) {
                this.title = filterContainer.getTitle();
            }
            // 插件可能已经配置了
            if (this.getCompareTypeConfig() == null) {
                this.setCompareTypeConfig(filterContainer.getCompareTypeConfig());
            }
            // The compare-type map is also placed in the context so the child views and
            // FilterControlHelper use the same multi-compare configuration.
            this.getContext().setFieldCompareTypeMap(this.getFieldCompareTypeMap());
            this.setVisible(filterContainer.getVisible());
            if (filterContainer.getCtlTips() != null) {
                this.setCtlTips(filterContainer.getCtlTips());
            }
            this.quickSearchAll = filterContainer.isQuickSearchAll();
            this.setDefCollapse(filterContainer.isDefCollapse());
            // Replacing the items discards any columns added earlier in the request, which is why
            // initFilterGridView and pluginInit always run after this.
            this.getItems().clear();
            this.getItems().addAll(filterContainer.getItems());
            updateControlMeta();
        }
    }

    /***
     *
     * 设置FilterContainer控件的参数
     * @param isInit 没有使用该参数，请调用{@link #setColumns() }
     */
    @Deprecated
    @KSMethod
    public void setColumns(boolean isInit) {
        // The isInit flag is ignored; this does exactly what setColumns() does.
        initFilterGridView();
        this.pluginInit();
        List<EntryEntityDto> fixedEntryEntityDtos = this.getFixedEntryEntityDtos();
        renderControl(fixedEntryEntityDtos);
    }


    /***
     *
     * 设置FilterContainer控件的参数
     */
    @KSMethod
    public void setColumns() {
        // Re-runs grid view initialization and the plugin init event, then sends the column
        // metadata again, so plugin changes to columns reach the client.
        initFilterGridView();
        this.pluginInit();
        List<EntryEntityDto> fixedEntryEntityDtos = this.getFixedEntryEntityDtos();
        renderControl(fixedEntryEntityDtos);
    }

    /**
     * 快速搜索栏目多选，重新设置元素
     */
    @Override
    public void refresh() {
        // Reloads the layout and grid views, then rebuilds the list's conditions from the last
        // cached search.
        setMetadata();
        initFilterGridView();
        buildContextByCache();
    }

    /**
     * The list's conditions are those of the panel's last search, built again from its cached values.
     */
    public void buildContextByCache() {
        if (!getCachedFilterValues().isEmpty()) {
            // the compare types are those of the list's filter metadata, as at the search
            if (getContext().getFieldCompareTypeMap() == null) {
                setMetadata();
            }
            new FilterControlHelper(this, getFilterModel(), getEntityType(), getContext(), getListCache())
                    .buildContext(getCachedFilterValues().createMapFilterValues());
        }
    }

    private void initFilterGridView() {
        // 设置是否多组织查询
        this.getContext().setMultiOrgQuery(LicenseUtil.checkLicense());

        FilterContainerFilterValues cachedFilterValues = getCachedFilterValues();
        if (!cachedFilterValues.isEmpty()) {
            ControlFilters controlFilters = new ControlFilters(cachedFilterValues.getFastFilterValues(),
                    cachedFilterValues.getOtherFilterValues());
            this.getContext().setControlFilters(controlFilters);
        }

        for (Control item : getItems()) {
            if (item instanceof AbstractFilterGridView) {
                AbstractFilterGridView abstractFilterGridView = (AbstractFilterGridView) item;
                if (item instanceof FastSearchGridView) {
                    // 不为空，启用快捷搜索栏目多选。FastSearchGridViews至多只有一个
                    if (!searchFields.isEmpty()) {
                        initFastSearchGridView(abstractFilterGridView);
                    }
                }
                if (item instanceof FilterGridView) {
                    initCommonFilterGridView(item);
                }
                // Every grid view, including the scheme view, receives the view, the shared
                // context, the entity type and the set-filter listeners before initProperties
                // runs.
                initFilterGridViewPropeties(abstractFilterGridView);
            }
        }
    }

    private void initFilterGridViewPropeties(AbstractFilterGridView abstractFilterGridView) {
        abstractFilterGridView.setView(this.getView());
        abstractFilterGridView.setContext(getContext());
        abstractFilterGridView.setEntityType(this.getEntityType());
        abstractFilterGridView.setSetFilterListeners(this.getSetFilterListeners());
        abstractFilterGridView.initProperties();
    }

    /**
     * The depend-field map comes from the listeners and is checked before use; a cycle throws a
     * KDBizException. The common field name and values remembered by closedCallBack are handed
     * back so a refresh keeps the user's pending input.
     */
    private void initCommonFilterGridView(Control item) {
        FilterGridView filterGridView = (FilterGridView) item;
        Map<String, List<DependField>> dependFieldMap = invokeBaseDataColumnDependFieldSetListeners();

        // 增加是否是循环依赖的判断，防止在设置依赖时不经意间出现循环依赖
        for (Entry<String, List<DependField>> entry : dependFieldMap.entrySet()) {
            for (DependField dependField : entry.getValue()) {
                if (isCircleDependent(dependField.getDependFieldName(), entry.getKey(), dependFieldMap)) {
                    throw new KDBizException("过滤字段存在循环依赖字段，请调整！");
                }
            }
        }
        filterGridView.setDependFieldMap(dependFieldMap);
        // 刷新的时候之前的值不能丢掉
        filterGridView.setSelectedCommomFilterFieldName(selectedCommomFilterFieldName);
        filterGridView.setSelectedCommomFilterFieldValues(selectedCommomFilterFieldValues);
    }

    /**
     * 判断是否是循环依赖
     *
     * @param dependField
     * @param beDependField
     * @param dependFieldMap
     * @return
     */
    private boolean isCircleDependent(String dependField, String beDependField,
                                      Map<String, List<DependField>> dependFieldMap) {
        return isCircleDependent(dependField, beDependField, dependFieldMap, new HashSet<>());
    }

    /**
     * Follows the chain of depend fields that starts at dependField and reports true when the
     * chain reaches beDependField. For example, with {a:[b], b:[a]}, checking entry a with depend
     * field b visits b, whose depend field a equals a, so the result is true. The visited set
     * stops the walk from looping on chains that do not return to beDependField.
     */
    private boolean isCircleDependent(String dependField, String beDependField,
                                      Map<String, List<DependField>> dependFieldMap, Set<String> visited) {
        if (visited.add(dependField) && dependFieldMap.containsKey(dependField)) {
            for (DependField nextDependField : dependFieldMap.get(dependField)) {
                if (beDependField.equals(nextDependField.getDependFieldName())) {
                    return true;
                }
                return isCircleDependent(nextDependField.getDependFieldName(), beDependField, dependFieldMap,
                        visited);
            }
        }
        return false;
    }

    /**
     * 调用基础资料的依赖字段监听器
     *
     * @return
     */
    private Map<String, List<DependField>> invokeBaseDataColumnDependFieldSetListeners() {
        // All listeners fill one shared event, so later listeners can see and extend what earlier
        // ones set; the event's accumulated map is returned.
        BaseDataColumnDependFieldSetEvent commonBaseDataColumnDependFieldSetEvent =
                new BaseDataColumnDependFieldSetEvent(this);
        for (BaseDataColumnDependFieldSetListener commonBaseDataColumnDependFieldSetListener : this.baseDataColumnDependFieldSetListeners) {
            commonBaseDataColumnDependFieldSetListener.dependFieldSet(commonBaseDataColumnDependFieldSetEvent);
        }
        return commonBaseDataColumnDependFieldSetEvent.getDependField();
    }

    private void initFastSearchGridView(AbstractFilterGridView abstractFilterGridView) {
        // Collectors.toMap without a merge function throws IllegalStateException if two
        // fast-search columns share a field name.
        Map<String, FilterColumn> orgFilterColumns =
            abstractFilterGridView.getFilterColumns().stream().collect(Collectors.toMap(FilterColumn::getFieldName, item -> item));
        for (String searchField : searchFields) {
            FilterColumn filterColumn = orgFilterColumns.get(searchField);
            // A requested field that has no column gets a bare FilterColumn with only its field
            // name. Values stored in searchValueMap become the column's defaults in both cases.
            if (filterColumn == null) {
                filterColumn = new FilterColumn();
                filterColumn.setFieldName(searchField);
                abstractFilterGridView.addFilterColumn(filterColumn);
            }
            if (searchValueMap.get(searchField) != null) {
                filterColumn.setDefaultValues(searchValueMap.get(searchField));
            }
        }
    }

    /**
     * Builds one init event carrying the fast, common and scheme views and their columns. A view
     * that is absent is passed as null with an empty column list. After the listeners run, every
     * grid view fixes its context, and the common-filter values are then rebuilt or topped up.
     */
    private void pluginInit() {
        List<FilterColumn> fastFilterColumns = new ArrayList<>();
        List<FilterColumn> commonFilterColumns = new ArrayList<>();
        List<FilterColumn> schemeFilterColumns = new ArrayList<>();
        FastSearchGridView fastSearchGridView = null;
        FilterGridView filterGridView = null;
        SchemeFilterView schemeFilterView = null;
        for (Control item : getItems()) {
            if (item instanceof FastSearchGridView) {
                fastSearchGridView = (FastSearchGridView) item;
                fastFilterColumns = ((FastSearchGridView) item).getFilterColumns();
            } else if (item instanceof FilterGridView) {
                filterGridView = (FilterGridView) item;
                commonFilterColumns = ((FilterGridView) item).getFilterColumns();
            } else if (item instanceof SchemeFilterView) {
                schemeFilterView = (SchemeFilterView) item;
                schemeFilterColumns = ((SchemeFilterView) item).getFilterColumns();
            }
        }
        FilterContainerInitEvent evt =
                new FilterContainerInitEvent(this, fastSearchGridView, filterGridView, schemeFilterView,
                        fastFilterColumns, commonFilterColumns, schemeFilterColumns);
        for (FilterContainerInitListener filterContainerInitListener : this.filterContainerInitListeners) {
            filterContainerInitListener.filterContainerInit(evt);
        }
        for (Control item : getItems()) {
            if (item instanceof AbstractFilterGridView) {
                ((AbstractFilterGridView) item).fixContext();
            }
        }
        // 新增控件在刷新的时候只有最后的filtercolumn，没有服务器端的所有filtercolumn，这里服务器端一直缓存有filtercolumn
        // ( 修改的时候是持有pagecache的所以不用考虑修改filtercolumn时没有值)
        if (filterGridView != null) {
            // After a common search, with control filters in the context, the common filters are
            // rebuilt from all current columns and those filters. Otherwise, any column with
            // defaults that has no entry yet gets its defaults added.
            if (isCommonSearch && !getContext().getControlFiltersMap().isEmpty()) {
                Set<FilterColumn> filterColumnsSet = new LinkedHashSet<>(16);
                for (Iterator<FilterColumn> iterator = commonFilterColumns.iterator(); iterator.hasNext();) {
                    FilterColumn filterColumn = iterator.next();
                    filterColumnsSet.add(filterColumn);
                }
                // 新建的时候
                Map<String, List<Object>> commonFilters =
                        filterGridView.getCommonFilters(filterColumnsSet, getContext().getControlFiltersMap());
                filterGridView.setCommonFilters(commonFilters);
            } else {
                // 修改的时候，
                Map<String, List<Object>> commonFilters = filterGridView.getCommonFilters();
                for (FilterColumn filterColumn : commonFilterColumns) {
                    // 设置旧的默认值没有的
                    if (!filterColumn.getDefaultValues().isEmpty()
                            && !commonFilters.containsKey(filterColumn.getFilterFieldName())) {
                        commonFilters.put(filterColumn.getFieldName(), filterColumn.getDefaultValues());
                    }
                }
            }
            // Dependencies between common columns are set up again after the columns may have been
            // changed by plugins.
            filterGridView.initDependFilterColumns(commonFilterColumns);
        }
    }

    /**
     * Ensures the client always receives the four panel keys: "advance" defaults to an empty list,
     * while "fast", "common" and "scheme" default to empty maps.
     */
    private void fullfillClientMeta(Map<String, Object> clientMeta) {
        List<String> filterGridViewKeys = new ArrayList<>();
        filterGridViewKeys.add("fast");
        filterGridViewKeys.add("common");
        filterGridViewKeys.add("scheme");
        filterGridViewKeys.add("advance");
        for (String key : filterGridViewKeys) {
            if (!clientMeta.containsKey(key)) {
                if ("advance".equalsIgnoreCase(key)) {
                    clientMeta.put(key, new ArrayList<>());
                } else {
                    clientMeta.put(key, new HashMap<>());
                }
            }
        }
    }

    /**
     * When the list shows the main entity, the entries that have filter columns are added after
     * the context's own DTOs, and duplicates are dropped by equals. In that case the context's
     * DTOs are also de-duplicated. Otherwise only the context's DTOs are returned, as they are.
     */
    private List<EntryEntityDto> getEntryEntityDtos() {
        List<EntryEntityDto> entryEntityDtos = new ArrayList<>();
        List<EntryEntityDto> finalEntryEntityDtos = new ArrayList<>();
        String billListEntityId = getContext().getBillListEntityId();
        if (StringUtils.isBlank(billListEntityId) || getEntityType().getName().equals(billListEntityId)) {
            entryEntityDtos
                    .addAll(ViewCommonUtil.getValidEntryListByFilterColumn(getEntityType(),
                            new ArrayList<>(getFilterColumns())));
        }
        if (!entryEntityDtos.isEmpty()) {
            for (EntryEntityDto entryEntityDto : getContext().getEntryEntityDtos()) {
                if (finalEntryEntityDtos.contains(entryEntityDto)) {
                    continue;
                }
                finalEntryEntityDtos.add(entryEntityDto);
            }
            for (EntryEntityDto entryEntityDto : entryEntityDtos) {
                if (finalEntryEntityDtos.contains(entryEntityDto)) {
                    continue;
                }
                finalEntryEntityDtos.add(entryEntityDto);
            }
        } else {
            finalEntryEntityDtos.addAll(getContext().getEntryEntityDtos());
        }
        return finalEntryEntityDtos;
    }

    /**
     * Assembles and sends the "createFilterColumns" metadata: title, share and quick-search flags,
     * each grid view's columns, and prefilled advanced rows from must-input common defaults (empty
     * for lookup views). The selected entry entity is marked, along with the link-query and
     * cross-database flags and any smart-filter data.
     */
    @SuppressWarnings("unchecked")
    private void renderControl(List<EntryEntityDto> entryEntityDtos) {
        List<FilterColumn> commonFilterColumns = new ArrayList<>();
        List<FilterColumn> schemeFilterColumns = new ArrayList<>();
        Map<String, Object> clientMeta = new HashMap<>();
        Map<String,Object> smart = new HashMap<>();
        // 创建方案用
        clientMeta.put("title", this.title);
        if (this.is_NeedShareScheme) {
            clientMeta.put("isNeedShareScheme", this.is_NeedShareScheme);
        }
        // 默认为true，为false的时候才加
        if (!this.isQuickSearchAll()) {
            clientMeta.put("quickSearchAll", this.isQuickSearchAll());
        }
        clientMeta.putAll(collectFilterColumnsClientMeta());
        fullfillClientMeta(clientMeta);
        // fullfillClientMeta guarantees a "scheme" entry; when a grid view supplies it, it must be
        // a map for this cast.
        Map<String, Object> schemeMeta = (Map<String, Object>) clientMeta.get("scheme");
        if (!getContext().isLookup()) {
            for (Control item : getItems()) {
                // setView必须，否则服务端获取不到model
                item.setView(getView());
                if (item instanceof AbstractFilterGridView) {
                    AbstractFilterGridView abstractFilterGridView = (AbstractFilterGridView) item;
                    if (item instanceof FilterGridView) {
                        commonFilterColumns = abstractFilterGridView.getFilterColumns();
                    } else if (item instanceof SchemeFilterView) {
                        schemeFilterColumns = abstractFilterGridView.getFilterColumns();
                    }
                }
            }

            List<FilterColumn> defaultSchemeFilterColumns =
                    getDefaultSchemeFilterColumns(commonFilterColumns, schemeFilterColumns);
            schemeMeta.put("advance",
                    AbstractFilterGridView.createFilterColumns(defaultSchemeFilterColumns, getEntityType()));
        } else {
            schemeMeta.put("advance", new ArrayList<>());
        }

        String entryEntity = getEntryEntity();
        for (EntryEntityDto entryEntityDto : entryEntityDtos) {
            // Only the first DTO whose key equals the current entry entity is marked selected.
            if (entryEntityDto.getKey().equals(entryEntity)) {
                entryEntityDto.setSelected(true);
                break;
            }
        }
        // 实体所对应的分录列表
        schemeMeta.put("multiFilter", getLinkQueryPkIdCollection().isEmpty());
        schemeMeta.put("entryenties", entryEntityDtos);
        schemeMeta.put("showComplexSchema", false);
        schemeMeta.put("againLinkSearch", againLinkSearch);
        // The complex scheme option is shown only when the system property orm.crossdb.enable is
        // exactly "true".
        if (StringUtils.equals(System.getProperty("orm.crossdb.enable"), "true")) {
            schemeMeta.put("showComplexSchema", true);
        }
        if(mainFilterFlag){
            smart.put("mainFilterFlag", mainFilterFlag);
            smart.put("mainFilterContent",mainFilterContent);
            smart.put("mainFilter",mainFilter);
            clientMeta.put("smart", smart);
        }
        clientViewProxy.invokeControlMethod(this.getKey(), "createFilterColumns", clientMeta);
    }

    /**
     * 收集FilterGridView和SchemeFilterView的元数据
     *
     * @return
     */
    private Map<String, Object> collectFilterColumnsClientMeta() {
        // Each grid view contributes its columns under its own client key; a later view with the
        // same key overwrites an earlier one.
        Map<String, Object> clientMeta = new HashMap<>();
        for (Control item : getItems()) {
            // setView必须，否则服务端获取不到model
            item.setView(this.getView());
            if (item instanceof AbstractFilterGridView) {
                AbstractFilterGridView abstractFilterGridView = (AbstractFilterGridView) item;
                clientMeta.put(abstractFilterGridView.getClientKey(), abstractFilterGridView.createFilterColumns());
            }
        }
        return clientMeta;
    }


    /**
     * Queues an "updateControlMetadata" action whose payload is this control's key followed by its
     * fresh client configuration.
     */
    private void updateControlMeta() {
        List<Object> list = new ArrayList<>();
        list.add(this.getKey());
        list.add(createClientConfig());
        clientViewProxy.addAction("updateControlMetadata", list);
    }

    /**
     * Union of every grid view's columns in item order, built on first use and then reused for the
     * life of this instance.
     */
    Set<FilterColumn> filterColumns = null;

    private Set<FilterColumn> getFilterColumns() {
        if (filterColumns != null) {
            return filterColumns;
        }
        filterColumns = new LinkedHashSet<>(16);
        for (Control item : this.getItems()) {
            if (item instanceof AbstractFilterGridView) {
                for (Control childitem : ((AbstractFilterGridView) item).getFilterColumns()) {
                    FilterColumn filterColumn = (FilterColumn) childitem;
                    filterColumns.add(filterColumn);
                }
            }
        }
        return filterColumns;
    }


    /*
     * 获取模型
     */
    private IFilterModel getFilterModel() {
        // Each call re-applies the compare-type map, a fresh SortObject, the form id (the entity
        // id when there is no form id), the data type and the user service. Callers therefore
        // always get a model matching the current form.
        if (filterModel == null) {
            filterModel = (IFilterModel) TypesContainer.createInstance(getFilterModelClassName());
        }
        filterModel.setFieldCompareTypeMap(getFieldCompareTypeMap());
        filterModel.setSortObject(new SortObject());
        filterModel
                .setFormId(getBillFormId() == null ? getEntityId() : this.getBillFormId());
        filterModel.setDataType(this.getEntityType());
        filterModel.getFilterObject().setUserService(getView().getService(IUserService.class));
        filterModel.getFilterObject().setDataType(getEntityType());
        return filterModel;
    }

    /**
     * 清理选择数据，单据列表界面可能会选择数据，这里查询后，可能会根据查询条件变化用户选择的汇总数据也需要变化
     */
    private void clearSelection() {
        if (getContext() == null) {
            return;
        }
        // The flag asks the list to reset its current selection, since the rows that were selected
        // may not match the new conditions.
        getContext().setClearSelection(true);
    }

    /**
     * Set by commonSearch and f7Click, and not cleared in this class. It makes pluginInit rebuild
     * the common filters from the context's control filters.
     */
    private boolean isCommonSearch = false;

    /**
     * Field name to the extra compare types allowed for it, built from compareTypeConfig by
     * getFieldCompareTypeMap.
     */
    private Map<String, List<CompareType>> fieldCompareTypeMap;

    /**
     * 常用查询
     *
     * @param fastFilter 前端传过来的快速查询
     * @param filter 前端传过来的常用查询的过滤条件
     * @param entryEntity 根据具体的业务调整具体的分录
     */
    public void commonSearch(List<Map<String, List<Object>>> fastFilter, List<Map<String, List<Object>>> filter,
                             String entryEntity) {
        // Order matters: the selection is cleared, the layout reloaded, the values cached under
        // the common-filter tag, and only then the search is run and the panel re-rendered.
        isCommonSearch = true;
        this.clearSelection();
        setMetadata();
        Map<String, List<Map<String, List<Object>>>> filterValues =
                buildCommonFilterValues(fastFilter, filter, entryEntity);
        filterSearchClick(filterValues, entryEntity);
    }
    /**
     * Same as buildCommonFilterValues but tagged SCHEMEFILTER, so later F7 clicks know the last
     * search came from the advanced panel. The fast filter may be null when a scheme is loaded on
     * its own.
     */
    private Map<String, List<Map<String, List<Object>>>> buildSchemeFilterValues(
            List<Map<String, List<Object>>> fastFilter, List<Map<String, List<Object>>> filter, String entryEntity) {
        Map<String, List<Map<String, List<Object>>>> filterValues = new HashMap<>();
        filterValues.put(FASTFILTER, fastFilter);
        filterValues.put(SCHEMEFILTER, filter);
        FilterContainerFilterValues cachedFilterValues =
                new FilterContainerFilterValues(fastFilter, SCHEMEFILTER, filter, entryEntity);
        setCachedFilterValues(cachedFilterValues);
        ControlFilters controlFilters = new ControlFilters(cachedFilterValues.getFastFilterValues(),
                cachedFilterValues.getOtherFilterValues());
        getContext().setControlFilters(controlFilters);
        // 缓存分录
        getContext().setEntryEntity(entryEntity);
        return filterValues;
    }

    /**
     * 高级查询
     *
     * @param fastFilter 前端传过来的快速查询
     * @param filter 前端传过来的高级查询的过滤条件
     * @param entryEntity 根据具体的业务调整具体的分录
     */
    public void schemeSearch(List<Map<String, List<Object>>> fastFilter, List<Map<String, List<Object>>> filter,
                             String entryEntity) {
        // Same sequence as commonSearch but caches the rows under the scheme-filter tag and leaves
        // isCommonSearch unchanged.
        this.clearSelection();
        setMetadata();
        Map<String, List<Map<String, List<Object>>>> filterValues =
                buildSchemeFilterValues(fastFilter, filter, entryEntity);
        filterSearchClick(filterValues, entryEntity);
    }

    /**
     * Rebuilds the panel, then lets FilterControlHelper fire the search and after-search listeners
     * with the link-query ids while parsing the values into the context. It carries over the
     * cached route and archive keys when the cached route key is not the empty string. It
     * re-renders the panel and persists the cache.
     */
    private void filterSearchClick(Map<String, List<Map<String, List<Object>>>> filterValues, String entryEntity) {
        initFilterGridView();
        this.pluginInit();

        FilterControlHelper filterControlHelper = new FilterControlHelper(this, getFilterModel(),
                getEntityType(), getContext(), getListCache());
        filterControlHelper.setSearchClickListeners(this.searchClickListeners);
        filterControlHelper.setAfterSearchClickListeners(this.afterSearchClickListeners);


        filterControlHelper.setLinkQueryPkIdCollection(this.getLinkQueryPkIdCollection());
        filterControlHelper.parseFilterValues(filterValues, entryEntity);
        String routeKey = getListCache().getRouteKey();
        if (!"".equals(routeKey)) {
            this.getContext().setRouteKey(routeKey);
            this.getContext().setArchiveKey(getListCache().getArchiveKey());
        }
        renderControl(getFixedEntryEntityDtos());

        savePageCache();
    }

    /**
     * Built once per configuration. It is empty when there is no compareTypeConfig, and
     * setCompareTypeConfig clears it so it is rebuilt.
     */
    private Map<String, List<CompareType>> getFieldCompareTypeMap() {
        if (this.fieldCompareTypeMap == null) {
            this.fieldCompareTypeMap = new HashMap<>();
            if (getCompareTypeConfig() != null) {
                CompareTypeModelCollection compareTypeModelCollection = CompareTypeQuery.getCompareTypeModelCollection();
                for (CompareTypeField compareTypeField : getCompareTypeConfig().getCompareTypeFields()) {
                    putCompareTypeField(compareTypeModelCollection, compareTypeField);

                }
            }
        }
        return this.fieldCompareTypeMap;
    }

    /**
     * The compare type comes from the last model whose id equals the field's id; when none
     * matches, nothing is added. The comma-separated field names are not trimmed. For example,
     * "f1,f2" adds the compare type to the lists of both "f1" and "f2", while "f1, f2" uses the
     * key " f2".
     */
    private void putCompareTypeField(CompareTypeModelCollection compareTypeModelCollection,
                                     CompareTypeField compareTypeField) {
        CompareType compareType = null;
        for (CompareTypeModel compareTypeModel : compareTypeModelCollection) {
            if (compareTypeModel.getId().equals(compareTypeField.getId())) {
                compareType = compareTypeModel.createCompareType();
            }
        }
        if (compareType != null) {
            String[] fieldNames = compareTypeField.getFieldNames().split(",");
            for (String fieldName : fieldNames) {
                List<CompareType> compareTypes = new ArrayList<>();
                if (this.fieldCompareTypeMap.containsKey(fieldName)) {
                    compareTypes = this.fieldCompareTypeMap.get(fieldName);
                }
                compareTypes.add(compareType);
                this.fieldCompareTypeMap.put(fieldName, compareTypes);
            }
        }
    }

    /**
     * Keys of the filter-values map and the tags stored with cached values. f7Click compares the
     * cached tag against SCHEMEFILTER.
     */
    private static final String FASTFILTER = "fastfilter";

    private static final String CUSTOMFILTER = "customfilter";

    private static final String SCHEMEFILTER = "schemefilter";

    /**
     * When the last search came from the advanced panel, the container is rebuilt and the column
     * defaults are applied; buildDefaultFilter also replaces the cached values with those defaults
     * under the common tag. Otherwise, the cached conditions are restored into the context first.
     * The F7 form then opens with callback "setCommonF7Value", the current selection preselected
     * and multi-select as requested.
     */
    public void f7Click(String fieldName, boolean isMulti, List<String> selectedIds) {
        FilterContainerFilterValues cachedFilterValues = getCachedFilterValues();
        isCommonSearch = true;
        if (SCHEMEFILTER.equals(cachedFilterValues.getOtherFilterValues().getFilterKey())) {
            initContainer();
            buildDefaultFilter(cachedFilterValues.getEntryEntity());
        } else {
            initContextControlFilters();
            initContainer();
        }
        FilterControlHelper filterControlHelper = new FilterControlHelper(this, getFilterModel(),
                getEntityType(), getContext(), getListCache());
        filterControlHelper.setBeforeF7SelectListeners(this.beforeF7SelectListeners);
        FilterColumn filterColumn = filterControlHelper.getFilterColumn(fieldName, FilterGridView.class);
        FilterF7Helper f7FormShowParameter =
                filterControlHelper.createF7FormShowParameter(fieldName, "setCommonF7Value", filterColumn, "");
        f7FormShowParameter.setMulti(isMulti);
        f7FormShowParameter.setSelectedIds(selectedIds.toArray(new String[0]));
        f7FormShowParameter.setBillFormId(getBillFormId());
        f7FormShowParameter.setF7ClickByFilter(true);
        ShowFormHelper.showF7Form(f7FormShowParameter, getView(), getKey());
    }

    /**
     * @param entityId  实体Id
     * @param fieldName 字段名
     * @param filter 前端传过来的高级查询的过滤条件
     */
    @SuppressWarnings("unchecked")
    public void f7Click(String entityId, String fieldName, String compareTypeId, int clientType,
                        int rowIndex, List<Object> filter) {
        FilterContainerFilterValues cachedFilterValues = getCachedFilterValues();
        // The client sends the advanced rows at index 0 and the entry entity at index 1. The cache
        // is rewritten with the current fast values plus those rows before the container is
        // rebuilt.
        List<Map<String, List<Object>>> filterListMap = (List<Map<String, List<Object>>>) filter.get(0);
        List<Map<String, List<Object>>> createFilterValuesList = cachedFilterValues.getFastFilterValues().createFilterValuesList();
        buildSchemeFilterValues(createFilterValuesList, filterListMap, filter.get(1).toString());
        initContainer();

        FilterControlHelper filterControlHelper = new FilterControlHelper(this, getFilterModel(),
                getEntityType(), getContext(), getListCache());
        FilterColumn filterColumn = filterControlHelper.getFilterColumn(fieldName, SchemeFilterView.class);
        // Entity fields get their depend filters so the F7 list is limited by the values of the
        // fields they depend on.
        if (filterColumn != null && filterColumn.isEntityField()) {
            addSchemeFilterColumnDependFilter(filterColumn);
        }
        filterControlHelper.setBeforeF7SelectListeners(this.beforeF7SelectListeners);
        FilterF7Helper f7FormShowParameter =
                filterControlHelper.createF7FormShowParameter(fieldName, "setF7Value", filterColumn, entityId);
        int i = 0;
        List<Object> filterValues = new ArrayList<>(10);
        for (Map<String, List<Object>> filterMap : filterListMap) {
            // Only the row at rowIndex whose field matches contributes, skipping null and empty
            // values. For example, rowIndex 1 with rows [{FieldName:[a]}, {FieldName:[b],
            // Value:["1","",null]}] and fieldName b preselects ["1"].
            if (i == rowIndex && fieldName.equals(filterMap.get("FieldName").get(0))) {
                for (Object object : filterMap.get("Value")) {
                    if (object != null && StringUtils.isNotEmpty(object.toString())) {
                        filterValues.add(object);
                    }
                }
            }
            i++;
        }

        if (!filterValues.isEmpty()) {
            f7FormShowParameter.setSelectedRowCondition(
                    new SelectedRowCondition(filterValues, f7FormShowParameter.getRefPropKey()));
        }

        // Multi-select follows the chosen compare type; without a compare type id the F7 form
        // keeps the multi setting made by createF7FormShowParameter.
        if (StringUtils.isNotBlank(compareTypeId) && f7FormShowParameter.getFilterColumn().getFilterField() != null) {
            // 因为对比类型为空的时候，前端会将“比较”置为null
            CompareType compareType = f7FormShowParameter.getFilterColumn().getFilterField().getCompareType(compareTypeId);
            // 根据对比类型设置参照控件为多选或单选
            f7FormShowParameter.setMulti(compareType.isMulti());
        }
        f7FormShowParameter.setClientType(clientType);
        // 从0开始数
        f7FormShowParameter.setRowIndex(rowIndex);
        f7FormShowParameter.setBillFormId(getBillFormId());
        f7FormShowParameter.setF7ClickByFilter(true);
        ShowFormHelper.showF7Form(f7FormShowParameter, getView(), getKey());
    }

    /**
     * Depend fields from the listeners take precedence. Only when the listeners give none for this
     * field does a base-data scheme column use its own depend field, and nothing is added if that
     * is null too.
     */
    private void addSchemeFilterColumnDependFilter(FilterColumn filterColumn) {
        Map<String, List<DependField>> dependFieldMap = invokeBaseDataColumnDependFieldSetListeners();
        SchemeFilterColumn schemeFilterColumn = (SchemeFilterColumn) filterColumn;
        if (dependFieldMap.containsKey(filterColumn.getFieldName())) {
            List<DependField> dependFields = dependFieldMap.get(filterColumn.getFieldName());
            for (DependField dependField : dependFields) {
                schemeFilterColumn.addDependFilter(dependField);
            }
        } else {
            // 监听器未设置依赖字段时，使用列自身的依赖字段
            DependField dependField = null;
            if (filterColumn instanceof SchemeBaseDataFilterColumn) {
                dependField = ((SchemeBaseDataFilterColumn) filterColumn).getDependField();
            }
            if (dependField != null) {
                schemeFilterColumn.addDependFilter(dependField);
            }
        }
    }

    /**
     * 备注类型特殊处理
     *
     * @param entityId
     * @param fieldName
     * @param clientType
     * @param rowIndex
     * @param filter
     */
    public void fieldValueClick(String entityId, String fieldName, String compareTypeId, int clientType,
                                int rowIndex, List<Map<String, List<Object>>> filter) {
        // Opens a modal editor, "bos_multitext" when no form is given, for text columns only;
        // other control types do nothing. A missing column throws fieldNotExist. The action id
        // "text$clientType$rowIndex$fieldName", for example "text$1$0$remark", is split again by
        // closedCallBack.
        if (entityId == null) {
            entityId = "bos_multitext";
        }
        initContainer();
        FilterControlHelper filterControlHelper = new FilterControlHelper(this, getFilterModel(),
                getEntityType(), getContext(), getListCache());
        FilterColumn filterColumn = filterControlHelper.getFilterColumn(fieldName, SchemeFilterView.class);
        if (filterColumn == null) {
            throw new KDBizException(BosErrorCode.fieldNotExist, new Object[] {getEntityType().getName(),
                    fieldName + "，错误代码: " + "FIELDNOTEXISTS000007"});
        }

        if ("text".equals(filterColumn.getFilterControlType())) {
            Object value = getValueByFieldName(fieldName, filter, rowIndex);
            FormShowParameter lsp = new FormShowParameter();
            lsp.setFormId(entityId);// 表单标识
            lsp.getOpenStyle().setShowType(ShowType.Modal);// 弹窗
            lsp.setCustomParam("params", value);// 传值标识 用于前端传递控件值
            lsp.setCaption(filterColumn.getCaption().toString());

            // 回调事件，执行赋值操作
            CloseCallBack closeCallBack = new CloseCallBack();
            closeCallBack.setControlKey(this.getKey());
            closeCallBack.setActionId(filterColumn.getFilterControlType() + "$" + clientType + "$" + rowIndex +
                    "$" + fieldName);
            lsp.setCloseCallBack(closeCallBack);

            this.view.showForm(lsp);
        }
    }

    private void initContainer() {
        setMetadata();
        initFilterGridView();
        this.pluginInit();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Object getValueByFieldName(String fieldName, List<Map<String, List<Object>>> filter, int rowindex) {
        Object value = "";
        List<Map<String, List<Object>>> filterRows = (List) filter.get(0);
        if (filterRows != null) {
            Map<String, List<Object>> row = filterRows.get(rowindex);
            if (row.get("FieldName").get(0).equals(fieldName)) {
                value = row.get("Value");
            }
        }
        return value;
    }

    /**
     * Action ids are split on "$". "shareScheme$id$formId" restores the form, rebuilds the panel
     * and sends the refreshed scheme. "text$..." fills a text value. Anything else is treated as a
     * base-data F7 return.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        String[] actionIds = e.getActionId().split("\\$");
        if ("shareScheme".equals(actionIds[0])) {
            setBillFormId(actionIds[2]);
            initContainer();
            FilterScheme filterScheme = getFilterModel().getScheme(actionIds[1]);
            checkFilterSchemeNull(filterScheme);
            clientViewProxy.invokeControlMethod(getKey(), "updateScheme", createSchemeMap(filterScheme));
        } else if ("text".equals(actionIds[0])) {
            closeCallBackForText(e, actionIds);
        } else {
            FilterControlHelper filterControlHelper = new FilterControlHelper(this, getFilterModel(),
                    getEntityType(), getContext(), getListCache());
            // The pending common-filter field name and values are captured before the helper
            // applies the F7 result, so the next initCommonFilterGridView hands them back to the
            // grid view.
            selectedCommomFilterFieldName = filterControlHelper.getSelectedCommomFilterFieldName();
            selectedCommomFilterFieldValues = filterControlHelper.getSelectedCommomFilterFieldValues();
            filterControlHelper.closeCallBackForBaseData(e, actionIds);
        }
    }

    @SuppressWarnings("unchecked")
    private void closeCallBackForText(ClosedCallBackEvent e, String[] actionIds) {
        Object value = e.getReturnData();
        // The parts follow the layout written by fieldValueClick: client type, row index, then
        // field name.
        int clientType = Integer.parseInt(actionIds[1]);
        int rowIndex = Integer.parseInt(actionIds[2]);
        String fieldName = actionIds[3];
        IClientViewProxy viewProxy = getView().getService(IClientViewProxy.class);
        Map<String, Object> clientMeta = new HashMap<>();
        clientMeta.put("fieldName", fieldName);
        clientMeta.put("clientType", clientType);
        clientMeta.put("rowIndex", rowIndex);

        value = convertMultiValueToArray(value);
        clientMeta.put("value", value);
        viewProxy.invokeControlMethod(this.key, "setF7Value", clientMeta);
    }

    /**
     * Commas and line breaks both separate values. For example, "a,b\nc" becomes ["a","b","c"],
     * and "a, b" becomes ["a"," b"], since parts are not trimmed.
     */
    private Object convertMultiValueToArray(Object value) {
        if (value != null && !"".equals(value.toString().trim())) {
            String s = value.toString().trim();
            s = s.replaceAll(",", "\n");
            return s.split("\n");
        }
        // 值为空时，返回空字符串，控件值不能为null
        return "";
    }

    // f7回调赋值的时候，需要selectfieldname，双击回调时，如果填写完条件再次回调双击，会导致值错乱。
    private String selectedCommomFilterFieldName = "";
    // 暂存值，可能是双击F7，如果先填写条件，确保F7回调的时候不把控件值丢掉，
    private List<Object> selectedCommomFilterFieldValues = new ArrayList<>();

    /**
     * 缓存赋值传递过来的新的条件
     *
     * @param filterValues
     * @param entryEntity
     */
    private void fireFilterSearchClickByCache(Map<String, List<Map<String, List<Object>>>> filterValues,
                                              String entryEntity) {
        // Clears the selection and reloads the layout before searching, the same preparation as
        // commonSearch and schemeSearch.
        this.clearSelection();
        setMetadata();
        filterSearchClick(filterValues, entryEntity);
    }

    /**
     * 初始化的时候加载方案，返回默认方案的过滤条件
     *
     * @return
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private Map<String, List<Map<String, List<Object>>>> loadSchemeList(List<FilterScheme> filterSchemes,
                                                                        List<EntryEntityDto> fixedEntryEntityDtos, String firstEntryEntity) {
        // Without a schemeId, the first non-shared default scheme that is not fixed wins; a fixed
        // default is kept only if no such scheme follows. For example, [fixed default A, user
        // default B] gives B. With a schemeId, the scheme with that id is marked default. Every
        // other scheme loses its default flag, and the chosen scheme's rows are decoded and cached
        // with no fast filter.
        Map<String, List<Map<String, List<Object>>>> filterValues = new HashMap<>();
        FilterScheme defaultScheme = null;
        if (!StringUtils.isNotBlank(schemeId)) {
            for (FilterScheme filterScheme : filterSchemes) {
                if (StringUtils.isNotBlank(filterScheme.getLocaleName().toString())) {
                    filterScheme.setSchemeName(filterScheme.getLocaleName().toString());
                }
                if (filterScheme.isDefault() && !filterScheme.isShare()) {
                    defaultScheme = filterScheme;
                    // 不是固定方案
                    if (defaultScheme != null && !defaultScheme.isFixed()) {
                        break;
                    }
                }
            }
        } else {
            for (FilterScheme filterScheme : filterSchemes) {
                if (StringUtils.isNotBlank(filterScheme.getLocaleName().toString())) {
                    filterScheme.setSchemeName(filterScheme.getLocaleName().toString());
                }
                if (filterScheme.getId().equals(this.schemeId)) {
                    filterScheme.setDefault(true);
                    defaultScheme = filterScheme;
                }
            }
        }
        // 默认方案是否存在
        if (defaultScheme != null) {
            for (FilterScheme filterScheme : filterSchemes) {
                if (!defaultScheme.getId().equals(filterScheme.getId())) {
                    filterScheme.setDefault(false);
                }
            }
            // 默认方案的分录和上下文缓存的分录没有任何关系，防止分录不存在报错
            if (fixedEntryEntityDtos.size() > 2
                    && fixedEntryEntityDtos.contains(new EntryEntityDto(defaultScheme.getEntryEntity()))) {
                // 根据默认方案的分录去设置分录筛选项勾选
            } else {
                this.getContext().setEntryEntity(firstEntryEntity);
                defaultScheme.setEntryEntity(firstEntryEntity);
            }

            filterValues = buildSchemeFilterValues(null,
                    (List) SerializationUtils.deSerializeFromBase64(defaultScheme.getScheme()), defaultScheme.getEntryEntity());
        }
        return filterValues;
    }

    /**
     * 清空快速搜索框的值
     */
    @Deprecated
    public void clearFast() {
        clientViewProxy.invokeControlMethod(this.getKey(), "clearFast");

    }

    /**
     * 加载方案
     */
    @SuppressWarnings("unchecked")
    public void loadScheme(String schemeId) {

        // The scheme is turned into a map by a JSON round trip, its base64 rows are decoded and
        // searched, and the map is then sent to the client with the "scheme" entry still
        // base64-encoded.
        FilterScheme filterScheme = getFilterModel().load(schemeId);
        checkFilterSchemeNull(filterScheme);
        Map<String, Object> scheme =
                (Map<String, Object>) SerializationUtils.fromJsonString(SerializationUtils.toJsonString(filterScheme),
                        Map.class);
        List<Map<String, List<Object>>> schemeRows =
                (List<Map<String, List<Object>>>) SerializationUtils.deSerializeFromBase64(scheme.get("scheme")
                        .toString());
        schemeSearch(null, schemeRows, filterScheme.getEntryEntity());
        clientViewProxy.invokeControlMethod(this.getKey(), "loadScheme", scheme);
    }

    /**
     * 设置默认
     *
     * @param isDefault
     */
    public void setDefaultScheme(String schemeId, boolean isDefault) {
        StringBuilder errorMessage = new StringBuilder();
        // The localized verb for setting or cancelling is inserted into both the success and the
        // failure message.
        Object op_name =
                isDefault ? ResManager.loadKDString("设置", "FilterContainer_4", BOS_FORM_CORE, new Object[0])
                        : ResManager.loadKDString("取消", "FilterContainer_5", BOS_FORM_CORE, new Object[0]);
        SchemeQuery schemeQuery = new SchemeQuery();
        FilterScheme filterScheme = schemeQuery.getScheme(schemeId);
        checkFilterSchemeNull(filterScheme);
        if (filterScheme.isFixed()) {
            getView()
                    .showErrorNotification(
                            ResManager.loadKDString("预置方案不能修改。", "FilterContainer_6", BOS_FORM_CORE,
                                    new Object[0]));
            return;
        }
        if (getFilterModel().updateScheme(schemeId, isDefault, errorMessage)) {
            getView().showSuccessNotification(
                    String.format(ResManager.loadKDString("%s成功", "FilterContainer_7", BOS_FORM_CORE,
                            new Object[0]), op_name));
        } else {
            getView().showErrorNotification(String.format(ResManager.loadKDString("%s失败,失败原因：%s",
                    "FilterContainer_8",
                    BOS_FORM_CORE, new Object[0]), op_name, errorMessage));
        }
    }

    /**
     * Names are compared ignoring case, so "Mine" and "mine" count as duplicates.
     */
    private boolean isSchemeExists(List<FilterScheme> filterSchemes, String schemeName) {
        for (FilterScheme filterScheme : filterSchemes) {
            if (schemeName.equalsIgnoreCase(filterScheme.getSchemeName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 保存方案
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void saveScheme(Map<String, Object> filterSchemeMap) {
        Object schemeNameObject = filterSchemeMap.get("schemeName");
        if (StringUtils.isBlank(schemeNameObject)) {
            getView()
                    .showErrorNotification(
                            ResManager.loadKDString("“方案名称”不能为空，请检查。", "FilterContainer_9", BOS_FORM_CORE,
                                    new Object[0]));
            return;
        }
        if (schemeNameObject.toString().length() > 100) {
            getView()
                    .showErrorNotification(
                            ResManager.loadKDString("“方案名称”过长，请控制在100个字符以内。",
                                    "FilterContainer_18", BOS_FORM_CORE, new Object[0]));
            return;
        }
        String methodName = "addScheme";
        String schemeName = schemeNameObject.toString();
        if (filterSchemeMap.get("id") != null) {
            SchemeQuery schemeQuery = new SchemeQuery();
            FilterScheme filterScheme = schemeQuery.getScheme(filterSchemeMap.get("id").toString());
            checkFilterSchemeNull(filterScheme);
            // 他人的共享方案需要判断
            if (filterScheme.isShare()
                    && Long.parseLong(RequestContext.get().getUserId()) != filterScheme.getUserId()) {
                // 存在相同的方案字段
                if (schemeName.equals(filterScheme.getSchemeName())) {
                    getView()
                            .showErrorNotification(
                                    ResManager.loadKDString("方案名称重复，请检查。", "FilterContainer_11",
                                            BOS_FORM_CORE, new Object[0]));
                    return;
                }
            }
            if (!schemeName.equalsIgnoreCase(filterScheme.getSchemeName())) {
                filterSchemeMap.put("id", null);
            } else {
                if (filterScheme.isFixed()) {
                    getView()
                            .showErrorNotification(
                                    ResManager.loadKDString("预置方案不能修改。", "FilterContainer_6",
                                            BOS_FORM_CORE, new Object[0]));
                    return;
                }
                methodName = "updateScheme";
            }
        }
        IFilterModel schemeFilterModel = getFilterModel();
        List<FilterScheme> filterSchemes = schemeFilterModel.getSchemeList();
        if ("addScheme".equals(methodName)) {
            if (isSchemeExists(filterSchemes, schemeName)) {
                getView()
                        .showErrorNotification(
                                ResManager.loadKDString("方案名称重复，请检查。", "FilterContainer_11",
                                        BOS_FORM_CORE, new Object[0]));
                return;
            }
        }
        List<Map<String, List<Object>>> schemeRows = (List<Map<String, List<Object>>>) filterSchemeMap.get("scheme");

        // The rows are stored base64-encoded together with the form id (the entity id when there
        // is none) and the current user's id before the map is turned into a FilterScheme.
        filterSchemeMap.put("formId", getBillFormId() == null ? getEntityId() : this.getBillFormId());
        filterSchemeMap.put("userId", RequestContext.get().getUserId());
        filterSchemeMap.put("scheme", SerializationUtils.serializeToBase64(schemeRows));

        FilterScheme filterscheme =
                SerializationUtils.fromJsonString(SerializationUtils.toJsonString(filterSchemeMap),
                        FilterScheme.class);
        buildDescription(filterscheme);
        StringBuilder errorMessage = new StringBuilder();
        if (schemeFilterModel.saveScheme(filterscheme, errorMessage)) {
            // On success the saved rows become the active search, and the client adds or updates
            // the scheme entry depending on methodName.
            schemeSearch(null, schemeRows, filterscheme.getEntryEntity());
            clientViewProxy.invokeControlMethod(this.getKey(), methodName, createSchemeMap(filterscheme));
            getView().showSuccessNotification(
                    ResManager.loadKDString("保存成功。", "FilterContainer_12", BOS_FORM_CORE, new Object[0]));
        } else {
            getView().showErrorNotification(
                    String.format(ResManager.loadKDString("保存失败,失败原因：%s", "FilterContainer_13",
                            BOS_FORM_CORE, new Object[0]), errorMessage));
        }
    }

    /**
     * 构建描述
     *
     * @param filterScheme
     */
    @SuppressWarnings("unchecked")
    private void buildDescription(FilterScheme filterScheme) {
        // The description is the text of the first filter group built from the rows, without
        // checking required inputs. getFilterModel has already built fieldCompareTypeMap, so the
        // field read here is populated.
        List<Map<String, List<Object>>> schemeRows =
                (List<Map<String, List<Object>>>) SerializationUtils.deSerializeFromBase64(filterScheme.getScheme());
        IFilterModel schemeModel = getFilterModel();
        MainEntityType dataType = schemeModel.getDataType();
        FilterObject filterObject = schemeModel.getFilterObject();
        FilterBuilder filterBuilder = new FilterBuilder(dataType, filterObject);
        for (Map<String, List<Object>> dct : schemeRows) {
            String fieldName = dct.get("FieldName").get(0).toString();
            FilterField filterField = FilterBuilder.getFilterField(dataType, fieldName);
            if (filterField != null) {
                filterObject.addField(filterField);
            }
        }
        filterBuilder.setFieldCompareTypeMap(this.fieldCompareTypeMap);
        filterBuilder.setSchemeSetting(schemeRows, true);
        filterObject.setCheckInput(false);
        filterObject.buildFilter(false);
        String description = filterObject.getFilterResult().getFilterGroup()[0];
        // Longer texts are cut to 254 characters; for example a 300-character description is
        // stored as its first 254 characters, while exactly 255 is kept whole.
        if (description.length() > 255) {
            description = description.substring(0, 254);
        }
        filterScheme.setDescription(description);
    }

    /**
     * Fixed schemes cannot be deleted. If the id is a shared scheme created by another user, only
     * the current user's share is removed. In every other case the scheme itself is deleted, and
     * the client is told to drop the entry after either successful removal.
     */
    public void deleteScheme(String schemeId) {
        StringBuilder errorMessage = new StringBuilder();
        SchemeQuery schemeQuery = new SchemeQuery();
        FilterScheme fScheme = schemeQuery.getScheme(schemeId);
        checkFilterSchemeNull(fScheme);

        if (fScheme.isFixed()) {
            getView()
                    .showErrorNotification(
                            ResManager.loadKDString("预置方案不能删除", "FilterContainer_14", BOS_FORM_CORE,
                                    new Object[0]));
            return;
        }
        for (FilterScheme filterScheme : getFilterModel().getSharedSchemeList()) {
            if (schemeId.equals(filterScheme.getId())) {
                // 共享方案用户自己不是创建人的情况下，只可以删除共享用户，不可以删除方案本身
                if (!RequestContext.get().getUserId().equals(Long.toString(filterScheme.getUserId()))) {
                    if (getFilterModel().deleteShareUser(schemeId, errorMessage)) {
                        clientViewProxy.invokeControlMethod(this.getKey(), "deleteScheme", schemeId);
                        getView()
                                .showSuccessNotification(
                                        ResManager.loadKDString("删除成功。", "FilterContainer_15",
                                                BOS_FORM_CORE, new Object[0]));
                    } else {
                        getView().showErrorNotification(String.format(
                                ResManager.loadKDString("删除失败,失败原因：%s", "FilterContainer_16",
                                        BOS_FORM_CORE, new Object[0]),
                                errorMessage));
                    }
                    return;
                }
            }
        }
        if (getFilterModel().deleteScheme(schemeId, errorMessage)) {
            clientViewProxy.invokeControlMethod(this.getKey(), "deleteScheme", schemeId);
            getView()
                    .showSuccessNotification(
                            ResManager.loadKDString("删除成功。", "FilterContainer_15", BOS_FORM_CORE,
                                    new Object[0]));
        } else {
            getView().showErrorNotification(String.format(ResManager.loadKDString("删除失败,失败原因：%s",
                    "FilterContainer_16", BOS_FORM_CORE, new Object[0]),
                    errorMessage));
        }
    }

    private void checkFilterSchemeNull(FilterScheme fScheme) {
        if (fScheme == null) {
            throw new KDBizException(ResManager.loadKDString("方案已不存在，请刷新页面。",
                    "FilterContainer_19", BOS_FORM_CORE, new Object[0]));
        }
    }

    /**
     * Prepares a modal add-new form for sharing with callback "shareScheme$schemeId$formId", which
     * closedCallBack parses. SchemeWriter.copyIDToSchemeId runs before the scheme is looked up and
     * checked. A fixed scheme is refused with an error and the form is not opened.
     */
    public void shareScheme(String schemeId) {
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        baseShowParameter.setFormId(FILTERSCHEME_METADATA_ENTITY);
        baseShowParameter.setStatus(OperationStatus.ADDNEW);
        baseShowParameter.setCustomParam("schemeid", schemeId);
        CloseCallBack closeCallBack = new CloseCallBack(this.getClass().getName(),
                "shareScheme$" + schemeId + "$" + this.getBillFormId());
        closeCallBack.setControlKey(this.getKey());
        baseShowParameter.setCloseCallBack(closeCallBack);
        // 生成分享方案
        SchemeWriter.copyIDToSchemeId(schemeId);
        SchemeQuery schemeQuery = new SchemeQuery();
        FilterScheme fScheme = schemeQuery.getScheme(schemeId);
        checkFilterSchemeNull(fScheme);
        if (fScheme.isFixed()) {
            getView()
                    .showErrorNotification(
                            ResManager.loadKDString("预置方案不能共享。", "FilterContainer_20", BOS_FORM_CORE,
                                    new Object[0]));
            return;
        }
        getView().showForm(baseShowParameter);
    }
    private static final String FILTERSCHEME_METADATA_ENTITY = "bos_share_filterscheme";

    /**
     * Opens the existing share record in edit mode; when no shared-scheme id is found for the
     * scheme, an error is shown instead.
     */
    public void updateShareScheme(String schemeId) {
        Long sharedSchemeId = getFilterModel().getSharedSchemeId(schemeId);
        if (sharedSchemeId == null) {
            getView().showErrorNotification(
                    ResManager.loadKDString("打开修改共享页面失败，请检查方案是否存在。", "FilterContainer_21", BOS_FORM_CORE,
                            new Object[0]));
            return;
        }
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        baseShowParameter.setFormId(FILTERSCHEME_METADATA_ENTITY);
        baseShowParameter.setStatus(OperationStatus.EDIT);
        baseShowParameter.setPkId(sharedSchemeId);
        getView().showForm(baseShowParameter);
    }

    private List<Map<String, Object>> getSchemeList(List<FilterScheme> filterSchemes) {
        List<Map<String, Object>> schemeList = new ArrayList<>(10);
        List<FilterScheme> orderedFilterSchemes = getOrderedFilterSchemes(filterSchemes);
        for (FilterScheme filterScheme : orderedFilterSchemes) {
            schemeList.add(createSchemeMap(filterScheme));
        }
        return schemeList;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Map<String, Object> createSchemeMap(FilterScheme filterScheme) {
        Object schemeValue = getDcJsonSerializer().serializeToMap(filterScheme, null);
        Map<String, Object> scheme = (Map<String, Object>) schemeValue;
        if (scheme != null) {
            List<Map<String, List<Object>>> schemeRows =
                    (List<Map<String, List<Object>>>) SerializationUtils.deSerializeFromBase64(scheme.get("scheme")
                            .toString());
            scheme.put("scheme", schemeRows);
            // type 1 分享方案，0 其他方案
            if (filterScheme.isShare() && !filterScheme.isFixed()) {
                scheme.put("type", 1);
            } else {
                scheme.put("type", 0);
            }
            DynamicObject currentUser = getCurrentUser("name", filterScheme.getUserId());
            if (currentUser != null) {
                scheme.put(SCHEME_CREATOR, currentUser.get("name").toString());
            }
        }
        return scheme;
    }

    /**
     * Orders schemes as: fixed, then the user's own with a creation time, then the user's own
     * without one, then shared ones, keeping the input order inside each group. For example,
     * [shared S, own-with-time T, fixed F] becomes [F, T, S].
     */
    private List<FilterScheme> getOrderedFilterSchemes(List<FilterScheme> filterSchemes) {
        List<FilterScheme> orderedFilterSchemes;
        orderedFilterSchemes = new ArrayList<>();
        List<FilterScheme> notShareNullLastFilterSchemes = new ArrayList<>();
        List<FilterScheme> shareFilterSchemes = new ArrayList<>();
        List<FilterScheme> notShareNotNullFilterSchemes = new ArrayList<>();
        for (FilterScheme filterScheme : filterSchemes) {
            if (filterScheme.getCreateTime() == null && !filterScheme.isFixed() && !filterScheme.isShare()) {
                notShareNullLastFilterSchemes.add(filterScheme);
            } else if (filterScheme.getCreateTime() != null && !filterScheme.isFixed() && !filterScheme.isShare()) {
                notShareNotNullFilterSchemes.add(filterScheme);
            } else if (filterScheme.isFixed()) {
                orderedFilterSchemes.add(filterScheme);
            } else if (filterScheme.isShare() && !filterScheme.isFixed()) {
                shareFilterSchemes.add(filterScheme);
            }
        }
        orderedFilterSchemes.addAll(notShareNotNullFilterSchemes);
        orderedFilterSchemes.addAll(notShareNullLastFilterSchemes);
        orderedFilterSchemes.addAll(shareFilterSchemes);
        return orderedFilterSchemes;
    }

    /**
     * Like createSchemeMap but every entry is type 2, for schemes shared with the current user.
     * Entries that serialize to null are skipped.
     */
    private List<Map<String, Object>> getSharedSchemeList(List<FilterScheme> filterSchemes) {
        List<Map<String, Object>> schemeList = new ArrayList<>(10);
        for (FilterScheme filterScheme : filterSchemes) {
            Object schemeValue = getDcJsonSerializer().serializeToMap(filterScheme, null);
            @SuppressWarnings("unchecked")
            Map<String, Object> scheme = (Map<String, Object>) schemeValue;
            if (scheme == null) {
                continue;
            }
            @SuppressWarnings("unchecked")
            List<Map<String, List<Object>>> schemeRows = (List<Map<String, List<Object>>>) SerializationUtils
                    .deSerializeFromBase64(scheme.get("scheme").toString());
            scheme.put("scheme", schemeRows);
            // type 共享用户方案 ：2
            scheme.put("type", 2);
            DynamicObject currentUser = getCurrentUser("name", filterScheme.getUserId());
            if (currentUser != null) {
                scheme.put(SCHEME_CREATOR, currentUser.get("name").toString());
            }
            schemeList.add(scheme);
        }
        return schemeList;
    }

    private static final String SCHEME_CREATOR = "creator";

    /**
     * Reads only the id and the requested field of the user from the cache; the result is null
     * when no user has that id.
     */
    private DynamicObject getCurrentUser(String fieldName, long userId) {
        List<String> selectFields = new ArrayList<>();
        selectFields.add("id");
        selectFields.add(fieldName);
        final Map<Object, DynamicObject> loadFromCache = BusinessDataReader.loadFromCache(new Object[] {userId},
                EntityMetadataCache.getSubDataEntityType("bos_user", selectFields));
        return loadFromCache.get(userId);
    }

    /**
     * Builds a new serializer on each call, registered with the FilterScheme data entity type.
     */
    private static DcJsonSerializer getDcJsonSerializer() {
        List<IDataEntityType> dts = new ArrayList<>();
        dts.add(OrmUtils.getDataEntityType(FilterScheme.class));
        return new DcJsonSerializer(dts);
    }
    /**
     * 分词查询
     * @param searchContent
     */
    public void nlpSearch(String searchContent) {
        this.setMetadata();
        initFilterGridView();
        this.pluginInit();
        String url = null;
        Map<String, Object> params = new HashMap<>();
        String result = null;
        try {
            result = ViewCommonUtil.analysisSearch2Sql(getBillFormId(), searchContent);
            NlpAnalysisHttpResponse analysisHttpResponse =
                SerializationUtils.fromJsonString(result, NlpAnalysisHttpResponse.class);
            List<NlpAnalysisHttpResponse.DataBean.FilterBean> filterResultBeanList = null;
            if (Objects.nonNull(analysisHttpResponse) && analysisHttpResponse.getErrcode() == 0) {
                // 查询元数据列表
                Map<String, FilterColumn> columnNames = getColumnName();
                Map<String, CompareType> allCustomFields = getAllCustomFields();


                filterResultBeanList = analysisHttpResponse.getData().getFilter();
                for (NlpAnalysisHttpResponse.DataBean.FilterBean filterBean : filterResultBeanList) {
                    List<String> valueList = new ArrayList<>(10);
                    List<String> wordList = filterBean.getValue();
                    // 填充field.value
                    if (!wordList.isEmpty() && StringUtils.isNotEmpty(wordList.get(0))) {
                        wordList.forEach(word -> {
                            String convertValue = convertDescToCompare(word, columnNames.get(filterBean.getField()));
                            valueList.add(convertValue);
                        });

                    } else if ("$".equalsIgnoreCase(filterBean.getCp())) {
                        String id = filterBean.getId();
                        filterBean.setCp(id);
                        CompareType type = allCustomFields.get(id);
                        if (type != null) {
                            valueList.add(id);
                        }
                    }
                    filterBean.setValue(valueList);
                }
                analysisHttpResponse.getData().setSearchContent(searchContent);
                this.clientViewProxy.invokeControlMethod(this.getKey(), "nlpSearch", analysisHttpResponse.getData());
                return;
            } else if(Objects.nonNull(analysisHttpResponse) && analysisHttpResponse.getErrcode() == 20001){
                log.info(String.format("nlp分词结果异常, url:%s, 用户输入:%s, result:%s", url, searchContent, result));
            } else {
                log.info(String.format("nlp分词请求异常, url:%s, 用户输入:%s, result:%s", url, searchContent, result));
            }
        } catch (Exception e) {
            String errorMsg = String.format("NLP分词异常: 请求URL:%s, params:%s, result:%s", url,
                    SerializationUtils.toJsonString(params), result);
            log.warn(fillAppid(errorMsg), e);
        }
        this.clientViewProxy.invokeControlMethod(this.getKey(), "nlpSearch", "");
    }

    /**
     * 将用户输入的描述转换为对比类型
     * @param word
     * @param filterColumn
     * @return
     */
    private String convertDescToCompare(String word, FilterColumn filterColumn) {
        // A null word or column returns the word unchanged. Otherwise a combo column maps a
        // caption equal to the word to the item's value; when no caption matches, the result is
        // null. Date and time columns reformat the parsed date. For example, with items [{caption
        // "Open", value "A"}], "Open" becomes "A". Other columns keep the word.
        if (word == null || filterColumn == null) {
            return word;
        }
        String[] result = new String[1];
        List<ComboItem> comboItems = ((SchemeFilterColumn)filterColumn).getComboItems();
        String type = filterColumn.getType();

        if (comboItems != null && comboItems.size() > 0) {
            comboItems.forEach(comboItem -> {
                if (comboItem.getCaption().getLocaleValue().equals(word)) {
                    result[0] = comboItem.getValue();
                }
            });
        } else if ("date".equalsIgnoreCase(type) || "time".equalsIgnoreCase(type) || "dateTime".equalsIgnoreCase(type)) {
            String format = sdf.format(KDDateUtils.parseDate(word));
            result[0] = format;
        } else {
            result[0] = word;
        }

        return result[0];
    }
    private Map<String, CompareType> getMetaCompareType() {
        Map<String, CompareType> result = new HashMap<>();
        FilterMetadata.get().getCompareCategories().stream().flatMap(compareCategory -> compareCategory.getCompareTypes().stream()).forEach(compareType -> {
            CompareType type = result.put(String.format("%s%s",compareType.getId(), compareType.getOperate()), compareType);
        });
        return result;
    }
    /**
     * Reads the scheme columns from the third child item, keyed by field name, keeping the first
     * column when names repeat. If the item is missing or is not a SchemeFilterView, the error is
     * logged and an empty map is returned.
     */
    private Map<String, FilterColumn> getColumnName() {
        Map<String, FilterColumn> result = new HashMap<>();
        try {
            SchemeFilterView filterView = (SchemeFilterView) this.getItems().get(2);
            result = filterView.getFilterColumns().stream()
                    .collect(Collectors.toMap(FilterColumn::getFieldName, value -> value, (filterColumn, filterColumn2)
                            -> filterColumn));
        } catch (Exception e) {
            log.error(fillAppid(e.getMessage()));
        }
        return result;
    }

    /**
     * Indexes the custom compare types of all columns by id, with later columns overwriting
     * earlier ones with the same id. A column that throws is logged and skipped.
     */
    private Map<String, CompareType> getAllCustomFields() {
        Map<String, CompareType> customField = new HashMap<>(16);
        Set<FilterColumn> thisFilterColumns = this.getFilterColumns();
        if (thisFilterColumns != null) {
            for (FilterColumn filterColumn : thisFilterColumns) {
                try {
                    Set<CompareType> customCompareTypes = filterColumn.getCustomCompareTypes();
                    if (customCompareTypes != null) {
                        for (CompareType compareType : customCompareTypes) {
                            customField.put(compareType.getId(), compareType);
                        }
                    }
                } catch (Exception e) {
                    log.error(e);
                }
            }
        }
        return customField;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public NlpAnalysisHttpRequest.EntityMeta buildEntityMeta(Map<String, Object> clientMeta, boolean needCompareType) {
        Map<String, Object> columns = (Map<String, Object>) clientMeta.get("scheme");
        final ArrayList conditions = (ArrayList) columns.get("conditions");

        NlpAnalysisHttpRequest.EntityMeta entityMeta = new NlpAnalysisHttpRequest.EntityMeta();
        entityMeta.setFieldCaption(entityId);
        if (StringUtils.isBlank(title)) {
            entityMeta.setName(FormMetadataCache.getFormConfig(getBillFormId()).getCaption().getLocaleValue());
        } else {
            entityMeta.setName(title.getLocaleValue());
        }
        List<NlpAnalysisHttpRequest.EntityMeta.FieldBean> fieldBeanList = new ArrayList<>(20);

        for (Object condition : conditions) {
            if (condition instanceof HashMap) {
                HashMap<String, Object> conditionMap = (HashMap<String, Object>) condition;
                String metaDataType = (String) conditionMap.get("type");
                String metaDataEntityId = (String) conditionMap.get(ENTITY_ID);
                String metaType;
                // 基础资料和用户类型取实体标识
                if (metaDataType != null && "basedata".contains(metaDataType) ||
                    "user".equals(metaDataType)) {
                    metaType = metaDataEntityId;
                } else {
                    metaType = metaDataType;
                }
                NlpAnalysisHttpRequest.EntityMeta.FieldBean fieldBean =
                        new NlpAnalysisHttpRequest.EntityMeta.FieldBean((String) conditionMap.get("fieldName"),
                                (LocaleString) conditionMap.get("fieldCaption"),
                                metaType,
                                (ArrayList) conditionMap.get("items"),
                                needCompareType ? (ArrayList) conditionMap.get("compareTypes") : null);
                fieldBeanList.add(fieldBean);
            }
        }

        entityMeta.setField(fieldBeanList);

        return entityMeta;
    }

    /**
     * Prefixes log messages with the app id from the view's show parameter, for example "appid:x,
     * message".
     */
    private String fillAppid(String data) {
        String appid = this.getView().getFormShowParameter().getAppId();
        return String.format("appid:%s, %s", appid, data);
    }

    void savePageCache() {
        // Persists everything written to the list cache during this request into the page cache.
        getListCache().savePageCache();
    }

    @SuppressWarnings("unchecked")
    @Override
    public  void postBack(Object value){
        Map<String, Object> state = (Map<String, Object>) value;
        if (state.get(ARCHIVEKEY)!=null) {
            String archiveKey = state.get(ARCHIVEKEY).toString();
            this.getContext().setArchiveKey(state.get(ARCHIVEKEY).toString());
            getListCache().putArchiveKey(archiveKey);
            savePageCache();
        }
        super.postBack(value);
    }
    private static final String ENTITY_ID = "entityId";
    private static final String BOS_FORM_CORE = "bos-form-core";
    private static final String NL2SQL = "%s/nlpservice/nl2sql";
    private static final String NLPSERVER = "nlpserver";
    private static final String FAST_FILTER = "fastfilter";
    private static final String CUSTOM_FILTER = "customfilter";
    private static final String SCHEME_FILTER = "schemefilter";
    private static final String FIEID_NAME = "FieldName";
    private static final String VALUE = "Value";
    private static final String SCHEME = "scheme";
    private static final String ADVANCE = "advance";
    private static final String MAIN_FILTER_CONTENT = "mainFilterContent";
    private static final String ARCHIVEKEY = "archiveKey";

    /**
     * Smart-filter state filled by buildSmartFilterContent and sent by renderControl under "smart"
     * only while mainFilterFlag is true.
     */
    private Object mainFilterContent = null;

    private boolean mainFilterFlag = false;

    private Object mainFilter;

    /**
     * Raised the first time this instance reads the link-query ids from the cache, and sent to the
     * client as part of the scheme metadata.
     */
    private boolean againLinkSearch = false;

}
