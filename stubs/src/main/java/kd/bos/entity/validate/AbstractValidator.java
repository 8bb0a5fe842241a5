// Stand-in for the platform's AbstractValidator: a check run on the bills of an operation; it records its messages in a ValidateResult.
package kd.bos.entity.validate;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.formula.BOSExpression;

public abstract class AbstractValidator {

	protected String entityKey;
	private String operateKey;
	private String operateType;
	private String operationName;
	private Map<String, Object> validation;
	private ErrorLevel errorLevel = ErrorLevel.Error;
	protected ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[0];
	protected ValidateContext validateContext;
	private ExtendedDataEntitySet extendedDataEntitySet;
	protected final ValidateResult validateResult = new ValidateResult();

	/**
	 * Checks the data entities and adds a message for each fault.
	 */
	public abstract void validate();

	/**
	 * Called once the validator has its settings, before the data entities are chosen.
	 */
	public void initializeConfiguration() {
	}

	/**
	 * Called once the data entities are set, just before validate.
	 */
	public void initialize() {
	}

	/**
	 * The fields, beyond the operation's own, that validate reads.
	 */
	public Set<String> preparePropertys() {
		return new HashSet<>();
	}

	/**
	 * Whether the validator may run on one page of the bills at a time.
	 */
	public boolean isSupportSplitPageMode() {
		return true;
	}

	public String getEntityKey() {
		return entityKey;
	}

	public void setEntityKey(String entityKey) {
		this.entityKey = entityKey;
	}

	public String getOperateKey() {
		return operateKey;
	}

	public void setOperateKey(String operateKey) {
		this.operateKey = operateKey;
	}

	public String getOperateType() {
		return operateType;
	}

	public void setOperateType(String operateType) {
		this.operateType = operateType;
	}

	public String getOperationName() {
		return operationName;
	}

	public void setOperationName(String operationName) {
		this.operationName = operationName;
	}

	public Map<String, Object> getValidation() {
		return validation;
	}

	public void setValidation(Map<String, Object> validation) {
		this.validation = validation;
	}

	public ErrorLevel getErrorLevel() {
		return errorLevel;
	}

	public void setErrorLevel(ErrorLevel errorLevel) {
		this.errorLevel = errorLevel;
	}

	public ErrorLevel getErrorLevl() {
		return errorLevel;
	}

	public ExtendedDataEntitySet getExtendedDataEntitySet() {
		return extendedDataEntitySet;
	}

	public void setExtendedDataEntitySet(ExtendedDataEntitySet extendedDataEntitySet) {
		this.extendedDataEntitySet = extendedDataEntitySet;
	}

	public ExtendedDataEntity[] getDataEntities() {
		return dataEntities;
	}

	public void setDataEntities(ExtendedDataEntity[] dataEntities) {
		this.dataEntities = dataEntities;
	}

	public ValidateContext getValidateContext() {
		return validateContext;
	}

	public void setValidateContext(ValidateContext validateContext) {
		this.validateContext = validateContext;
	}

	public OperateOption getOption() {
		return validateContext == null ? OperateOption.create() : validateContext.getOption();
	}

	/**
	 * One setting of the validation metadata this validator was built from, or null.
	 */
	public Object getValidationValueByKey(String key) {
		return validation == null ? null : validation.get(key);
	}

	/**
	 * The condition a row must meet to be checked ("preCondition": the expression text, or a map holding it
	 * under "Expression"); null when every row is checked.
	 */
	public BOSExpression getPreConditionExpr() {
		Object pre = getValidationValueByKey("preCondition");
		if (pre instanceof Map) {
			pre = ((Map<?, ?>) pre).get("Expression");
		}
		return pre == null || pre.toString().trim().isEmpty() ? null : new BOSExpression(pre.toString());
	}

	/**
	 * Validators with a lower number run first ("priority" setting, 0 when unset).
	 */
	public int getPriority() {
		Object priority = getValidationValueByKey("priority");
		return priority == null ? 0 : Integer.parseInt(priority.toString());
	}

	/**
	 * Whether a condition validator reports the rows on which its expression is true (otherwise those on which
	 * it is false).
	 */
	public boolean getErrorWhenExpressIsTrue() {
		Object value = getValidationValueByKey("errorWhenExpressIsTrue");
		return value != null && Boolean.parseBoolean(value.toString());
	}

	public ValidateResult getValidateResult() {
		return validateResult;
	}

	/**
	 * Records a message about one data entity at this validator's error level.
	 */
	public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
		validateResult.addErrorInfo(new ValidationErrorInfo(entityKey, dataEntity.getBillPkId(),
				dataEntity.getDataEntityIndex(), dataEntity.getRowIndex(), getClass().getSimpleName(), operationName,
				message, errorLevel));
	}

	public void addMessage(ExtendedDataEntity dataEntity, String message) {
		addMessage(dataEntity, message, errorLevel);
	}

	public void addMessage(ExtendedDataEntity dataEntity, String message, ErrorLevel level) {
		addMessage(dataEntity, operationName, message, level);
	}

	public void addMessage(ExtendedDataEntity dataEntity, String title, String message, ErrorLevel level) {
		ValidationErrorInfo info = new ValidationErrorInfo(entityKey, dataEntity.getBillPkId(),
				dataEntity.getDataEntityIndex(), dataEntity.getRowIndex(), getClass().getSimpleName(), title, message,
				level);
		validateResult.addErrorInfo(info);
	}

	public void addFatalErrorMessage(ExtendedDataEntity dataEntity, String message) {
		addMessage(dataEntity, message, ErrorLevel.FatalError);
	}
}
