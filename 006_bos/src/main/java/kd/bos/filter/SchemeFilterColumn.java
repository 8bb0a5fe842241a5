package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.field.ComboItem;

/**
 * A column of a filter panel's scheme filter: a field advanced conditions may be made on, with
 * the compare it starts with. Its base data is picked in an F7 rather than offered as choices,
 * so only the items of a combo field are offered, and there is no "no limit" choice.
 */
public class SchemeFilterColumn extends CommonFilterColumn {

	private String defaultCompareType;

	public SchemeFilterColumn() {
		setNeedNoLimitOption(false);
	}

	public SchemeFilterColumn(String fieldName) {
		super(fieldName);
		setNeedNoLimitOption(false);
	}

	@SimplePropertyAttribute
	public String getDefaultCompareType() {
		return defaultCompareType;
	}

	public void setDefaultCompareType(String defaultCompareType) {
		this.defaultCompareType = defaultCompareType;
	}

	@Override
	protected List<ComboItem> getRunTimeComboItems() {
		if (getFilterField() != null && getFilterField().getFieldProp() instanceof ComboProp) {
			return getComboItems((ComboProp) getFilterField().getFieldProp());
		}
		return new ArrayList<>();
	}

	@Override
	public Map<String, Object> createColumn() {
		Map<String, Object> column = super.createColumn();
		if (StringUtils.isNotBlank(defaultCompareType)) {
			column.put("defaultCompareType", defaultCompareType);
		}
		return column;
	}
}
