// Stand-in for the platform's AbstractValidator: a check run on the bills of an operation; it records its messages in a ValidateResult.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;

public abstract class AbstractValidator {

	private String entityKey;
	private String operateKey;
	private String operateType;
	private String operationName;
	private Map<String, Object> validation;
	private ErrorLevel errorLevel = ErrorLevel.Error;
	private ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[0];
	private ExtendedDataEntitySet extendedDataEntitySet;
	private final ValidateResult validateResult = new ValidateResult();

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
	public List<String> preparePropertys() {
		return new ArrayList<>();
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
}
