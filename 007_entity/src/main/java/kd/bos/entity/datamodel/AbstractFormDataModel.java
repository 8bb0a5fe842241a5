/*
 * Holds one business document (a DynamicObject) with its entries and sub-entries, and gives form
 * code a single way to create, read, change and rearrange it. All storage goes through a lazily
 * built repository: a local one that wraps dataEntity, or a cache-backed one when no entity is
 * held. Row indexes are 0-based. They come from the 1-based seq property or from per-entry
 * current-row state. Edits raise events through modelEventProxy unless initCounter is above zero.
 * Field writes pass through setValuePrivate, which guards against re-entry with callManager and
 * notifies ModelPropertyChangeListener. Basedata values set by number or id are resolved through
 * loadReferenceDataBatch, which concrete subclasses supply.
 */
package kd.bos.entity.datamodel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeListenerProxy;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.EntryInfo;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DataEntityPropertyChangedEventArgs;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.RefEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.TreeEntryType;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteEntryEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.AfterMoveEntryEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteEntryEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeSetItemValueEventArgs;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.DefaultPropChangedContainer;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.IDataModelChangeListener;
import kd.bos.entity.datamodel.events.IDataModelListener;
import kd.bos.entity.datamodel.events.ModelEventProxy;
import kd.bos.entity.datamodel.events.PropChangedContainer;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.FilterUtil;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.annotation.IAnnotationPluginManager;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.LinkEntryProp;
import kd.bos.entity.property.MasterBasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.entity.property.TreeEntryProp;
import kd.bos.entity.property.VarcharProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.export.POIUserModel;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSMethod;
import kd.bos.service.ITimeService;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.lang.ArrayUtils;

public abstract class AbstractFormDataModel implements IDataModel, IRefrencedataProvider {

	private static Log log = LogFactory.getLog(AbstractFormDataModel.class);
	/**
	 * Name of the 1-based order property that every entry row carries; throughout this class a
	 * row's index is its seq minus 1, so seq 4 means index 3.
	 */
	public static final String SEQ_FIELD_NAME = "seq";
	private static final String BOS_ENTITY_CORE = "bos-entity-core";
	/**
	 * Default message texts passed to ResManager.loadKDString together with the keys next to them;
	 * the key plus the bos-entity-core resource project selects the localized text, and MESSAGE2
	 * is what the unimplemented methods below throw.
	 */
	private static final String MESSAGE = "参数 'entrykey' 不能为空. ";
	private static final String ABSTRACT_FORM_DATA_MODEL_2 = "AbstractFormDataModel_2";
	private static final String MESSAGE1 = "必须是为单据体创建新行. ";
	private static final String ABSTRACT_FORM_DATA_MODEL_3 = "AbstractFormDataModel_3";
	private static final String MESSAGE2 = "not implements!!!";
	/**
	 * Tracks field writes in progress; setValuePrivate writes only when Push accepts the call or
	 * the model is initializing, and pops again in its finally block.
	 */
	private SetValueCallManager<SetValueCallInfo> callManager;
	/**
	 * Tracks business-change and dirty flags for this model; release() sets it to null, so dirty
	 * queries after release fail.
	 */
	private DirtyManager dirtyManager;
	/**
	 * Per-entry grid state keyed by entry key; each value is a map holding "row" (current row
	 * index) and "fieldKey". createNewData replaces the whole map when it builds data itself.
	 */
	Map<String, Object> entryStates = new HashMap<String, Object>();// 分录状态
	/**
	 * Free-form values shared by callers of this model; createNewData reads MODEL_INIT_BY_WEBAPI
	 * from here.
	 */
	private Map<String, Object> contextVariable = new HashMap<String, Object>();// DataModel上下文变量
	// 实体数据包对象
	protected DynamicObject dataEntity;
	// 模型初始化计数器
	protected AtomicInteger initCounter = new AtomicInteger(0);
	// 单据数据仓库
	protected IDataModelRepository repository;
	/**
	 * Resolved lazily by getMainEntityType unless the entity-type constructor fixes it up front.
	 */
	private MainEntityType mainEntityType = null;
	/**
	 * Also the key under which updateCache and updateEntryCache store this model's data.
	 */
	protected String pageId;
	private String entityName;
	private String appId;
	/**
	 * Default permission item passed to FilterUtil.buildBaseDataF7QFilters when basedata is set by
	 * number or id; the five-argument constructor replaces it.
	 */
	String permissionItem = "47156aff000000ac";

	/**
	 * Fixes the main entity type at construction, so getMainEntityType neither looks it up nor
	 * fires GetEntityType; this constructor leaves the services map unset and registers nothing in
	 * it.
	 */
	public AbstractFormDataModel(MainEntityType entityType) {
		this();
		this.mainEntityType = entityType;
		this.entityName = entityType.getName();
	}

	private Map<Class<?>, Object> services;

	/**
	 * Publishes this model's event proxy and property-change container in the caller's services
	 * map, so other components can fetch them by class; the map must be non-null and mutable.
	 */
	public AbstractFormDataModel(String entityName, String pageId, Map<Class<?>, Object> services) {
		this();
		this.entityName = entityName;
		this.pageId = pageId;
		this.services = services;
		this.services.put(ModelEventProxy.class, modelEventProxy);
		this.services.put(PropChangedContainer.class, propChangedContainer);
	}

	/**
	 * Same as the three-argument constructor, but also sets appId and permissionItem, which flow
	 * into the basedata filters built by the setItemValueBy* methods.
	 */
	public AbstractFormDataModel(String entityName, String pageId, Map<Class<?>, Object> services, String appId,
			String permissionItem) {
		this();
		this.entityName = entityName;
		this.pageId = pageId;
		this.services = services;
		this.appId = appId;
		this.permissionItem = permissionItem;
		this.services.put(ModelEventProxy.class, modelEventProxy);
		this.services.put(PropChangedContainer.class, propChangedContainer);
	}

	/**
	 * Replaces any service already registered under the same class.
	 */
	@Override
	public void addService(Class<?> clazz, Object service) {
		this.services.put(clazz, service);
	}

	/**
	 * Unchecked cast: T is whatever the caller expects, so a mismatched type shows up as a
	 * ClassCastException at the call site; absent classes yield null.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> T getService(Class<?> clazz) {
		return (T) this.services.get(clazz);
	}

	/**
	 * Every public constructor chains here; modelEventProxy must exist before the
	 * DefaultPropChangedContainer that is built around it.
	 */
	private AbstractFormDataModel() {
		this.callManager = new SetValueCallManager<SetValueCallInfo>();
		this.dirtyManager = new DirtyManager(this);
		this.modelEventProxy = new ModelEventProxy();
		this.propChangedContainer = new DefaultPropChangedContainer(this, modelEventProxy);
	}

	public SetValueCallManager<SetValueCallInfo> getCallManager() {
		return callManager;
	}

	public MainEntityType getMainEntityType() {
		// Resolves once and caches the result: the Empty sentinel when the name matches it,
		// otherwise the metadata cache. GetEntityType listeners may then swap in another type,
		// which is kept instead.
		if (mainEntityType == null) {
			if (MainEntityType.Empty.getName().equals(entityName)) {
				mainEntityType = MainEntityType.Empty;
			} else {
				mainEntityType = EntityMetadataCache.getDataEntityType(entityName);
			}
			// 触发GetEntityType事件
			GetEntityTypeEventArgs e = new GetEntityTypeEventArgs(mainEntityType);
			modelEventProxy.fireGetEntityType(e);
			if (e.getNewEntityType() != null)
				mainEntityType = e.getNewEntityType();
		}
		return mainEntityType;
	}

	/**
	 * 结束初始化
	 */
	@KSMethod
	public void endInit() {
		// Must pair with a preceding beginInit; the counter allows nesting, so only the outermost
		// endInit returns the model to event-raising mode.
		initCounter.getAndDecrement();
	}

	/**
	 * 开始初始化
	 */
	@KSMethod
	public void beginInit() {
		initCounter.getAndIncrement();
	}

	/**
	 * 模型是否初始化
	 * 
	 * @return
	 */
	@KSMethod
	public boolean isInitialized() {
		// True while at least one beginInit is open; most methods here skip their events when it
		// is true. Example: beginInit, beginInit, endInit leaves the counter at 1, so this still
		// returns true.
		return initCounter.get() > 0;
	}

	/**
	 * 获取单据数据包对象
	 */
	@KSMethod
	public DynamicObject getDataEntity() {
		// Returns only the root entity; entries held in the cache are not pulled in.
		return this.getDataEntity(false);
	}

	public ITimeService getTimeService() {
		// Looked up from the services map on first use and then cached, so a service registered
		// later is not seen.
		if (this.timeService == null) {
			this.timeService = this.<ITimeService>getService(ITimeService.class);
		}
		return this.timeService;
	}

	@KSMethod
	public DynamicObject getDataEntity(boolean includeEntry) {
		// With a cache-backed repository, loads the whole object including entries, keeps it as
		// dataEntity and drops the repository, so the next getRepository wraps it in a local
		// repository and later edits stay in memory until updateCache.
		if (includeEntry && getRepository() instanceof DataModelCacheRepository) {
			this.dataEntity = (DynamicObject) getRepository().getAll();
			this.repository = null;
			return this.dataEntity;
		}
		return (DynamicObject) getRepository().getRootEntity();
	}

	/**
	 * 当前数据仓库否含有数据 DataModelCacheRepository 和 dataEntity != null EntityCacheRepository
	 * 判断
	 */
	public boolean isDataLoaded() {
		// Delegates to whichever repository is current, local or cache-backed.
		return getRepository().isExistDataEntity();
	}

	@KSMethod
	public String getPageId() {
		return this.pageId;
	}

	/**
	 * Set to true whenever rows are added, inserted, copied or deleted.
	 */
	private boolean cacheIsDirty = false;
	protected ModelEventProxy modelEventProxy;

	/**
	 * 判断数据包(业务数据是否已经更改)
	 * 
	 */
	@KSMethod
	public boolean getDataChanged() {
		// The Empty entity type never reports business changes.
		if (getDataEntityType() == MainEntityType.Empty)
			return false;
		return dirtyManager.isBizChanged();
	}

	/**
	 * 修改业务数据状态（是否发生数据变化）
	 * 
	 * @param value
	 */
	@KSMethod
	public void setDataChanged(boolean value) {
		dirtyManager.setBizChanged(value);
		// Clearing the flag also resets the root's removed-items marker, so rows deleted earlier
		// no longer count as a change.
		if (!value)
			getDataEntity().getDataEntityState().setRemovedItems(Boolean.FALSE);
	}

	public String getChangeDesc() {
		return dirtyManager.getChangeDesc();
	}

	/**
	 * 创建新数据实体
	 */
	@KSMethod
	public Object createNewData() {
		// Builds data through events or defaults, with no initializer.
		return createNewData(null);
	}

	/**
	 * 返回DataModal上下文变量
	 * 
	 * @param name
	 * @return
	 */
	@KSMethod
	public <T> T getContextVariable(String name) {
		// Unchecked cast to the caller's type; returns null when the name was never put.
		return (T) contextVariable.get(name);
	}

	/**
	 * 新增DataModel上下文变量
	 * 
	 * @param name
	 * @param value
	 */
	@KSMethod
	public void putContextVariable(String name, Object value) {
		contextVariable.put(name, value);
	}

	/**
	 * 删除DataModel上下文变量
	 * 
	 * @param name
	 */
	@KSMethod
	public void removeContextVariable(String name) {
		contextVariable.remove(name);
	}

	/**
	 * 新建单据(初始化时)，支持在newObject为null时初始化新建单据内容，初始化调用失败则新建失败
	 * 
	 * @param newObject
	 * @return
	 */
	@KSMethod
	public Object createNewData(Object newObject, Supplier<OperationResult> initializer) {
		// Runs inside a trace span that is closed on every path. The order is fixed: obtain the
		// entity, build its repository, run the initializer, fire AfterCreateNewData, then reset
		// the change flag.
		TraceSpan span = Tracer.create("FormDataModel", "createNewData");
		Throwable e = null;
		try {
			span.addTag("class", this.getClass().getName());
			boolean fireAfterCreateNewDataEvent = true;
			// A supplied object is used as it is: no CreateNewData event and no defaults.
			// AfterCreateNewData is still fired unless the context variable MODEL_INIT_BY_WEBAPI
			// is Boolean.TRUE.
			if (newObject != null) {
				dataEntity = (DynamicObject) newObject;
				this.repository = new DataModelLocalRepository(this, dataEntity);
				Object isFromWebApi = getContextVariable("MODEL_INIT_BY_WEBAPI");
				if (Boolean.TRUE.equals(isFromWebApi)) {
					fireAfterCreateNewDataEvent = false;
				}
			} else {
				BizDataEventArgs e1 = new BizDataEventArgs();
				e1.setIsExecuteRule(true);
				e1.setFireAfterCreateNewData(true);
				// Entry states are reset here so current-row indexes from earlier data do not
				// carry over to the new document.
				entryStates = new HashMap<String, Object>();// 分录状态
				modelEventProxy.fireCreateNewData(e1);
				// A CreateNewData listener may supply the entity; it is then used without
				// defaults.
				if (e1.getDataEntity() != null) {
					dataEntity = (DynamicObject) e1.getDataEntity();
					repository = new DataModelLocalRepository(this, dataEntity);
				} else {
					// The repository must be set before createDefaultEntity, because default entry
					// rows are added through getRepository(); clearDirty then keeps those defaults
					// from counting as edits.
					dataEntity = newDataEntity();
					repository = new DataModelLocalRepository(this, dataEntity);
					createDefaultEntity();
					dirtyManager.clearDirty();
				}
				// A listener can switch off the AfterCreateNewData event through the event args.
				fireAfterCreateNewDataEvent = e1.isFireAfterCreateNewData();
			}
			// The initializer runs after the data exists and before AfterCreateNewData; an
			// unsuccessful result aborts with its own message, or with a generic localized one
			// when the message is blank.
			if (initializer != null) {
				OperationResult initializerResult = initializer.get();
				if (!initializerResult.isSuccess()) {
					if (StringUtils.isNotBlank(initializerResult.getMessage())) {
						throw new KDBizException(initializerResult.getMessage());
					}
					throw new KDBizException(
							ResManager.loadKDString("调用初始化失败！", "AbstractFormDataModel_0", BOS_ENTITY_CORE, new Object[0]));
				}
			}
			if (fireAfterCreateNewDataEvent) {
				modelEventProxy.fireAfterCreateNewData(new EventObject(this));
			}
			// New data always starts as unchanged, even after events and the initializer have
			// written values.
			setDataChanged(false);
			return dataEntity;
		} catch (Throwable e1) {
			// The failure is remembered so the finally block can attach a span-closing error to it
			// as suppressed instead of replacing it.
			e = e1;
			throw e1;
		} finally {
			if (span != null) {
				if (e != null) {
					try {
						span.close();
					} catch (Throwable e1) {
						e.addSuppressed(e1);
					}
				} else {
					span.close();
				}
			}
		}
	}

	@KSMethod
	public Object createNewData(Supplier<OperationResult> initializer) {
		return createNewData(null, initializer);
	}

	/**
	 * 支持在newObject为null时初始化新建单据内容
	 * 
	 * @param newObject
	 * @return
	 */
	@KSMethod
	public Object createNewData(Object newObject) {
		return createNewData(newObject, null);
	}

	/**
	 * Hook for subclasses; the default creates an empty instance of the main entity type.
	 */
	protected DynamicObject newDataEntity() {
		return (DynamicObject) getDataEntityType().createInstance();
	}

	/**
	 * 设置主业务单据属性默认值 该操作必需放到事件触发前处理
	 */
	protected DynamicObject createDefaultEntity() {
		// Applies field defaults to dataEntity at row -1 (the header). System fields are skipped.
		// Entries then receive their configured default rows.
		MainEntityType entityType = getDataEntityType();
		// 如果主组织不为空，必须先处理组织字段
		String mainOrgField = getDataEntityType().getMainOrg();
		// The main organization field gets its default before any other field, so its value is
		// already set when the other defaults are applied through this model.
		if (StringUtils.isNotBlank(mainOrgField)) {
			IDataEntityProperty propertyMainOrg = entityType.getProperty(mainOrgField);
			if (propertyMainOrg instanceof IFieldHandle && !((IFieldHandle) propertyMainOrg).isSysField()) {
				((IFieldHandle) propertyMainOrg).applyDefaultValue(this, dataEntity, -1);
			}
		}
		DataEntityPropertyCollection propertyCollection = entityType.getProperties();
		for (IDataEntityProperty property : propertyCollection) {
			// Skips the main organization field, already handled above; the name match ignores
			// case.
			if (StringUtils.isNotBlank(mainOrgField) && mainOrgField.equalsIgnoreCase(property.getName())) {
				continue;
			}
			if (property instanceof IFieldHandle && !((IFieldHandle) property).isSysField()) {
				((IFieldHandle) property).applyDefaultValue(this, dataEntity, -1);
			}
		}

		// 初始化分录默认行数
		for (ICollectionProperty cp : entityType.getProperties().getCollectionProperties(false)) {
			// Only top-level EntryProp collections get default rows here; sub-entry rows are made
			// per parent row by createDefaultSubEntity.
			if (cp instanceof EntryProp) {
				EntryProp entryProp = (EntryProp) cp;
				int rows = entryProp.getDefaultRows();
				if (rows > 0) {
					batchCreateNewEntryRow(entryProp.getName(), rows);
				}
			}
		}

		return dataEntity;
	}

	private IDataModelRepository getRepository() {
		// Builds the repository on demand: cache-backed when no entity is held in memory, local
		// otherwise. updateCache and getDataEntity(true) set it to null to force a rebuild.
		if (repository == null) {
			if (dataEntity == null) {
				repository = new DataModelCacheRepository(this);
			} else {
				repository = new DataModelLocalRepository(this, dataEntity);
			}
		}
		return repository;
	}

	/**
	 * 获取分录当前行索引
	 * 
	 * @param entryKey
	 */
	@KSMethod
	public int getEntryCurrentRowIndex(String entryKey) {
		// An index that was never set reads as 0. A negative stored index becomes 0 only when the
		// entry has rows; for an empty entry, -1 is returned unchanged.
		Map<String, Object> state = getEntryState(entryKey);
		Object row = state.get("row");
		int rowIndex = (row == null ? 0 : (Integer) row);
		// 这个规则会导致设定的当前行索引值没有效
		if (rowIndex < 0 && getEntryRowCount(entryKey) > 0) {
			rowIndex = 0;
		}
		return rowIndex;
	}

	/**
	 * 获取分录当前字段
	 * 
	 * @param entryKey
	 */
	@KSMethod
	public String getEntryCurrentFieldKey(String entryKey) {
		// Returns an empty string, not null, when no field key is stored.
		Map<String, Object> state = getEntryState(entryKey);
		Object fieldKey = state.get("fieldKey");
		return fieldKey == null ? "" : (String) fieldKey;
	}

	public DynamicObject getEntryCurrentRow(String entryKey) {
		// Combines the current-row index with a repository lookup; what comes back for an index
		// out of range is up to the repository.
		int rowIndex = getEntryCurrentRowIndex(entryKey);
		return getEntryEntity(entryKey, rowIndex);
	}

	/**
	 * 获取分录行数
	 * 
	 * @param entryKey
	 * @return
	 */
	@KSMethod
	public int getEntryRowCount(String entryKey) {
		return getRepository().getEntryRowCount(entryKey);
	}

	/**
	 * 新建单据体行
	 * 
	 * @param entryKey
	 *            实体编码
	 * @param entityTemplate
	 *            部分属性默认值
	 * @return 行索引
	 */
	@KSMethod
	public int createNewEntryRow(String entryKey, DynamicObject entityTemplate) {
		// Single-row form of the template variant; returns the first index produced.
		return batchCreateNewEntryRow(entryKey, entityTemplate, 1)[0];
	}

	/**
	 * 创建新分录行
	 * 
	 * @param entrykey
	 * @return
	 */
	@KSMethod
	public int createNewEntryRow(String entrykey) {
		// Returns -1 when nothing was created, for example when the repository holds no collection
		// for the entry.
		int[] arrayRow = batchCreateNewEntryRow(entrykey, 1);
		if (arrayRow.length == 0) {
			return -1;
		}
		return arrayRow[0];
	}

	/**
	 * 新建分录行
	 * 
	 * @param entryKey
	 * @param rowCount
	 * @return 插入索引
	 */
	@KSMethod
	public int[] batchCreateNewEntryRow(String entryKey, int rowCount) {
		return batchCreateNewEntryRow(entryKey, null, rowCount);
	}

	/**
	 * 新建分录行
	 * 
	 * @param entityTemplate
	 *            部分属性默认值
	 * @return 插入索引
	 */
	@KSMethod
	public int[] batchCreateNewEntryRow(String entryKey, DynamicObject entityTemplate, int rowCount) {
		// Checks run in order: row count, blank key, unknown property. A property that exists but
		// is not an EntryProp fails on the cast instead.
		if (rowCount <= 0) {
			throw new IllegalArgumentException(
					ResManager.loadKDString("不能创建0行. ", "AbstractFormDataModel_1", BOS_ENTITY_CORE, new Object[0]));
		}
		if (StringUtils.isBlank(entryKey)) {
			throw new IllegalArgumentException(
					ResManager.loadKDString(MESSAGE, ABSTRACT_FORM_DATA_MODEL_2, BOS_ENTITY_CORE, new Object[0]));
		}
		EntryProp prop = (EntryProp) getProperty(entryKey);
		if (prop == null) {
			throw new IllegalArgumentException(
					ResManager.loadKDString(MESSAGE1, ABSTRACT_FORM_DATA_MODEL_3, BOS_ENTITY_CORE, new Object[0]));
		}
		// 标记行变化
		cacheIsDirty = true;

		// The template, or this fresh empty row, becomes the first new row itself rather than a
		// copy; further rows are clones of it, so a caller's template object ends up inside the
		// entry.
		DynamicObject temp = entityTemplate;
		if (temp == null) {
			EntryProp p = (EntryProp) getProperty(entryKey);
			temp = new DynamicObject(p.getDynamicCollectionItemPropertyType());
		}

		DynamicObject[] entryRows = createEntryRows(entryKey, temp, rowCount);
		if (entryRows == null) {
			return new int[0];
		}

		// 触发AfterAddRow事件，这个事件只针对临时修改的内存对象
		if (!isInitialized() && entryRows.length > 0) {
			// 需要同时提供原始对象的行，修改后的对象，行索引
			modelEventProxy.fireAfterAddRow(new AfterAddRowEventArgs(prop, toRowDataEntity(entryRows), -1));
			for (DynamicObject entryRow : entryRows) {
				dirtyManager.clearDirty(entryRow);
			}
		}

		// Indexes are taken from each row's seq, so they match the rows' positions after the
		// append.
		return getRowIndexs(entryRows);
	}

	/**
	 * 新建分录行
	 * 
	 * @param entryKey
	 *            分录实体Key
	 * @param values
	 *            分录字段列定义提供分录各行初始值
	 * */
	public int[] batchCreateNewEntryRow(String entryKey, TableValueSetter values) {
		// Unlike the count-based variant, an empty or null setter is not an error: no rows are
		// made and an empty array is returned.
		if (StringUtils.isBlank(entryKey)) {
			throw new IllegalArgumentException(
					ResManager.loadKDString(MESSAGE, ABSTRACT_FORM_DATA_MODEL_2, BOS_ENTITY_CORE, new Object[0]));
		}
		EntryProp prop = (EntryProp) getProperty(entryKey);
		if (prop == null) {
			throw new IllegalArgumentException(
					ResManager.loadKDString(MESSAGE1, ABSTRACT_FORM_DATA_MODEL_3, BOS_ENTITY_CORE, new Object[0]));
		}
		// 标记行变化
		cacheIsDirty = true;
		// Rows receive their defaults and sub-entry rows before the setter's values are written
		// over them.
		DynamicObject[] entryRows = createEntryRows(entryKey, values);

		// 触发AfterAddRow事件，这个事件只针对临时修改的内存对象
		if (!isInitialized() && entryRows.length > 0) {
			// 需要同时提供原始对象的行，修改后的对象，行索引
			modelEventProxy.fireAfterAddRow(new AfterAddRowEventArgs(prop, toRowDataEntity(entryRows)));
			for (DynamicObject entryRow : entryRows) {
				dirtyManager.clearDirty(entryRow);
			}
		}

		return getRowIndexs(entryRows);
	}

	private void createDefaultSubEntity(String entryKey, DynamicObject[] entryRows) {
		// Empty input needs no sub-entry rows, and the entryRows[0] access below requires a
		// non-empty array.
		if (entryRows == null || entryRows.length <= 0)
			return;

		int oldIndex = getEntryCurrentRowIndex(entryKey);
		DynamicObjectType dt = entryRows[0].getDynamicObjectType();
		DynamicProperty dp = dt.getProperty(SEQ_FIELD_NAME);
		// 新行明细中有子分录的，根据子分录默认行数生成默认的子分录
		List<ICollectionProperty> subEntryProps = dt.getProperties().getCollectionProperties(false);
		for (ICollectionProperty p1 : subEntryProps) {
			if (p1 instanceof SubEntryProp) {
				SubEntryProp p = (SubEntryProp) p1;
				for (int i = 0; i < entryRows.length; i++) {
					// Sub-entry repository calls resolve their parent through the entry's current
					// row, so it is pointed at each new row in turn. Example: new rows with seq 4
					// and 5 make index 3, then 4, current; the previous index is restored
					// afterwards.
					setEntryCurrentRowIndex(entryKey, ((Integer) dp.getValue(entryRows[i])).intValue() - 1);
					DynamicObject temp = new DynamicObject(p.getDynamicCollectionItemPropertyType());
					// startZero is used because a brand-new parent row has no sub-entry rows yet,
					// so numbering starts at seq 1.
					createEntryEntity(p.getName(), temp, p.getDefaultRows(), true);
				}
			}
		}
		setEntryCurrentRowIndex(entryKey, oldIndex);
	}

	private DynamicObject[] createEntryRows(String entryKey, TableValueSetter values) {
		if ((values == null) || (values.getCount() == 0)) {
			return new DynamicObject[0];
		}
		// Names of complex (reference) properties in the row type, so their setter values are
		// written as keys to the matching "_id" property.
		EntryProp prop = (EntryProp) getMainEntityType().findProperty(entryKey);
		DynamicObjectType dt = prop.getDynamicCollectionItemPropertyType();
		// 分录内全部基础字段
		Set<String> allBaseFields = new HashSet<String>(16);
		List<IComplexProperty> props = dt.getProperties().getComplexProperties(false);
		for (IComplexProperty p : props) {
			allBaseFields.add(p.getName());
		}
		DynamicObject[] dataEntities = createEntryEntity(entryKey, new DynamicObject(dt), values.getCount());

		// Values are assigned directly with set, not through setValue, so no property-change
		// events fire for them.
		createDefaultSubEntity(entryKey, dataEntities);
		// 设置值
		for (int i = 0; i < dataEntities.length; i++) {
			for (String fld : values.getFields()) {
				DynamicObject entity = dataEntities[i];
				if (allBaseFields.contains(fld)) {
					entity.set(fld + "_id", values.get(fld, i));
				} else {
					entity.set(fld, values.get(fld, i));
				}
			}
		}
		if (dataEntities.length > 0) {
			// Referenced objects are filled in only after all keys are written.
			fillReferenceData(dataEntities, dt);
		}
		return dataEntities;
	}

	private DynamicObject[] createEntryRows(String entryKey, DynamicObject entityTemplate, int rowCount) {
		// Sub-entry defaults are added for every row created, including rows cloned from the
		// template.
		DynamicObject[] dataEntities = createEntryEntity(entryKey, entityTemplate, rowCount);
		createDefaultSubEntity(entryKey, dataEntities);
		return dataEntities;
	}

	private DynamicObject[] createEntryEntity(String entryKey, DynamicObject entityTemplate, int rowCount) {
		return createEntryEntity(entryKey, entityTemplate, rowCount, false);
	}

	private DynamicObject[] createEntryEntity(String entryKey, DynamicObject entityTemplate, int rowCount,
			boolean startZero) {
		// A non-positive count yields an empty array and leaves the template untouched.
		if (rowCount <= 0) {
			return new DynamicObject[0];
		}
		DynamicObject[] dataEntities = new DynamicObject[rowCount];
		int start = 0;
		if (!startZero) {
			// New rows go after the existing ones unless startZero asks for numbering from the
			// start.
			start = getEntryRowCount(entryKey);
		}
		DynamicObject first = entityTemplate;
		// The template's seq is set before the entry check, so it is changed even when an empty
		// array comes back.
		initEntrySysFields(entryKey, first, start);
		// 分录不存在时返回空数组
		if (getRepository().getEntry(entryKey) == null)
			return new DynamicObject[0];

		// The first row is added and given its defaults before cloning, so clones inherit those
		// defaults without running them again. Example: 3 existing rows and rowCount 2 give seq 4
		// for the template and seq 5 for the clone.
		getRepository().addNewRows(entryKey, new DynamicObject[] { first });
		setDefaultValue(first, start);
		dataEntities[0] = first;

		cacheIsDirty = true;
		for (int i = start + 1; i < (start + rowCount); i++) {
			DynamicObject newObj = (DynamicObject) OrmUtils.clone(first, false, true);
			initEntrySysFields(entryKey, newObj, i);
			dataEntities[i - start] = newObj;
		}
		// All clones after the first are added to the repository in one batch.
		DynamicObject[] cacheItmes = (DynamicObject[]) ArrayUtils.subarray(dataEntities, 1, dataEntities.length);
		if (cacheItmes.length > 0) {
			getRepository().addNewRows(entryKey, cacheItmes);
		}
		return dataEntities;
	}

	/**
	 * 复制对象
	 * 
	 * @param entity
	 * @param srcObj
	 * @param currObj
	 * @param rowIndex
	 */
	protected void copyEntityData(EntityType entity, DynamicObject srcObj, DynamicObject currObj, int rowIndex,
			boolean isCopyLinkEntry) {
		// Copies srcObj's fields into currObj for row rowIndex. Primary key, system fields and
		// non-copyable fields get their defaults instead. Writes go through setValue with
		// rowIndex, so the target is resolved from the model's rows and current-row state, and
		// callers set the current row first.
		String pkFieldName = entity.getPrimaryKey().getName();
		Map<String, IDataEntityProperty> entityFields = entity.getFields();
		List<IDataEntityProperty> itemProps = new ArrayList<>();
		for (IDataEntityProperty property : entityFields.values()) {
			if (fieldCanCopy(pkFieldName, property)) {
				if (property instanceof ItemClassProp) {
					itemProps.add(property);
				} else {
					copyFieldValue(property, srcObj, currObj, rowIndex);
				}
			} else {
				if (property instanceof IFieldHandle) {
					((IFieldHandle) property).applyDefaultValue(this, currObj, rowIndex);
				}
			}
		}
		// Item-class fields are copied last, after every other field has been written.
		for (IDataEntityProperty itemproperty : itemProps) {
			copyFieldValue(itemproperty, srcObj, currObj, rowIndex);
		}

		// Entries are copied recursively; link entries are included only when isCopyLinkEntry is
		// true.
		for (IDataEntityProperty property : entity.getProperties()) {
			if (property instanceof EntryProp) {
				if (!(property instanceof LinkEntryProp) || isCopyLinkEntry) {
					this.copyEntryRows((EntryProp) property, srcObj, currObj, isCopyLinkEntry);
				}
			}

		}

	}

	/**
	 * 复制分录
	 * 
	 * @param entryProp
	 * @param srcObj
	 * @param currObj
	 */
	private void copyEntryRows(EntryProp entryProp, DynamicObject srcObj, DynamicObject currObj,
			boolean isCopyLinkEntry) {
		// Replaces every row of the destination entry with copies of the source rows, in source
		// order.
		DynamicObjectCollection srcEntryRows = (DynamicObjectCollection) entryProp.getValueFast(srcObj);
		DynamicObjectCollection currentEntryRows = (DynamicObjectCollection) entryProp.getValueFast(currObj);

		// 记录源数据行与当前数据行的映射关系, 用于树形分录复制关联关系
		Map<DynamicObject, DynamicObject> srcToCurrRows = new HashMap<>();

		currentEntryRows.clear();
		int row = 0;
		for (DynamicObject srcEntryRow : srcEntryRows) {
			DynamicObject currentEntryRow = new DynamicObject((EntityType) entryProp.getItemType());
			IDataEntityProperty dpSeq = (currentEntryRow.getDynamicObjectType())
					.getProperty(SEQ_FIELD_NAME);
			// 设置seq,避免为0;
			dpSeq.setValueFast(currentEntryRow, row + 1);
			currentEntryRows.add(currentEntryRow);
			// Nested copies write through setValue, which resolves sub-entry rows through this
			// entry's current row, so it must point at the row being filled.
			this.setEntryCurrentRowIndex(entryProp.getName(), row);
			copyEntityData((EntityType) entryProp.getItemType(), srcEntryRow, currentEntryRow, row, isCopyLinkEntry);
			// 将脏标记同步为业务变更标记
			currentEntryRow.getDataEntityState()
					.setBizChangeFlags(currentEntryRow.getDataEntityState().getDirtyFlags());
			// Source-to-copy pairs are kept so tree entries can remap parent ids after all rows
			// exist.
			srcToCurrRows.put(srcEntryRow, currentEntryRow);
			row++;
		}
		if (entryProp instanceof TreeEntryProp) {
			// 关联源数据行与当前数据行之间的父子关系
			copyTreeEntryRowsRelate((TreeEntryProp) entryProp, srcToCurrRows);
		}
	}

	/**
	 * 判断字段是否允许复制
	 * 
	 * @param pkFieldName
	 * @param field
	 * @return 允许复制返回true，否则false
	 */
	private boolean fieldCanCopy(String pkFieldName, IDataEntityProperty field) {
		// The primary key is never copied; neither is a system field or a field marked not
		// copyable.
		if (field.getName().equalsIgnoreCase(pkFieldName))
			return false;
		if (field instanceof IFieldHandle) {
			if (((IFieldHandle) field).isSysField())
				return false;
			if (!((IFieldHandle) field).isCopyable())
				return false;
		}
		return true;
	}

	/**
	 * 复制字段值
	 * 
	 * @param field
	 * @param oldObj
	 * @param newObj
	 * @param rowIndex
	 */
	private void copyFieldValue(IDataEntityProperty field, DynamicObject oldObj, DynamicObject newObj, int rowIndex) {
		// 处理一些例外情况
		Object fieldValue = field.getValueFast(oldObj);

		// Multi-basedata fields are copied element by element into the target's collection;
		// basedata, large text and the other field types go through setValue.
		Object newFieldValue = null;

		newFieldValue = fieldValue;

		if (field instanceof MulBasedataProp) {
			MulBasedataProp mulBaseDataField = (MulBasedataProp) field;
			DynamicObjectCollection oldDynObjColl = (DynamicObjectCollection) mulBaseDataField.getValueFast(oldObj);
			DynamicObjectCollection newDynObjColl = (DynamicObjectCollection) mulBaseDataField.getValueFast(newObj);

			// The target collection is emptied only when the source has elements, so an empty
			// source leaves existing target elements in place.
			if (oldDynObjColl.size() > 0) {
				newDynObjColl.clear();
			}
			// 将附件的逻辑统一起来，不再单独创建一个逻辑
			List<DynamicObject> copyAttFiledList = new ArrayList<>(10);
			FileService fileService = FileServiceFactory.getAttachmentFileService();
			for (int i = 0; i < oldDynObjColl.size(); i++) {
				DynamicObject oldDynObj = oldDynObjColl.get(i);
				DynamicObject copyDynObj = (DynamicObject) OrmUtils.clone(oldDynObj, false, true);
				copyDynObj.getDataEntityState().setDirty(true);
				// File duplication is on unless the system property file.copy.enable is set to
				// something other than "true".
				boolean copyFile = Boolean.parseBoolean(System.getProperty("file.copy.enable", "true"));
				// 附件字段复制时同时复制附件文件
				if (copyFile && field instanceof AttachmentProp) {
					// For attachments, the attachment record is cloned and its file is uploaded
					// again, so the copy owns a separate file and a separate record.
					DynamicObject attachmentField = copyDynObj.getDynamicObject("fbasedataid");
					// 加上clone属性
					DynamicObject attachment = (DynamicObject) OrmUtils.clone(attachmentField, false, true);
					String path = attachmentField.getString("url");

					// 将path进行decode
					try {
						// The stored url may be URL-encoded; when decoding fails, the raw value is
						// used and a warning is logged.
						path = URLDecoder.decode(path, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						log.warn("decode解析path异常 ： " + path);
					}

					// 其中path有两种形式，一种直接file文件路径 还有一种就是 动态拼接下载路径
					// 动态拼接下载路径 需要拿出key
					if (path.contains("download.do?path=")) {
						// Example: a url ending in download.do?path=//att/a.png splits to
						// //att/a.png, the loop reduces this to /att/a.png, and the file name
						// becomes a.png.
						String[] split = path.split("download.do\\?path=");
						path = split[1];
						// 去掉路径开头多余的/
						while (path.startsWith("//")) {
							path = path.replaceFirst("//", "/");
						}
					}
					// A path without a dot is treated as a key and resolved to a real path by the
					// file service.
					if (!path.contains(".")) {
						path = fileService.getFileServiceExt().getRealPath(path);
					}

					if (StringUtils.isBlank(path) || !path.contains("/")) {
						// Without a usable path the element is skipped entirely, so the copy then
						// has fewer attachments than the source.
						continue;
					}
					String fileName = path.substring(path.lastIndexOf("/") + 1);
					FileItem item = new FileItem(fileName, path, fileService.getInputStream(path));
					// 文件已存在时创建新文件
					item.setCreateNewFileWhenExists(true);
					String newPath = fileService.upload(item);

					attachment.set("url", newPath);
					// The new record gets a new id, a random number, an upload-style uid and
					// status B, and the collection element is repointed to that id.
					Long pkId = ORM.create().genLongId("bd_attachment");
					attachment.set("id", pkId);
					attachment.set("number", UUID.randomUUID());
					attachment.set("uid",
							"rc-upload-" + System.currentTimeMillis() + "-" + ((int) (Math.random() * 100)));
					attachment.set("status", "B");
					copyAttFiledList.add(attachment);
					copyDynObj.set("fbasedataid_id", pkId);
				}
				newDynObjColl.add(copyDynObj);
			}
			// All new attachment records are saved in one call after the loop.
			if (copyAttFiledList.size() > 0) {
				DynamicObject[] copyAttFileds = copyAttFiledList.toArray(new DynamicObject[copyAttFiledList.size()]);
				ORM.create().save(copyAttFileds);
			}
			return;
		} else if (field instanceof BasedataProp) {
			// fieldvalue需要为oldobj上的数据
			if (newFieldValue == null) {
				// The value is the object read from the source row; both branches write it through
				// setValue.
				this.setValue(field.getName(), null, rowIndex);
			} else {
				this.setValue(field.getName(), newFieldValue, rowIndex);
			}
			return;
		} else if (field instanceof ComboProp) {
			ComboProp comboField = (ComboProp) field;
			oldObj.get(field.getName());
		} else if (field instanceof LargeTextProp) {
			// Large text writes its value, then its _Tag companion, but only when both source and
			// target return a non-null value for that key.
			this.setValue(field.getName(), newFieldValue, rowIndex);
			// 有可能这个大文本的关联字段在模型中没有，则单独处理一下，
			// 正常的关联字段为“字段名”+ _tag 如果不符合此规则，则会出现包含问题
			String tagKey = field.getName() + "_Tag";
			if (oldObj.get(tagKey) != null && newObj.get(tagKey) != null) {
				this.setValue(tagKey, oldObj.get(tagKey), rowIndex);
			}
			return;
		}

		// 先直接拷贝基本类型的数据
		this.setValue(field.getName(), newFieldValue, rowIndex);
	}

	/**
	 * 建立与父分录的关联关系
	 * 
	 * @param entryProp
	 * @param srcToCurrRows
	 */
	private void copyTreeEntryRowsRelate(TreeEntryProp entryProp, Map<DynamicObject, DynamicObject> srcToCurrRows) {
		// Copies of a tree entry need their own keys, with parent links that point at the copies
		// instead of the source rows.
		TreeEntryType treeEntryType = (TreeEntryType) entryProp.getItemType();
		IDataEntityProperty pkProperty = treeEntryType.getPrimaryKey();
		IDataEntityProperty pidProperty = treeEntryType.getProperty("pid");
		// 建立源数据行与当前数据行之间的关系
		Map<Object, DynamicObject> srcRows = new HashMap<>(16);
		// First pass: map each source key to its source row and give every copy a new key, a
		// string id for varchar keys and a global long otherwise. This must finish before the
		// second pass, because the map's iteration order is not tied to the tree order.
		for (Map.Entry<DynamicObject, DynamicObject> item : srcToCurrRows.entrySet()) {
			DynamicObject srcRow = item.getKey();
			DynamicObject currRow = item.getValue();
			// 源数据行主键与源数据行映射
			srcRows.put(pkProperty.getValueFast(srcRow), srcRow);
			// 设置新的主键值
			Object pkValue;
			if (pkProperty instanceof VarcharProp) {
				pkValue = DB.genStringId("");
			} else {
				pkValue = DB.genGlobalLongId();
			}
			pkProperty.setValueFast(currRow, pkValue);
		}

		for (Map.Entry<DynamicObject, DynamicObject> item : srcToCurrRows.entrySet()) {
			DynamicObject srcRow = item.getKey();
			DynamicObject currRow = item.getValue();
			// 设置新的父id index
			Object srcPid = pidProperty.getValueFast(srcRow);
			// Second pass: a copy whose source parent was also copied gets that parent copy's new
			// key. Example: source B has pid 1 from row A; A's copy got key x, so B's copy gets
			// pid x. Other rows keep the pid already copied.
			if (srcPid != null && srcRows.containsKey(srcPid)) {
				// srcPid找到父对象
				DynamicObject srcPRow = srcRows.get(srcPid);
				// 找到父对象的当前数据行对象
				DynamicObject currPRow = srcToCurrRows.get(srcPRow);
				pidProperty.setValueFast(currRow, pkProperty.getValueFast(currPRow));
			}
		}
	}

	private IDataEntityProperty ensureSeqField(DynamicObject entityTemplate) {
		// Throws a KDException when the row type has no seq property.
		IDataEntityProperty prop = entityTemplate.getDynamicObjectType().getProperty(SEQ_FIELD_NAME);
		if (prop == null) {
			throw new KDException(new ErrorCode("####", ResManager.loadKDString("seq 列不存在",
					"AbstractFormDataModel_4", BOS_ENTITY_CORE, new Object[0])));
		}
		return prop;
	}

	private int[] getRowIndexs(DynamicObject[] entryRows) {
		if ((entryRows == null) || (entryRows.length <= 0)) {
			return new int[0];
		}
		int[] indexs = new int[entryRows.length];
		// Indexes are seq minus 1, read through the seq property of the first row's type.
		IDataEntityProperty prop = ensureSeqField(entryRows[0]);
		for (int i = 0; i < entryRows.length; i++) {
			indexs[i] = entryRows[i].getInt(prop) - 1;
		}
		return indexs;
	}

	RowDataEntity[] toRowDataEntity(DynamicObject[] entryRows) {
		RowDataEntity[] rows = new RowDataEntity[entryRows.length];
		int i = 0;
		for (DynamicObject row : entryRows) {
			// Pairs each row with its 0-based index, seq minus 1, for event arguments.
			int seq = row.getInt("seq");
			rows[i++] = new RowDataEntity(seq - 1, row);
		}
		return rows;
	}

	private void setDefaultValue(DynamicObject entity, int rowIndex) {
		// Defaults are applied inside beginInit/endInit, so writing them raises no property-change
		// or row events.
		beginInit();
		for (IDataEntityProperty propEntry : entity.getDynamicObjectType().getProperties()) {
			if (propEntry instanceof IFieldHandle) {
				if (!((IFieldHandle) propEntry).isSysField()) {
					((IFieldHandle) propEntry).applyDefaultValue(this, entity, rowIndex);
				}
			}
		}
		endInit();
	}

	/**
	 * 清除某个分录所有行
	 * 
	 * @param entryKey
	 */
	@KSMethod
	public void deleteEntryData(String entryKey) {
		EntryProp entryProp = (EntryProp) getProperty(entryKey);
		// BeforeDeleteEntry may cancel the clear; both events are skipped while initializing.
		if (!isInitialized()) {
			// 在删除前触发数据规则
			BeforeDeleteEntryEventArgs eventArgs = new BeforeDeleteEntryEventArgs(entryProp);
			modelEventProxy.fireBeforeDeleteEntry(eventArgs);
			if (eventArgs.isCancel()) {
				return;
			}
		}
		getRepository().deleteEntryData(entryKey);
		if (!isInitialized()) {
			modelEventProxy.fireAfterDeleteEntry(new AfterDeleteEntryEventArgs(entryProp));
		}
	}

	/**
	 * 插入新行
	 * 
	 * @param entryKey
	 * @param row
	 * @return
	 */
	public int insertEntryRow(String entryKey, int row) {
		if (StringUtils.isBlank(entryKey)) {
			throw new IllegalArgumentException(
					ResManager.loadKDString(MESSAGE, ABSTRACT_FORM_DATA_MODEL_2, BOS_ENTITY_CORE, new Object[0]));
		}
		EntryProp entryProp = (EntryProp) getProperty(entryKey);
		if (entryProp == null) {
			throw new IllegalArgumentException(
					ResManager.loadKDString(MESSAGE1, ABSTRACT_FORM_DATA_MODEL_3, BOS_ENTITY_CORE, new Object[0]));
		}
		int position = row;
		int entryRowCount = getEntryRowCount(entryKey);
		DynamicObject newInsertObj = new DynamicObject(entryProp.getDynamicCollectionItemPropertyType());
		// In a tree entry with an in-range row, the new row becomes a child of that row: its pid
		// is the row's key, the row is marked as a group node, and TreeEntryProp picks the insert
		// position within the rows. Otherwise the position passes through and is clamped later.
		if ((entryProp instanceof TreeEntryProp) && position >= 0 && position < entryRowCount) {
			DynamicObject[] entryRows = getEntryEntity(entryKey, 0, entryRowCount);
			position = TreeEntryProp.getTreeEntryInsertPosition(entryRows, position);
			// 设置新插入行的pid为当前行id, 并将当前行设为分组节点
			DynamicObject activeRow = getEntryEntity(entryKey, row);
			newInsertObj.set("pid", activeRow.getPkValue());
			activeRow.set("isGroupNode", Boolean.TRUE);
		}
		return insertEntryRow(entryProp, position, newInsertObj);
	}

	/**
	 * 批量插入分录行
	 * 
	 * @param entryKey
	 * @param row
	 * @param rowCount
	 * @return
	 */
	public int[] batchInsertEntryRow(String entryKey, int row, int rowCount) {
		if (StringUtils.isBlank(entryKey)) {
			throw new IllegalArgumentException(
					ResManager.loadKDString(MESSAGE, ABSTRACT_FORM_DATA_MODEL_2, BOS_ENTITY_CORE, new Object[0]));
		}
		EntryProp entryProp = (EntryProp) getProperty(entryKey);
		if (entryProp == null) {
			throw new IllegalArgumentException(
					ResManager.loadKDString(MESSAGE1, ABSTRACT_FORM_DATA_MODEL_3, BOS_ENTITY_CORE, new Object[0]));
		}
		int position = row;
		DynamicObjectCollection newInsertObjectCol = new DynamicObjectCollection();
		// Only tree entries with an in-range row get new rows, each a child of row, starting just
		// below it. In every other case the collection stays empty, so nothing is inserted and an
		// empty array is returned.
		if ((entryProp instanceof TreeEntryProp) && position >= 0 && position < getEntryRowCount(entryKey)) {
			position = position + 1;
			for (int i = 0; i < rowCount; i++) {
				DynamicObject newInsertObj = new DynamicObject(entryProp.getDynamicCollectionItemPropertyType());
				DynamicObject activeRow = getEntryEntity(entryKey, row);
				newInsertObj.set("pid", activeRow.getPkValue());
				activeRow.set("isGroupNode", Boolean.TRUE); // 设置为合并项
				newInsertObjectCol.add(newInsertObj);
			}
		}

		return batchInsertEntryRow(entryProp, position, newInsertObjectCol);
	}

	/**
	 * 插入多行
	 */
	@Override
	public int[] batchInsertEntryRow(EntryProp entryProp, int row, DynamicObjectCollection entryRows) {
		// Element size-1-i goes to position row+i, so the collection's last element is placed
		// first. Example: [a, b] at row 5 puts b at 5 and a at 6. Each row gets its seq and
		// defaults before it enters the repository, then its sub-entry rows and its own
		// AfterAddRow event.
		int position = row;
		int[] positons = new int[entryRows.size()];
		for (int i = 0; i < entryRows.size(); i++) {
			// 在新行加入时，entryRows的下标向下移
			int addPostions = entryRows.size() - 1 - i;
			initEntrySysFields(entryProp.getName(), entryRows.get(addPostions), position);
			DynamicObject[] newInsertObjs = new DynamicObject[1];
			newInsertObjs[0] = entryRows.get(addPostions);

			setDefaultValue(newInsertObjs[0], position);
			// A position at or past the end becomes an append; otherwise the repository shifts
			// later rows down.
			if (position >= getEntryRowCount(entryProp.getName())) {
				getRepository().addNewRows(entryProp.getName(), newInsertObjs);
			} else {
				// 将原始位置向后移动
				getRepository().insertEntryRow(entryProp, position, newInsertObjs[0]);
			}

			createDefaultSubEntity(entryProp.getName(), newInsertObjs);

			if (!isInitialized() && newInsertObjs.length > 0) {
				modelEventProxy.fireAfterAddRow(
						new AfterAddRowEventArgs(entryProp, toRowDataEntity(newInsertObjs), position));
				dirtyManager.clearDirty(entryRows.get(addPostions));
			}
			positons[i] = position++;
		}

		return positons;
	}

	private int insertEntryRow(EntryProp entryProp, int row, DynamicObject entryRow) {
		// A position past the end becomes an append at the end. Example: 3 rows and row 7 give
		// position 3 and seq 4.
		int cRowCount = getEntryRowCount(entryProp.getName());
		int position = row;
		boolean isInsert = true;
		if (position >= cRowCount) {
			position = cRowCount;
			isInsert = false;
		}
		initEntrySysFields(entryProp.getName(), entryRow, position);
		DynamicObject[] newInsertObjs = new DynamicObject[1];
		newInsertObjs[0] = entryRow;
		if (!isInsert) {
			getRepository().addNewRows(entryProp.getName(), newInsertObjs);
		} else {
			getRepository().insertEntryRow(entryProp, position, newInsertObjs[0]);
		}

		// Here defaults are applied after the row is in the repository.
		setDefaultValue(newInsertObjs[0], position);

		createDefaultSubEntity(entryProp.getName(), newInsertObjs);

		// 只针对临时修改的内存对象触发AfterAddRow事件
		if (!isInitialized() && newInsertObjs.length > 0) {
			modelEventProxy
					.fireAfterAddRow(new AfterAddRowEventArgs(entryProp, toRowDataEntity(newInsertObjs), position));
			dirtyManager.clearDirty(entryRow);
		}
		return position;
	}

	protected void initEntrySysFields(String entryKey, DynamicObject newInsertObj, int row) {
		if (newInsertObj != null) {
			// Tree rows need a key before they are placed so children can refer to them: a blank
			// varchar key gets a string id, and a null or zero long key gets a global long id.
			// Keys already set are kept.
			if ((newInsertObj.getDataEntityType() instanceof TreeEntryType)) {
				IDataEntityProperty entryIdProp = ((TreeEntryType) newInsertObj.getDataEntityType()).getPrimaryKey();
				Object pkValue = newInsertObj.getPkValue();
				if (entryIdProp instanceof VarcharProp && StringUtils.isBlank(pkValue)) {
					((TreeEntryType) newInsertObj.getDataEntityType()).getPrimaryKey()
							.setValueFast(newInsertObj, DB.genStringId(""));
				} else {
					// 对树形分录进行特殊处理, 当id无值时, 生成新的id;
					if (pkValue == null || (Long) pkValue == 0) {
						((TreeEntryType) newInsertObj.getDataEntityType()).getPrimaryKey()
								.setValueFast(newInsertObj, DB.genGlobalLongId());
					}
				}
			}
			int startRowIndex = 0;

			// Only a plain EntryProp (exact class, not a subclass such as a tree or sub-entry
			// property) adds the start-row index kept in the root entity's state for that entry.
			if (getProperty(entryKey).getClass().equals(EntryProp.class)) {
				startRowIndex = getDataEntity().getDataEntityState().getEntryStartRowIndex(entryKey);
			}
			// seq is 1-based from the given row, after the start row of a paged entry: row 0 gets
			// seq 1 when the entry starts at 0. The row type must have a seq property, otherwise a
			// KDException is thrown.
			IDataEntityProperty dpSeq = ensureSeqField(newInsertObj);
			dpSeq.setValueFast(newInsertObj, startRowIndex + row + 1);

		}
	}

	/**
	 * 复制分录行
	 * 
	 * @param entryKey
	 * @param row
	 * @param isCopyLinkEntry
	 */
	@Override
	public void copyEntryRow(String entryKey, int[] row, boolean isCopyLinkEntry) {
		// Appends one blank row per source index, then fills each one from its source.
		if (StringUtils.isBlank(entryKey)) {
			throw new IllegalArgumentException(
					ResManager.loadKDString(MESSAGE, ABSTRACT_FORM_DATA_MODEL_2, BOS_ENTITY_CORE, new Object[0]));
		}
		EntryProp prop = (EntryProp) this.getProperty(entryKey);
		if (prop == null) {
			throw new IllegalArgumentException(
					ResManager.loadKDString(MESSAGE1, ABSTRACT_FORM_DATA_MODEL_3, BOS_ENTITY_CORE, new Object[0]));
		}
		EntryType entryType = (EntryType) prop.getDynamicCollectionItemPropertyType();
		// New rows go after the current last row. Example: with 5 rows, copying rows [0, 2] fills
		// new rows 5 and 6.
		int start = this.getEntryRowCount(entryKey);
		DynamicObject newRows[] = new DynamicObject[row.length];
		for (int i = 0; i < row.length; i++) {
			DynamicObject newRow = new DynamicObject(entryType);
			initEntrySysFields(entryKey, newRow, (i + start));
			newRows[i] = newRow;
		}

		// 标记需要更新缓存
		cacheIsDirty = true;
		getRepository().addNewRows(entryKey, newRows);

		// 复制新行数据
		int currIndex = getEntryCurrentRowIndex(entryKey);
		// The copy writes run with events suppressed; a single AfterAddRow for all new rows
		// follows once the original current row is restored.
		beginInit();
		try {
			for (int i = 0; i < row.length; i++) {
				DynamicObject oldRow = getEntryEntity(entryKey, row[i]);
				DynamicObject newRow = getEntryEntity(entryKey, start + i);
				// The copy writes through setValue, which resolves sub-entry rows through the
				// entry's current row, so it must point at the row being filled.
				this.setEntryCurrentRowIndex(entryKey, start + i);
				copyEntityData(entryType, oldRow, newRow, start + i, isCopyLinkEntry);
			}
		} finally {
			endInit();
		}
		this.setEntryCurrentRowIndex(entryKey, currIndex);

		if (!isInitialized() && newRows.length > 0) {
			modelEventProxy.fireAfterAddRow(new AfterAddRowEventArgs(prop, toRowDataEntity(newRows)));
		}

	}

	/**
	 * 删除一行
	 * 
	 * @param key
	 * @param rowIndex
	 */
	@KSMethod
	public void deleteEntryRow(String key, int rowIndex) {
		// Single-row form of deleteEntryRows.
		deleteEntryRows(key, new int[] { rowIndex });
	}

	/**
	 * 删除多行
	 * 
	 * @param key
	 * @param rows
	 */
	@KSMethod
	public void deleteEntryRows(String key, int[] rows) {
		// Checks may cancel the delete (returns false) or throw; AfterDeleteRow then gets the
		// caller's original indexes.
		if (!beforeDeleteEntryRows(key, rows)) {
			return;
		}

		if (rows != null && rows.length > 0)
			this.cacheIsDirty = true;

		getRepository().deleteEntryRows(key, rows);

		if (!isInitialized()) {
			modelEventProxy.fireAfterDeleteRow(new AfterDeleteRowEventArgs((EntryProp) getProperty(key), rows));
		}
	}

	private boolean beforeDeleteEntryRows(String key, int[] rows) {
		// A missing entry throws a KDException naming the key.
		EntryProp entryProp = (EntryProp) getProperty(key);
		if (entryProp == null) {
			throw new KDException(new ErrorCode("####", ResManager.loadKDString("单据体:%s不存在",
					"AbstractFormDataModel_5", BOS_ENTITY_CORE, new Object[0])), key);
		}
		if (!isInitialized()) {
			// 在删除前触发数据规则
			BeforeDeleteRowEventArgs eventArgs = new BeforeDeleteRowEventArgs(entryProp, rows);
			modelEventProxy.fireBeforeDeleteRow(eventArgs);
			if (eventArgs.isCancel()) {
				return false;
			}
		}
		// The tree rule is checked even while initializing: every child of a deleted row must be
		// deleted too, otherwise a KDBizException is thrown.
		if (entryProp instanceof TreeEntryProp) {
			DynamicObjectCollection entryRows = getEntityEntity(key);
			// 如果子分录能全部删除，才允许删除父行
			if (!TreeEntryProp.canDeleteTreeEntryRows(entryRows, rows)) {
				// 有子分录，不让删除父分录
				throw new KDBizException(ResManager.loadKDString("请先删除子行，再删除父行",
						"AbstractFormDataModel_6", BOS_ENTITY_CORE, new Object[0]));
			}
		}
		return true;
	}

	/**
	 * 分录行向上移动
	 * 
	 * @param key
	 * @param index
	 * @return 移动的步长
	 */
	@KSMethod
	public int moveEntryRowUp(String key, int index) {
		// 换行
		EntryProp entryProp = (EntryProp) getProperty(key);

		// Plain entries swap index with index-1 and report step 1. Tree entries move the row
		// together with the contiguous block of its descendants above the previous sibling's
		// subtree; the step is that subtree's size. Example: rows A, A1 (child of A), B; moving B
		// (index 2) finds sibling A at 0, bubbles B to 0 giving B, A, A1, and returns step 2.
		int swapPostion = index - 1;
		int switchNextPos = index;
		boolean currentIsParent = false;
		int endPoint = index;
		if ((entryProp instanceof TreeEntryProp)) {
			Object pid = getEntryEntity(key, index).get("pid");
			if (getEntryEntity(key, index + 1) != null) {
				Object thisId = getEntryEntity(key, index).get("id");
				if (thisId.equals(getEntryEntity(key, index + 1).get("pid"))) {
					currentIsParent = true;
				}
				if (currentIsParent) {
					// 向下扫描此分录树的子结点，以子结点最后一项为终点交换
					Set<Object> parents = new HashSet<>();
					parents.add(thisId);
					endPoint = switchNextPos;
					// Extends endPoint down over every following row whose pid is in the growing
					// parents set, stopping at the first row outside the subtree.
					while (getEntryEntity(key, endPoint + 1) != null) {
						endPoint += 1;
						Object currentPid = getEntryEntity(key, endPoint).get("pid");
						if (parents.contains(currentPid)) {
							parents.add(getEntryEntity(key, endPoint).get("id"));
						} else {
							// 指向与子结点平行的分录
							endPoint -= 1;
							break;
						}
					}
				}
			}
			// 当节点id和上节点pid不同，一直向上查找，直到找到第一个和节点pid相同的为止
			while (getEntryEntity(key, switchNextPos - 1) != null) {
				switchNextPos -= 1;
				Object currentPid = getEntryEntity(key, switchNextPos).get("pid");
				if (!pid.equals(currentPid)) {
					continue;
				} else {
					break;
				}
			}
		}

		int step = 0;
		if ((entryProp instanceof TreeEntryProp)) {
			// Each outer pass bubbles the row at endPoint up to switchNextPos, so after one pass
			// per moved row the whole block sits above the sibling's subtree.
			for (int j = endPoint; j >= index; j--) {
				for (int i = endPoint; i > switchNextPos; i--) {
					moveEntry(key, i, i - 1);
				}
			}
			step = index - switchNextPos;
		} else {
			moveEntry(key, index, swapPostion);
			step++;
		}

		return step;
	}

	/**
	 * 分录某几行向上移动
	 * 
	 * @param key
	 *            分录标识
	 * @param rowIndexs
	 *            需要移动的索引（最上面一次是最小）
	 */
	@Override
	@KSMethod
	public void moveEntryRowsUp(String key, int rowIndexs[]) {
		// Sorts the caller's array in place; rows then move in ascending order, so each one moves
		// into room left by the one above.
		Arrays.sort(rowIndexs);
		boolean bAllowMoveEntryUp = isAllowMoveEntryUp(key, rowIndexs);
		if (bAllowMoveEntryUp) {
			List<Integer> steps = new ArrayList<>(20);
			for (int i : rowIndexs) {
				int step = moveEntryRowUp(key, i);
				steps.add(step);
			}
			BizDataEventArgs e = new BizDataEventArgs();
			e.setIsExecuteRule(true);
			// 非初始化状态下触发事件
			if (e.getIsExecuteRule() && !isInitialized()) {
				// Event fires only outside initialization, with the sorted indexes, the final row
				// count and the steps in the order the moves ran.
				AfterMoveEntryEventArgs afterMoveEntryEventArgs = new AfterMoveEntryEventArgs(
						(EntryProp) this.getProperty(key), rowIndexs, getEntryRowCount(key));
				afterMoveEntryEventArgs.setSteps(steps);
				// 触发分录上移事件
				modelEventProxy.fireAfterMoveEntryUp(afterMoveEntryEventArgs);
			}
		}
	}

	/**
	 * 判断 分录能否上移动
	 * 
	 * @param key
	 * @param rowIndexs
	 * @return
	 */
	private boolean isAllowMoveEntryUp(String key, int[] rowIndexs) {
		// Nothing to move, or a selection that includes the first row, means no move.
		if (rowIndexs.length <= 0) {
			return false;
		}
		int minRow = Arrays.stream(rowIndexs).min().getAsInt();
		if (minRow <= 0) {
			return false;
		}
		boolean bAllowMoveEntryUp = true;
		EntryProp entryProp = (EntryProp) getProperty(key);
		if ((entryProp instanceof TreeEntryProp)) {
			// 选中的行数第一行的父节点
			Object pid = getEntryEntity(key, minRow).get("pid");
			for (int i : rowIndexs) {
				if (!pid.equals(getEntryEntity(key, i).get("pid"))) {
					bAllowMoveEntryUp = false;
				}
			}
			// 选中行是否同级，且是顶级节点（第一行不是第一个父节点即可）
			if (!pid.toString().equals("0")) {
				// A non-root row directly below its own parent cannot move up; the pid is compared
				// to "0" as text to detect root rows.
				Object parentNodeId = getEntryEntity(key, minRow - 1).getPkValue();
				if (pid.equals(parentNodeId)) {
					bAllowMoveEntryUp = false;
				}
			}
		}
		return bAllowMoveEntryUp;
	}

	/**
	 * 分录行向下移动
	 * 
	 * @param key
	 * @param index
	 * @return 移动的步长
	 */
	@KSMethod
	public int moveEntryRowDown(String key, int index) {
		// 换行
		EntryProp entryProp = (EntryProp) getProperty(key);
		// Plain entries swap index with index+1 and report step 1. Tree entries find the next
		// sibling below and move its subtree above the current row; the step is that subtree's
		// size. Example: rows A, A1 (child of A), B, B1 (child of B); moving A gives B, B1, A, A1
		// and returns 2.
		int swapPostion = index + 1;
		int switchNextPos = index;
		boolean currentIsParent = false;
		boolean nextIsParent = false;
		int endPoint = index;
		// 树形结构为按节点移动
		if ((entryProp instanceof TreeEntryProp)) {
			// 按完整节点移动，查找下一个同级节点
			Object pid = getEntryEntity(key, index).get("pid");
			if (getEntryEntity(key, index + 1) != null) {
				if (!pid.equals(getEntryEntity(key, index + 1).get("pid"))) {
					currentIsParent = true;
				}
				Object nextId = getEntryEntity(key, index + 1).get("id");
				if (getEntryEntity(key, index + 2) != null && nextId.equals(getEntryEntity(key, index + 2).get("pid"))) {
					nextIsParent = true;
				}
			}
			// Scans down for the next row with the same pid, the next sibling; rows from the
			// current row's own subtree are skipped.
			while (getEntryEntity(key, switchNextPos + 1) != null) {
				switchNextPos += 1;
				Object currentPid = getEntryEntity(key, switchNextPos).get("pid");
				Object thisId = getEntryEntity(key, switchNextPos).get("id");
				if (!pid.equals(currentPid)) {
					continue;
				} else {
					// 默认换单个分录
					swapPostion = switchNextPos;
					endPoint = switchNextPos;
					// When neither row has children, when the sibling is last, or when the row
					// after the sibling is another sibling, only the sibling itself moves.
					if (!(nextIsParent || currentIsParent)
							|| getEntryEntity(key, switchNextPos + 1) == null
							|| currentPid.equals(getEntryEntity(key, switchNextPos + 1).get("pid"))) {
						break;
					}
					// 扫描此分录树的子结点
					Set<Object> parents = new HashSet<>();
					parents.add(thisId);
					endPoint = switchNextPos;
					while (getEntryEntity(key, endPoint + 1) != null) {
						endPoint += 1;
						Object currentPid1 = getEntryEntity(key, endPoint).get("pid");
						if (parents.contains(currentPid1)) {
							parents.add(getEntryEntity(key, endPoint).get("id"));
						} else {
							// 指向与子结点平行的分录
							endPoint -= 1;
							break;
						}
					}

					break;
				}
			}
		}
		int step = 0;
		if ((entryProp instanceof TreeEntryProp)) {
			// Each outer pass bubbles the row at endPoint up to index+1 and then to index, so
			// after one pass per sibling-subtree row that subtree sits above the current row.
			for (int j = endPoint; j >= switchNextPos; j--) {
				for (int i = endPoint; i > index; i--) {
					moveEntry(key, i, i - 1);
				}
			}
			step = endPoint - switchNextPos + 1;
		} else {
			moveEntry(key, index, swapPostion);
			step++;
		}
		return step;
	}

	/**
	 * 分录某几行向下移动
	 * 
	 * @param key
	 *            分录标识
	 * @param rowIndexs
	 *            需要移动的索引（最下面一次是最大）
	 */
	@Override
	@KSMethod
	public void moveEntryRowsDown(String key, int rowIndexs[]) {
		// 因为数组是从小到大定义的索引，如果从上到下移动之后继续下面的移动就会超过索引
		// 因此从下往上移动
		Arrays.sort(rowIndexs);
		// Indexes are moved from the largest to the smallest, so steps are recorded in that order
		// too.
		boolean bAllowMoveEntryDown = isAllowMoveEntryDown(key, rowIndexs);
		if (bAllowMoveEntryDown) {
			List<Integer> steps = new ArrayList<>(20);
			for (int i = rowIndexs.length - 1; i >= 0; i--) {
				int step = moveEntryRowDown(key, rowIndexs[i]);
				steps.add(step);
			}
			BizDataEventArgs e = new BizDataEventArgs();
			e.setIsExecuteRule(true);
			// 非初始化状态下触发事件
			if (e.getIsExecuteRule() && !isInitialized()) {
				// Event fires only outside initialization, with the sorted indexes and the final
				// row count.
				AfterMoveEntryEventArgs afterMoveEntryEventArgs = new AfterMoveEntryEventArgs(
						(EntryProp) this.getProperty(key), rowIndexs, getEntryRowCount(key));
				afterMoveEntryEventArgs.setSteps(steps);
				// 触发分录下移事件
				modelEventProxy.fireAfterMoveEntryDown(afterMoveEntryEventArgs);
			}
		}
	}

	/**
	 * 判断 分录能否向下移动
	 * 
	 * @param key
	 * @param rowIndexs
	 * @return
	 */
	private boolean isAllowMoveEntryDown(String key, int[] rowIndexs) {
		// Nothing to move, or a selection that includes the last row, means no move.
		if (rowIndexs.length <= 0) {
			return false;
		}
		int maxRow = Arrays.stream(rowIndexs).max().getAsInt();
		int rowCount = getEntryRowCount(key);
		if (maxRow >= rowCount - 1) {
			return false;
		}
		boolean bAllowMoveEntryDown = true;
		EntryProp entryProp = (EntryProp) getProperty(key);
		if ((entryProp instanceof TreeEntryProp)) {
			// Tree rule: some later row must share the pid of the lowest selected row (a following
			// sibling), and all selected rows must share that pid.
			bAllowMoveEntryDown = false;
			// 选中的最后一行的父节点
			Object pid = getEntryEntity(key, maxRow).get("pid");
			for (int j = 1; getEntryEntity(key, maxRow + j) != null; j++) {
				Object parentNodeId = getEntryEntity(key, maxRow + j).get("pid");
				if (pid.equals(parentNodeId)) {
					bAllowMoveEntryDown = true;
					break;
				}
			}
			for (int i : rowIndexs) {
				if (!pid.equals(getEntryEntity(key, i).get("pid"))) {
					bAllowMoveEntryDown = false;
				}
			}
		}
		return bAllowMoveEntryDown;
	}

	/**
	 * 交换分录两行
	 * 
	 * @param entryKey
	 * @param index_new
	 * @param index_old
	 */
	void moveEntry(String entryKey, int index_new, int index_old) {
		// The repository swaps the two rows; the callers above rely on it to move a row by exactly
		// one position per call.
		getRepository().swapEntryRow(entryKey, index_new, index_old);
	}

	/**
	 * Reads the rows of an uploaded Excel workbook (the url of the temporary file) into the entry: the first row that
	 * names fields of the entry, by caption or key, heads the columns, and each row below it that holds a value
	 * becomes a new row of the entry.
	 */
	public void importEntry(String key, String uploadFile) {
		TempFileCache tempFile = CacheFactory.getCommonCacheFactory().getTempFileCache();
		String name = tempFile.getFileName(uploadFile);
		// The temp file is copied to a fresh "/import/<random uuid>/" path in the attachment file
		// service, and the workbook is read from there.
		String path = FileServiceFactory.getAttachmentFileService().upload(new FileItem(name,
				"/import/" + UUID.randomUUID() + "/" + name, tempFile.getInputStream(uploadFile)));
		Map<String, IDataEntityProperty> fields = getDataEntityType().getAllEntities().get(key).getFields();
		Map<Integer, String> columns = new LinkedHashMap<>();
		for (Object row : new POIUserModel().read(path)) {
			List<?> cells = (List<?>) row;
			// Until a header is found, each row is only checked for field names; rows before it
			// with no match are skipped. If a cell matches several fields, the last one matched
			// keeps the column.
			if (columns.isEmpty()) {
				for (int col = 0; col < cells.size(); col++) {
					Object cell = cells.get(col);
					for (IDataEntityProperty field : fields.values()) {
						if (cell != null && (cell.equals(field.getName())
								|| field.getDisplayName() != null && cell.equals(field.getDisplayName().toString()))) {
							columns.put(col, field.getName());
						}
					}
				}
				continue;
			}
			// A row is created only at its first non-empty value, so blank sheet rows add nothing;
			// values go through setValue and raise the usual events.
			int rowIndex = -1;
			for (Map.Entry<Integer, String> column : columns.entrySet()) {
				// Rows shorter than the header read their missing cells as null.
				Object value = column.getKey() < cells.size() ? cells.get(column.getKey()) : null;
				if (value != null && !"".equals(value)) {
					rowIndex = rowIndex < 0 ? createNewEntryRow(key) : rowIndex;
					setValue(column.getValue(), value, rowIndex);
				}
			}
		}
	}

	/**
	 * 设置属性值, 按分录当前行定位数据实体
	 * 
	 * @param propName
	 * @param value
	 */
	@SuppressWarnings({ "unused" })
	@KSMethod
	public void setValue(String propName, Object value) {
		// Rows come from current-row state: entry fields use the entry's current row; sub-entry
		// fields use their own current row plus the parent entry's; header fields use -1 for both.
		int row = -1;
		int parentRow = -1;
		IDataEntityProperty prop = getProperty(propName);
		if (prop != null) {
			IDataEntityType pet = prop.getParent();
			if (pet instanceof SubEntryType) {
				row = getEntryCurrentRowIndex(pet.getName());
				parentRow = getEntryCurrentRowIndex(pet.getParent().getName());
			} else if (pet instanceof EntryType) {
				row = getEntryCurrentRowIndex(pet.getName());
			}
		}
		this.setValue(propName, value, row, parentRow);
	}

	@SuppressWarnings({ "unused" })
	@KSMethod
	public void setValue(String propName, Object value, int rowIndex) {
		// Only the parent row is taken from state, and only for sub-entry fields; rowIndex is used
		// as given.
		int parentRow = -1;
		IDataEntityProperty prop = getProperty(propName);
		if (prop != null) {
			IDataEntityType pet = prop.getParent();
			if (pet instanceof SubEntryType) {
				parentRow = getEntryCurrentRowIndex(pet.getParent().getName());
			}
		}
		this.setValue(propName, value, rowIndex, parentRow);
	}

	/**
	 * 设置属性值, 不带数据实体的版本值
	 * 
	 * @param propName
	 * @param value
	 * @param rowIndex
	 * @param parentRowIndex
	 */
	@KSMethod
	public void setValue(String propName, Object value, int rowIndex, int parentRowIndex) {
		// An unknown property name throws IllegalArgumentException; a missing target row throws a
		// detailed index message.
		IDataEntityProperty prop = getProperty(propName);
		if (prop == null) {
			throw new IllegalArgumentException(String.format(ResManager.loadKDString("属性:%s不存在",
					"AbstractFormDataModel_7", BOS_ENTITY_CORE, new Object[0]), propName));
		}
		// 当前事件需要给ChangeData属性赋值，所以这个地方只能不重载
		DynamicObject currentRowObj = getRepository().getDataEntityByField(prop, rowIndex, parentRowIndex);

		if (currentRowObj == null) {
			throwDataEntityIsNullException(prop, rowIndex, parentRowIndex);
		}
		if (!isInitialized()) {
			// Outside initialization a listener bound to this property name and row is attached
			// only for this write, so the write produces before and after change events carrying
			// rowIndex.
			PropertyChangeListener listener = new PropertyChangeListenerProxy(prop.getName(),
					new ModelPropertyChangeListener(rowIndex));
			currentRowObj.addPropertyChangeListener(listener);
			try {
				setValuePrivate(prop, currentRowObj, value);
			} finally {
				currentRowObj.removePropertyChangeListener(listener);
			}
		} else {
			setValuePrivate(prop, currentRowObj, value);
		}

	}

	/**
	 * 设置指定数据包的属性值
	 * 
	 * @param prop
	 * @param dataEntity
	 * @param value
	 */
	@KSMethod
	public void setValue(IDataEntityProperty prop, DynamicObject dataEntity, Object value) {
		if (prop == null) {
			throw new IllegalArgumentException(ResManager.loadKDString("prop属性不能为空", "AbstractFormDataModel_9",
					BOS_ENTITY_CORE, new Object[0]));
		}
		if (dataEntity == null) {
			throw new IllegalArgumentException(ResManager.loadKDString("dataEntity属性不能为空", "AbstractFormDataModel_10",
					BOS_ENTITY_CORE, new Object[0]));
		}
		if (!isInitialized()) {
			// The row index for the event comes from the entity's seq when the property belongs to
			// an entry type, and is 0 otherwise.
			int rowIndex = 0; // 分录行
			if (prop.getParent() instanceof EntryType)
				rowIndex = dataEntity.getInt(SEQ_FIELD_NAME) - 1; // 分录行
			PropertyChangeListener listener = new PropertyChangeListenerProxy(prop.getName(),
					new ModelPropertyChangeListener(rowIndex));
			dataEntity.addPropertyChangeListener(listener);
			setValuePrivate(prop, dataEntity, value);
			dataEntity.removePropertyChangeListener(listener);
		} else
			setValuePrivate(prop, dataEntity, value);
	}

	/**
	 * Turns single-field writes into model events that carry the row index they were made for.
	 */
	class ModelPropertyChangeListener implements PropertyChangeListener {
		private int rowIndex;

		public ModelPropertyChangeListener(int index) {
			this.rowIndex = index;
		}

		/**
		 * Called by setValuePrivate before the write, while the old value can still be read from
		 * the entity.
		 */
		public void beforePropertyChange(IDataEntityProperty prop, DynamicObject dataEntity, Object value) {
			ChangeData[] changeSet = new ChangeData[] {
					new ChangeData(rowIndex, dataEntity, prop.getValue(dataEntity), value) };
			PropertyChangedArgs evt = new PropertyChangedArgs(prop, changeSet);
			modelEventProxy.fireBeforePopertyChanged(evt);
		}

		/**
		 * Called after the write; while the container is suspended the event is handed to it to
		 * raise instead of being fired at once.
		 */
		public void propertyChange(PropertyChangeEvent e) {
			DataEntityPropertyChangedEventArgs changeArgs = (DataEntityPropertyChangedEventArgs) (Object) e;
			IDataEntityProperty property = changeArgs.getProperty();
			ChangeData[] changeSet = new ChangeData[] {
					new ChangeData(rowIndex, (DynamicObject) changeArgs.getDataEntity(), changeArgs.getOldValue(),
							changeArgs.getNewValue()) };
			PropertyChangedArgs evt = new PropertyChangedArgs(property, changeSet);
			if (propChangedContainer.isSuspend()) {
				propChangedContainer.raise(evt);
			} else {
				modelEventProxy.firePopertyChanged(evt);
			}
		}
	}

	@Override
	public void addDataModelListener(IDataModelListener l) {
		// Listener registration is delegated to the shared event proxy, which also serves the
		// services map.
		modelEventProxy.addDataModelListener(l);
	}

	@Override
	public void addDataModelChangeListener(IDataModelChangeListener l) {
		modelEventProxy.addDataModelChangeListener(l);
	}

	@Override
	public void addAnnotationPluginManager(IAnnotationPluginManager manager) {
		modelEventProxy.addAnnotationPluginManager(manager);
	}

	/**
	 * When Push refuses the call, nothing is written and no events fire. While initializing, the
	 * guard is bypassed entirely and nothing is popped.
	 */
	private void setValuePrivate(IDataEntityProperty prop, DynamicObject dataEntity, Object value) {
		if (prop == null) {
			throw new IllegalArgumentException(ResManager.loadKDString("prop属性不能为空", "AbstractFormDataModel_9",
					BOS_ENTITY_CORE, new Object[0]));
		}
		if (dataEntity == null) {
			throw new IllegalArgumentException(ResManager.loadKDString("dataEntity属性不能为空", "AbstractFormDataModel_10",
					BOS_ENTITY_CORE, new Object[0]));
		}
		SetValueCallInfo cellInfo = new SetValueCallInfo(dataEntity, (DynamicProperty) prop);
		if (isInitialized() || callManager.Push(cellInfo)) {
			try {
			// Proxies whose property name differs from the written field are skipped; matching
			// ones are unwrapped so only the model's own listener gets the before-change callback.
			PropertyChangeListener[] listenerArr = dataEntity.getPropertyChangeListeners();
			for (PropertyChangeListener listener : listenerArr) {
				// 这里需要将ModelPropertyChangeListener或者list中
				// ModelPropertyChangeListener的搜索到，通知到
				PropertyChangeListener inlistener = listener;
				if (inlistener instanceof PropertyChangeListenerProxy) {
					PropertyChangeListenerProxy propertyChangeListenerProxy = (PropertyChangeListenerProxy) inlistener;
					if (!prop.getName().equals(propertyChangeListenerProxy.getPropertyName()))
						continue;
					inlistener = propertyChangeListenerProxy.getListener();
				}
				if (inlistener instanceof ModelPropertyChangeListener) {
					((ModelPropertyChangeListener) inlistener).beforePropertyChange(prop, dataEntity, value);
				}
			}
			// 若prop是IFieldHandle类型的，则调用IFieldHandle.setFieldValue方法，以便有些prop在set属性值时主动转换值
			if (prop instanceof IFieldHandle) {
				((IFieldHandle) prop).setFieldValue(this, dataEntity, value);
			} else {
				prop.setValueFast(dataEntity, value);
			}
			} finally {
			if (!isInitialized())
				callManager.Pop();
			}
		}
	}

	private void throwDataEntityIsNullException(IDataEntityProperty prop, int rowIndex, int parentRowIndex) {
		// Picks the most specific message for why no target row was found; every path ends in an
		// exception.
		if (getDataEntity() == null) {
			String msg = "model.dataEntity is null";
			throw new IllegalArgumentException(msg);
		}
		// For sub-entry fields the parent row is checked first, then the sub-row index against
		// that parent's sub-entry size.
		if ((prop.getParent() instanceof SubEntryType)) {
			String entryName = prop.getParent().getParent().getName();
			DynamicObject parentRow = getEntryEntity(entryName, parentRowIndex);
			if (parentRow == null) {
				String msg = String.format(
						"Index out of bounds: parent entry: %s, prop: %s, parentRowIndex: %s, size: %s", entryName,
						prop.getName(), parentRowIndex, getEntryRowCount(entryName));
				throw new IllegalArgumentException(msg);
			}
			DynamicObjectCollection subRows = parentRow
					.getDynamicObjectCollection(prop.getParent().getName());
			if ((rowIndex < 0) || (rowIndex >= subRows.size())) {
				String msg = String.format(
						"Index out of bounds: sub entry: %s, prop: %s, subRowIndex: %s, size: %s",
						prop.getParent().getName(), prop.getName(), rowIndex, subRows.size());
				throw new IllegalArgumentException(msg);
			}
			String msg = String.format("this.getRepository().getDataEntityByField(%s, %s, %s) exist error, "
					+ "get dataEntity is null.", prop.getName(), rowIndex, parentRowIndex);
			throw new IllegalArgumentException(msg);
		}
		// For entry fields the message reports the row index and the entry's current row count.
		if ((prop.getParent() instanceof EntryType)) {
			String msg = String.format("Index out of bounds: entry: %s, prop: %s, rowIndex: %s, size: %s",
					prop.getParent().getName(), prop.getName(), rowIndex, getEntryRowCount(prop.getParent().getName()));
			throw new IllegalArgumentException(msg);
		}
		throw new IllegalArgumentException(
				ResManager.loadKDString("赋值的实体为空", "AbstractFormDataModel_8", BOS_ENTITY_CORE, new Object[0]));
	}

	/**
	 * 获取属性值, 带上下文
	 * 
	 * @param propName
	 * @return
	 */
	@KSMethod
	public Object getValue(String propName) {
		// An unknown property throws a KDException; entry fields are read at the entry's current
		// row, other fields at row -1.
		IDataEntityProperty p = getProperty(propName);
		if (p == null) {
			throw new KDException(new ErrorCode("####", ResManager.loadKDString("属性:%s不存在",
					"AbstractFormDataModel_7", BOS_ENTITY_CORE, new Object[0])), propName);
		}
		int row = -1;
		IDataEntityType pet = p.getParent();
		if ((pet instanceof EntryType)) {
			row = getEntryCurrentRowIndex(pet.getName());
		}
		return getValue(propName, row);
	}

	/**
	 * 获取属性值
	 * 
	 * @param propName
	 * @param rowIndex
	 * @return
	 */
	@KSMethod
	public Object getValue(String propName, int rowIndex) {
		IDataEntityProperty p = getProperty(propName);
		// Returns null when the repository finds no row for the index.
		DynamicObject row = getRepository().getDataEntityByField(p, rowIndex, -1);
		if (row != null)
			return p.getValueFast(row);
		return null;
	}

	@KSMethod
	public Object getValue(String propName, int rowIndex, int parentRowIndex) {
		IDataEntityProperty p = getProperty(propName);
		DynamicObject row = getRepository().getDataEntityByField(p, rowIndex, parentRowIndex);
		if (row != null)
			return p.getValueFast(row);
		return null;
	}

	@KSMethod
	public MainEntityType getDataEntityType() {
		return this.getMainEntityType();
	}

	public DynamicObject getEntryEntity(String entryKey, int rowIndex) {
		return getRepository().getEntryRow(entryKey, rowIndex);
	}

	/**
	 * Alias that returns the whole entry collection.
	 */
	public DynamicObjectCollection getEntityEntity(String entryKey) {
		return getEntryEntity(entryKey);
	}

	/**
	 * 获取分录状态
	 * 
	 * @param entryKey
	 * @return
	 */
	protected Map<String, Object> getEntryState(String entryKey) {
		// Never returns null: the first access creates an empty state map and stores it for the
		// key.
		Map<String, Object> entryState = (Map<String, Object>) entryStates.get(entryKey);
		if (entryState == null) {
			entryState = new HashMap<String, Object>();
			entryStates.put(entryKey, entryState);
		}
		return entryState;
	}

	@SuppressWarnings({ "unused" })
	public void setEntryCurrentRowIndex(String entryKey, int row, boolean sendClientAction) {
		this.setEntryCurrentRowIndex(entryKey, row);
	}

	/**
	 * 设置分录当前行索引
	 * 
	 * @param entryKey
	 * @param row
	 */
	@KSMethod
	public void setEntryCurrentRowIndex(String entryKey, int row) {
		// The index is stored without a range check; getEntryCurrentRowIndex later turns negatives
		// into 0 only when rows exist.
		Map<String, Object> state = getEntryState(entryKey);
		if (state != null) {
			// TODO 需要验证当前索引是否在索引范围内
			state.put("row", row);
		}
	}

	/**
	 * 其主要用于pagemodel之间分录切换使用
	 * 
	 * @param entryKey
	 * @param state
	 */
	protected void setEntryGridState(String entryKey, Map<String, Object> state) {
		// Replaces the whole state map by reference, so later changes through this model show up
		// in the caller's map.
		entryStates.put(entryKey, state);
	}

	/**
	 * 从缓存里面取得指定的内容
	 * 
	 * @return
	 */
	protected DynamicObject loadFromCache() {
		throw new KDException("not implements");
	}

	/**
	 * 将数据模型数据塞入实体缓存
	 */
	@Override
	public void updateCache() {
		// Writes the data to the cache under pageId, then drops the entity and repository, so the
		// next access builds a cache-backed repository that reads it back.
		getRepository().updateCache(pageId);
		dataEntity = null;
		repository = null;
	}

	@Override
	public void updateEntryCache(DynamicObjectCollection colls) {
		getRepository().updateEntryCache(pageId, colls);
	}

	/**
	 * @param entrykey
	 * @param row
	 * @param entryRow
	 */
	@KSMethod
	public int createNewEntryRow(String entrykey, int row, DynamicObject entryRow) {
		// Without a row object, uses the tree-aware insert by key; with one, inserts that exact
		// object at row, or appends it when row is past the end.
		if (entryRow == null) {
			return insertEntryRow(entrykey, row);
		} else {
			EntryProp entryProp = (EntryProp) this.getProperty(entrykey);
			return insertEntryRow(entryProp, row, entryRow);
		}
	}

	@KSMethod
	public IDataEntityProperty getProperty(String name) {
		MainEntityType et = this.getMainEntityType();
		// The name is lowercased before the lookup; a null name throws NullPointerException.
		return et.findProperty(name.toLowerCase());
	}

	@KSMethod
	public DynamicObject getEntryRowEntity(String entryKey, int rowIndex) {
		return getRepository().getEntryRow(entryKey, rowIndex);
	}

	@KSMethod
	public DynamicObject getEntryRowEntity(String entryKey, int rowIndex, int parentRowIndex) {
		return getRepository().getEntryRow(entryKey, rowIndex, parentRowIndex);
	}

	@KSMethod
	public DynamicObjectCollection getEntryEntity(String entryKey) {
		return getRepository().getEntry(entryKey);
	}

	@KSMethod
	public DynamicObject[] getEntryEntity(String entryKey, int startRowIndex, int endRowInex) {
		return getRepository().getEntry(entryKey, startRowIndex, endRowInex);
	}

	public void release() {
		// After release the dirty manager is null, so the model cannot be used again.
		getRepository().release();
		dirtyManager.release();
		dirtyManager = null;
	}

	public void create() {
		// Reference loading and these members are left to subclasses; the setItemValueBy* methods
		// depend on loadReferenceDataBatch being overridden.
		throw new KDBizException(MESSAGE2);
	}

	@Override
	public DynamicObject loadReferenceData(DynamicObjectType dt, Object pkValue) {
		throw new KDBizException(MESSAGE2);
	}

	@Override
	public Map<Object, DynamicObject> loadReferenceDataBatch(DynamicObjectType dt, Object[] pkValues) {
		throw new KDBizException(MESSAGE2);
	}

	public Map<Object, DynamicObject> loadReferenceDataBatch(DynamicObjectType dt, List<QFilter> qFilters) {
		throw new KDBizException(MESSAGE2);
	}

	/**
	 * No-op here; dirty state is kept by dirtyManager.
	 */
	public void clearDirty() {
	}

	public void clearDirty(String entityKey, int row) {
	}

	/**
	 * 内容是否脏
	 * 
	 * @return
	 */
	public boolean getDirty() {
		return this.dirtyManager.isDirty();
	}

	@Override
	public void clearNoDataRow() {
		// Delegates to DirtyManager; the forced variant passes true.
		dirtyManager.clearNoDataRow();
	}

	@Override
	public void forceClearNoDataRow() {
		dirtyManager.clearNoDataRow(true);
	}

	public void setCombinedValue(String combinedKey, String valueKey, Object value, int row) {
		throw new KDBizException(MESSAGE2);
	}

	// 获取基础资料属性
	private BasedataProp getBasedataProp(IDataEntityProperty property) {
		// A multi-basedata field resolves to the basedata property it references; any other
		// property gives null, and callers then return without doing anything.
		BasedataProp basedataProp = null;
		if (property instanceof BasedataProp) {
			basedataProp = (BasedataProp) property;
		} else if (property instanceof MulBasedataProp) {
			basedataProp = (BasedataProp) ((MulBasedataProp) property).getRefBaseProp();
		} else {
			return null;
		}
		return basedataProp;
	}

	/**
	 * 基础资料，根据number获取值
	 */
	@Override
	@KSMethod
	public void setItemValueByNumber(String key, String number, int row) {
		// Defaults parentRowIndex to -1 and, further down the chain, isShowApproved to true.
		setItemValueByNumber(key, number, row, -1);
	}

	@Override
	@KSMethod
	public void setItemValueByNumber(String key, String number, int row, List<QFilter> qFilters) {
		setItemValueByNumber(key, number, row, -1, qFilters);
	}

	@Override
	@KSMethod
	public void setItemValueByNumber(String key, String number, int row, int parentRowIndex) {
		setItemValueByNumber(key, number, row, parentRowIndex, true);
	}

	@Override
	@KSMethod
	public void setItemValueByNumber(String key, String number, int row, int parentRowIndex, boolean isShowApproved) {

		// Non-basedata keys are ignored; otherwise the standard F7 filters for this appId and
		// permissionItem are built before the lookup.
		IDataEntityProperty property = getProperty(key);
		BasedataProp basedataProp = getBasedataProp(property);
		if (basedataProp == null)
			return;

		DynamicObject entity = getRepository().getDataEntityByField(property, row, parentRowIndex);

		setItemValueByNumber(property, entity, number, FilterUtil.buildBaseDataF7QFilters(basedataProp, this, appId,
				basedataProp.getBaseEntityId(), new ArrayList<QFilter>(), permissionItem, isShowApproved));
	}

	@Override
	@KSMethod
	public void setItemValueByNumber(String key, String number, int row, int parentRowIndex, List<QFilter> qFilters) {
		// The caller's filters are used as they are, without F7 filters, and the list is extended
		// in place by later steps.
		IDataEntityProperty property = getProperty(key);
		DynamicObject entity = getRepository().getDataEntityByField(property, row, parentRowIndex);
		setItemValueByNumber(property, entity, number, qFilters);
	}

	@Override
	public void setItemValueByNumber(IDataEntityProperty property, DynamicObject dataEntity, String number) {
		setItemValueByNumber(property, dataEntity, number, true);
	}

	@Override
	public void setItemValueByNumber(IDataEntityProperty property, DynamicObject dataEntity, String number,
			boolean isShowApproved) {
		BasedataProp basedataProp = getBasedataProp(property);
		if (basedataProp == null) {
			return;
		}
		setItemValueByNumber(property, dataEntity, number, FilterUtil.buildBaseDataF7QFilters(basedataProp, this, appId,
				basedataProp.getBaseEntityId(), new ArrayList<>(), permissionItem, isShowApproved));
	}

	@Override
	public void setItemValueByNumber(IDataEntityProperty property, DynamicObject dataEntity, String number,
			List<QFilter> qFilters) {
		// A blank number clears the field before the property type is checked, unlike a null id in
		// setItemValueByID, which changes nothing.
		if (StringUtils.isBlank(number)) {
			setValue(property, dataEntity, null);
			return;
		}

		BasedataProp basedataProp = getBasedataProp(property);
		if (basedataProp == null) {
			return;
		}

		// setItemValueByNumber里面加了基资检索字段,增加trigger,外界可以通过qFilter对检索字段进行重新赋值
		BeforeSetItemValueEventArgs e = new BeforeSetItemValueEventArgs(property, dataEntity, number);
		modelEventProxy.fireBeforeSetItemValueByNumber(e);
		qFilters.addAll(e.getQFilters());

		if (property instanceof BasedataProp) {
			BasedataEntityType basedataEntityType = (BasedataEntityType) basedataProp.getComplexType(dataEntity);
			// With a search key, the filter is "searchKey in args", joined by OR with "number key
			// = number" when the type defines a number key. Without one, only the number key is
			// matched, if the type defines it.
			if (StringUtils.isNotBlank(e.getSearchKey()) && e.getSearchArgs() != null) {
				QFilter searchKeyFilter = new QFilter(e.getSearchKey(), "in", e.getSearchArgs());
				if (StringUtils.isNotBlank(basedataEntityType.getSearchNumberKey())) {
					qFilters.add(searchKeyFilter.or(new QFilter(
							((BasedataEntityType) basedataProp.getComplexType()).getSearchNumberKey(), "=", number)));
				} else {
					qFilters.add(searchKeyFilter);
				}
			} else if (StringUtils.isNotBlank(basedataEntityType.getSearchNumberKey())) {
				qFilters.add(new QFilter(((BasedataEntityType) basedataProp.getComplexType()).getSearchNumberKey(), "=",
						number));
			}

			Map<Object, DynamicObject> basedata = null;
			// Item-class fields take their concrete type from the row being set; other basedata
			// fields use the declared type.
			DynamicObjectType dynamicObjectType = basedataProp instanceof ItemClassProp
					? (DynamicObjectType) ((ItemClassProp) basedataProp).getComplexType(dataEntity)
					: basedataProp.getDynamicComplexPropertyType();
			basedata = loadReferenceDataBatch(dynamicObjectType, qFilters);
			// When several objects match, the first in the returned map wins; none clears the
			// field.
			if (basedata.size() > 0) {
				setValue(basedataProp, dataEntity, basedata.values().iterator().next());
			} else {
				setValue(basedataProp, dataEntity, null);
			}
		} else if (property instanceof MulBasedataProp) {
			// 根据number获取基础资料数据包
			BasedataEntityType basedataEntityType = (BasedataEntityType) basedataProp
					.getDynamicComplexPropertyType();
			// Several numbers may be given, split on commas, semicolons or full-width semicolons.
			// Example: "A01,A02；A03" gives three numbers.
			String[] numberArr = number.split(",|;|；");
			if (StringUtils.isNotBlank(e.getSearchKey()) && e.getSearchArgs() != null) {
				QFilter searchKeyFilter = new QFilter(e.getSearchKey(), "in", e.getSearchArgs());
				if (StringUtils.isNotBlank(basedataEntityType.getSearchNumberKey())) {
					qFilters.add(searchKeyFilter.or(
							new QFilter(basedataEntityType.getSearchNumberKey(), "in", numberArr)));
				} else {
					qFilters.add(searchKeyFilter);
				}
			} else if (StringUtils.isNotBlank(basedataEntityType.getSearchNumberKey())) {
				qFilters.add(new QFilter(basedataEntityType.getSearchNumberKey(), "in", numberArr));
			}
			Map<Object, DynamicObject> basedata = loadReferenceDataBatch(basedataEntityType, qFilters);
			// Results are reordered to follow the requested order before being written; an empty
			// result becomes null and clears the field.
			String searchKey = StringUtils.isNotBlank(e.getSearchKey()) ? e.getSearchKey()
					: basedataEntityType.getSearchNumberKey();
			numberArr = e.getSearchArgs() != null ? e.getSearchArgs() : numberArr;
			Map<Object, DynamicObject> sortBaseData = sortBaseDataBySelectionOrder(basedata, basedataEntityType,
					numberArr, searchKey);
			setValue(property, dataEntity, sortBaseData);
		}

	}

	@Override
	@KSMethod
	public void setItemValueByNumbers(String key, String[] numbers, int startRow) {
		throw new KDBizException(MESSAGE2);
	}

	@Override
	public void setItemValueByNumber(String key, String number) {
		setItemValueByNumber(key, number, -1);
	}

	/* 根据ID获取值 */
	@Override
	public void setItemValueByID(String key, Object id) {
		// Header-level form: both row and parent row are -1.
		setItemValueByID(key, id, -1, -1);
	}

	@Override
	@KSMethod
	public void setItemValueByID(String key, Object id, int row) {
		setItemValueByID(key, id, row, -1);
	}

	@Override
	@KSMethod
	public void setItemValueByID(String key, Object id, int row, List<QFilter> qFilters) {
		setItemValueByID(key, id, row, -1, qFilters);
	}

	@Override
	@KSMethod
	public void setItemValueByID(String key, Object id, int row, int parentRowIndex) {
		// Non-basedata keys are ignored; otherwise F7 filters are built on the way down the chain.
		IDataEntityProperty property = getProperty(key);
		BasedataProp basedataProp = getBasedataProp(property);
		if (basedataProp == null)
			return;
		DynamicObject entity = getRepository().getDataEntityByField(property, row, parentRowIndex);
		setItemValueByID(property, entity, id);
	}

	@Override
	@KSMethod
	public void setItemValueByID(String key, Object id, int row, int parentRowIndex, List<QFilter> qFilters) {
		IDataEntityProperty property = getProperty(key);
		DynamicObject entity = getRepository().getDataEntityByField(property, row, parentRowIndex);
		setItemValueByID(property, entity, id, qFilters);
	}

	/**
	 * 指定数据包中的属性根据ID直接赋值
	 * 
	 * @param property
	 * @param dataEntity
	 * @param id
	 */
	@Override
	public void setItemValueByID(IDataEntityProperty property, DynamicObject dataEntity, Object id) {
		setItemValueByID(property, dataEntity, id, true);
	}

	@Override
	public void setItemValueByID(IDataEntityProperty property, DynamicObject dataEntity, Object id,
			boolean isShowApproved) {
		BasedataProp basedataProp = getBasedataProp(property);
		if (basedataProp == null) {
			return;
		}
		setItemValueByID(property, dataEntity, id, FilterUtil.buildBaseDataF7QFilters(basedataProp, this, appId,
				basedataProp.getBaseEntityId(), new ArrayList<>(), permissionItem, isShowApproved));
	}

	@Override
	public void setItemValueByID(IDataEntityProperty property, DynamicObject dataEntity, Object id,
			List<QFilter> qFilters) {
		// A null id leaves the field unchanged.
		if (id == null) {
			return;
		}

		BasedataProp basedataProp = getBasedataProp(property);
		if (basedataProp == null) {
			return;
		}

		// setItemValueByID里面加了基资检索字段,增加trigger,外界可以通过qFilter对检索字段进行重新赋值
		BeforeSetItemValueEventArgs e = new BeforeSetItemValueEventArgs(property, dataEntity, id);
		modelEventProxy.fireBeforeSetItemValueByNumber(e);
		qFilters.addAll(e.getQFilters());

		Object newid = id;
		if (property instanceof BasedataProp) {
			DynamicObjectType dt = (DynamicObjectType) basedataProp.getComplexType(dataEntity);
			// The id is converted to the key's type when the classes differ, for example a String
			// id for a Long key, using commons-beanutils ConvertUtils.
			if (dt.getPrimaryKey() != null && id.getClass() != dt.getPrimaryKey().getPropertyType())
				newid = ConvertUtils.convert(id, dt.getPrimaryKey().getPropertyType());
			Map<Object, DynamicObject> basedata = null;
			// With no filters, the object is loaded by key alone; with filters, a key-equals
			// condition is added and the query goes through the filter path.
			if (qFilters.isEmpty()) {
				basedata = loadReferenceDataBatch(dt, new Object[] { newid });
			} else {
				qFilters.add(new QFilter(dt.getPrimaryKey().getName(), "=", newid));
				basedata = loadReferenceDataBatch(dt, qFilters);
			}

			if (basedata.size() > 0) {
				setValue(basedataProp, dataEntity, basedata.values().iterator().next());
			} else {
				setValue(basedataProp, dataEntity, null);
			}
		} else if (property instanceof MulBasedataProp) {
			BasedataEntityType basedataEntityType = (BasedataEntityType) basedataProp.getDynamicComplexPropertyType();
			// Ids come from the text form split on commas, so "1,2" gives "1" and "2", each
			// converted when the key type is not String. The loaded map is written as it is,
			// without reordering.
			Object[] ids = id.toString().split(",");
			Object[] newIds = new Object[ids.length];
			if (basedataEntityType.getPrimaryKey() != null
					&& ids[0].getClass() != basedataEntityType.getPrimaryKey().getPropertyType()) {
				for (int i = 0; i < newIds.length; i++)
					newIds[i] = ConvertUtils.convert(ids[i], basedataEntityType.getPrimaryKey().getPropertyType());
			} else
				newIds = ids;
			Map<Object, DynamicObject> basedata = null;
			if (qFilters.isEmpty()) {
				basedata = loadReferenceDataBatch(basedataEntityType, newIds);
			} else {
				qFilters.add(new QFilter(basedataEntityType.getPrimaryKey().getName(), "in", newIds));
				basedata = loadReferenceDataBatch(basedataEntityType, qFilters);
			}
			if (basedata.size() > 0) {
				setValue(property, dataEntity, basedata);
			} else {
				setValue(property, dataEntity, null);
			}
		}

	}

	@Override
	public String getCurrUserSetting(String key) {
		return "";
	}

	/**
	 * 通过云之家orgId获取组织相关信息<br>
	 * param yzjorgId<br>
	 * return Map<br>
	 */
	@Override
	public Map<String, Object> getOrgbyYzjorgId(String yzjorgId) {
		return null;
	}

	/**
	 * 通过组织相关信息获取云之家所属公司信息<br>
	 * param T org<br>
	 * return<br>
	 */
	@Override
	public <T> Map<String, Object> getCompanyfromOrg(T org) {
		return null;
	}

	/**
	 * 追加分录行
	 * 
	 * @param entryKey
	 *            分录标识
	 * @param row
	 *            在该行后面插入新行
	 * @param count
	 *            批量 一次性新增行数
	 * @return
	 */
	@Override
	public int[] appendEntryRow(String entryKey, int row, int count) {
		// Appends count empty rows after row: in a tree entry, after row's descendants and as
		// siblings of row (same pid); otherwise at row+1, or at the end when row is past the last
		// row. Example: 4 rows, row 1 gives position 2, row 9 gives position 4, and row -1 gives
		// position 0.
		if (StringUtils.isBlank(entryKey)) {
			throw new IllegalArgumentException(
					ResManager.loadKDString(MESSAGE, ABSTRACT_FORM_DATA_MODEL_2, BOS_ENTITY_CORE, new Object[0]));
		}
		EntryProp entryProp = (EntryProp) getProperty(entryKey);
		if (entryProp == null) {
			throw new IllegalArgumentException(
					ResManager.loadKDString(MESSAGE1, ABSTRACT_FORM_DATA_MODEL_3, BOS_ENTITY_CORE, new Object[0]));
		}
		int position = row;
		DynamicObject[] newInsertObj = new DynamicObject[count];
		for (int i = 0; i < count; i++) {
			newInsertObj[i] = new DynamicObject(entryProp.getDynamicCollectionItemPropertyType());
		}
		if ((entryProp instanceof TreeEntryProp) && position >= 0 && position < getEntryRowCount(entryKey)) {
			// 如果是树形分录，取当前选中行的孩子节点的最后一行
			position = TreeEntryProp.getTreeEntryInsertPosition(getEntityEntity(entryKey), row);
			// 设置新插入行的pid为当前行的pid
			Object pid = getEntryEntity(entryKey, row).get("pid");
			for (int i = 0; i < count; i++) {
				newInsertObj[i].set("pid", pid);
			}
		} else {
			int rowCount = getEntryRowCount(entryKey);
			if (row < rowCount) {
				position = position + 1;
			} else {
				position = rowCount;
			}
		}
		return insertEntryRow(entryProp, position, newInsertObj);
	}

	/**
	 * 获取下面节点行索引
	 * 
	 * @param entryKey
	 * @param row
	 * @param includeSelf
	 * @return
	 */
	@Override
	public int[] getEntryNextRows(String entryKey, int row, boolean includeSelf) {
		DynamicObjectCollection entryRows = getEntityEntity(entryKey);
		// Row positions are computed by TreeEntryProp from the whole entry collection.
		return TreeEntryProp.getEntryNextRows(entryRows, row, includeSelf);
	}

	/**
	 * 获取下面节点行数
	 * 
	 * @param entryKey
	 * @param row
	 * @return
	 */
	@Override
	public int getEntryNextRowCount(String entryKey, int row) {
		if (StringUtils.isBlank(entryKey)) {
			throw new IllegalArgumentException(
					ResManager.loadKDString(MESSAGE, ABSTRACT_FORM_DATA_MODEL_2, BOS_ENTITY_CORE, new Object[0]));
		}
		EntryProp entryProp = (EntryProp) this.getProperty(entryKey);
		int nextRowCount = 0;
		// A plain entry counts from row to the end, row included: 5 rows and row 2 give 3. Tree
		// entries delegate to TreeEntryProp.
		if ((entryProp instanceof TreeEntryProp)) {
			DynamicObjectCollection entryRows = getEntityEntity(entryKey);
			nextRowCount = TreeEntryProp.getEntryNextRowCount(entryRows, row);
		} else {
			nextRowCount = getEntryRowCount(entryKey) - row;
		}
		return nextRowCount;
	}

	/**
	 * 插入多行
	 */
	private int[] insertEntryRow(EntryProp prop, int row, DynamicObject[] newInsertObj) {
		// Rows take consecutive positions from index, and inserting them one by one at increasing
		// positions keeps their order. Example: 3 rows and 2 new rows at 1 give positions 1 and 2,
		// seq 2 and 3. A single AfterAddRow reports the first position.
		int cRowCount = getEntryRowCount(prop.getName());
		int index = row;
		boolean isInsert = true;
		if (row >= cRowCount) {
			index = cRowCount;
			isInsert = false;
		}
		int[] position = new int[newInsertObj.length];
		for (int i = 0; i < newInsertObj.length; i++) {
			position[i] = index + i;
			initEntrySysFields(prop.getName(), newInsertObj[i], position[i]);
		}
		if (!isInsert) {
			getRepository().addNewRows(prop.getName(), newInsertObj);
		} else {

			for (int i = 0; i < newInsertObj.length; i++) {
				getRepository().insertEntryRow(prop, position[i], newInsertObj[i]);
			}
		}

		// Defaults are applied after every row is in the repository, then sub-entry rows are made
		// for all of them.
		for (int i = 0; i < newInsertObj.length; i++) {
			setDefaultValue(newInsertObj[i], position[i]);
		}
		createDefaultSubEntity(prop.getName(), newInsertObj);

		// 只针对临时修改的内存对象触发AfterAddRow事件
		if (!isInitialized() && newInsertObj.length > 0) {
			modelEventProxy.fireAfterAddRow(new AfterAddRowEventArgs(prop, toRowDataEntity(newInsertObj), index));
			for (int i = 0; i < newInsertObj.length; i++) {
				dirtyManager.clearDirty(newInsertObj[i]);
			}
		}
		return position;
	}

	@Override
	public EntryInfo getEntryPageInfo(String entryKey) {
		// Paging info for a sub-entry comes from the state of the parent's current row; for other
		// entries it comes from the root's state.
		IDataEntityProperty prop = getProperty(entryKey);
		EntryInfo entryInfo = null;
		// 分录行
		if (prop instanceof SubEntryProp) {
			String parentName = prop.getParent().getName();
			int parentIndex = getEntryCurrentRowIndex(parentName);
			if (parentIndex >= 0) {
				// 根据当前选中子分录行下钻的父分录行
				DynamicObject parentRow = getEntryRowEntity(parentName, parentIndex);
				if (parentRow != null && parentRow.getDataEntityState().getEntryInfos() != null) {
					entryInfo = parentRow.getDataEntityState().getEntryInfos().get(entryKey);
				}
			}
		} else {
			if (getDataEntity().getDataEntityState().getEntryInfos() != null) {
				entryInfo = getDataEntity().getDataEntityState().getEntryInfos().get(entryKey);
			}
		}

		// Without stored info the entry is treated as one page from row 0. Example: 7 rows give
		// start 0, row count 7 and page size 7.
		if (entryInfo == null) {
			entryInfo = new EntryInfo();
			entryInfo.setStartRowIndex(0);
			int entryRowCount = getEntryRowCount(entryKey);
			entryInfo.setRowCount(entryRowCount);
			entryInfo.setPageSize(entryRowCount);
		}
		return entryInfo;
	}

	// 单个缓存过期
	@Override
	public void cacheExpireAfter(int timeout) {
		// Expiry handling is left to the repository.
		this.getRepository().cacheExpireAfter(timeout);
	}

	private Map<Object, DynamicObject> sortBaseDataBySelectionOrder(Map<Object, DynamicObject> baseData,
			BasedataEntityType baseDataEntityType, String[] numberArr, String searchKey) {
		// An empty result gives null, which clears a multi-basedata field when written.
		if (baseData.size() < 1) {
			return null;
		}

		String numberKey = baseDataEntityType.getSearchNumberKey();
		// A single object, or no key to sort by, returns the map unchanged.
		if (baseData.size() == 1 || (StringUtils.isBlank(numberKey) && StringUtils.isBlank(searchKey))) {
			return baseData;
		} else {
			Map<String, DynamicObject> transferData = new HashMap<>(16);
			List<String> list = Arrays.asList(numberArr);

			// Each object is keyed by its search-key value, or by its number when that value is
			// not among the requested ones. Requested keys come first, in request order, and
			// unmatched objects follow. Example: request [B, A] with B, A and C loaded gives B, A,
			// C.
			for (DynamicObject dynamicObject : baseData.values()) {
				String searchKeyId = dynamicObject.getString(searchKey);
				if (!list.contains(searchKeyId)) {
					searchKeyId = dynamicObject.getString(numberKey);
				}
				transferData.put(searchKeyId, dynamicObject);
			}

			Map<Object, DynamicObject> sortedBaseData = new LinkedHashMap<>(16);// 保证顺序

			for (String id : numberArr) {
				if (transferData.containsKey(id)) {
					DynamicObject remove = transferData.remove(id);
					sortedBaseData.put(remove.getPkValue(), remove);
				}
			}
			for (DynamicObject data : transferData.values()) {
				sortedBaseData.put(data.getPkValue(), data);
			}

			return sortedBaseData;
		}
	}

	@Deprecated
	public Map<Object, DynamicObject> sortBaseDataBySelectionOrder(Map<Object, DynamicObject> baseData,
			BasedataEntityType baseDataEntityType, String number) {
		Map<String, DynamicObject> transferData = new HashMap<>(16);
		// Sorts by the number property; for a master-id type of 2 the number is read through the
		// master reference as "master.number". Objects whose number is not among the requested
		// ones are left out.
		String numberKey = baseDataEntityType.getNumberProperty();
		if (StringUtils.isNotBlank(baseDataEntityType.getMasteridPropName())) {
			if (baseDataEntityType.getMasteridType() == 2) {
				// 主从
				IDataEntityProperty masteridProp = baseDataEntityType
						.findProperty(baseDataEntityType.getMasteridPropName());
				RefEntityType refDBType2 = (RefEntityType) ((MasterBasedataProp) masteridProp).getComplexType();
				numberKey = String.format("%s.%s", baseDataEntityType.getMasteridPropName(),
						refDBType2.getNumberProperty());
			}
		}
		if (StringUtils.isBlank(numberKey)) {
			return baseData;
		}
		for (DynamicObject dynamicObject : baseData.values()) {
			String numberId = dynamicObject.getString(numberKey);
			transferData.put(numberId, dynamicObject);
		}
		Map<Object, DynamicObject> sortedBaseData = new LinkedHashMap<>(16);// 保证顺序
		// The number text is split the same way as in setItemValueByNumber, and the output follows
		// that order.
		String[] numberArr = number.split(",|;|；");
		for (String id : numberArr) {
			if (transferData.containsKey(id)) {
				sortedBaseData.put(transferData.get(id).getPkValue(), transferData.get(id));
			}
		}
		return sortedBaseData;
	}

	/**
	 * 分录指定行移到顶部
	 * 
	 * @param key
	 * @param rowIndexs
	 */
	@Override
	@KSMethod
	public void setEntryRowTop(String key, int[] rowIndexs) {
		// Rows are collected before the delete, so the indexes refer to the original order.
		// Inserting them at 0 in reverse keeps their relative order: rows [3, 5] end at 0 and 1.
		List<DynamicObject> moveEntry = new ArrayList<>(16);
		for (int rowIndex : rowIndexs) {
			moveEntry.add(getRepository().getEntryRow(key, rowIndex));
		}
		getRepository().deleteEntryRows(key, rowIndexs);
		EntryProp entryProp = (EntryProp) this.getProperty(key);

		Collections.reverse(moveEntry);
		for (DynamicObject entry : moveEntry) {
			getRepository().insertEntryRow(entryProp, 0, entry);
		}
		if (!isInitialized()) {
			AfterMoveEntryEventArgs afterMoveEntryEventArgs = new AfterMoveEntryEventArgs(
					(EntryProp) this.getProperty(key), rowIndexs, getEntryRowCount(key));
			// 触发分录置顶事件
			modelEventProxy.fireAfterSetEntryTop(afterMoveEntryEventArgs);
		}
	}

	/**
	 * 分录指定行移到尾部
	 * 
	 * @param key
	 * @param rowIndexs
	 */
	@Override
	@KSMethod
	public void setEntryRowBottom(String key, int[] rowIndexs) {
		// Rows are collected before the delete and appended in the order the indexes were given.
		List<DynamicObject> moveEntry = new ArrayList<>(16);
		for (int rowIndex : rowIndexs) {
			moveEntry.add(getRepository().getEntryRow(key, rowIndex));
		}
		getRepository().deleteEntryRows(key, rowIndexs);
		getRepository().addNewRows(key, moveEntry.toArray(new DynamicObject[moveEntry.size()]));
		if (!isInitialized()) {
			AfterMoveEntryEventArgs afterMoveEntryEventArgs = new AfterMoveEntryEventArgs(
					(EntryProp) this.getProperty(key), rowIndexs, getEntryRowCount(key));
			// 触发分录置底事件
			modelEventProxy.fireAfterSetEntryBottom(afterMoveEntryEventArgs);
		}
	}

	/**
	 * Created by the private constructor and shared through the services map; while suspended it
	 * collects property-changed events instead of letting them fire.
	 */
	private PropChangedContainer propChangedContainer;
	/**
	 * Filled lazily from the services map by getTimeService.
	 */
	ITimeService timeService;
}
