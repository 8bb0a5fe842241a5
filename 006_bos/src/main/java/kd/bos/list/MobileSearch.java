/*
 * A mobile search container for forms and lists whose filter columns and display settings are
 * reloaded from the bill form's mobile filter metadata on each bind and on each client event, with
 * init listeners able to edit the column list before it replaces the items. bindData calls
 * before-bind listeners, the reload, the base binding and after-bind listeners in that order, then
 * pushes the updated client config with an updateControlMetadata action. onFocus, onChange and
 * onCancel each reload first and then notify their own listeners. Filter values are held in memory
 * and mirrored in the page cache, and the entity type is resolved lazily and cached until the bill
 * form id changes.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.MobileSearchFilterValues;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.filter.FilterColumn;
import kd.bos.form.BindingContext;
import kd.bos.form.ControlTypes;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IPageCache;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.MobileSearchCancelListener;
import kd.bos.form.control.events.MobileSearchFocusListener;
import kd.bos.form.control.events.MobileSearchInitEvent;
import kd.bos.form.control.events.MobileSearchInitListener;
import kd.bos.form.control.events.MobileSearchTextChangeEvent;
import kd.bos.form.control.events.MobileSearchTextChangeListener;
import kd.bos.form.events.AfterBindDataEvent;
import kd.bos.form.events.AfterBindDataListener;
import kd.bos.form.events.BeforeBindDataEvent;
import kd.bos.form.events.BeforeBindDataListener;

/**
 * 移动表单筛选组合安插在表单和列表上，在筛选加载搜索字段
 *
 */
public class MobileSearch extends Container implements ITemplateControl {
	/**
	 * 表单的单据实体类型
	 */
	private MainEntityType entityType;

	private MobileSearchFilterValues mobileSearchFilterValues;

	/**
	 * Looks in memory first, then in the page cache, then falls back to an empty instance, so the
	 * result is never null and later calls reuse the stored object.
	 */
	public MobileSearchFilterValues getMobileSearchFilterValues() {
		// 检索内存中的过滤值
		if (mobileSearchFilterValues != null)
			return mobileSearchFilterValues;
		// 恢复数据
		IPageCache pageCache = this.getView().getService(IPageCache.class);
		// The cache key includes the control key, so two search controls on one page keep separate
		// values.
		String cacheKey = this.getKey() + "_cachedFilterValues";
		if (mobileSearchFilterValues == null && pageCache.get(cacheKey) != null)
			mobileSearchFilterValues = MobileSearchFilterValues.deSerialize(pageCache.get(cacheKey));
		// 默认值
		if (mobileSearchFilterValues == null)
			mobileSearchFilterValues = new MobileSearchFilterValues();
		return mobileSearchFilterValues;
	}

	/**
	 * Updates memory and the page cache together; the argument must not be null because it is
	 * serialized at once.
	 */
	public void setMobileSearchFilterValues(MobileSearchFilterValues mobileSearchFilterValues) {
		this.mobileSearchFilterValues = mobileSearchFilterValues;
		IPageCache pageCache = this.getView().getService(IPageCache.class);
		pageCache.put(this.getKey() + "_cachedFilterValues", mobileSearchFilterValues.serialize());
	}

	private LocaleString emptyText;
	private int mobileShowModel;
	private int visible;
	private String billFormId;
	private String entityId;

	@SimplePropertyAttribute(name = "MobileShowModel")
	public int getMobileShowModel() {
		return this.mobileShowModel;
	}

	public void setMobileShowModel(int mobileShowModel) {
		this.mobileShowModel = mobileShowModel;
	}

	@SimplePropertyAttribute
	public int getVisible() {
		return this.visible;
	}

	public void setVisible(int visible) {
		this.visible = visible;
	}

	@Override
	public void setBillFormId(String billFormId) {
		this.billFormId = billFormId;
		// Clearing the cached type makes getEntityType resolve it again; entityId is kept, so the
		// form config is consulted only if entityId is blank.
		this.entityType = null;// 清空实体类型
	}

	public String getBillFormId() {
		return this.billFormId;
	}

	@Override
	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	@Override
	public String getEntityId() {
		return this.entityId;
	}

	ControlContext context = null;

	public void setContext(ControlContext context) {
		this.context = context;
	}

	public ControlContext getContext() {
		// Created on first access, so callers never see a null context.
		if (context == null) {
			context = new ControlContext();
		}
		return context;
	}

	private boolean multiKeySearch = false;

	@SimplePropertyAttribute(name = "MultiKeySearch")
	public boolean isMultiKeySearch() {
		return this.multiKeySearch;
	}

	public void setMultiKeySearch(boolean isMultiKeySearch) {
		this.multiKeySearch = isMultiKeySearch;
	}

	@SimplePropertyAttribute
	public LocaleString getEmptyText() {
		return this.emptyText;
	}

	public void setEmptyText(LocaleString emptyText) {
		this.emptyText = emptyText;
	}

	/**
	 * 聚焦事件
	 */
	protected List<MobileSearchFocusListener> mobileSearchFocusListeners = new ArrayList<>();

	/**
	 * 添加聚焦事件
	 *
	 * @param listener
	 */
	public void addMobileSearchFocusListener(MobileSearchFocusListener listener) {
		this.mobileSearchFocusListeners.add(listener);
	}

	/**
	 * text改变事件
	 */
	protected List<MobileSearchTextChangeListener> mobileSearchTextChangeListeners = new ArrayList<>();

	/**
	 * 添加text改变事件
	 *
	 * @param listener
	 */
	public void addMobileSearchTextChangeListener(MobileSearchTextChangeListener listener) {
		this.mobileSearchTextChangeListeners.add(listener);
	}

	protected List<MobileSearchInitListener> mobileSearchInitListeners = new ArrayList<>();

	public void addMobileSearchInitListener(MobileSearchInitListener listener) {
		this.mobileSearchInitListeners.add(listener);
	}

	private List<BeforeBindDataListener> beforeBindDataListeners = new ArrayList<>();

	public void addBeforeBindDataListener(BeforeBindDataListener listener) {
		this.beforeBindDataListeners.add(listener);
	}

	private List<AfterBindDataListener> afterBindDataListeners = new ArrayList<>();

	public void addAfterBindDataListener(AfterBindDataListener listener) {
		this.afterBindDataListeners.add(listener);
	}

	/**
	 * 取消事件
	 */
	protected List<MobileSearchCancelListener> mobileSearchCancelListeners = new ArrayList<>();

	/**
	 * 添加取消事件
	 *
	 * @param listener
	 */
	public void addMobileSearchCancelListener(MobileSearchCancelListener listener) {
		this.mobileSearchCancelListeners.add(listener);
	}

	@Override
	public Map<String, Object> createClientConfig() {
		Map<String, Object> map = super.createClientConfig();
		// "vi" is always sent; "showModel" is sent only when non-zero and "emptytip" only when the
		// text is not blank.
		map.put("vi", getVisible());

		if (getMobileShowModel() != 0)
			map.put("showModel", getMobileShowModel());
		if (StringUtils.isNotBlank(getEmptyText()))
			map.put("emptytip", getEmptyText());
		return map;
	}

	/**
	 * Sends [key, client config] so the client refreshes this control's settings without a full
	 * reload.
	 */
	private void updateControlMeta() {
		List<Object> list = new ArrayList<>();
		list.add(getKey());
		list.add(createClientConfig());
		this.clientViewProxy.addAction("updateControlMetadata", list);
	}

	/**
	 * 从meta中设置属性值
	 *
	 */
	private void setMetadata() {
		// Stays empty when there is no bill form id or no MobileSearch entry in the metadata; the
		// items are still replaced by it below, after the listeners run.
		List<FilterColumn> filterColumns = new ArrayList<>();
		if (StringUtils.isNotBlank(billFormId)) {
			Map<String, Object> meta = FormMetadataCache.getMobFilterMeta(billFormId);
			if ((meta != null) && meta.containsKey(MobileSearch.class.getSimpleName())) {
				String strMobileSearch = (String) meta.get(MobileSearch.class.getSimpleName());
				// The metadata holds a serialized MobileSearch under the class's simple name; it
				// is parsed only to copy its settings and filter columns.
				MobileSearch mobileSearch = (MobileSearch) ControlTypes.fromJsonString(strMobileSearch);
				setVisible(mobileSearch.getVisible());
				setMultiKeySearch(mobileSearch.isMultiKeySearch());
				setMobileShowModel(mobileSearch.getMobileShowModel());
				setEmptyText(mobileSearch.getEmptyText());
				filterColumns = getFilterColumns(mobileSearch);
			}
		}

		// The event gets the same list that is copied into the items afterwards.
		MobileSearchInitEvent mobileSearchInitEvent = new MobileSearchInitEvent(this, filterColumns);
		for (MobileSearchInitListener mobileSearchInitListener : this.mobileSearchInitListeners) {
			mobileSearchInitListener.mobileSearchInit(mobileSearchInitEvent);
		}
		// Replaces rather than appends, so repeated reloads on each event do not duplicate
		// columns.
		getItems().clear();
		getItems().addAll(filterColumns);
	}

	@Override
	public void bindData(BindingContext bctx) {
		BeforeBindDataEvent beforeBindDataEvent = new BeforeBindDataEvent(this);
		for (BeforeBindDataListener beforeBindDataListener : this.beforeBindDataListeners) {
			beforeBindDataListener.beforeBindData(beforeBindDataEvent);
		}
		// Metadata is loaded before the base binding so child controls bind with the fresh
		// columns; the client update comes last so it reflects changes made by after-bind
		// listeners.
		setMetadata();
		super.bindData(bctx);
		AfterBindDataEvent afterBindDataEvent = new AfterBindDataEvent(this);
		for (AfterBindDataListener afterBindDataListener : this.afterBindDataListeners) {
			afterBindDataListener.afterBindData(afterBindDataEvent);
		}
		updateControlMeta();
	}

	/**
	 * 聚焦事件
	 */
	public void onFocus() {
		setMetadata();
		for (MobileSearchFocusListener mobileSearchForcusListener : this.mobileSearchFocusListeners) {
			mobileSearchForcusListener.focus();
		}
	}

	/**
	 * text改变事件
	 */
	public void onChange(String text) {
		setMetadata();
		// The text is posted back before change listeners run.
		postBack(text);

		MobileSearchTextChangeEvent mobileSearchTextChangeEvent = new MobileSearchTextChangeEvent(this, text);
		for (MobileSearchTextChangeListener mobileSearchTextChangeListener : this.mobileSearchTextChangeListeners) {
			mobileSearchTextChangeListener.click(mobileSearchTextChangeEvent);
		}
	}

	/**
	 * 取消事件
	 */
	public void onCancel() {
		setMetadata();
		for (MobileSearchCancelListener mobileSearchCancelListener : this.mobileSearchCancelListeners) {
			mobileSearchCancelListener.cancel();
		}
	}

	@Override
	public void refresh() {

	}
	
	/**
	 * Keeps only FilterColumn items from the parsed control and drops any other child controls.
	 */
	private List<FilterColumn> getFilterColumns(MobileSearch mobileSearch) {
		List<FilterColumn> newFilterColumns = new ArrayList<>();
		for (Control control : mobileSearch.getItems()) {
			if (control instanceof FilterColumn)
				newFilterColumns.add((FilterColumn) control);
		}
		return newFilterColumns;
	}
	public String getText() {
		// The proxy is fetched from the view on each call; when the client state is null, an empty
		// string is returned.
		clientViewProxy = view.getService(IClientViewProxy.class);
		return clientViewProxy.getViewState(getKey()) == null ? ""
				: clientViewProxy.getViewState(getKey()).toString();
	}

	public void setText(String text) {
		clientViewProxy = view.getService(IClientViewProxy.class);
		// The text is written to the client's "v" property for this control's key.
		clientViewProxy.setFieldProperty(getKey(), "v", text);
	}

	public MainEntityType getEntityType() {
		// The entity id is taken from the bill form config only when it is blank; if it is still
		// blank, or no metadata exists for it, a metaNotFound exception is thrown, and otherwise
		// the type is cached in the field.
		if (StringUtils.isNotBlank(billFormId) && StringUtils.isBlank(entityId)) {
			entityId = FormMetadataCache.getFormConfig(billFormId).getEntityTypeId();
		}
		if (StringUtils.isBlank(getEntityId()))
			throw new KDException(BosErrorCode.metaNotFound, String
					.format(ResManager.loadKDString("%s实体标识不能为空。", "MobileSearch_0", "bos-form-core"), getKey()));
		if (entityType == null) {
			entityType = EntityMetadataCache.getDataEntityType(entityId);
		}
		if (entityType == null) {
			throw new KDException(BosErrorCode.metaNotFound,
					String.format(ResManager.loadKDString("%s实体元数据不存在。", "MobileSearch_1", "bos-form-core"), entityId));
		}
		return entityType;
	}
}
