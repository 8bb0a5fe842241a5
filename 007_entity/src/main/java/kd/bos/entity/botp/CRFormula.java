/*
 * Keeps a conversion formula as its expression, a user-facing description and a translation, and
 * validates the expression against an entity type. check, and the package-level checkExpression
 * that CRCondition also calls, parse the expression for its variable names and report each one the
 * entity cannot resolve.
 */
package kd.bos.entity.botp;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.formula.FormulaEngine;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * 转换规则中的公式：表达式，及其给用户看的说明和译文
 */
@KSObject
public class CRFormula {

	/**
	 * This resource bundle name is shared by both error messages.
	 */
	private static final String BOS_ENTITY_CORE = "bos-entity-core";

	private String expression;
	private String exprDesc;
	private String exprTran;

	@SimplePropertyAttribute
	@KSMethod
	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	@SimplePropertyAttribute
	public String getExprDesc() {
		return exprDesc;
	}

	public void setExprDesc(String exprDesc) {
		this.exprDesc = exprDesc;
	}

	/**
	 * 表达式译文：字段标识换为字段名称
	 */
	@SimplePropertyAttribute
	public String getExprTran() {
		return exprTran;
	}

	public void setExprTran(String exprTran) {
		this.exprTran = exprTran;
	}

	/**
	 * 表达式须能解析，引用的字段须仍在实体上；空表达式不检查
	 */
	public void check(MainEntityType mainType, CheckPoint parentPoint, CheckResult checkResult) {
		checkExpression(mainType, expression, parentPoint, checkResult);
	}

	static void checkExpression(MainEntityType mainType, String expression, CheckPoint checkPoint, CheckResult checkResult) {
		if (StringUtils.isBlank(expression)) {
			return;
		}
		String[] vars;
		try {
			// FormulaEngine does the parsing. Any runtime exception it throws becomes one error
			// carrying the formula text and the exception message, and the field check is skipped.
			vars = FormulaEngine.extractVariables(expression);
		} catch (RuntimeException e) {
			checkResult.addErrorMessage(checkPoint, String.format(ResManager.loadKDString("公式[%1$s]有误：%2$s", "CRFormula_0", BOS_ENTITY_CORE),
					expression, e.getMessage()));
			return;
		}
		// Each variable that findProperty cannot resolve adds a separate error; a formula whose
		// variables all resolve adds none.
		for (String var : vars) {
			if (RowDataModel.findProperty(mainType, var) == null) {
				checkResult.addErrorMessage(checkPoint, String.format(ResManager.loadKDString("公式中的字段[%s]已不存在", "CRFormula_1", BOS_ENTITY_CORE), var));
			}
		}
	}
}
