/*
 * Defines a field that references one base-data record and turns its settings into runtime
 * behaviour: the referenced entity id, the display, edit-search and number property names, the org
 * scope, default values and compare and filter settings. getComplexType resolves the referenced
 * entity type lazily, and most other methods go through it: property lookup, primary-key
 * conversion, the reference-ID type, core filters and tree and filter expansion. Values come in
 * through setFieldValue (an object, or a key loaded through the model), setFieldValueForWebApi (a
 * number, a map or a key, sent back through the model) and applyDefaultValue. getValueComparator
 * decides what counts as empty, both for skipping loads and for the required check.
 */
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.CompareTypeConfig;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.RefEntityType;
import kd.bos.entity.datamodel.DefaultValueCalculator;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IDefValueProvider;
import kd.bos.entity.filter.ColumnParam;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterMetadata;
import kd.bos.entity.qing.AnalysisField;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.IValidatorHanlder;
import kd.bos.entity.validate.IValueComparator;
import kd.bos.entity.validate.RequiredValidator;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * 基础资料属性：引用一条基础资料，值为基础资料数据包，其主键另存于引用ID属性（如org_id）。
 * 记录被引用的基础资料实体、显示属性、编码属性，以及可选数据的组织范围
 */
@KSObject
public class BasedataProp extends DynamicComplexProperty implements IBasedataField, ICompareTypeConfig, IValidatorHanlder {

	private static final long serialVersionUID = -2409520839318622393L;
	private static final String BOS_ENTITY_CORE = "bos-entity-core";

	/**
	 * These compare-group, default compare-type and filter-control values reach the filter
	 * metadata through the ICompareTypeConfig getters and setters; they are protected, so
	 * subclasses can change them.
	 */
	protected String compareGroupID = "14";
	protected String defaultCompareTypeId = "17";
	protected String defaultMultiCompareTypeId = "17";
	protected String filterControlType = "basedata";

	private String baseEntityId;
	private String displayProp;
	private String editSearchProp;
	/**
	 * The number property defaults to "number". It is the fallback for the edit-search property
	 * and the map key that setFieldValueForWebApi reads.
	 */
	private String numberProp = "number";
	private String orgProp;
	private String orgFunc;
	private String layoutId;
	private String defValue;
	private FieldDefValue defValue2;
	private boolean mustInput;
	private boolean showUsed = true;
	private boolean ignoreRefCheck;
	private int features;
	private boolean groupControl;
	/**
	 * These are transient caches, so they are not serialized; afterClone resets refIdProp and
	 * dispProp so that a clone resolves them again.
	 */
	private transient IDataEntityProperty refIdProp;
	private transient IDataEntityProperty dispProp;
	private transient CompareTypeConfig compareTypeConfig;

	public BasedataProp() {
		super();
	}

	/**
	 * 被引用的基础资料实体编码
	 */
	@Override
	@KSMethod
	@SimplePropertyAttribute
	public String getBaseEntityId() {
		return baseEntityId;
	}

	public void setBaseEntityId(String baseEntityId) {
		this.baseEntityId = baseEntityId;
	}

	/**
	 * 运行时按界面数据确定的基础资料实体编码
	 */
	public String getBaseEntityId(IDataModel model) {
		// The model is ignored, and the designed entity id is returned.
		return getBaseEntityId();
	}

	@Override
	@KSMethod
	@SimplePropertyAttribute
	public String getDisplayProp() {
		return displayProp;
	}

	public void setDisplayProp(String displayProp) {
		this.displayProp = displayProp;
		// The cached display property is dropped, so getDispProp looks it up again under the new
		// name.
		this.dispProp = null;
	}

	/**
	 * 编辑时显示、搜索的属性，未设置时取编码属性
	 */
	@KSMethod
	@SimplePropertyAttribute
	public String getEditSearchProp() {
		// Whitespace-only text counts as unset here too.
		return StringUtils.isBlank(editSearchProp) ? numberProp : editSearchProp;
	}

	public void setEditSearchProp(String editSearchProp) {
		this.editSearchProp = editSearchProp;
	}

	/**
	 * 基础资料的编码属性
	 */
	@KSMethod
	@SimplePropertyAttribute
	public String getNumberProp() {
		return numberProp;
	}

	public void setNumberProp(String numberProp) {
		this.numberProp = numberProp;
	}

	/**
	 * 基础资料实体上的编码属性
	 */
	public IDataEntityProperty getNumbProp() {
		IDataEntityType type = getComplexType();
		// Returns null when the referenced type can't be resolved or no number property is named.
		if (type == null || StringUtils.isBlank(numberProp)) {
			return null;
		}
		return type.getProperties().get(numberProp);
	}

	@Override
	@KSMethod
	@SimplePropertyAttribute
	public String getOrgProp() {
		return orgProp;
	}

	public void setOrgProp(String orgProp) {
		this.orgProp = orgProp;
	}

	/**
	 * 组织职能编码：可选组织须有此职能
	 */
	@KSMethod
	@SimplePropertyAttribute
	public String getOrgFunc() {
		return orgFunc;
	}

	public void setOrgFunc(String orgFunc) {
		this.orgFunc = orgFunc;
	}

	/**
	 * 选择数据时打开的列表布局
	 */
	@SimplePropertyAttribute
	public String getLayoutId() {
		return layoutId;
	}

	public void setLayoutId(String layoutId) {
		this.layoutId = layoutId;
	}

	@KSMethod
	@SimplePropertyAttribute(name = "MustInput")
	public boolean isMustInput() {
		return mustInput;
	}

	public void setMustInput(boolean mustInput) {
		this.mustInput = mustInput;
	}

	@Override
	@SimplePropertyAttribute(name = "ShowUsed")
	@DefaultValueAttribute("true")
	public boolean isShowUsed() {
		return showUsed;
	}

	public void setShowUsed(boolean showUsed) {
		this.showUsed = showUsed;
	}

	/**
	 * 删除被引用的基础资料时是否不检查本字段的引用
	 */
	@SimplePropertyAttribute
	public boolean isIgnoreRefCheck() {
		return ignoreRefCheck;
	}

	public void setIgnoreRefCheck(boolean ignoreRefCheck) {
		this.ignoreRefCheck = ignoreRefCheck;
	}

	/**
	 * 属性是否与本属性引用同一基础资料，或引用的基础资料有同一主数据
	 */
	public boolean isFromSampleMaster(IDataEntityProperty property) {
		// Only another base-data property can match. Equal designed entity ids win first;
		// otherwise both sides must resolve to the same non-null master entity.
		if (!(property instanceof BasedataProp)) {
			return false;
		}
		BasedataProp other = (BasedataProp) property;
		// A blank id never matches, so two unset properties are not equal on this test.
		if (StringUtils.isNotBlank(getBaseEntityId()) && getBaseEntityId().equals(other.getBaseEntityId())) {
			return true;
		}
		String master = getMasterEntityId();
		// A null master on this side gives false, even when the other side's master is also null.
		return master != null && master.equals(other.getMasterEntityId());
	}

	/**
	 * 被引用基础资料的主数据实体，没有主数据时返回null
	 */
	private String getMasterEntityId() {
		IDataEntityType type = getComplexType();
		// A master-id type of 0 is treated as having no master. Otherwise the master-id property
		// names the master entity, but only when it is itself a base-data reference.
		if (type instanceof BasedataEntityType && ((BasedataEntityType) type).getMasteridType() != 0) {
			IDataEntityProperty masterProp = ((BasedataEntityType) type)
					.findProperty(((BasedataEntityType) type).getMasteridPropName());
			if (masterProp instanceof BasedataProp) {
				return ((BasedataProp) masterProp).getBaseEntityId();
			}
		}
		return null;
	}

	/**
	 * 设计的默认值：基础资料的主键或编码
	 */
	@SimplePropertyAttribute
	public String getDefValue() {
		return defValue;
	}

	public void setDefValue(String defValue) {
		this.defValue = defValue;
	}

	@Override
	@ComplexPropertyAttribute
	public FieldDefValue getDefValue2() {
		return defValue2;
	}

	public void setDefValue2(FieldDefValue defValue2) {
		this.defValue2 = defValue2;
	}

	@Override
	@SimplePropertyAttribute
	public int getFeatures() {
		return features;
	}

	@Override
	public void setFeatures(int features) {
		this.features = features;
	}

	@SimplePropertyAttribute(name = "GroupControl")
	public boolean isGroupControl() {
		return groupControl;
	}

	@Override
	public void setGroupControl(boolean groupControl) {
		this.groupControl = groupControl;
	}

	@Override
	public boolean isSysField() {
		return false;
	}

	@Override
	public boolean isAnalysisField() {
		return !isDbIgnore() && StringUtils.isNotBlank(getAlias());
	}

	@Override
	@ComplexPropertyAttribute
	public CompareTypeConfig getCompareTypeConfig() {
		return compareTypeConfig;
	}

	@Override
	public void setCompareTypeConfig(CompareTypeConfig compareTypeConfig) {
		this.compareTypeConfig = compareTypeConfig;
	}

	@Override
	public String getCompareGroupID() {
		return compareGroupID;
	}

	@Override
	public void setCompareGroupID(String compareGroupID) {
		this.compareGroupID = compareGroupID;
	}

	@Override
	public String getDefaultCompareTypeId() {
		return defaultCompareTypeId;
	}

	@Override
	public void setDefaultCompareTypeId(String defaultCompareTypeId) {
		this.defaultCompareTypeId = defaultCompareTypeId;
	}

	@Override
	public String getDefaultMultiCompareTypeId() {
		return defaultMultiCompareTypeId;
	}

	@Override
	public void setDefaultMultiCompareTypeId(String defaultMultiCompareTypeId) {
		this.defaultMultiCompareTypeId = defaultMultiCompareTypeId;
	}

	@Override
	public List<CompareType> getCompareTypes() {
		return FilterMetadata.get().getCompareTypes(getCompareGroupID());
	}

	@Override
	public String getFilterControlType() {
		return filterControlType;
	}

	@Override
	public void setFilterControlType(String filterControlType) {
		this.filterControlType = filterControlType;
	}

	/**
	 * 引用属性为外键时的数据库类型：引用ID属性的类型
	 */
	@Override
	public int getDbType() {
		IDataEntityProperty idProp = getRefIdProp();
		// Falls back to BIGINT when the reference-ID property is missing or isn't a simple
		// property.
		return idProp instanceof ISimpleProperty ? ((ISimpleProperty) idProp).getDbType() : java.sql.Types.BIGINT;
	}

	/**
	 * 被引用的基础资料实体；未设置时按基础资料实体编码从元数据缓存取得。引用实体自身的基础资料属性只取得一个
	 * 仅有编码、没有表和属性的实体，引用链在此终止（基础资料引用自身时不会无穷展开），用到其表时再按编码取得
	 */
	@Override
	@KSMethod
	public IDataEntityType getComplexType() {
		IDataEntityType type = super.getComplexType();
		// The resolved type is stored on the superclass, so later calls skip the lookup. A blank
		// baseEntityId leaves the type null on every call.
		if (type == null && StringUtils.isNotBlank(baseEntityId)) {
			type = getParent() instanceof RefEntityType ? new RefEntityType(baseEntityId)
					: EntityMetadataCache.getDataEntityType(baseEntityId);
			super.setComplexType(type);
		}
		return type;
	}

	public DynamicObjectType getDynamicComplexPropertyType() {
		return (DynamicObjectType) getComplexType();
	}

	/**
	 * 引用ID属性：可直接设置，未设置时按引用ID属性名从所属实体取
	 */
	@Override
	@KSMethod
	public IDataEntityProperty getRefIdProp() {
		// afterClone clears a directly set value, so a clone falls back to the inherited lookup.
		return refIdProp != null ? refIdProp : super.getRefIdProp();
	}

	public void setRefIdProp(IDataEntityProperty refIdProp) {
		this.refIdProp = refIdProp;
	}

	/**
	 * 创建引用ID属性，其类型与被引用基础资料的主键一致
	 */
	public DynamicSimpleProperty createRefIDProp() {
		IDataEntityType type = getComplexType();
		// Only a String primary key gives a varchar ID. A missing type or key, or any other key
		// type, gives a long ID.
		if (type != null && type.getPrimaryKey() != null && type.getPrimaryKey().getPropertyType() == String.class) {
			return new VarcharProp(true);
		}
		return new LongProp(true);
	}

	@Override
	@KSMethod
	public IDataEntityProperty getDispProp() {
		// The property is cached once found. A blank name or an unresolved type leaves it null,
		// and the lookup is tried again on the next call.
		if (dispProp == null && StringUtils.isNotBlank(displayProp) && getComplexType() != null) {
			dispProp = getComplexType().getProperties().get(displayProp);
		}
		return dispProp;
	}

	/**
	 * 基础资料数据包的显示值：显示属性的值
	 */
	@KSMethod
	public String getDisplayValue(Object basedataObj) {
		if (!(basedataObj instanceof DynamicObject)) {
			return null;
		}
		// Anything that isn't a DynamicObject, null included, gives null; displayProp may list
		// several comma-separated names.
		return getPropsValue((DynamicObject) basedataObj, displayProp);
	}

	/**
	 * 取数据包上一个或多个（逗号分隔）属性的值，以空格连接
	 */
	private static String getPropsValue(DynamicObject obj, String props) {
		// Example: props "number, name" on an object with number "A01" and a localized name
		// "Steel" gives "A01 Steel". Unknown names and null values are skipped, and if nothing
		// remains the result is null, not an empty string.
		if (StringUtils.isBlank(props)) {
			return null;
		}
		List<String> values = new ArrayList<>();
		for (String prop : props.split(",")) {
			// Names are trimmed, so spaces after the commas are allowed.
			IDataEntityProperty p = obj.getDataEntityType().getProperties().get(prop.trim());
			Object value = p == null ? null : p.getValue(obj);
			if (value instanceof ILocaleString) {
				// Localized text contributes only its current-language value.
				value = ((ILocaleString) value).getLocaleValue();
			}
			if (value != null) {
				values.add(value.toString());
			}
		}
		return values.isEmpty() ? null : String.join(" ", values);
	}

	/**
	 * 界面绑定值：[主键, 显示文本, 编辑搜索文本]
	 * 
	 * @param displayProp 显示属性，为空时取字段的显示属性
	 */
	public Object getBindingBasedataValue(Object basedataObj, String displayProp) {
		if (!(basedataObj instanceof DynamicObject)) {
			return null;
		}
		DynamicObject obj = (DynamicObject) basedataObj;
		// The display text uses the given displayProp when it isn't blank, else the field's own.
		// The search text always comes from getEditSearchProp, so it falls back to the number
		// property.
		return new Object[] { obj.getPkValue(),
				getPropsValue(obj, StringUtils.isBlank(displayProp) ? this.displayProp : displayProp),
				getPropsValue(obj, getEditSearchProp()) };
	}

	/**
	 * 把主键值转为基础资料主键的类型
	 */
	public Object convertPKValueType(DynamicObjectType type, Object pkValue) {
		// A null value, an unresolved type or a missing key returns the value unchanged.
		if (pkValue == null || type == null || type.getPrimaryKey() == null) {
			return pkValue;
		}
		Class<?> pkType = type.getPrimaryKey().getPropertyType();
		// Example: for a long key, " 1001 " becomes 1001L after trimming, and non-numeric text
		// throws NumberFormatException. For a String key, 1001L becomes "1001". Any other key type
		// passes through unchanged.
		if ((pkType == long.class || pkType == Long.class) && !(pkValue instanceof Long)) {
			return Long.valueOf(pkValue.toString().trim());
		} else if (pkType == String.class && !(pkValue instanceof String)) {
			return pkValue.toString();
		}
		return pkValue;
	}

	/**
	 * 界面赋值：可传入基础资料数据包、主键，或空值（清空）；主键按基础资料实体加载数据包
	 */
	@Override
	@KSMethod
	public void setFieldValue(IDataModel model, Object dataEntity, Object value) {
		DynamicObject basedataObj = null;
		if (value instanceof DynamicObject) {
			basedataObj = (DynamicObject) value;
		} else if (value != null && StringUtils.isNotBlank(value.toString())) {
			DynamicObjectType type = getDynamicComplexPropertyType();
			Object pkValue = convertPKValueType(type, value);
			// A key the comparator counts as empty, such as 0 or "0", skips the load, so the field
			// is cleared instead.
			if (!getValueComparator().compareValue(pkValue)) {
				basedataObj = model.loadReferenceData(type, pkValue);
			}
		}
		// setValue runs even when basedataObj is still null, so any unusable value clears the
		// field.
		this.setValue(dataEntity, basedataObj);
	}

	/**
	 * WebApi赋值：文本按编码查找，Map按其中的id或编码
	 */
	@Override
	public void setFieldValueForWebApi(IDataModel model, Object dataEntity, Object value, boolean checkImportable) {
		// The importable flag is enforced only when checkImportable is set. The message names the
		// field by its display name, or by its key when that name is null or blank.
		if (checkImportable && !isImportable()) {
			LocaleString dispName = getDisplayName();
			throw new KDBizException(String.format(ResManager.loadKDString("%s不允许引入", "BasedataProp_0", BOS_ENTITY_CORE),
					dispName != null && StringUtils.isNotBlank(dispName.toString()) ? dispName.toString() : getName()));
		}
		if (value instanceof String) {
			// A text value is always taken as a number, never as a primary key.
			model.setItemValueByNumber(this, (DynamicObject) dataEntity, (String) value);
		} else if (value instanceof Map) {
			Map<?, ?> map = (Map<?, ?>) value;
			// In a map, id wins over the number entry; a map with neither leaves the field
			// unchanged.
			if (map.get("id") != null) {
				model.setValue(this, (DynamicObject) dataEntity, map.get("id"));
			} else if (map.get(numberProp) != null) {
				model.setItemValueByNumber(this, (DynamicObject) dataEntity, map.get(numberProp).toString());
			}
		} else {
			// Any other value, null or a DynamicObject included, goes to model.setValue.
			model.setValue(this, (DynamicObject) dataEntity, value);
		}
	}

	/**
	 * 应用默认值：上下文变量（同名）优先，其次默认值设置，最后设计的默认值
	 */
	@Override
	@KSMethod
	public void applyDefaultValue(IDataModel model, DynamicObject dataEntity, int rowIndex) {
		// The context variable is looked up under the field's key.
		Object value = model.getContextVariable(getName());
		if (value == null) {
			IDefValueProvider provider = model.getService(IDefValueProvider.class);
			DefaultValueCalculator calculator = new DefaultValueCalculator(model, dataEntity, rowIndex);
			// A registered IDefValueProvider replaces the designed defaults in both steps. Without
			// one, the field's own defValue2 and defValue are used.
			FieldDefValue fieldDefValue = provider == null ? getDefValue2() : provider.getDefValue2(this);
			if (fieldDefValue != null) {
				value = calculator.getValue2(model, dataEntity, this, fieldDefValue);
			}
			if (value == null) {
				Object defVal = provider == null ? getDefValue() : provider.getDefValue(this);
				// Blank default text is ignored.
				if (defVal != null && StringUtils.isNotBlank(defVal.toString())) {
					value = calculator.getValue(this, defVal);
				}
			}
		}
		// When every source gives null, the field keeps its current value and is not cleared.
		if (value != null) {
			setFieldValue(model, dataEntity, value);
		}
	}

	/**
	 * 未引用数据（空或主键为空）视为空值
	 */
	@Override
	public IValueComparator getValueComparator() {
		return o -> {
			// Example: null, a DynamicObject whose pk is null, "", " ", 0L and "0" all count as
			// empty; 5L does not.
			Object pk = o instanceof DynamicObject ? ((DynamicObject) o).getPkValue() : o;
			return pk == null || StringUtils.isBlank(pk.toString()) || "0".equals(pk.toString());
		};
	}

	/**
	 * 必录校验取值的属性
	 */
	@Override
	public DynamicProperty getCompareProp() {
		// Returns this property itself, so the required check reads the base-data object, not the
		// reference ID.
		return this;
	}

	@Override
	public List<AbstractValidator> getValidators() {
		List<AbstractValidator> validators = new ArrayList<>();
		// Only a must-input field gets a validator. Otherwise the list is empty, never null.
		if (isMustInput()) {
			LocaleString dispName = getDisplayName();
			// The validator shares getValueComparator, so a reference with key 0 fails the check
			// just like an empty one.
			validators.add(new RequiredValidator(getCompareProp(), getName(),
					dispName == null ? getName() : dispName.toString(), getValueComparator()));
		}
		return validators;
	}

	/**
	 * 选择数据的核心过滤条件：只能选择可用的数据；没有条件时返回null
	 */
	public FilterBuilder buildCoreFilter(IDataModel model) {
		List<QFilter> filters = buildCoreFilterByString(model);
		// Also returns null when conditions exist but the referenced type isn't a MainEntityType,
		// because FilterBuilder is built from one.
		if (filters.isEmpty() || !(getComplexType() instanceof MainEntityType)) {
			return null;
		}
		QFilter filter = filters.get(0);
		// The conditions are joined with AND in list order.
		for (int i = 1; i < filters.size(); i++) {
			filter = filter.and(filters.get(i));
		}
		FilterBuilder filterBuilder = new FilterBuilder((MainEntityType) getComplexType());
		filterBuilder.setQFilter(filter);
		return filterBuilder;
	}

	/**
	 * 选择数据的核心过滤条件列表：基础资料有禁用状态字段时，只能选择可用的数据
	 */
	@KSMethod
	public List<QFilter> buildCoreFilterByString(IDataModel model) {
		List<QFilter> filters = new ArrayList<>();
		IDataEntityType type = getComplexType();
		if (type instanceof BasedataEntityType) {
			String forbidStatus = ((BasedataEntityType) type).getForbidStatus();
			IDataEntityProperty forbidProp = StringUtils.isBlank(forbidStatus) ? null
					: type.getProperties().get(forbidStatus);
			// The forbid-status property must both exist on the type and be stored in the
			// database; otherwise no condition is added.
			if (forbidProp != null && !forbidProp.isDbIgnore()) {
				// Rows whose forbid-status value is "0" are left out.
				filters.add(new QFilter(forbidStatus, "!=", "0"));
			}
		}
		return filters;
	}

	/**
	 * 选择数据的过滤条件（设计时配置）
	 */
	public FilterCondition getFilterCondition(IDataModel model) {
		// The lookup uses the model's entity name and this field's key.
		return EntityMetadataCache.getBaseDataFieldFilterMeta(model.getDataEntityType().getName(), getName());
	}

	/**
	 * 引用字段（如customer.name）的前端控件类型
	 */
	public String getClientType(String refPropKey) {
		// Returns "basedata" for any referenced property key.
		return "basedata";
	}

	/**
	 * 常用过滤列生成后调用，字段可按自身规则调整列及其下拉项；基础资料字段不作调整
	 */
	public void afterCreateFilterColumn(Map<String, Object> column, ColumnParam param) {
	}

	@Override
	public Object getBasePropDisplayValue(Object baseObj) {
		// Reads this field's value from baseObj without conversion, then renders it through the
		// display property; a null baseObj gives null.
		Object value = baseObj == null ? null : getValueFast(baseObj);
		return getDisplayValue(value);
	}

	@Override
	public List<Map<String, Object>> createEntityTreeNodes(EntityTreeNode parentEntityTreeNode) {
		// Expands every node.
		return createEntityTreeNodes(parentEntityTreeNode, true);
	}

	/**
	 * 基础资料字段展开为其引用实体的字段
	 */
	@Override
	public List<Map<String, Object>> createEntityTreeNodes(EntityTreeNode parentEntityTreeNode, boolean isAllNode) {
		List<Map<String, Object>> cols = new ArrayList<>();
		IDataEntityType bdType = getComplexType();
		// Nothing is returned when the referenced type isn't a MainEntityType, or when only
		// aliased fields are wanted and this field has no alias.
		if (!(bdType instanceof MainEntityType) || !(isAllNode || StringUtils.isNotBlank(getAlias()))) {
			return cols;
		}
		String dispName = getDisplayName() == null ? getName() : getDisplayName().toString();
		// The reference node carries this field's key, its display name and the base entity id,
		// and it is an entry node when the parent is one.
		EntityTreeNode refNode = new EntityTreeNode(getName(), dispName, getName(), dispName,
				parentEntityTreeNode.isEntry(), true, BasedataTypeEnum.BaseData, getBaseEntityId());
		for (IDataEntityProperty refProp : ((MainEntityType) bdType).getFields().values()) {
			// Only FieldProp fields are expanded, each under the reference node.
			if (refProp instanceof FieldProp) {
				cols.addAll(((FieldProp) refProp).createEntityTreeNodes(refNode, isAllNode));
			}
		}
		return cols;
	}

	/**
	 * 过滤字段，refPropKey为字段.引用属性[.引用属性]，例如customer.group.number
	 */
	@Override
	public FilterField createFilterField(MainEntityType mainType, String refPropKey) {
		String refEntityId = getBaseEntityId();
		IDataEntityProperty refProp1 = null;
		IDataEntityProperty refProp2 = null;
		// Example: "customer.group.number" splits into customer, group and number. refProp1 is
		// group on the customer entity, and when group is itself a base-data reference, refProp2
		// is number on the group entity. refEntityId follows the deepest entity reached, and any
		// keys past the third are ignored.
		String[] keys = refPropKey.split("\\.");
		if (keys.length > 1 && getComplexType() instanceof MainEntityType) {
			MainEntityType bdType1 = (MainEntityType) getComplexType();
			refProp1 = bdType1.findProperty(keys[1]);
			refEntityId = bdType1.getName();
			if (refProp1 instanceof BasedataProp && keys.length > 2
					&& ((BasedataProp) refProp1).getComplexType() instanceof MainEntityType) {
				MainEntityType bdType2 = (MainEntityType) ((BasedataProp) refProp1).getComplexType();
				refProp2 = bdType2.findProperty(keys[2]);
				refEntityId = bdType2.getName();
			}
		}
		return new FilterField(mainType, this, refProp1, refProp2, refEntityId);
	}

	@Override
	public AnalysisField createAnalysisField(MainEntityType mainType, String refPropKey) {
		IDataEntityProperty refProp1 = null;
		String[] keys = refPropKey.split("\\.");
		// Only one level is resolved, so deeper keys are ignored and the second reference stays
		// null.
		if (keys.length > 1 && getComplexType() instanceof MainEntityType) {
			refProp1 = ((MainEntityType) getComplexType()).findProperty(keys[1]);
		}
		return new AnalysisField(mainType, this, refProp1, null);
	}

	@Override
	protected void afterClone() {
		// The cached properties belong to the source's resolution, so the clone drops them and
		// resolves its own.
		super.afterClone();
		this.dispProp = null;
		this.refIdProp = null;
	}
}
