/*
 * Builds, for a mapping valued by conditions, an ordered list of condition and value handler
 * pairs, and evaluates them against either a loaded source row or a query row. Both getValue
 * overloads walk the pairs in the same order, so the two read paths pick the same pair. The
 * variables of every handler are gathered so the caller knows which source fields to read.
 */
package kd.bos.service.botp.convert.getvaluemode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.botp.CRValByConditions;
import kd.bos.service.TimeService;
import kd.bos.service.botp.convert.SingleRuleContext;
import kd.bos.service.botp.convert.var.IVariableMode;
import kd.bos.servicehelper.user.UserService;

/**
 * A value chosen by conditions: each condition of the mapping (its filter rows) is paired with the
 * formula of its expression, and the first condition the source row meets gives the value; null
 * when none does.
 */
public class GetValueByCondition implements IGetValueMode {

	private List<Tuple<IGetValueMode, IGetValueMode>> valueHandlers = new ArrayList<>();
	private List<IVariableMode> vars = new ArrayList<>();

	@SuppressWarnings("unchecked")
	public GetValueByCondition(SingleRuleContext ruleContext, CRValByConditions valByConditions) {
		// A null set of conditions leaves both lists empty, so getValue then always returns null.
		if (valByConditions == null) {
			return;
		}
		for (CRCondition condition : valByConditions.getConditions()) {
			// A fresh condition carrying only the filter rows is built, so the script comes from
			// the filter alone; the expression is compiled separately below.
			CRCondition filterPart = new CRCondition();
			filterPart.setFilterCondition(condition.getFilterCondition());
			String conditionScript = filterPart.buildFullFormula(ruleContext.getContext().getSourceMainType(),
					new UserService(), new TimeService());
			// A blank script means no filter rows, so the pair always matches and any pairs after
			// it are never reached.
			IGetValueMode conditionHandler = StringUtils.isBlank(conditionScript) ? new GetConstValue(Boolean.TRUE)
					: new GetConditionValue(ruleContext, conditionScript);
			// A blank expression still stops the search when its condition matches, and the result
			// is null rather than a later pair's value.
			IGetValueMode valueHandler = StringUtils.isBlank(condition.getExpression()) ? new GetConstValue(null)
					: new GetSourceFormulaValue(ruleContext, condition.getExpression());
			this.valueHandlers.add(new Tuple<>(conditionHandler, valueHandler));
			this.vars.addAll(conditionHandler.getVars());
			this.vars.addAll(valueHandler.getVars());
		}
	}

	/**
	 * The pairs of condition and value, in the order they are tried.
	 */
	public List<Tuple<IGetValueMode, IGetValueMode>> getValueHandlers() {
		return valueHandlers;
	}

	@Override
	public List<IVariableMode> getVars() {
		return vars;
	}

	@Override
	public Object getValue(Map<String, DynamicProperty> fldProperties, DynamicObject sourceRow) {
		for (Tuple<IGetValueMode, IGetValueMode> handler : valueHandlers) {
			// Any result other than Boolean.TRUE, including null, counts as not met.
			if (Boolean.TRUE.equals(handler.item1.getValue(fldProperties, sourceRow))) {
				return handler.item2.getValue(fldProperties, sourceRow);
			}
		}
		return null;
	}

	@Override
	public Object getValue(Map<String, String> fldAlias, Row row) {
		for (Tuple<IGetValueMode, IGetValueMode> handler : valueHandlers) {
			if (Boolean.TRUE.equals(handler.item1.getValue(fldAlias, row))) {
				return handler.item2.getValue(fldAlias, row);
			}
		}
		return null;
	}
}
