package kd.bos.entity.botp;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.filter.FilterCondition;

/**
 * A condition of a conversion or write-back rule: a filter on fields, or an expression, with its
 * description.
 */
public class CRCondition {

	private FilterCondition filterCondition;
	private String expression;
	private String exprDesc;
	private LocaleString description = new LocaleString();

	@ComplexPropertyAttribute
	public FilterCondition getFilterCondition() {
		return filterCondition;
	}

	public void setFilterCondition(FilterCondition filterCondition) {
		this.filterCondition = filterCondition;
	}

	@SimplePropertyAttribute
	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	/**
	 * The expression as the user reads it.
	 */
	@SimplePropertyAttribute
	public String getExprDesc() {
		return exprDesc;
	}

	public void setExprDesc(String exprDesc) {
		this.exprDesc = exprDesc;
	}

	@SimplePropertyAttribute
	public LocaleString getDescription() {
		return description;
	}

	public void setDescription(LocaleString description) {
		this.description = description;
	}
}
