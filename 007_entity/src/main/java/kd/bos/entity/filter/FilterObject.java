/*
 * Gathers what one filter is built from and what it produces: the main entity type, whether
 * compare values are checked, filter fields keyed by field name, the filter rows, and the SQL
 * parameters and result of the last build. Callers fill in fields and rows, then call buildFilter
 * or buildFilterScript. Each of these hands this object to a new FilterSqlBuilder or
 * FilterScriptBuilder, which gets the user service set here.
 */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.SqlParameter;
import kd.bos.entity.MainEntityType;
import kd.bos.service.IUserService;

/**
 * 一个过滤：所过滤的实体、可用的过滤字段（按字段名）、过滤行，以及生成的过滤结果与SQL参数
 */
public class FilterObject {

	private MainEntityType dataType;
	private boolean checkInput;
	private FilterMetadata filterMetaData;
	private IUserService userService;
	/**
	 * Insertion-ordered. Adding a field whose name is already present replaces the old field but
	 * keeps the old position.
	 */
	private final Map<String, FilterField> allFilterFields = new LinkedHashMap<>();
	private final Map<String, FilterField> compareFilterFields = new LinkedHashMap<>();
	private final List<FilterRow> filterRows = new ArrayList<>();
	private final List<SqlParameter> param = new ArrayList<>();
	private FilterResult filterResult;

	/**
	 * @param isCheckInput 是否检查比较值可解析为字段的类型
	 */
	public FilterObject(MainEntityType dataType, boolean isCheckInput) {
		this.dataType = dataType;
		this.checkInput = isCheckInput;
	}

	public MainEntityType getDataType() {
		return dataType;
	}

	public void setDataType(MainEntityType dataType) {
		this.dataType = dataType;
	}

	public boolean isCheckInput() {
		return checkInput;
	}

	public void setCheckInput(boolean checkInput) {
		this.checkInput = checkInput;
	}

	public FilterMetadata getFilterMetaData() {
		return filterMetaData;
	}

	public void setFilterMetaData(FilterMetadata filterMetaData) {
		this.filterMetaData = filterMetaData;
	}

	public IUserService getUserService() {
		return userService;
	}

	public void setUserService(IUserService userService) {
		this.userService = userService;
	}

	/**
	 * 已加入的过滤字段，按字段名
	 */
	public Map<String, FilterField> getAllFilterFields() {
		return allFilterFields;
	}

	/**
	 * 可作为比较对象的字段（与字段比较时），按字段名
	 */
	public Map<String, FilterField> getCompareFilterFields() {
		return compareFilterFields;
	}

	public void addField(FilterField filterField) {
		// Null fields are skipped without error.
		if (filterField != null) {
			allFilterFields.put(filterField.getFieldName(), filterField);
		}
	}

	public void addFields(List<FilterField> filterFields) {
		// A null list throws NullPointerException.
		for (FilterField filterField : filterFields) {
			addField(filterField);
		}
	}

	public List<FilterRow> getFilterRows() {
		return filterRows;
	}

	/**
	 * 过滤表达式中各?对应的参数，按出现顺序
	 */
	public List<SqlParameter> getParam() {
		return param;
	}

	public FilterResult getFilterResult() {
		return filterResult;
	}

	/**
	 * 由过滤行生成过滤结果，之前的参数清空
	 *
	 * @param returnSql 过滤组[0]为带?的SQL表达式；否则为描述
	 */
	public void buildFilter(boolean returnSql) {
		// Cleared before the builder runs, so a rebuild does not append to the parameters of an
		// earlier build.
		param.clear();
		FilterSqlBuilder builder = new FilterSqlBuilder();
		builder.setUserService(userService);
		// The third argument is always true here, and the new result replaces any earlier one.
		filterResult = builder.buildFilter(this, returnSql, true);
	}

	/**
	 * 由过滤行生成过滤脚本：[0] 脚本，[1] 描述
	 */
	public String[] buildFilterScript() {
		// Unlike buildFilter, this neither clears param nor stores a result.
		FilterScriptBuilder builder = new FilterScriptBuilder();
		builder.setUserService(userService);
		return builder.buildFilterScript(this);
	}
}
