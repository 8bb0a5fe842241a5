/*
 * Drives a mobile filter-and-sort panel whose child controls are filter columns (FilterColumn) and
 * sort columns (MobSortColumn) over one entity. The entity type is resolved lazily from the bill
 * form id or entity id. Filter values are cached in the page cache through ListCache and mirrored
 * into a shared ControlContext. The entry points bindData, search, refresh and f7Click each reload
 * the child columns from runtime metadata with setMetadata and then wire them with
 * initChildControls, in that order, because setMetadata can replace every child item. bindData and
 * search then build filter values, register sort fields, hand the work to FilterControlHelper and
 * send the column layout to the client.
 */
package kd.bos.filter.mcontrol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.EntryEntityDto;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.entity.datamodel.IFilterModel;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.SortObject;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.filter.AbstractFilterGridView;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainerFilterValues;
import kd.bos.filter.FilterControlHelper;
import kd.bos.form.BindingContext;
import kd.bos.form.ControlTypes;
import kd.bos.form.FilterF7Helper;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.AfterSearchClickListener;
import kd.bos.form.control.events.MobFilterSortInitEvent;
import kd.bos.form.control.events.MobFilterSortInitListener;
import kd.bos.form.control.events.SearchClickListener;
import kd.bos.form.events.AfterBindDataEvent;
import kd.bos.form.events.AfterBindDataListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.list.ControlContext;
import kd.bos.list.ITemplateControl;
import kd.bos.list.ListCache;
import kd.bos.list.MobControlContext;
import kd.bos.list.ViewCommonUtil;
import kd.bos.service.IUserService;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;

/**
 * 移动端过滤排序
 *
 */
public class MobFilterSort extends Container implements ITemplateControl, ICloseCallBack {
    /**
     * Resource project name passed to every ResManager.loadKDString call for the localized error
     * and label texts.
     */
    private static final String BOS_FORM_CORE = "bos-form-core";
    /**
     * Used both as the map key for custom filter values and as the name given to the cached
     * FilterContainerFilterValues.
     */
    private static final String CUSTOM_FILTER = "customfilter";

    /**
     * Resolved once in getEntityType and cleared by setBillFormId, so a form change forces a fresh
     * metadata lookup.
     */
    private MainEntityType entityType;
    private LocaleString title;
    /**
     * Created by reflection on first use and then reused, but getFilterModel rebinds it on every
     * call.
     */
    private IFilterModel filterModel;
    /**
     * Built lazily over the view's IPageCache under this control's key, so cached filter values
     * are stored per control rather than per instance field.
     */
    private ListCache listCache = null;
    /**
     * Sent to the client as "vi" by createClientConfig and overwritten from runtime metadata in
     * setMetadata.
     */
    private int visible;

    private String billFormId;
    private String entityId;

    @SimplePropertyAttribute
    public LocaleString getTitle() {
        return title;
    }

    public void setTitle(LocaleString title) {
        this.title = title;
    }

    @SimplePropertyAttribute
    public int getVisible() {
        return visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }


    /**
     * A new form id can point at another entity, so the entity id, the cached entity type and
     * filter model are dropped and rebuilt from the new form lazily on next use.
     */
    @Override
    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
        this.entityId = null;
        this.entityType = null;
        this.filterModel = null;
    }

    public String getBillFormId() {
        return billFormId;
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
     * Shared by reference with every child column and every FilterControlHelper, so filters and
     * entry entity set here are what the helpers read.
     */
    ControlContext context = null;

    /**
     * Each context set here is tagged with this control's key; a null argument fails at that call.
     */
    public void setContext(ControlContext context) {
        this.context = context;
        this.context.setFilterControlKey(this.getKey());
    }

    /**
     * Falls back to a MobControlContext, so callers always get a context tagged with this
     * control's key.
     */
    public ControlContext getContext() {
        if (context == null) {
            context = new MobControlContext();
            context.setFilterControlKey(this.getKey());
        }
        return context;
    }

    /**
     * Needs the view to supply an IPageCache service, so it can only be used once the control is
     * attached to a view.
     */
    private ListCache getListCache() {
        if (listCache == null) {
            IPageCache pageCache = this.getView().getService(IPageCache.class);
            listCache = new ListCache(pageCache, this.getKey());
        }
        return listCache;
    }

    public FilterContainerFilterValues getCachedFilterValues() {
        return getListCache().getCachedFilterValues();
    }

    public void setCachedFilterValues(FilterContainerFilterValues cachedFilterValues) {
        getListCache().setCachedFilterValues(cachedFilterValues);
    }

    /**
     * Handed to FilterControlHelper in f7Click, where they can act before the F7 selection form
     * opens.
     */
    private List<BeforeFilterF7SelectListener> beforeF7SelectListeners = new ArrayList();

    public void addBeforeF7SelectListener(BeforeFilterF7SelectListener listener) {
        this.beforeF7SelectListeners.add(listener);
    }

    /**
     * Fired at the end of initChildControls, after every child column has been wired.
     */
    private List<MobFilterSortInitListener> mobFilterSortInitListeners = new ArrayList();

    public void addMobFilterSortInitListener(MobFilterSortInitListener listener) {
        this.mobFilterSortInitListeners.add(listener);
    }

    /**
     * Passed to FilterControlHelper in filterSearchClick, together with the after-search
     * listeners.
     */
    private List<SearchClickListener> searchClickListeners = new ArrayList();

    public void addSearchClickListener(SearchClickListener listener) {
        this.searchClickListeners.add(listener);
    }

    private List<AfterSearchClickListener> afterSearchClickListeners = new ArrayList();

    public void addAfterSearchClickListener(AfterSearchClickListener listener) {
        this.afterSearchClickListeners.add(listener);
    }

    /**
     * Fired at the end of bindData, after the columns have been rendered.
     */
    private List<AfterBindDataListener> afterBindDataListeners = new ArrayList<>();

    public void addAfterBindDataListener(AfterBindDataListener listener) {
        this.afterBindDataListeners.add(listener);
    }

    /**
     * Resolution order: a set bill form id with a blank entity id fills the entity id from the
     * form config, then the metadata is loaded once and cached. For example, billFormId "f" with
     * entityId null reads f's entity type id. A KDException with metaNotFound is thrown if the id
     * stays blank or no metadata exists.
     */
    public MainEntityType getEntityType() {
        if (StringUtils.isNotBlank(billFormId) && StringUtils.isBlank(entityId)) {
            // Only runs while the entity id is blank, so an id set through setEntityId after
            // setBillFormId takes precedence.
            entityId = FormMetadataCache.getFormConfig(billFormId).getEntityTypeId();
        }
        if (StringUtils.isBlank(this.getEntityId())) {
            throw new KDException(BosErrorCode.metaNotFound, new Object[]{String.format(ResManager.loadKDString("%s实体标识不能为空",
                    "FilterContainer_0", BOS_FORM_CORE, new Object[0]), this.getKey())});
        }
        if (entityType == null) {
            entityType = EntityMetadataCache.getDataEntityType(entityId);
        }
        if (entityType == null) {
            throw new KDException(BosErrorCode.metaNotFound, new Object[]{String.format(ResManager.loadKDString("%s实体元数据不存在",
                    "FilterContainer_1", BOS_FORM_CORE, new Object[0]), entityId)});
        }
        return entityType;
    }

    /**
     * The instance is reused, but each call installs a new SortObject and rebinds form id, data
     * type and user service, so sort state from an earlier call is replaced. With billFormId null
     * and entityId "x", the form id becomes "x".
     */
    private IFilterModel getFilterModel() {
        if (filterModel == null) {
            filterModel = (IFilterModel) TypesContainer.createInstance("kd.bos.mvc.list.ListFilterModel");
        }
        filterModel.setSortObject(new SortObject());
        //若无单据的formid直接采用实体的id来当作formid
        filterModel.setFormId(this.getBillFormId() == null ? this.getEntityId() : this.getBillFormId());
        filterModel.setDataType(this.getEntityType());
        filterModel.getFilterObject().setUserService(this.getView().getService(IUserService.class));
        filterModel.getFilterObject().setDataType(this.getEntityType());
        return filterModel;
    }


    /**
     * Only FilterColumn items contribute defaults; sort columns are skipped. Because the result
     * goes through buildCommonFilterValues, this also overwrites the cached filter values and the
     * context filters.
     */
    private Map<String, List<Map<String, List<Object>>>> buildDefaultFilter(String entryEntity) {
        List<FilterColumn> commonFilterColumns = new ArrayList<>();
        for (Control item : this.getItems()) {
            if (item instanceof FilterColumn) {
                commonFilterColumns.add((FilterColumn) item);
            }
        }
        return buildCommonFilterValues(AbstractFilterGridView.getFilterValues(commonFilterColumns, this.getEntityType()), entryEntity);
    }

    /**
     * Returns a map with an empty "fastfilter" list and the given list under the custom key. As a
     * side effect it stores matching FilterContainerFilterValues, with no fast values, in the list
     * cache and sets ControlFilters on the context, so later F7 calls see these filters.
     */
    private Map<String, List<Map<String, List<Object>>>> buildCommonFilterValues(List<Map<String, List<Object>>> filter, String entryEntity) {
        Map<String, List<Map<String, List<Object>>>> filterValues = new HashMap();
        filterValues.put("fastfilter", new ArrayList<>());
        filterValues.put(CUSTOM_FILTER, filter);
        FilterContainerFilterValues cachedFilterValues = new FilterContainerFilterValues(new ArrayList<>(), CUSTOM_FILTER, filter, entryEntity);
        setCachedFilterValues(cachedFilterValues);
        ControlFilters ControlFilters = new ControlFilters(cachedFilterValues.getFastFilterValues(),
                cachedFilterValues.getOtherFilterValues());
        getContext().setControlFilters(ControlFilters);
        return filterValues;
    }

    /**
     * Keeps the entity's entry entities that some child column refers to, each added once, in the
     * order the columns first use them. Items of other types use an empty key, which matches only
     * an entry whose key is empty.
     */
    public List<EntryEntityDto> getValidEntryList() {
        List<EntryEntityDto> entryEntityDtos = EntityTypeUtil.getEntryEntities(this.getEntityType());
        List<EntryEntityDto> validEntryEntityDtos = new ArrayList<EntryEntityDto>();
        for (Control filterColumn : this.getItems()) {
            String entryEntity = "";
            if (filterColumn instanceof FilterColumn) {
                entryEntity = ((FilterColumn) filterColumn).getEntryEntity();
            } else if (filterColumn instanceof MobSortColumn) {
                entryEntity = ((MobSortColumn) filterColumn).getEntryEntity();
            }
            for (EntryEntityDto entryEntityDto : entryEntityDtos) {
                // The contains check prevents duplicates when several columns refer to the same
                // entry; break stops at the first matching dto.
                if (!validEntryEntityDtos.contains(entryEntityDto) && entryEntity.equals(entryEntityDto.getKey())) {
                    validEntryEntityDtos.add(entryEntityDto);
                    break;
                }
            }
        }
        return validEntryEntityDtos;
    }

    /**
     * Column-referenced entries come first, then context entries not already present (compared
     * with equals). The merged list is expanded by ViewCommonUtil.getFullEntryEntityDtos.
     */
    private List<EntryEntityDto> getEntryEntityDtos() {     //获取分录数据dto
        List<EntryEntityDto> entryEntityDtos = this.getValidEntryList();
        for (EntryEntityDto entryEntityDto : this.getContext().getEntryEntityDtos()) {
            if (entryEntityDtos.contains(entryEntityDto))
                continue;
            entryEntityDtos.add(entryEntityDto);
        }
        return ViewCommonUtil.getFullEntryEntityDtos(entryEntityDtos, this.getEntityType());
    }

    /**
     * Renames the first dto without a parent key to the localized basic-info label; this mutates
     * the dto objects returned by getEntryEntityDtos.
     */
    private List<EntryEntityDto> getFixedEntryEntityDtos() {
        List<EntryEntityDto> entryEntityDtos = this.getEntryEntityDtos();
        for (EntryEntityDto entryEntityDto : entryEntityDtos) {
            if (StringUtils.isEmpty(entryEntityDto.getParentKey())) {
                entryEntityDto.setName(new LocaleString(ResManager.loadKDString("基本信息",
                        "FilterContainer_2", BOS_FORM_CORE, new Object[0])));
                break;
            }
        }
        return entryEntityDtos;
    }

    private void clearSelection() {
        if (getContext() == null)
            return;
        // Flags the context so the current selection is cleared on the next query.
        getContext().setClearSelection(true);
    }

    /**
     * The entry dtos given to the mobile context are computed before setMetadata runs, so they
     * come from the items present at call time. Metadata reload and child wiring must precede
     * building filter values. The caller's filter then replaces the cached values, and sort fields
     * are registered before the search is run.
     */
    public void search(List<Map<String, List<Object>>> filter, List<Map<String, List<Object>>> sortFilter, String entryEntity) {
        List<EntryEntityDto> fixedEntryEntityDtos = getFixedEntryEntityDtos();
        ControlContext mobContext = this.getContext();
        if (mobContext instanceof MobControlContext) {
            ((MobControlContext) mobContext).setMobFilterSortEntryEntityDtos(fixedEntryEntityDtos);
        }
        this.clearSelection();
        this.setMetadata();        //读元数据
        this.initChildControls();  //子控件初始化
        Map<String, List<Map<String, List<Object>>>> filterValues = buildCommonFilterValues(filter, entryEntity);
        addSortFilterFields();
        filterSearchClick(filterValues, sortFilter, entryEntity);
    }

    private void filterSearchClick(Map<String, List<Map<String, List<Object>>>> filterValues, List<Map<String, List<Object>>> sortFilter, String entryEntity) {
        // The entry entity must be on the context before the helper is built, because the helper
        // receives the same context.
        getContext().setEntryEntity(entryEntity);
        FilterControlHelper filterControlHelper = new FilterControlHelper(this,
                getFilterModel(), this.getEntityType(), this.getContext(), getListCache());  //模型控制器
        filterControlHelper.setSearchClickListeners(searchClickListeners);
        filterControlHelper.setAfterSearchClickListeners(afterSearchClickListeners);
        // Parses both the filter values and the sort filter; the columns are then re-rendered with
        // freshly rebuilt entry dtos.
        filterControlHelper.parseFilterValues(filterValues, sortFilter, entryEntity);
        this.renderControl(getFixedEntryEntityDtos());  //控件渲染
    }

    /**
     * Order: reload and wire the children, publish entry dtos to a mobile context, register sort
     * fields, then build the context from default filter values. Rendering comes next, and
     * after-bind listeners run last.
     */
    @Override
    public void bindData(BindingContext bctx) {
        this.setMetadata();
        this.initChildControls();
        List<EntryEntityDto> fixedEntryEntityDtos = getFixedEntryEntityDtos();
        ControlContext mobContext = this.getContext();
        if (mobContext instanceof MobControlContext) {
            ((MobControlContext) mobContext).setMobFilterSortEntryEntityDtos(fixedEntryEntityDtos);
        }
        FilterControlHelper filterControlHelper = new FilterControlHelper(this,
                getFilterModel(), this.getEntityType(), this.getContext(), getListCache());
        addSortFilterFields(); //添加过滤排序字段
        // The default filter is scoped to the entry entity that ViewCommonUtil.getFirstEntryEntity
        // picks from the fixed dtos; building it also overwrites the cached filter values.
        filterControlHelper.buildContext(buildDefaultFilter(ViewCommonUtil.getFirstEntryEntity(this.getEntityType(), getFixedEntryEntityDtos())));
        this.renderControl(fixedEntryEntityDtos);
        AfterBindDataEvent afterBindDataEvent = new AfterBindDataEvent(this);
        for (AfterBindDataListener afterBindDataListener : afterBindDataListeners) {
            afterBindDataListener.afterBindData(afterBindDataEvent);
        }
    }

    private void addSortFilterFields() {
        // The map is taken from the filter object and mutated in place by each sort column.
        Map<String, FilterField> allFilterFields = getFilterModel().getFilterObject().getAllFilterFields();
        for (Control item : this.getItems()) {
            if (item instanceof MobSortColumn) {
                MobSortColumn mobSortColumn = (MobSortColumn) item;
                // Columns flagged by isBlackField add no sortable fields.
                if (mobSortColumn.isBlackField()) {
                    continue;
                }
                mobSortColumn.addFilterFields(allFilterFields);
            }
        }
    }

    /**
     * Sends one call, "createFilterSortColumns", whose payload holds the column metas under
     * "filtersort" and the entry dtos under "entryenties".
     */
    private void renderControl(List<EntryEntityDto> entryEntityDtos) {
        Map<String, Object> clientMeta = new HashMap();
        clientMeta.putAll(this.collectFilterColumnsClientMeta());
        clientMeta.put("entryenties", entryEntityDtos);
        clientViewProxy.invokeControlMethod(getKey(), "createFilterSortColumns", clientMeta);
    }

    /**
     * 获取过滤器字段
     */
    private Map<String, Object> collectFilterColumnsClientMeta() {      //构建过滤排序
        // Column metas follow the order of the child items; children of other types are left out.
        Map<String, Object> clientMeta = new HashMap();
        List<Map<String, Object>> metaList = new ArrayList<>();
        for (Control item : this.getItems()) {
            if (item instanceof FilterColumn) {
                FilterColumn filterColumn = (FilterColumn) item;
                metaList.add(filterColumn.createColumn());
            } else if (item instanceof MobSortColumn) {
                MobSortColumn mobSortColumn = (MobSortColumn) item;
                metaList.add(mobSortColumn.createColumn());
            }
        }
        clientMeta.put("filtersort", metaList);
        return clientMeta;
    }

    /**
     * 获取移动端列表页面的过滤排序元数据
     *
     * @param formId 单据的formid
     */
    private Map<String, Object> getFilterMeta(String formId) {
        // Reads the "FilterSort" part of the form's MobList runtime metadata; blank JSON yields an
        // empty map, which makes setMetadata a no-op.
        MetadataService metadataService = ServiceFactory.getService(MetadataService.class);
        String filterMetaJson = metadataService.loadFormRuntimeMeta(formId, RuntimeMetaType.MobList.getValue(), "FilterSort");
        if (StringUtils.isBlank(filterMetaJson))
            return new HashMap<>();
        return SerializationUtils.fromJsonString(filterMetaJson, Map.class);
    }

    /**
     * Does nothing without a bill form id. Otherwise it deserializes the MobFilterSort stored
     * under this class's simple name, keeps the current title if one is set, and always takes the
     * stored visibility and child items. It then pushes the new config to the client.
     */
    private void setMetadata() {
        if (StringUtils.isBlank(billFormId))
            return;
        Map<String, Object> meta = getFilterMeta(billFormId);
        if (meta != null && meta.containsKey(MobFilterSort.class.getSimpleName())) {
            String strFilterContainer = (String) meta.get(MobFilterSort.class.getSimpleName());
            MobFilterSort mobFilterSort = (MobFilterSort) (ControlTypes.fromJsonString(strFilterContainer));
            if (StringUtils.isBlank(this.title)) {
                this.title = mobFilterSort.getTitle();
            }
            this.setVisible(mobFilterSort.getVisible());
            // Clearing and re-adding replaces every child item, including any added in code, which
            // is why initChildControls must run after this.
            this.getItems().clear();
            this.getItems().addAll(mobFilterSort.getItems());
            this.updateControlMeta();
        }
    }

    /**
     * The action payload is a two-element list: the control key followed by its client config.
     */
    private void updateControlMeta() {
        List<Object> list = new ArrayList<>();
        list.add(getKey());
        list.add(this.createClientConfig());
        clientViewProxy.addAction("updateControlMetadata", list);
    }

    @Override
    public Map<String, Object> createClientConfig() {
        // Extends the container config with the client control type and the visibility flag.
        Map<String, Object> map = super.createClientConfig();
        map.put("type", "mobilefilter");
        map.put("vi", this.getVisible());
        return map;
    }

    /**
     * Reloads and wires the children only; nothing is rendered to the client here.
     */
    @Override
    public void refresh() {
        this.setMetadata();
        this.initChildControls();
    }

    /**
     * Gives each column the view, the entity type and the shared context. Filter columns also get
     * this key as parent view key and a blank property before initProperties. The init event then
     * carries both typed lists, in item order, to the listeners.
     */
    private void initChildControls() {
        List<FilterColumn> filterColumns = new ArrayList();
        List<MobSortColumn> sortColumns = new ArrayList();
        for (Control childitem : this.getItems()) {
            if (childitem instanceof FilterColumn) {   //过滤条件
                FilterColumn filterColumn = (FilterColumn) childitem;
                filterColumn.setParentViewKey(this.getKey());
                filterColumn.setView(this.getView());
                filterColumn.setEntityType(getEntityType());
                filterColumn.setContext(getContext());
                // Runs before initProperties, so each filter column is initialized with its blank
                // property in place.
                FilterControlHelper.createBlankProp(filterColumn);
                filterColumn.initProperties();
                filterColumns.add(filterColumn);
            } else if (childitem instanceof MobSortColumn) { //过滤排序
                MobSortColumn mobSortColumn = (MobSortColumn) childitem;
                mobSortColumn.setView(this.getView());
                mobSortColumn.setEntityType(getEntityType());
                mobSortColumn.setContext(getContext());
                mobSortColumn.initProperties();
                sortColumns.add(mobSortColumn);
            }
        }
        MobFilterSortInitEvent evt = new MobFilterSortInitEvent(this, filterColumns, sortColumns);  //构建事件
        for (MobFilterSortInitListener mobFilterSortInitListener : mobFilterSortInitListeners) {
            mobFilterSortInitListener.mobFilterSortInit(evt);
        }
    }

    /**
     * Restores the context filters from the page cache only when something was cached, so an F7
     * request sees the filters of an earlier search or bind.
     */
    private void initContextControlFilters() {
        if (!this.getCachedFilterValues().isEmpty()) {
            ControlFilters ControlFilters = new ControlFilters(this.getCachedFilterValues().getFastFilterValues(),
                    this.getCachedFilterValues().getOtherFilterValues());
            this.getContext().setControlFilters(ControlFilters);
        }
    }

    /**
     * Steps: reload and wire the columns, restore cached filters, find the filter column for the
     * field, and build the F7 show parameter with the "setCommonF7Value" callback. The list opens
     * with the ref property, multi-select mode and preselected ids. selectedIds must not be null.
     * The result returns to closedCallBack through this control's key.
     */
    public void f7Click(String fieldName, boolean isMulti, List<String> selectedIds) {
        this.setMetadata();
        this.initContextControlFilters();
        this.initChildControls();
        FilterControlHelper filterControlHelper = new FilterControlHelper(this,
                getFilterModel(), this.getEntityType(), this.getContext(), this.getListCache());
        FilterColumn filterColumn = filterControlHelper.getFilterColumn(fieldName);   //获得基础资料上的过滤字段
        filterControlHelper.setBeforeF7SelectListeners(this.beforeF7SelectListeners);
        FilterF7Helper f7FormShowParameter = filterControlHelper.createF7FormShowParameter(fieldName,
                "setCommonF7Value", filterColumn, "");
        // The ref property key comes from the entity field behind the column, not from the field
        // name passed by the client.
        FilterField filterField = FilterField.create(this.getEntityType(), filterColumn.getFieldName());
        f7FormShowParameter.setRefPropKey(filterField.getRefPropKey());
        f7FormShowParameter.setMulti(isMulti); //设置是否多选
        f7FormShowParameter.setSelectedIds(selectedIds.toArray(new String[0])); //默认选中的值
        f7FormShowParameter.setBillFormId(this.getBillFormId());
        f7FormShowParameter.setF7ClickByFilter(true);
        ShowFormHelper.showF7Form(f7FormShowParameter, this.getView(), this.getKey(), true);

    }

    /**
     * 基础资料过滤条件回调方法
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        // The action id is split on "$" and the parts are given with the event to the helper,
        // which applies the selected base data values.
        String[] actionIds = e.getActionId().split("\\$");
        FilterControlHelper filterControlHelper = new FilterControlHelper(this,
                getFilterModel(), this.getEntityType(), this.getContext(), this.getListCache());
        filterControlHelper.closeCallBackForBaseData(e, actionIds);
    }
}
