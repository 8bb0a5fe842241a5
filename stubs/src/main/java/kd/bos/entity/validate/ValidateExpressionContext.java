// Stand-in for the platform's ValidateExpressionContext: gives validation formulas the fields of the current row and the validation's context.
package kd.bos.entity.validate;

import kd.bos.entity.formula.BOSExpressionContext;
import kd.bos.entity.formula.RowDataModel;

public class ValidateExpressionContext extends BOSExpressionContext {

	private final ValidateContext validateContext;

	public ValidateExpressionContext(RowDataModel rowDataModel, ValidateContext validateContext) {
		super(rowDataModel);
		this.validateContext = validateContext;
	}

	public ValidateContext getValidateContext() {
		return validateContext;
	}
}
