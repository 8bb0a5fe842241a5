/*
 * Builds the runtime map for an action that assigns a computed value to one field, taken from a
 * single expression of the form "target = formula". buildAction adds the class name, the raw
 * expression and the trigger to the base map. Only when check passes does it split at the first
 * '=', store the target key and the formula text, and add the top-level fields the formula reads
 * as dependencies. A failed check records an ErrorInfo, which BizRule uses to leave the action
 * out.
 */
package kd.bos.metadata.entity.rule;

import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.formula.FormulaEngine;
import kd.bos.metadata.exception.ErrorInfo;

/**
 * 计算并填充字段值
 */
public class FormulaAction extends BizRuleAction {
	
	private static final String BOS_METADATA = "bos-metadata";
	private String expression; //设置字段值
	
	@SimplePropertyAttribute
	public String getExpression(){
		return this.expression;
	}
	public void setExpression(String formula){
		expression = formula;
	}
	
	@Override
	public Map<String, Object> buildAction() {
		Map<String, Object> action = super.buildAction();
		action.put("class", "kd.bos.entity.rule.FormulaAction");
		action.put("expression", expression);
		action.put("ret", buildRunRaiseEvent());
		if (check()) {
			// Splits at the first '=': "amount = price * qty" gives fieldKey "amount" and formula
			// " price * qty", with the formula left untrimmed.
			String fieldKey = expression.substring(0, expression.indexOf('=')).trim();
			String formula = expression.substring(expression.indexOf('=') + 1);
			String[] vars = FormulaEngine.extractVariables(formula);
			for (String var : vars) {
				if (StringUtils.isNotBlank(var)) {
					// Same first-segment rule as the rule's precondition: "entry.qty" adds
					// "entry".
					getDependencyFields().add(var.split("\\.")[0]);
				}				
			}
			action.put("fieldkey",fieldKey);
			action.put("formula",formula);
		}
		return action;
	}
	
	
	private boolean check() {
		String errMsg = null;
		
		if (StringUtils.isBlank(expression)) {
			if (StringUtils.isBlank(getDescription())) {
				errMsg = ResManager.loadKDString("计算定义公式的值并填写到指定列：没有设置计算公式", "FormulaAction_0", BOS_METADATA);
			}
			else {
				errMsg =  getDescription() + ResManager.loadKDString("：没有设置计算公式", "FormulaAction_1", BOS_METADATA);
			}
		}
		else if (expression.indexOf("=") <= 0 || StringUtils.isBlank(expression.substring(0, expression.indexOf("=")))) {
			if (StringUtils.isBlank(getDescription())) {
				errMsg = String.format(ResManager.loadKDString("计算定义公式的值并填写到指定列：'%s' 格式错误；正确的格式是 '目标字段 = 表达式'", "FormulaAction_2", BOS_METADATA), expression);
			}
			else {
				errMsg = String.format(ResManager.loadKDString("%s：：'%s' 格式错误；正确的格式是 '目标字段 = 表达式'", "FormulaAction_3", BOS_METADATA), getDescription(), expression);
			}			
		}
		
		// On error, exactly one ErrorInfo is appended and false is returned, so buildAction leaves
		// out fieldkey and formula.
		if (StringUtils.isNotBlank(errMsg)) {
			ErrorInfo info = new ErrorInfo();
			info.setPropertyName("Expression");
			info.setType("FormulaAction");
			info.setLevel(2);
			info.setError(errMsg);
			getErrorInfos().add(info);
			return false;
		}
		return true;
	}
}
