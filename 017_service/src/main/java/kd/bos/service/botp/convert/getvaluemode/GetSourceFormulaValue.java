package kd.bos.service.botp.convert.getvaluemode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.botp.runtime.CRExpressionContext;
import kd.bos.entity.formula.OutValue;
import kd.bos.entity.function.BOSUDFunction;
import kd.bos.formula.FormulaEngine;
import kd.bos.formula.excel.UDFunction;
import kd.bos.service.botp.convert.ConvertContext;
import kd.bos.service.botp.convert.SingleRuleContext;
import kd.bos.service.botp.convert.var.SourceFieldVariable;
import kd.bos.service.botp.track.getvaluemode.FieldVariable;
import kd.bos.service.botp.track.getvaluemode.GetFormulaValue;

/**
 * A formula of a conversion rule, computed from the fields of the source row. Its variables are
 * source fields, and the functions of the rule's library run against the rule's expression
 * context.
 */
public class GetSourceFormulaValue extends GetFormulaValue implements IGetValueMode {

	private CRExpressionContext crContext;

	public GetSourceFormulaValue(SingleRuleContext ruleContext, String formula) {
		super(ruleContext.getContext().getSourceMainType(), formula, ruleContext.getFuncLib());
		ConvertContext context = ruleContext.getContext();
		this.crContext = new CRExpressionContext(context.getSourceMainType(), context.getTargetMainType(),
				ruleContext.getRule());
		this.crContext.setConvertServiceArgs(context.getInputArgs());
		this.crContext.setOption(context.getOption());
		this.crContext.setLocalCache(ruleContext.getExpLocalCache());
	}

	/**
	 * Variables are fields of the source bill; one that names no field is kept as an unknown
	 * variable for the field mapping to report.
	 */
	@Override
	protected FieldVariable buildVarMode(String varString, String[] keyItems) {
		return SourceFieldVariable.create(this.mainType, varString);
	}

	@Override
	public synchronized Object getValue(Map<String, DynamicProperty> fldProperties, DynamicObject sourceRow) {
		this.crContext.setFldProperties(fldProperties);
		this.crContext.setActiveRow(sourceRow);
		Map<String, Object> values = new HashMap<>();
		for (FieldVariable var : getVars()) {
			OutValue<Object> value = new OutValue<>();
			values.put(var.getVar(), this.crContext.tryGetValue(var.getVar(), value) ? plainValue(value.get()) : null);
		}
		return FormulaEngine.execExcelFormula(this.expr, values, createFunctions());
	}

	@Override
	public synchronized Object getValue(Map<String, String> fldAlias, Row row) {
		this.crContext.setFldProperties(new HashMap<>(0));
		this.crContext.setActiveRow(null);
		Map<String, Object> values = new HashMap<>();
		for (FieldVariable var : getVars()) {
			String alias = fldAlias.get(var.getVar());
			values.put(var.getVar(), alias == null ? null : plainValue(row.get(alias)));
		}
		return FormulaEngine.execExcelFormula(this.expr, values, createFunctions());
	}

	/**
	 * Referenced data is given to the formula as its primary key and text without surrounding
	 * spaces.
	 */
	private static Object plainValue(Object value) {
		if (value instanceof DynamicObject) {
			return ((DynamicObject) value).getPkValue();
		}
		if (value instanceof String) {
			return ((String) value).trim();
		}
		return value;
	}

	private UDFunction[] createFunctions() {
		if (getFuncs().isEmpty() || this.funcLib == null) {
			return null;
		}
		List<UDFunction> instances = new ArrayList<>(getFuncs().size());
		for (String funcName : getFuncs()) {
			BOSUDFunction func = this.funcLib.getFuncMap().get(funcName);
			if (func != null) {
				instances.add(func.getInstance(this.crContext));
			}
		}
		return instances.toArray(new UDFunction[instances.size()]);
	}

	@Override
	public String toString() {
		return getFormula();
	}
}
