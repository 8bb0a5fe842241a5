/*
 * Bean for one stored filter line that the ORM reads and writes through its annotated getters.
 * Fields start with non-null defaults: empty brackets, empty value lists and logic "0". A newly
 * built row therefore reads as an unbracketed "and" line with no values. fieldName, compareType
 * and entityNumber stay null until they are set.
 */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid16;

/**
 * 保存的一个过滤行：括号、字段、比较方式标识、比较值（基础资料为其内码）及与下一行的逻辑（"0"且，"1"或）
 */
public class SimpleFilterRow {

	/**
	 * Stays blank until setId or the first getId call fills it; a blank value passed to setId is
	 * replaced again at the next read, so getId never returns blank.
	 */
	private String id;
	private String leftBracket = "";
	private String fieldName;
	private String compareType;
	private List<FilterValue> value = new ArrayList<>();
	private List<FilterValue> baseDataIds = new ArrayList<>();
	private String rightBracket = "";
	private String logic = "0";
	private String entityNumber;

	/** The row's key among the rows of its filter, made the first time it is read where it has none: saving a rule asks a key of each row. */
	@SimplePropertyAttribute(isPrimaryKey = true)
	public String getId() {
		if (StringUtils.isBlank(id)) {
			id = Uuid16.create().toString();
		}
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute
	public String getLeftBracket() {
		return leftBracket;
	}

	public void setLeftBracket(String leftBracket) {
		this.leftBracket = leftBracket;
	}

	@SimplePropertyAttribute
	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	@SimplePropertyAttribute
	public String getCompareType() {
		return compareType;
	}

	public void setCompareType(String compareType) {
		this.compareType = compareType;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = FilterValue.class)
	public List<FilterValue> getValue() {
		return value;
	}

	public void setValue(List<FilterValue> value) {
		// Setters accept null, and the getter then returns null rather than an empty list, because
		// only the field initializers supply the empty lists.
		this.value = value;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = FilterValue.class)
	public List<FilterValue> getBaseDataIds() {
		return baseDataIds;
	}

	public void setBaseDataIds(List<FilterValue> baseDataIds) {
		this.baseDataIds = baseDataIds;
	}

	@SimplePropertyAttribute
	public String getRightBracket() {
		return rightBracket;
	}

	public void setRightBracket(String rightBracket) {
		this.rightBracket = rightBracket;
	}

	@SimplePropertyAttribute
	public String getLogic() {
		return logic;
	}

	public void setLogic(String logic) {
		this.logic = logic;
	}

	/**
	 * 字段所属实体，为空时为过滤的主实体
	 */
	@SimplePropertyAttribute
	public String getEntityNumber() {
		return entityNumber;
	}

	public void setEntityNumber(String entityNumber) {
		this.entityNumber = entityNumber;
	}
}
