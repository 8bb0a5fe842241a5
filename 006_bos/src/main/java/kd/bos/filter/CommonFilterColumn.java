/*
 * Models one column of a common-filter bar: it turns a field into dropdown options, a default
 * selection and a column map for the client. initProperties fills comboItems in one of two ways.
 * For a combo field it copies the property's value map. For a basedata field it runs a permission-
 * and plugin-filtered query capped at 100 rows. It then puts custom compare types first and may
 * compute defaults. setDefaultValues records each column's selection in commonFilters, which
 * item-class and dependent columns read, and loads captions for chosen ids that are not yet
 * offered. createColumn later renders comboItems plus the synthetic no-limit and current-user
 * items into the column map.
 */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.algo.DataSet;
import kd.bos.base.BasedataHelper;
import kd.bos.base.IBasedataController;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.filter.ColumnParam;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterUtil;
import kd.bos.entity.filter.PermissionFilterUtil;
import kd.bos.entity.filter.TypeChange;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.BillTypeProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.property.UserProp;
import kd.bos.form.events.FilterColumnSetFilterEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BaseDataCustomControllerEvent;
import kd.bos.form.field.events.BasedataControllerSourceEnum;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.api.PermissionService;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.ITimeService;
import kd.bos.service.IUserService;
import kd.bos.service.ServiceFactory;
import kd.bos.utils.DbTypeConverter;

/**
* 单据过滤条件列模型：
* <p>
* 包含基本信息：字段标识、数据类型、值类型、比较方式、默认值、值
*/
@KSObject
public class CommonFilterColumn extends FilterColumn {
	/**
	 * When true and the column is not mandatory, addNoLimitOption prepends an item with an empty
	 * value so the user can leave this filter unset.
	 */
	private boolean isNeedNoLimitOption = true;
	/**
	 * Keys of each client item map; COMPARE is set only on the synthetic no-limit and current-user
	 * items, never by getClientItems.
	 */
	private static final String VALUE = "value";
	private static final String CATION = "caption";
	/**
	 * Resource project name passed to ResManager when loading the localized captions of the
	 * synthetic items.
	 */
	private static final String BOS_FORM_CORE = "bos-form-core";
	private static final String COMPARE = "compare";
	
	protected void setNeedNoLimitOption(boolean isNeedNoLimitOption) {
		this.isNeedNoLimitOption = isNeedNoLimitOption;
	}

  /**
   * 已选中的常用过滤值
   */
	private List<Object> selectedCommomFilterFieldValues=new ArrayList<>();
  
  
	/**
	 * Values chosen earlier in this column; getAddtionalItems queries any of them missing from the
	 * first page of basedata so the selection still has a caption. The list is stored as given,
	 * not copied.
	 */
	protected void setSelectedCommomFilterFieldValues(List<Object> selectedCommomFilterFieldValues) {
		this.selectedCommomFilterFieldValues = selectedCommomFilterFieldValues;
	}

	public CommonFilterColumn(){}

    public CommonFilterColumn(String fieldName) {
       super(fieldName);
    }

    /**
     * Raw configured default; initDefaultValues splits it on commas, so "1,2" becomes two default
     * values and "1" a single one.
     */
    private String defValue;
    private boolean mustInput;
    /**
     * createColumn sends false instead of this flag for item-class-type and user columns.
     */
    private boolean is_Multi;
    private boolean is_Custom;

    /**
    * 默认值
     */
    @SimplePropertyAttribute
    public String getDefValue() {
		return defValue;
	}


    public void setDefValue(String defValue) {
		this.defValue = defValue;
	}

    /**
    * 必填
     */
    @SimplePropertyAttribute(name = "MustInput")
    public boolean isMustInput() {
		return mustInput;
	}



	/**
    * 设置必填
     */
    public void setMustInput(boolean value) {
		mustInput = value;
	}

	/**
	 * 多选
	 */
	@SimplePropertyAttribute(name = "Multi")
	public boolean isMulti() {
		return is_Multi;
	}

	/**
	 * 设置多选
	 */
	public void setMulti(boolean isMulti) {
		this.is_Multi = isMulti;
	}

	/**
	 * 自定义下拉
	 */
	@SimplePropertyAttribute(name = "Custom")
	public boolean isCustom() {
		return is_Custom;
	}

	/**
	 * 设置自定义下拉
	 */
	public void setCustom(boolean isCustom) {
		this.is_Custom = isCustom;
	}

   
    /**
     * Options offered by the column. initProperties fills them only while empty. setDefaultValues,
     * addNoLimitOption, addConstant and addCustomCompareTypes then grow the list in place. The
     * getter returns this live list.
     */
    protected List<ComboItem> comboItems = new ArrayList<>();
    
    /**
    * 下拉项集合
     */
    @CollectionPropertyAttribute(collectionItemPropertyType =ComboItem.class)
    public List<ComboItem> getComboItems() {
		return comboItems;
	}


    @KSMethod
	public void setComboItems(List<ComboItem> comboItems) {
		this.comboItems = comboItems;
	}


	/**
	 * Each listener gets the event built in getBaseDataItems before the basedata query runs, so
	 * changes it makes to the filters or the order reach that query through the event.
	 */
	private List<Consumer<SetFilterEvent>> setFilterListeners=new ArrayList<>();
	
	/**
	 * Text of the last non-null value passed to setConstantDefaultValue; getCompares appends it to
	 * the inherited compares.
	 */
	private String compare;
	
	public void addSetFilterListeners(Consumer<SetFilterEvent> setFilterListener){
		setFilterListeners.add(setFilterListener);
	}


	public List<Consumer<SetFilterEvent>> getSetFilterListeners() {
		return setFilterListeners;
	}

	public void setSetFilterListeners(List<Consumer<SetFilterEvent>> setFilterListeners) {
		this.setFilterListeners = setFilterListeners;
	}


	/**
	 * Stores the defaults, publishes them to commonFilters, and for basedata columns makes sure
	 * each chosen id has an option. Example: with defaults "", "5", "7" and "5" already in
	 * topPkList, the blank and "5" are skipped. Only 7, converted to the key's db type, is read
	 * from the cache and appended as an item. "7" then joins topPkList, so a later call does not
	 * read it again.
	 */
	@Override
	public void setDefaultValues(List<Object> defaultValues) {
		super.setDefaultValues(defaultValues);
		// Values are recorded when dependFieldMap has this field name as a key, or when there is
		// no context, or when the context has no control filter for this field; otherwise the
		// previous entry in commonFilters stays.
		if(dependFieldMap.containsKey(this.getFieldName()) || (context!= null && !context.getControlFiltersMap().containsKey(getFilterFieldName()))|| context==null) {
			//记录当前过滤值，供依赖字段使用
			addCommonFilter(this.getFieldName(),this.getDefaultValues());
		}
		// The id lookup below needs entity metadata and a resolved filter field; without them only
		// the defaults and commonFilters are updated.
		if(entityType==null || !isEntityField() || getFilterField()==null ) {
			return;
		}
    	IDataEntityProperty latestParent = getLatestParent();
    	// User fields, and basedata fields filtered through a combo, boolean or date sub-property,
    	// are not looked up as basedata ids here.
    	if(latestParent instanceof UserProp) {
    		return;	
    	}
        if (!(latestParent instanceof BasedataProp) || (filterField.getFieldProp() instanceof ComboProp) || (filterField.getFieldProp() instanceof BooleanProp) || (filterField.getFieldProp() instanceof DateTimeProp)) {
            return;
        }
        List<Object> missingPkIds = new ArrayList<>();
        Map<String, ComboItem> comboItemMap = new HashMap<String, ComboItem>();
        BasedataProp basedataProp = (BasedataProp) latestParent;
        // The key's db type lets string defaults such as "7" be converted to the real key type
        // before the cache read.
        int dbType = basedataProp.getComplexType().getPrimaryKey().getDbType();
        for (ComboItem comboItem : getComboItems()) {
        	comboItemMap.put( comboItem.getValue(), comboItem);
        }
        for(Object defaultValue:defaultValues) {
        	// A value is loaded only if it is non-blank, not already loaded (topPkList) and not
        	// already the value of a combo item.
        	if(StringUtils.isNotBlank(defaultValue) && !topPkList.contains(defaultValue.toString()) && !comboItemMap.containsKey(defaultValue)) {
        		missingPkIds.add(DbTypeConverter.safeConvert(dbType, defaultValue));
        	}
        }
        if (!missingPkIds.isEmpty()) {
        	BasedataEntityType dt = getBaseDataEntityType(basedataProp);
        	String pkField=dt.getPrimaryKey().getName();
        	List<ComboItem> dataItems = new ArrayList<>();
        	String nameField = getNameField(basedataProp,dt,pkField);
            List<String> selectFields = new ArrayList<String>();
            selectFields.add("id");
            selectFields.add(nameField);
            // The cache read goes through a sub entity type holding only id and the display field,
            // and items are built from whatever rows it returns.
            MainEntityType mainEntityType = (MainEntityType) EntityMetadataCache.getSubDataEntityType(dt.getName(), selectFields);
            Map<Object, DynamicObject> filterSchemeMap = BusinessDataReader.loadFromCache(missingPkIds.toArray(), mainEntityType);
            DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection(mainEntityType, null);
            dynamicObjectCollection.addAll(filterSchemeMap.values());
        	createBaseDataComboItems(dataItems,pkField,nameField,dynamicObjectCollection);
        	getComboItems().addAll(dataItems);

           // Every requested id is marked as loaded, including one the cache returned no row for,
           // so later calls skip it.
           for(Object missingPkId:missingPkIds) {
           	topPkList.add(missingPkId.toString());
           }
		}
    }

	/**
	 * Passes the value on as the default and, when non-null, also keeps its text in compare for
	 * getCompares; a null leaves compare as it was.
	 */
	public void setConstantDefaultValue(Object defaultValue) {
		this.setDefaultValues(defaultValue);
		if(defaultValue!=null) {
			compare=defaultValue.toString();
		}
	}


	/**
	 * Adds the constant compare, if any, to the list obtained from the parent class and returns
	 * that same list.
	 */
	@Override
	protected List<Object> getCompares() {
		List<Object> compares = super.getCompares();
		if(compare != null) {
			compares.add(compare);
		}
		return compares;
	}
	/**
	 * Renders comboItems first, then adds the no-limit item at the front and the current-user
	 * constants at the end. Those two steps insert into comboItems and clientItems at the same
	 * positions, so both lists keep the same order. defaultValues come from the parent class, so
	 * the client gets what setDefaultValues stored.
	 */
	@Override
	public Map<String, Object> createColumn() {
		Map<String, Object> map = super.createColumn();
		List<Map<String, Object>> clientItems = getClientItems();
		addNoLimitOption(clientItems);
		addConstant(clientItems);
		map.put("items", clientItems);
		// Item-class-type and user columns are sent as single-select whatever isMulti returns.
		if(isEntityField() && getFilterField() != null && (getLatestParent() instanceof ItemClassTypeProp || getLatestParent() instanceof UserProp)) {
			map.put("isMulti",false);
		}else {
			map.put("isMulti",isMulti());
		}
		map.put("isCustom",is_Custom);
		map.put("mustInput", mustInput);
		map.put("defaultValues", super.getDefaultValues());
		fireAfterCreateColumn(clientItems,map);
		return map;
	}
	
    /**
     * Only basedata properties get this callback. ColumnParam carries the multi-org flag and the
     * live clientItems list, so the property can change both the items and the map before
     * createColumn returns it.
     */
    protected void fireAfterCreateColumn(List<Map<String, Object>> clientItems, Map<String, Object> map) {
    	IDataEntityProperty prop = getLatestParent();
    	if(prop instanceof BasedataProp) {
    		BasedataProp bProp = (BasedataProp)prop;
    		ColumnParam param=new ColumnParam(this.getContext().isMultiOrgQuery());
    		param.setClientItems(clientItems);
    		//主业务组织逻辑的特殊处理
    		if(context.isIsolationOrg() && isMainOrgProp(bProp) && !this.getContext().isMultiOrgQuery()) {
    			// With org isolation on a main-org field outside a multi-org query, items with a
    			// blank value are dropped from the client list only; comboItems still holds them.
    			clientItems.removeIf(item->StringUtils.isBlank(item.get(VALUE)));
    		}
    		bProp.afterCreateFilterColumn(map, param);
    	}
	}



	/**
	 * Copies the combo property's value map one to one into caption/value items in its order; an
	 * empty value map yields an empty list.
	 */
	protected List<ComboItem> getComboItems(ComboProp comboProp) {
		List<ComboItem> thisComboItems = new ArrayList<>(10);
		List<ValueMapItem> valueMapItems = comboProp.getComboItems();
		for (ValueMapItem valueMapItem:valueMapItems) {

			ComboItem comboItem = new ComboItem(valueMapItem.getName(), valueMapItem.getValue());
			thisComboItems.add(comboItem);
		}
		return thisComboItems;
	}
	/**
	 * Keyed by field name; in the code shown, setDefaultValues only checks whether this column's
	 * name is a key.
	 */
	private Map<String, List<DependField>> dependFieldMap = new HashMap<>();
	protected void setDependFieldMap(Map<String, List<DependField>> dependFieldMap) {
		this.dependFieldMap = dependFieldMap;
	}

	/**
	 * Field name to currently selected values. setCommonFilters stores the given map without
	 * copying, so columns given the same map see each other's selections. getBaseDataEntityType
	 * reads it for item-class columns, and getDependFilter reads it for dependent columns.
	 */
	private Map<String, List<Object>> commonFilters = new HashMap<>();

	protected void setCommonFilters(Map<String, List<Object>> commonFilters) {
		this.commonFilters = commonFilters;
	}

	protected Map<String, List<Object>> getCommonFilters() {
		return commonFilters;
	}

	/**
	 * Replaces any earlier values for the field, storing the list as given.
	 */
	void addCommonFilter(String fieldName, List<Object> filterValues) {
		this.commonFilters.put(fieldName, filterValues);
	}

	/**
	 * Collects the column's own filters and adds type-specific ones. For an assistant prop that is
	 * its group filter, if set. For a bill-type prop on an entity named X it is billformid = X;
	 * without entity metadata the context's bill form id is used. The special data-permission
	 * filter for viewing the basedata entity is attached to the event separately from the filter
	 * list.
	 */
	private FilterColumnSetFilterEvent getSetFilterEvent(BasedataProp basedataProp, String orderBy) {
		List<QFilter> filters = getFilter(basedataProp);
		// 辅助资料带上分组过滤，单据类型按单据标识过滤
		if(basedataProp instanceof AssistantProp) {
			AssistantProp assProp = (AssistantProp)basedataProp;
			if (assProp.getGroupQFilter() != null) {
				filters.add(assProp.getGroupQFilter());
			}
		} else if(basedataProp instanceof BillTypeProp) {
			IDataEntityType et = getEntityType();
			String formId;
			if( et != null) {
				formId = et.getName();
			} else {
				formId = getContext().getBillFormId();
			}
			filters.add(new QFilter("billformid", "=", formId));
		}
		FilterColumnSetFilterEvent setFilterEvent = new FilterColumnSetFilterEvent(this, filters, orderBy,  getCommonFilters());
		QFilter specialDataPermQFilter = PermissionFilterUtil.getSpecialDataPermissionFilter(getAppId(),
				basedataProp.getBaseEntityId(), "view",
				getView().getService(ITimeService.class),
				getView().getService(IUserService.class));
		setFilterEvent.setSpecialDataPermQFilter(specialDataPermQFilter);
		return setFilterEvent;
	}

	/**
	 * Listeners run in registration order on one event object, so later ones see what earlier ones
	 * changed.
	 */
	private void fireSetFilterListeners(SetFilterEvent setFilterEvent) {
		for (Consumer<SetFilterEvent> consumer : setFilterListeners) {
			consumer.accept(setFilterEvent);
		}
	}

	/**
	 * String ids already present as items. getBaseDataItems resets it to the first page, and extra
	 * loads extend it, so setDefaultValues does not fetch those ids again.
	 */
	private List<String> topPkList = new ArrayList<String>();

		/**
		 * Cache for getFilterField; once set it is returned without being recomputed.
		 */
		private FilterField realFilterField;

	/**
	 * Loads items for previously selected values the first query did not return. Example: the page
	 * returned "1" and "2" and the selection is "2" and "9". Only 9 is converted to the key's db
	 * type and queried, under the same filters plus pk in (9). Ids it returns are added to
	 * topPkList.
	 */
	private List<ComboItem> getAddtionalItems(List<QFilter> qFilters, String orderBy, String pkField, int pkDbType, List<String> pkList,
			String baseDataEntityId, String selectFields, String nameField) {
		List<ComboItem> dataItems = new ArrayList<>();
		List<Object> missingPkIds = new ArrayList<>();
		for(Object selectedCommomFilterFieldValue:selectedCommomFilterFieldValues) {
			if(!pkList.contains(selectedCommomFilterFieldValue)){
				missingPkIds.add(DbTypeConverter.safeConvert(pkDbType, selectedCommomFilterFieldValue));
			}
	     } 
	   if(missingPkIds.isEmpty()) {
		   return dataItems;
	   }
	   // The id filter is added to the caller's filter list, so the extra query keeps the
	   // permission, rule and listener filters of the first one.
	   qFilters.add(new QFilter(pkField,"in", missingPkIds));
	   DynamicObjectCollection queryBaseDataCollections = queryBaseDataCollections(qFilters.toArray(new QFilter[0]),orderBy, baseDataEntityId, selectFields);
       List<String> otherPkList = createBaseDataComboItems(dataItems,pkField,nameField,queryBaseDataCollections);
       topPkList.addAll(otherPkList);
       return dataItems;
	}


	/**
	 * Appends each comma-separated field's string value followed by a space. Example:
	 * "number,name" with values A01 and B gives "A01 B ", and a single field also ends with a
	 * space.
	 */
	private String getDisplayNameValue(DynamicObject dynamicObject, String nameField) {
		StringBuilder displayNameValue = new StringBuilder();
		if(nameField.split("\\,").length>1) {
			for(String thisNameField : nameField.split("\\,")) {
				displayNameValue.append(dynamicObject.getString(thisNameField));
				displayNameValue.append(" ");
			}
	   } else {
		   displayNameValue.append(dynamicObject.getString(nameField));
		   displayNameValue.append(" ");
	   }
		return displayNameValue.toString();
	}


	/**
	 * Builds the column's basedata options. It fires the listeners, adds the field's data rule,
	 * then picks one of two paths. Dimension fields that are orgs, and main-org fields when no
	 * dimension field is used, go through the permission org lookup. All others use a plain query,
	 * narrowed to enabled records where enable is a status field. Both paths are called with a
	 * limit of 100. topPkList is reset to the returned ids, then selected values outside them are
	 * appended.
	 */
	private List<ComboItem> getBaseDataItems(BasedataProp basedataProp) {
		List<ComboItem> dataItems = new ArrayList<>();
		BasedataEntityType dt = getBaseDataEntityType(basedataProp);
		FilterColumnSetFilterEvent setFilterEvent = getSetFilterEvent(basedataProp, dt.getNumberProperty());
		fireSetFilterListeners(setFilterEvent);
		String baseDataEntityId = dt.getName();
		String pkField = dt.getPrimaryKey().getName();
		int pkDbType = dt.getPrimaryKey().getDbType();
		String nameField = getNameField(basedataProp,dt,pkField);
		// Only "id" is selected when it is the display field; otherwise the key is selected too,
		// for example "id,number,name" for a two-field display.
		String selectFields = nameField;
		if (!("id".equalsIgnoreCase(nameField))) {
			selectFields = pkField + "," + nameField;
		}
		boolean isMainOrg = isMainOrgProp(basedataProp);
		String orderBy = setFilterEvent.getOrderBy();
		List<QFilter> qfilters = setFilterEvent.getMergeQFilters();
		String entityId = getEntityType().getName();
		// The request's user id must be numeric; parseLong throws otherwise.
		long userId = Long.parseLong(RequestContext.get().getUserId());
		PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
		//取该字段的数据规则过滤
		QFilter dataRuleFilter = permissionService
			.getDataRuleForBdProp(userId, this.getAppId(), entityId, this.getFieldName(), "47150e89000000ac");
		// A null rule means the field has no data rule to add.
		if(dataRuleFilter != null){
			qfilters.add(dataRuleFilter);
		}

		//判断过滤方案是否用到了控制策略中的维度过滤
		boolean isNeedPerm = false;
		// A dimension field key equal to the literal text "null" counts as no dimension field.
		String dimFldKey = getEntityType().getPermissionControlType().getDataDimensionField();
		boolean isControlFuction = getEntityType().getPermissionControlType().isControlFunction();
		//是否启用了维度控制字段
		boolean isUseDimField =
			(isControlFuction && StringUtils.isNotBlank(dimFldKey) && !"null".equals(dimFldKey));
		//查看维度控制字段是否是辅助维度字段
		String dimAssistFidKey = getEntityType().getPermissionControlType().getDataAssistDimensionField();
		//当前字段为维度字段，则取控制策略
		if(isUseDimField && (dimFldKey.equals(basedataProp.getName())
			|| (StringUtils.isNotBlank(dimAssistFidKey) && dimAssistFidKey.equals(basedataProp.getName())))){
			//组织类型按权限组织查询
			if(basedataProp instanceof OrgProp){
				// Org dimension fields take the permission org path below instead of an explicit
				// id filter.
				isNeedPerm = true;
			}else{
				//基础资料维度，通过控制策略获取过滤组织
				HasPermOrgResult hasPermOrgResult =
					permissionService.getAppointFieldPermOrgs(userId,this.getAppId(),entityId,
						"47150e89000000ac",basedataProp.getName());
				//如果能查看所有数据，则不用过滤
				if(!hasPermOrgResult.hasAllOrgPerm()){
					// Without permission on all orgs, the options are limited to the permitted
					// ids; with it, no filter is added.
					QFilter idFilter = new QFilter("id","in",hasPermOrgResult.getHasPermOrgs());
					qfilters.add(idFilter);
				}
			}
		}else if(!isUseDimField && isMainOrg) {
			// A main-org field is permission-filtered only when no dimension field is in use.
			isNeedPerm = true;
		}
		DynamicObjectCollection dynamicObjectCollection;
		if(isNeedPerm) {
			ListShowParameter param = new ListShowParameter();
			if (basedataProp instanceof OrgProp) {
				param.getCustomParams().putAll(((OrgProp) basedataProp).getShowFormCustomParams());
			}
			// Controller plugins of the basedata type add core filters to the event. The
			// listener's orderBy is not used on this path: rows are sorted by the number property,
			// or by the key when there is none.
			param.getListFilterParameter().getQFilters().addAll(qfilters);
			BaseDataCustomControllerEvent event = new BaseDataCustomControllerEvent(this ,param,
					BasedataControllerSourceEnum.COMMON);
			List<IBasedataController> controllers = BasedataHelper.createPlugin(dt.getBasedataControllersProp());
			for(IBasedataController controller : controllers) {
				controller.buildBaseDataCoreFilter(event);
			}
			if(!event.getQfilters().isEmpty()) {
				setFilterEvent.getBasedataCoreQFilters().addAll(event.getQfilters());
			}
			dynamicObjectCollection = PermissionFilterUtil.getMainOrgIds(basedataProp,
					entityId, this.getAppId(),
					setFilterEvent.joinAllQFiltersToAnd(), selectFields, StringUtils.isNotEmpty(dt.getNumberProperty())?dt.getNumberProperty():pkField, 100);
		}else {
			IDataEntityProperty enableProp = EntityMetadataCache.getDataEntityType(dt.getName()).findProperty("enable");
			// Disabled records are excluded with enable = "1" only when enable is a bill-status
			// property.
			if(enableProp instanceof BillStatusProp) {
				qfilters.add(new QFilter("enable", "=", "1"));
			}
			QFilter[] qFilters = qfilters.toArray(new QFilter[0]);
			dynamicObjectCollection = queryBaseDataCollections(qFilters,orderBy, baseDataEntityId, selectFields);
		}
		List<String> pkList = createBaseDataComboItems(dataItems,pkField,nameField,dynamicObjectCollection);
		// The id list is rebuilt from this page, so ids from any earlier load are forgotten before
		// the extra items are added.
		topPkList.clear();
		topPkList.addAll(pkList);
		dataItems.addAll(getAddtionalItems(setFilterEvent.getMergeQFilters(),orderBy, pkField, pkDbType, pkList,
				baseDataEntityId, selectFields, nameField));
		return dataItems;
	}

	/**
	 * Chooses the field shown as caption. It starts from the filtered property's name. If that is
	 * the key, the number or the basedata prop itself, and a display prop is set, it is replaced.
	 * A display prop containing "name", for example "number,name", gives the name property,
	 * "number" gives the number property, and anything else is used as is. A blank result falls
	 * back to the key.
	 */
	private String getNameField(BasedataProp basedataProp,BasedataEntityType dt,String pkField) {
		String nameField = super.getFilterField().getFieldProp().getName();
		if ((nameField.equalsIgnoreCase(pkField) || nameField.equalsIgnoreCase(dt.getNumberProperty())
				|| super.getFilterField().getFieldProp() instanceof BasedataProp)
				&& StringUtils.isNotBlank(basedataProp.getDisplayProp())) {
			if (basedataProp.getDisplayProp().contains("name")) {
				nameField = dt.getNameProperty();
			} else if ("number".equalsIgnoreCase(basedataProp.getDisplayProp())) {
				nameField = dt.getNumberProperty();
			} else {
				nameField = basedataProp.getDisplayProp();
			}
		}
		nameField = StringUtils.isNotBlank(nameField) ? nameField : pkField;
		return nameField;
	}
	
	/**
	 * Appends one item per row with the key as a string value, and returns those keys in row
	 * order.
	 */
	private List<String> createBaseDataComboItems(List<ComboItem> dataItems,String pkField,String nameField,DynamicObjectCollection dynamicObjectCollection) {
		List<String> pkList = new ArrayList<>();
		for (DynamicObject dynamicObject : dynamicObjectCollection) {
			String pkId = dynamicObject.getString(pkField);
			pkList.add(pkId);
			ComboItem comboItem = new ComboItem(new LocaleString(getDisplayNameValue(dynamicObject, nameField)), pkId);
			dataItems.add(comboItem);
		}
		return pkList;
	}
	/**
	 * Runs a query of at most 100 rows under the given filters. When the column's parent is
	 * basedata, its type's controller plugins may add core filters first. The DataSet is closed by
	 * try-with-resources after conversion to plain objects.
	 */
	private DynamicObjectCollection queryBaseDataCollections(QFilter[] qFilters,String orderBy,String baseDataEntityId,String selectFields){
		ORM orm = ORM.create();
		List<QFilter> listFilters = new ArrayList<QFilter>();
		listFilters.addAll(Arrays.asList(qFilters));
		IDataEntityProperty latestParent = getLatestParent();
		if(latestParent instanceof BasedataProp) {
			ListShowParameter param = new ListShowParameter();
			if (latestParent instanceof OrgProp) {
				param.getCustomParams().putAll(((OrgProp) latestParent).getShowFormCustomParams());
			}
			param.getListFilterParameter().getQFilters().addAll(listFilters);
			BaseDataCustomControllerEvent event = new BaseDataCustomControllerEvent(this ,param,
					BasedataControllerSourceEnum.COMMON);
			BasedataEntityType dt = getBaseDataEntityType((BasedataProp) latestParent);
			List<IBasedataController> controllers = BasedataHelper.createPlugin(dt.getBasedataControllersProp());
			for(IBasedataController controller : controllers) {
				controller.buildBaseDataCoreFilter(event);
			}
			if(!event.getQfilters().isEmpty()) {
				listFilters.addAll(event.getQfilters());
			}
		}
		// The query key joins this class name and the entity id.
		try (DataSet ds = orm.queryDataSet(CommonFilterColumn.class.getName() + "." + baseDataEntityId, baseDataEntityId,
				selectFields, listFilters.toArray(new QFilter[0]), orderBy, 100)) {
			return orm.toPlainDynamicObjectCollection(ds);
		}
	}
	
	/**
	 * For item-class props the real entity type comes from the first value selected in the type
	 * column, read from commonFilters. If that value is the entity name T, T's metadata is used;
	 * with no or blank selection the prop's complex type is kept. The result is cast, so it must
	 * be a basedata type.
	 */
	@Override
	protected BasedataEntityType getBaseDataEntityType(BasedataProp basedataProp) {
		IDataEntityType complexType = basedataProp.getComplexType();
		//针对分类属性的特殊处理，取分类实际基础资料的id去分组获取
		if(basedataProp instanceof ItemClassProp) {
			String typePropName = ((ItemClassProp)basedataProp).getTypePropName();
			List<Object> itemTypeList = getCommonFilters().get(typePropName);
			if(itemTypeList!=null&& !itemTypeList.isEmpty() && StringUtils.isNotEmpty(itemTypeList.get(0).toString())) {
				complexType = EntityMetadataCache.getDataEntityType(itemTypeList.get(0).toString());
			}
		}
		return (BasedataEntityType)complexType;
	}


	
	/**
	 * Adds the no-limit item once: when comboItems already holds an equal item, getClientItems has
	 * rendered it and nothing is inserted. It is skipped for mandatory columns or when
	 * isNeedNoLimitOption is false.
	 */
	protected void addNoLimitOption(List<Map<String, Object>> clientItems) {
		ComboItem comboItem = new ComboItem(new LocaleString(ResManager.loadKDString("不限","CommonFilterColumn_0",BOS_FORM_CORE,new Object[0])),  "");
		if(isNeedNoLimitOption && !mustInput && !comboItems.contains(comboItem)) {
			comboItems.add(0, comboItem);
			Map<String, Object> clientItem = new HashMap<>();
			clientItem.put(CATION, comboItem.getCaption());
			clientItem.put(VALUE, comboItem.getValue());
			clientItem.put(COMPARE, comboItem.getValue());
			clientItems.add(0, clientItem);
		}
	}
	
	/**
	 * For a user field filtered on its key, appends the current-user item with value "103" and the
	 * not-current-user item with value "104" to both lists; each value is also sent as the item's
	 * compare key.
	 */
	protected void addConstant(List<Map<String, Object>> clientItems) {
		//添加下拉
		if(getFilterField() != null && (getLatestParent() instanceof UserProp) && (getFilterField().getFieldProp() instanceof PKFieldProp )) {
			ComboItem comboItem = new ComboItem(new LocaleString(ResManager.loadKDString("当前用户","CommonFilterColumn_1",BOS_FORM_CORE,new Object[0])),  "103");
			comboItems.add(comboItem);
			Map<String, Object> clientItem = new HashMap<>();
			clientItem.put(CATION, comboItem.getCaption());
			clientItem.put(VALUE, comboItem.getValue());
			clientItem.put(COMPARE, comboItem.getValue());
			clientItems.add(clientItem);
			//非当前用户
			comboItem = new ComboItem(new LocaleString(ResManager.loadKDString("非当前用户","CommonFilterColumn_2",BOS_FORM_CORE,new Object[0])),  "104");
			comboItems.add(comboItem);
			clientItem = new HashMap<>();
			clientItem.put(CATION, comboItem.getCaption());
			clientItem.put(VALUE, comboItem.getValue());
			clientItem.put(COMPARE, comboItem.getValue());
			clientItems.add(clientItem);
		}
	}
	
	/**
	 * One caption/value map per item in comboItems order; no compare key is set here.
	 */
	protected List<Map<String, Object>> getClientItems() {
		List<Map<String, Object>> clientItems = new ArrayList<>(10);
		for (ComboItem comboItem:comboItems) {
			Map<String, Object> clientItem = new HashMap<>();
			clientItem.put(CATION, comboItem.getCaption());
			clientItem.put(VALUE, comboItem.getValue());
			clientItems.add(clientItem);
		}
		return clientItems;

	}

	/**
	 * Items are computed only when comboItems is empty, so items set beforehand are kept. Custom
	 * compare types then go in front. Defaults are computed only outside lookup mode and when the
	 * context asks for them. The context is read here without a null check, unlike in
	 * setDefaultValues.
	 */
	@Override
	public void initProperties() {
		if(isEntityField()) {
            super.initProperties();
            if(comboItems.isEmpty()) {
            	comboItems.addAll(getRunTimeComboItems());
            }
            addCustomCompareTypes();
		}
        if(!context.isLookup()&&context.isInitDefaultValues()) {
	        initDefaultValues();
        }
	}

	@Override
	void fixContext() {
		super.fixContext();
		//新增的列补充自定义比较方式
		if(isNewAdded()) {
			addCustomCompareTypes();
		}
	}

	/**
	 * Inserts the compare types at index 0 in their own order, ahead of every item already
	 * present.
	 */
	private void addCustomCompareTypes() {
		List<ComboItem> customCompareTypeComboItems = new ArrayList<>(10);
		for (CompareType compareType : getCustomCompareTypes()){
			ComboItem comboItem = new ComboItem(compareType.getName(), compareType.getId());
			customCompareTypeComboItems.add(comboItem);
		}
		comboItems.addAll(0, customCompareTypeComboItems);
	}

	/**
	 * Picks the default main org among the numeric item values.
	 */
	protected void initDefaultOrgId(){
		setDefaultValue(getDefaultOrgId().toString());
	}
	
	/**
	 * Uses the smallest numeric item value as default, or sets null when there is none.
	 */
	protected void initDefaultDimObjId() {
		Long defaultDimObjId = getDefaultDimObjId();
		if(defaultDimObjId != null) {
			setDefaultValue(defaultDimObjId.toString());
		}
		else {
			setDefaultValue(null);
		}
	}

	/**
	 * Blank values such as the no-limit item are skipped; every other value must parse as a long.
	 */
	private Long getDefaultOrgId() {
		//根据下拉项中的组织取默认主业务组织
		List<Long> mainOrgIds = new ArrayList<>(10);
		for (ComboItem comboItem : comboItems) {
			if(StringUtils.isBlank(comboItem.getValue())){
				continue;
			}
			Long orgId = Long.parseLong(comboItem.getValue());
			mainOrgIds.add(orgId);
		}
		return PermissionFilterUtil.getDefaultMainOrgId(mainOrgIds);
	}
	
	/**
	 * Example: items "", "30" and "12" give 12; items with only blank values give null.
	 */
	private Long getDefaultDimObjId() {
		//取下拉项中的最小值作为默认维度值
		List<Long> dimObjIds = new ArrayList<>(10);
		for (ComboItem comboItem : comboItems) {
			if(StringUtils.isBlank(comboItem.getValue())){
				continue;
			}
			Long orgId = Long.parseLong(comboItem.getValue());
			dimObjIds.add(orgId);
		}
		if(!dimObjIds.isEmpty()) {
			return Collections.min(dimObjIds);
		}
		return null;
	}

	/**
	 * An org or dimension default is set first, then a non-blank defValue is applied after it and
	 * replaces it. Example: defValue "a,b" becomes the two defaults "a" and "b".
	 */
	@Override
	protected void initDefaultValues(){
			//主业务组织的特殊处理，默认值逻辑
			//判断过滤方案是否用到了控制策略中的维度过滤
			String dimFldKey = getEntityType().getPermissionControlType().getDataDimensionField();
			boolean isControlFuction = getEntityType().getPermissionControlType().isControlFunction();
			//是否启用了维度控制字段
			boolean isUseDimField =
					(isControlFuction && StringUtils.isNotBlank(dimFldKey) && !"null".equals(dimFldKey));
			//当前字段为维度字段，则按维度取默认值
			if (isEntityField() && getFilterField() != null && (getLatestParent() instanceof MainOrgProp) && !isUseDimField) {
				initDefaultOrgId();
			} else if(isEntityField() && getFilterField() != null && isUseDimField && (getLatestParent() instanceof BasedataProp)
					&& (getLatestParent().getName().equals(dimFldKey))) {
				if (getLatestParent() instanceof OrgProp) {
					initDefaultOrgId();
				} else {
					initDefaultDimObjId();
				}
			}
			if (StringUtils.isNotBlank(defValue)) {
				if (defValue.indexOf(',') > -1) {
					List<Object> defaultValues = new ArrayList<>(10);
					for (String defVal: defValue.split(",")) {
						defaultValues.add(defVal);
					}
					setDefaultValues(defaultValues);
				} else {
					setDefaultValue(defValue);
				}
			}
	}

	/**
	 * Basedata fields, other than users and those filtered through a combo, boolean or date
	 * sub-property, are queried. Combo fields use their value map, and any other field gets an
	 * empty list.
	 */
	protected  List<ComboItem> getRunTimeComboItems(){
		List<ComboItem> dataItems = new ArrayList<>();
    	IDataEntityProperty latestParent = getLatestParent();
    	if (!(latestParent instanceof UserProp) && latestParent instanceof BasedataProp && !(filterField.getFieldProp() instanceof ComboProp) && !(filterField.getFieldProp() instanceof BooleanProp) && !(filterField.getFieldProp() instanceof DateTimeProp)){
			dataItems = getBaseDataItems((BasedataProp)latestParent);
		} else if (getFilterField().getFieldProp() instanceof ComboProp){
			dataItems = getComboItems((ComboProp)getFilterField().getFieldProp());
		}
		return dataItems;
	}

	/**
	 * 基础资料字段转换为按主键过滤的字段
	 */
	@Override
	public FilterField getFilterField() {
		// The first call decides the result. For basedata sources it is rebuilt to filter on the
		// basedata key. With two ref props, ref2 becomes the key of ref1's basedata type. With
		// one, ref1 becomes the key of the source prop's basedata type.
		if(realFilterField !=null) {
			return realFilterField;
		}
		realFilterField = super.getFilterField();
		if(filterField == null || !(filterField.getSrcFieldProp() instanceof BasedataProp) || (filterField.getFieldProp() instanceof ComboProp) || (filterField.getFieldProp() instanceof BooleanProp) || (filterField.getFieldProp() instanceof DateTimeProp)) {
			return realFilterField;
		}
    	 if(filterField.getRefProp2()!=null) {
			 IDataEntityType dataEntityType = ((BasedataProp) filterField.getRefProp1()).getDynamicComplexPropertyType();
			 IDataEntityProperty refProp2 = dataEntityType.getPrimaryKey();
			 realFilterField= new FilterField(getEntityType(), filterField.getSrcFieldProp(), filterField.getRefProp1(),refProp2, dataEntityType.getName());
	     }else {
	    	 IDataEntityType dataEntityType = ((BasedataProp) filterField.getSrcFieldProp()).getDynamicComplexPropertyType();
			 IDataEntityProperty refProp1 = dataEntityType.getPrimaryKey();
	    	 realFilterField= new FilterField(getEntityType(), filterField.getSrcFieldProp(), refProp1,null,dataEntityType.getName());
	     }
    	// For query entities the prefix before the source field name is put back. Example: column
    	// "entry.material" with filter field "material.id" gives prefix "entry." and field
    	// "entry.material.id". getFilterField here returns the cached new field, so it does not
    	// rebuild it.
    	if(getEntityType() instanceof QueryEntityType) {
    		//查询实体时，字段名需补上原字段名中的前缀
    		String srcFieldName = getFilterField().getFieldName().split("\\.")[0];
    		int indexOfSrcFieldName = getFieldName().indexOf(srcFieldName);
    		String firstFieldName = getFieldName().substring(0, indexOfSrcFieldName);
    		if(StringUtils.isNotEmpty(firstFieldName)) {
    			realFilterField.setFieldName(firstFieldName+getFilterField().getFieldName());
    			realFilterField.setFullFieldName(firstFieldName+getFilterField().getFullFieldName());
    		}
    	}
		return realFilterField;
	}

	/**
	 * Adds nothing when the field it depends on has no valid selected values.
	 */
	void addDependFilter(DependField dependField) {
		QFilter dependFilter = getDependFilter(dependField);
		if(dependFilter != null ) {
			addDependQFilter(dependFilter);
		}
	}

	/**
	 * Reads the selection of the field it depends on from commonFilters and maps those ids to
	 * join-property values. The result is the filter "join property in values". The cast assumes
	 * this column's parent is a basedata prop.
	 */
	private QFilter getDependFilter(DependField dependField) {
		BasedataProp basedataProp = (BasedataProp)this.getLatestParent();
		DynamicObjectType baseDataEntityType = getBaseDataEntityType(basedataProp);
		List<Object> pk = commonFilters.get(dependField.getDependFieldName());
		List<Object> validValues = FilterUtil.getValidValues(pk);
		if(validValues.isEmpty()) {
			return null;
		}
		List<Object> valueList = getFilterValueListByPkList(dependField,this.toString(),baseDataEntityType,validValues);
		return new QFilter(dependField.getJoinPropertyName(), "in", valueList);
	}


	/**
	 * Example: join property "group.id" gives id column "group", so rows with group in the
	 * converted ids are read, selecting "id,group.id". The query has no row limit, and localized
	 * values are turned into strings before being added.
	 */
	private List<Object> getFilterValueListByPkList(DependField dependField, String dataSetKey,
			DynamicObjectType baseDataEntityType, List<Object> pkList) {
		List<Object> valueList = new ArrayList<>();
		if(!pkList.isEmpty()) {
			ORM orm = ORM.create();
			String basedataIdName = "id";
			if(dependField.getJoinPropertyName().indexOf('.')>-1) {
				basedataIdName = dependField.getJoinPropertyName().split("\\.")[0];
			}
			List<Object> rpkList = TypeChange.getRealPkList(baseDataEntityType, pkList);
			QFilter[] qFilters = new QFilter[]{new QFilter(basedataIdName, "in", rpkList)};
			DynamicObjectCollection dynamicObjectCollection;
			try (DataSet ds = orm.queryDataSet(CommonFilterColumn.class.getName() + "." + dataSetKey, baseDataEntityType.getName(), "id".equals(dependField.getJoinPropertyName())?dependField.getJoinPropertyName():"id," + dependField.getJoinPropertyName(), qFilters, "")) {
				dynamicObjectCollection = orm.toPlainDynamicObjectCollection(ds);
			}
			for (DynamicObject dynamicObject:dynamicObjectCollection) {
				Object value = dynamicObject.get(dependField.getJoinPropertyName());
				//多语言值转为字符串
				if(value instanceof OrmLocaleValue) {
					value = value.toString();
				}
				valueList.add(value);
			}
		}
		return valueList;
	}

	/**
	 * Columns are equal by field name alone; with a null name a column is never equal, not even to
	 * itself.
	 */
	@Override
	public boolean equals(Object obj) {
		if(getFieldName()==null) {
			return false;
		}
		if (obj instanceof CommonFilterColumn) {
	        CommonFilterColumn state = (CommonFilterColumn) obj;
	        return getFieldName().equals(state.getFieldName());
	      }
		return super.equals(obj);
	}

	/**
	 * Throws when the field name is null.
	 */
	@Override
	public int hashCode() {
		return getFieldName().hashCode();
	}
	
   
}
