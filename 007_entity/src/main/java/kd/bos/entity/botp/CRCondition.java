/*
 * Stores a rule condition as an optional field filter and an optional expression, and joins them
 * into one formula string. buildFullFormula hands the filter to FilterBuilder, with user and time
 * services when given, and joins the built script with the expression. check reports filter fields
 * the entity no longer has, then passes the expression to CRFormula.checkExpression, and both add
 * their errors to the shared CheckResult.
 */
package kd.bos.entity.botp;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid16;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.service.ITimeService;
import kd.bos.service.IUserService;

/**
 * A condition of a conversion or write-back rule: a filter on fields, or an expression, with its
 * description.
 */
public class CRCondition {

	private String id;
	private FilterCondition filterCondition;
	private String expression;
	private String exprDesc;
	private LocaleString description = new LocaleString();

	/** The condition's key among the conditions of a value taken by condition, made the first time it is read where it has none. */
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

	/**
	 * 条件的完整公式：过滤条件生成的脚本与表达式，都有时以and相连；都没有时为空串
	 */
	public String buildFullFormula(MainEntityType mainType) {
		// Delegates with no user or time service, so neither FilterBuilder setter is called.
		return buildFullFormula(mainType, null, null);
	}

	public String buildFullFormula(MainEntityType mainType, IUserService userService, ITimeService timeService) {
		List<String> exps = new ArrayList<>(2);
		// A missing filter, or a filter with no rows, adds nothing and skips building.
		if (filterCondition != null && !filterCondition.getFilterRow().isEmpty()) {
			FilterBuilder filterBuilder = new FilterBuilder(mainType, filterCondition);
			if (userService != null) {
				filterBuilder.setUserService(userService);
			}
			if (timeService != null) {
				filterBuilder.setTimeService(timeService);
			}
			// Only the first element of the built script array is used. A blank script is dropped,
			// so it never yields empty parentheses.
			String script = filterBuilder.buildFilterScript()[0];
			if (StringUtils.isNotBlank(script)) {
				exps.add(script);
			}
		}
		if (StringUtils.isNotBlank(expression)) {
			exps.add(expression);
		}
		// A single part is returned bare, without parentheses.
		if (exps.size() == 1) {
			return exps.get(0);
		}
		// Example: the filter script a > 1 and the expression b == 2 give (a > 1) and (b == 2).
		// Each part is wrapped so its own operators cannot bind across the and.
		return exps.isEmpty() ? "" : "(" + exps.get(0) + ") and (" + exps.get(1) + ")";
	}

	/**
	 * 过滤条件的字段须仍在实体上，表达式须能解析且引用的字段仍在实体上
	 */
	public void check(MainEntityType mainType, CheckPoint parentPoint, CheckResult checkResult) {
		if (filterCondition != null) {
			for (SimpleFilterRow row : filterCondition.getFilterRow()) {
				// Rows with a blank field name are skipped. Each missing field adds its own error,
				// so a field named in two rows is reported twice.
				if (StringUtils.isNotBlank(row.getFieldName()) && RowDataModel.findProperty(mainType, row.getFieldName()) == null) {
					checkResult.addErrorMessage(parentPoint, String.format(ResManager.loadKDString("条件中的字段[%s]已不存在",
							"CRCondition_0", "bos-entity-core"), row.getFieldName()));
				}
			}
		}
		// The expression is checked even when there is no filter; a blank expression returns at
		// once there.
		CRFormula.checkExpression(mainType, expression, parentPoint, checkResult);
	}
}
