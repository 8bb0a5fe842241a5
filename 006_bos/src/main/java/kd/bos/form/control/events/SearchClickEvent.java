/*
 * Carries the state of a search-panel query click to its listeners: the raw filter rows grouped by
 * section, the filter model, the filter parameter with its parsed QFilters, and the quick-filter
 * QFilters. The constructor walks every non-quick section of the raw rows and matches each field
 * to a row of the model's filter object. For each match it caches a typed value and a parsed
 * QFilter by field name, which getFilterValue and getQFilter then read. The add methods let a
 * listener append more rows to the raw map after construction, so that map must be mutable.
 */
package kd.bos.form.control.events;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IFilterModel;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.filter.FilterRow;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * 查询区 查询点击事件
 * 
 * @see kd.bos.form.control.events.SearchClickListener
 * 
 */
@KSObject
public class SearchClickEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	/**
	 * Key of the quick-filter section in filterValues; the constructor skips this section, while
	 * getFastFilterValues reads it and addFastFilter extends it.
	 */
	private final static String FASTFILTER = "fastfilter";
	/**
	 * Key in each row map whose list holds the field name or names; the constructor reads only its
	 * first entry.
	 */
	private final static String FIELD_NAME = "FieldName";

	public List<QFilter> getFastQFilters() {
		return this.fastQFilters;
	}

	/**
	 * The single constructor always replaces this initial list with its argument; like the other
	 * transient fields, it is left out of Java serialization and comes back null after
	 * deserializing.
	 */
	transient List<QFilter> fastQFilters = new ArrayList<QFilter>();

	public Map<String, List<Object>> getCurrentCommonFilter() {
		return currentCommonFilter;
	}

	public void setCurrentCommonFilter(Map<String, List<Object>> currentCommonFilter) {
		this.currentCommonFilter = currentCommonFilter;
	}

	/**
	 * Raw rows by section key, such as "fastfilter", "customfilter" or "schemefilter"; each row
	 * maps "FieldName", "Compare" and "Value" to lists.
	 */
	transient Map<String, List<Map<String, List<Object>>>> filterValues;

	public Map<String, List<Map<String, List<Object>>>> getFilterValues() {
		return this.filterValues;
	}

	public void setFilterValues(Map<String, List<Map<String, List<Object>>>> filterValues) {
		this.filterValues = filterValues;
	}
	String entryEntity;

	@KSMethod
	public String getEntryEntity() {
		return this.entryEntity;
	}

	transient IFilterModel filterModel;

	@KSMethod
	public IFilterModel getFilterModel() {
		return this.filterModel;
	}

	FilterParameter filterParameter;

	@KSMethod
	public FilterParameter getFilterParameter() {
		return this.filterParameter;
	}
	
	public void setFilterParameter(FilterParameter filterParameter) {
		this.filterParameter = filterParameter;
	}
	
	transient Map<String, List<Object>> currentCommonFilter; // 当前方案过滤条件（含条件的比较类型）

	transient Map<String, Object> innerFilterValuesMap = new HashMap<>();// 此处和filterValues数据一致，只不过方便取值组装

	transient Map<String, QFilter> innerQFilterMap = new HashMap<>(); // 非快速过滤条件解析后的QFilter

	/**
	 * 获取一些常量filter值
	 *
	 * @param fieldName 字段名称(org use key; baseproperty use name)
	 */
	public Object getFilterValue(String fieldName) {
		// Returns the cached entry: a typed scalar or list from the constructor, or the raw
		// Object[] stored by addFilter; unknown fields give null.
		if (innerFilterValuesMap.get(fieldName) == null) {
			return null;
		}
		return innerFilterValuesMap.get(fieldName);
	}

	/**
	 * 获取一些常量filterNum值 返回组装好的QFilter
	 * 
	 * @param fieldName
	 *            实体字段全名称
	 * @return 解析后的QFilter
	 */
	public QFilter getQFilter(String fieldName) {
		// Null when the field had no matching filter row, or when no parsed QFilter has that
		// property.
		return innerQFilterMap.get(fieldName);
	}

	/**
	 * 获取已选的业务单元
	 * 
	 * @return 已选业务单元的id集合
	 */
	public List<Long> getSelectMainOrgIds() {
		// Delegates to the filter model, so the event must have been built with a non-null model.
		return getFilterModel().getSelectedMainOrgIds();
	}

	/**
	 * 获取快速过滤过滤条件原始数据，有可能有多条，这里不做组装成QFilter
	 * 
	 * @return 过滤条件原始数据
	 */
	public List<Map<String, List<Object>>> getFastFilterValues() {
		// Raw quick-filter rows, not assembled into QFilters; null when filterValues has no
		// "fastfilter" entry.
		return filterValues.get(FASTFILTER);
	}

	/**
	 * Linear scan of the model's filter rows; the first row with an equal field name wins, and
	 * null tells the constructor to skip the field.
	 */
	private FilterRow getFilterRow(String fieldName) {
		for (FilterRow filterRow : filterModel.getFilterObject().getFilterRows()) {
			if (fieldName.equals(filterRow.getFilterField().getFieldName())) {
				return filterRow;
			}
		}
		return null;
	}

	/**
	 * Turns the row's string values into the Java type for the java.sql.Types code; a non-numeric
	 * string in a numeric branch throws NumberFormatException out of the constructor.
	 */
	private Object getFilterValueBySqlTypes(String operater, int fieldType, List<String> values) {
		// Scalar mode applies when the operator is not IN, Not IN or BETWEEN (case-insensitive)
		// and there is at least one value. For example, "=" with ["5"] on INTEGER gives Integer 5,
		// IN with ["1","2"] gives the list [1, 2], and an empty list always stays a list.
		boolean notInOperate = !"IN".equalsIgnoreCase(operater) && !"Not IN".equalsIgnoreCase(operater)
				&& !"BETWEEN".equalsIgnoreCase(operater) && !values.isEmpty();
		if (fieldType == Types.SMALLINT) {
			if (notInOperate) {
				return Short.parseShort(values.get(0));
			}
			List<Short> shorts = new ArrayList<>(10);
			for (String value : values) {
				shorts.add(Short.parseShort(value));
			}
			return shorts;
		}
		if (fieldType == Types.TINYINT) {
			if (notInOperate) {
				return Byte.parseByte(values.get(0));
			}
			List<Byte> bytes = new ArrayList<>(10);
			for (String value : values) {
				bytes.add(Byte.parseByte(value));
			}
			return bytes;
		}
		if (fieldType == Types.INTEGER) {
			if (notInOperate) {
				return Integer.parseInt(values.get(0));
			}
			List<Integer> integers = new ArrayList<>(10);
			for (String value : values) {
				integers.add(Integer.parseInt(value));
			}
			return integers;
		}
		if (fieldType == Types.BIGINT) {
			if (notInOperate) {
				return Long.parseLong(values.get(0));
			}
			List<Long> longs = new ArrayList<>(10);
			for (String value : values) {
				longs.add(Long.parseLong(value));
			}
			return longs;
		}
		if (fieldType == Types.REAL) {
			if (notInOperate) {
				return Float.parseFloat(values.get(0));
			}
			List<Float> floats = new ArrayList<>(10);
			for (String value : values) {
				floats.add(Float.parseFloat(value));
			}
			return floats;
		}
		// FLOAT and DOUBLE both map to Double, while REAL above maps to Float.
		if (fieldType == Types.DOUBLE || fieldType == Types.FLOAT) {
			if (notInOperate) {
				return Double.parseDouble(values.get(0));
			}
			List<Double> doubles = new ArrayList<>(10);
			for (String value : values) {
				doubles.add(Double.parseDouble(value));
			}
			return doubles;
		}
		if (fieldType == Types.DECIMAL || fieldType == Types.NUMERIC) {
			// Both the scalar case and the list case below yield BigDecimal for DECIMAL and NUMERIC.
			if (notInOperate) {
				return new BigDecimal(values.get(0).trim());
			}
			List<BigDecimal> bigDecimals = new ArrayList<>(10);
			for (String value : values) {
				// Parsed directly from the string so that all significant digits are kept.
				bigDecimals.add(new BigDecimal(value.trim()));
			}
			return bigDecimals;
		}
		// Boolean.parseBoolean gives true only for "true", ignoring case; any other text, such as
		// "1", gives false.
		if (fieldType == Types.BIT) {
			if (notInOperate) {
				return Boolean.parseBoolean(values.get(0));
			}
			List<Boolean> booleans = new ArrayList<>(10);
			for (String value : values) {
				booleans.add(Boolean.parseBoolean(value));
			}
			return booleans;
		}
		// Other types keep the raw strings: the first string in scalar mode, otherwise the same
		// list that was passed in.
		if (notInOperate) {
			return values.get(0);
		}
		return values;
	}

	/**
	 * Quick-filter QFilters are searched first, so when both sources share a property the quick
	 * one is returned; null if neither matches.
	 */
	private QFilter getParsedQFilter(String fieldName) {
		for (QFilter qFilter : fastQFilters) {
			if (fieldName.equals(qFilter.getProperty())) {
				return qFilter;
			}
		}
		for (QFilter qFilter : filterParameter.getQFilters()) {
			if (fieldName.equals(qFilter.getProperty())) {
				return qFilter;
			}
		}
		return null;
	}

	/**
	 * Routes the enum overload into the string form through the enum's id.
	 */
	private void addInnerFilterValue(String filterMapKey, String fieldName, CompareTypeEnum compareTypeId,
			Object... values) {
		addInnerFilterValue(filterMapKey, fieldName, compareTypeId.getId(), values);
	}

	private void addInnerFilterValue(String filterMapKey, String fieldName, String compareTypeId, Object... values) {
		FilterField filterField = FilterField.create(this.filterModel.getDataType(), fieldName);
		CompareType compareType = filterField.getCompareType(compareTypeId);
		// The compare type must exist for this field under the model's data type; otherwise a
		// localized KDBizException is thrown before anything is appended.
		if (compareType == null) {
			throw new KDBizException(
					String.format(ResManager.loadKDString("字段%s比较符%s不存在", "SearchClickEvent_0", "bos-form-core"), fieldName, compareTypeId));
		}
		// The target section list is appended to in place, so it must already exist in
		// filterValues and be mutable.
		List<Map<String, List<Object>>> filterValue = this.filterValues.get(filterMapKey);
		Map<String, List<Object>> filterMap = new HashMap<>();
		List<Object> fieldNames = new ArrayList<>();
		fieldNames.add(fieldName);
		filterMap.put(FIELD_NAME, fieldNames);

		List<Object> compareTypes = new ArrayList<>();
		compareTypes.add(compareTypeId);
		// The row uses the "FieldName", "Compare" and "Value" keys, the same shape the constructor
		// reads.
		filterMap.put("Compare", compareTypes);

		List<Object> valueList = new ArrayList<>();
		valueList.addAll(Arrays.asList(values));
		filterMap.put("Value", valueList);
		filterValue.add(filterMap);
		// Stores the varargs array itself, not a typed value, replacing any constructor-cached
		// entry; innerQFilterMap is left unchanged.
		this.innerFilterValuesMap.put(fieldName, values);
	}

	/**
	 * Quick-filter rows carry no "Compare" entry and may list several field names for a single
	 * value.
	 */
	private void addInnerFastFilterValue(String value, String... fieldNames) {
		List<Map<String, List<Object>>> filterValue = this.filterValues.get(FASTFILTER);
		Map<String, List<Object>> filterMap = new HashMap<>();
		List<Object> fieldNameList = new ArrayList<>();
		fieldNameList.addAll(Arrays.asList(fieldNames));
		filterMap.put(FIELD_NAME, fieldNameList);

		List<Object> valueList = new ArrayList<>();
		valueList.add(value);
		filterMap.put("Value", valueList);

		filterValue.add(filterMap);
	}

	/**
	 * The custom section is preferred whenever its key exists, even if its value is null.
	 */
	private String getFilterMapKey() {
		if (this.filterValues.containsKey("customfilter")) {
			return "customfilter";
		}
		return "schemefilter";
	}

	/**
	 * 添加无值常量的过滤 
	 * fieldName可以是内置的常量，也可以是当前实体的继承字段
	 * 
	 * @param fieldName
	 *            字段名称key
	 * @param compareTypeId
	 *            比较类型
	 */
	public void addConstFilter(String fieldName, CompareTypeEnum compareTypeId) {
		// For a compare type that takes no value, the compare type id itself is stored as the only
		// value.
		addInnerFilterValue(getFilterMapKey(), fieldName, compareTypeId, compareTypeId.getId());
	}

	/**
	 * 添加常量的过滤 fieldName可以是内置的常量，也可以是当前实体的继承字段
	 * 
	 * @param fieldName
	 *            字段名称key
	 * @param compareTypeId
	 *            比较类型
	 * @param values
	 *            值
	 */
	public void addFilter(String fieldName, CompareTypeEnum compareTypeId, Object... values) {
		addInnerFilterValue(getFilterMapKey(), fieldName, compareTypeId, values);
	}

	/**
	 * 添加常量的过滤 
	 * fieldName可以是内置的常量，也可以是当前实体的继承字段
	 *
	 * @param fieldName
	 *            字段名称key
	 * @param compareTypeId
	 *            比较类型
	 * @param values
	 *            值
	 */
	public void addFilter(String fieldName, String compareTypeId, Object... values) {
		addInnerFilterValue(getFilterMapKey(), fieldName, compareTypeId, values);
	}

	/*
	 * 添加快速过滤的过滤条件
	 * 
	 * @param fieldName 字段名称key
	 * 
	 * @param value 值
	 */
	public void addFastFilter(String fieldName, String value) {
		// Note that the helper takes the value first and the field names after it.
		addInnerFastFilterValue(value, fieldName);
	}

	/**
	 * Every argument is stored as given; filterValues must not be null, because the caches are
	 * built from it right away.
	 */
	public SearchClickEvent(Object source, Map<String, List<Map<String, List<Object>>>> filterValues,
			String entryEntity, IFilterModel filterModel, FilterParameter filterParameter,
			Map<String, List<Object>> currentCommonFilter, List<QFilter> fastQFilters) {
		super(source);
		this.filterValues = filterValues;
		this.entryEntity = entryEntity;
		this.filterModel = filterModel;
		this.filterParameter = filterParameter;
		this.currentCommonFilter = currentCommonFilter;
		this.fastQFilters = fastQFilters;

		for (Map.Entry<String, List<Map<String, List<Object>>>> entry : filterValues.entrySet()) {
			// Null sections and the quick-filter section are skipped, so quick filters are reached
			// only through getFastFilterValues.
			if (entry.getValue() == null || FASTFILTER.equals(entry.getKey())) {
				continue;
			}
			for (Map<String, List<Object>> filterRowValueMap : entry.getValue()) {
				// Each row needs a non-empty FieldName list whose first element is a String;
				// otherwise the constructor throws.
				String fieldName = (String) filterRowValueMap.get(FIELD_NAME).get(0);

				FilterRow filterRow = getFilterRow(fieldName);
				// Fields that have no row in the model's filter object are left out of both
				// caches.
				if (filterRow != null) {
					this.innerFilterValuesMap.put(fieldName,
							getFilterValueBySqlTypes(filterRow.getCompareType().getOperate(),
									filterRow.getFilterField().getFieldType(), filterRow.getValue()));
					// The QFilter is looked up by the row's ORM field name but stored under its
					// field name, so getQFilter takes the field name; the stored value may be
					// null.
					this.innerQFilterMap.put(fieldName, getParsedQFilter(filterRow.getORMFieldName()));
				}
			}
		}
	}
}
