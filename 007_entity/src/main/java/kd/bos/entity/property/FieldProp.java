/*
 * Base for business field properties: it holds designer settings (required, features, null and
 * zero handling, designed defaults, filter compare groups) and turns them into runtime behaviour.
 * UI assignment runs setFieldValue, then convertValue, then setValue, so subclasses change input
 * handling by overriding convertValue. applyDefaultValue picks a default from the provider or the
 * field and feeds it through the same path. getValidators builds a required check from
 * getCompareProp and getValueComparator, both overridable. The create methods derive list columns,
 * filter fields, analysis fields and field-tree node maps.
 */
package kd.bos.entity.property;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.CompareTypeConfig;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.DefaultValueCalculator;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IDefValueProvider;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterMetadata;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.entity.qing.AnalysisField;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.IValidatorHanlder;
import kd.bos.entity.validate.IValueComparator;
import kd.bos.entity.validate.RequiredValidator;
import kd.bos.exception.KDBizException;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * 业务字段属性的基类：必录、字段特征、设计的默认值、过滤比较方式，界面赋值时的类型转换，
 * 以及列表列、过滤字段、分析字段和字段树节点的生成
 */
@KSObject
public class FieldProp extends DynamicSimpleProperty implements IFieldHandle, ICompareTypeConfig, IValidatorHanlder {

	private static final long serialVersionUID = 3578418520302581035L;
	/**
	 * Resource project name passed to ResManager when loading localized messages.
	 */
	private static final String BOS_ENTITY_CORE = "bos-entity-core";

	/**
	 * 新建数据包时属性的初始值（非设计的默认值）
	 */
	protected Object _defaultValue;
	/**
	 * 是否有需要应用的默认值
	 */
	protected boolean _hasDefaultValue;

	/**
	 * Subclasses overwrite these four in their constructors; DecimalProp, for example, sets
	 * compare group "0,1,4" and control "decimal". The values here apply only when a subclass
	 * leaves them unchanged.
	 */
	protected String filterControlType = "text";
	protected String compareGroupID = "0,1,2";
	protected String defaultCompareTypeId = "67";
	protected String defaultMultiCompareTypeId = "17";

	private boolean mustInput;
	private int features;
	private boolean groupControl;
	private boolean sysField;
	private boolean enableNull;
	private boolean zeroShow;
	private Object defValue;
	private FieldDefValue defValue2;
	/**
	 * Transient, so Java serialization does not keep it, and it reads as null after
	 * deserialization until it is set again.
	 */
	private transient CompareTypeConfig compareTypeConfig;

	public FieldProp() {
		super();
	}

	@Override
	public Object getDefaultValue() {
		// Falls back to the superclass default only when no initial value was given. Subclasses
		// set _defaultValue in their constructors: BooleanProp uses FALSE and DecimalProp uses
		// zero.
		return _defaultValue == null ? super.getDefaultValue() : _defaultValue;
	}

	@Override
	public void setDefaultValue(Object defaultValue) {
		this._defaultValue = defaultValue;
	}

	@Override
	public boolean hasDefaultValue() {
		// Any non-null initial value counts as a default, so fields with a constructor-set value
		// report true even when _hasDefaultValue was never set.
		return _hasDefaultValue || _defaultValue != null;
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
	@KSMethod
	@SimplePropertyAttribute(name = "SysField")
	public boolean isSysField() {
		return sysField;
	}

	public void setSysField(boolean sysField) {
		this.sysField = sysField;
	}

	/**
	 * 是否允许值为空（null）
	 */
	@SimplePropertyAttribute(name = "EnableNull")
	public boolean isEnableNull() {
		return enableNull;
	}

	public void setEnableNull(boolean enableNull) {
		this.enableNull = enableNull;
	}

	/**
	 * 值为0时是否显示
	 */
	@SimplePropertyAttribute(name = "ZeroShow")
	public boolean isZeroShow() {
		return zeroShow;
	}

	public void setZeroShow(boolean zeroShow) {
		this.zeroShow = zeroShow;
	}

	/**
	 * 设计的默认值，新建数据时应用
	 */
	@KSMethod
	@SimplePropertyAttribute
	public Object getDefValue() {
		return defValue;
	}

	public void setDefValue(Object defValue) {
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
		// Compare types are looked up in the shared filter metadata by the comma-separated group
		// IDs, so changing compareGroupID changes what the filter offers.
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
	 * 前端控件类型
	 */
	@KSMethod
	public String getClientType() {
		return "text";
	}

	@Override
	public boolean isAnalysisField() {
		// A field counts for analysis only when it is stored in the database and has a column
		// alias.
		return !isDbIgnore() && StringUtils.isNotBlank(getAlias());
	}

	/**
	 * 字段值保存的估计长度（字节），用于估算行长度
	 */
	public long getEstimatedLen() {
		return 0;
	}

	/**
	 * 检查值是否在字段允许的范围内
	 */
	public boolean checkScope(Object fldValue) {
		return true;
	}

	/**
	 * 界面赋值：值转换为属性类型后写入数据包，值改变时触发属性改变事件
	 */
	@Override
	@KSMethod
	public void setFieldValue(IDataModel model, Object dataEntity, Object value) {
		// The value is converted before it is stored, so a subclass's convertValue decides what
		// ends up in the data entity.
		this.setValue(dataEntity, convertValue(value));
	}

	/**
	 * 把值转换为属性的类型；空串按空值处理，基本类型的空值取其初始值
	 */
	protected Object convertValue(Object value) {
		Class<?> type = getPropertyType();
		// An empty string means no value for every type except String, which keeps it.
		// Whitespace-only text is not emptied at this step.
		if (value instanceof String && ((String) value).isEmpty() && type != String.class) {
			value = null;
		}
		if (value == null) {
			// Primitive types cannot hold null, so they get getDefaultValue(); for example,
			// BooleanProp, whose type is boolean.class, receives FALSE.
			return type != null && type.isPrimitive() ? getDefaultValue() : null;
		}
		// A value already of the target type is returned unchanged. For primitive types isInstance
		// is always false, so boxed values continue to the branches below.
		if (type == null || type.isInstance(value)) {
			return value;
		}
		String text = value.toString().trim();
		if (type == String.class) {
			return value.toString();
		} else if (type == long.class || type == Long.class) {
			// Text is parsed as BigDecimal and then truncated, so "12.7" becomes 12 and "1e3"
			// becomes 1000. Numbers are narrowed directly, which drops fractions and, for int, the
			// high bits.
			return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(new BigDecimal(text).longValue());
		} else if (type == int.class || type == Integer.class) {
			return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(new BigDecimal(text).intValue());
		} else if (type == BigDecimal.class) {
			// A Number such as a Double goes through its text form, so 1.5 becomes exactly 1.5
			// rather than its binary expansion.
			return new BigDecimal(text);
		} else if (type == boolean.class || type == Boolean.class) {
			// Only "true" in any letter case, or "1", maps to true; any other text, including
			// "yes", gives false.
			return "true".equalsIgnoreCase(text) || "1".equals(text);
		}
		// Types not handled above receive the value unconverted.
		return value;
	}

	/**
	 * WebApi赋值：检查是否允许引入后按界面赋值处理
	 */
	@Override
	public void setFieldValueForWebApi(IDataModel model, Object dataEntity, Object value, boolean checkImportable) {
		// The importability check runs only when the caller asks for it. The error names the field
		// by its display name, or by its key when the display name is missing or blank.
		if (checkImportable && !isImportable()) {
			LocaleString dispName = getDisplayName();
			throw new KDBizException(String.format(ResManager.loadKDString("%s不允许引入", "FieldProp_0", BOS_ENTITY_CORE),
					dispName != null && StringUtils.isNotBlank(dispName.toString()) ? dispName.toString() : getName()));
		}
		// Assigns through the model rather than calling setFieldValue directly, so the model's own
		// assignment path applies.
		model.setValue(this, (DynamicObject) dataEntity, value);
	}

	/**
	 * 应用默认值：先取默认值提供者（没有时取字段自身）的默认值设置，其次取设计的默认值
	 */
	@Override
	@KSMethod
	public void applyDefaultValue(IDataModel model, DynamicObject dataEntity, int rowIndex) {
		// When an IDefValueProvider is registered, it replaces the field's own settings for both
		// kinds of default, so a model can supply different defaults without changing the field.
		IDefValueProvider provider = model.getService(IDefValueProvider.class);
		DefaultValueCalculator calculator = new DefaultValueCalculator(model, dataEntity, rowIndex);
		Object value = null;
		FieldDefValue fieldDefValue = provider == null ? getDefValue2() : provider.getDefValue2(this);
		if (fieldDefValue != null) {
			value = calculator.getValue2(model, dataEntity, this, fieldDefValue);
		}
		// The designed default is used only when the FieldDefValue setting is absent or yields
		// null.
		if (value == null) {
			Object defVal = provider == null ? getDefValue() : provider.getDefValue(this);
			if (defVal != null) {
				value = calculator.getValue(this, defVal);
			}
		}
		// A null result leaves the current value untouched. Any other result is applied through
		// setFieldValue, and therefore through convertValue.
		if (value != null) {
			setFieldValue(model, dataEntity, value);
		}
	}

	/**
	 * 被引用时在基础资料数据包上的显示值
	 */
	@Override
	public Object getBasePropDisplayValue(Object baseObj) {
		// Reads the value straight from the referenced basedata object; a null object gives null.
		return baseObj == null ? null : getValueFast(baseObj);
	}

	/**
	 * 必录校验取值的属性
	 */
	@Override
	public DynamicProperty getCompareProp() {
		return this;
	}

	/**
	 * 空值判断：null、空串及空白串为空
	 */
	@Override
	public IValueComparator getValueComparator() {
		// Only null and blank strings count as empty here; numbers and booleans never do.
		// DecimalProp and BigIntProp override this so that zero counts as empty.
		return o -> o == null || (o instanceof String && StringUtils.isBlank((String) o));
	}

	@Override
	public List<AbstractValidator> getValidators() {
		List<AbstractValidator> validators = new ArrayList<>();
		// Without the required flag no validator is created and the list stays empty. The
		// validator labels its messages with the display name, falling back to the field key.
		if (isMustInput()) {
			LocaleString dispName = getDisplayName();
			validators.add(new RequiredValidator(getCompareProp(), getName(),
					dispName == null ? getName() : dispName.toString(), getValueComparator()));
		}
		return validators;
	}

	@Override
	public AbstractColumnDesc getListColumnDesc(ListField col) {
		// Subclasses change the column by overriding createColumnDesc, as DecimalProp does.
		return createColumnDesc(col);
	}

	protected ColumnDesc createColumnDesc(ListField col) {
		return new ColumnDesc(col.getKey(), this, col.getFieldProp());
	}

	/**
	 * 字段树节点：基础资料字段下的节点以基础资料节点路径为前缀
	 */
	public Map<String, Object> createEntityTreeNode(EntityTreeNode parentEntityTreeNode) {
		Map<String, Object> col = new HashMap<>(20);
		String dispName = getDisplayName() == null ? getName() : getDisplayName().toString();
		// Example: under a basedata node with tree key customer and tree name Customer, a field
		// keyed name with display name Name gets Id customer.name and Name Customer.Name. Under
		// any other node the field uses its own key and display name. The entry, basedata and
		// basedata-type values are always copied from the parent node.
		if (parentEntityTreeNode.isBasedata()) {
			col.put("Id", parentEntityTreeNode.getTreeNodeKey() + "." + getName());
			col.put("Name", parentEntityTreeNode.getTreeNodeName() + "." + dispName);
		} else {
			col.put("Id", getName());
			col.put("Name", dispName);
		}
		col.put("Type", "ListColumnAp");
		col.put("CreateType", 1);
		col.put("compareGroupId", getCompareGroupID());
		col.put("IsMulti", false);
		col.put("Custom", false);
		col.put("EntryEntity", parentEntityTreeNode.isEntry());
		col.put("IsBaseData", parentEntityTreeNode.isBasedata());
		col.put("BaseDateType", parentEntityTreeNode.getBasedataType());
		col.put("DataType", getFilterControlType());
		col.put("ClientType", getClientType());
		col.put("FilterApType", "FilterColumnAp");
		col.put("CommonFilterApType", "CommonFilterColumnAp");
		col.put("SchemeFilterApType", "SchemeFilterColumnAp");
		// Tells the client whether the field has no database column alias.
		col.put("IsFieldPropAliasEmpty", StringUtils.isBlank(getAlias()));
		col.put("Encrypt", isEncrypt());
		return col;
	}

	@Override
	public List<Map<String, Object>> createEntityTreeNodes(EntityTreeNode parentEntityTreeNode) {
		return createEntityTreeNodes(parentEntityTreeNode, true);
	}

	/**
	 * @param isAllNode 是否包含没有数据库字段的节点
	 */
	@Override
	public List<Map<String, Object>> createEntityTreeNodes(EntityTreeNode parentEntityTreeNode, boolean isAllNode) {
		List<Map<String, Object>> cols = new ArrayList<>();
		// With isAllNode false, a field without a column alias is left out and the list is empty.
		// The one-argument form always includes the node.
		if (isAllNode || StringUtils.isNotBlank(getAlias())) {
			cols.add(createEntityTreeNode(parentEntityTreeNode));
		}
		return cols;
	}

	@Override
	public FilterField createFilterField(MainEntityType mainType, String refPropKey) {
		return new FilterField(mainType, this, null, null, null);
	}

	@Override
	public List<FilterField> createFilterFields(MainEntityType mainType) {
		List<FilterField> filterFields = new ArrayList<>();
		// The field's own key is passed as refPropKey, and the result is always a one-element
		// list.
		filterFields.add(createFilterField(mainType, getName()));
		return filterFields;
	}

	@Override
	public AnalysisField createAnalysisField(MainEntityType mainType, String refPropKey) {
		return new AnalysisField(mainType, this, null, null);
	}

	@Override
	public List<AnalysisField> createAnalysisFields(MainEntityType mainType) {
		List<AnalysisField> analysisFields = new ArrayList<>();
		// Yields one analysis field when isAnalysisField holds, and an empty list otherwise.
		if (isAnalysisField()) {
			analysisFields.add(createAnalysisField(mainType, getName()));
		}
		return analysisFields;
	}
}
