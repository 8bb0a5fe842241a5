// Stand-in for the platform's ValidateContext: what the validators of an operation run with: the bills, the operation, its option and the results so far.
package kd.bos.entity.validate;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.function.FunctionManage;
import kd.bos.entity.operate.OperateProgress;

public class ValidateContext {

	private List<Map<String, Object>> validationMeta;
	private String entityNumber;
	private String operateKey;
	private ExtendedDataEntitySet extendedDataEntitySet;
	private MainEntityType billEntityType;
	private MainEntityType subEntityType;
	private Map<String, Object> operateMetaMap;
	private OperateOption option = OperateOption.create();
	private OperateProgress operateProgress;
	private FunctionManage funcLib;
	private String operateType;
	private String operateName;
	private String validatePrefix;
	private ValidateResultCollection validateResults;

	public ValidateContext(List<Map<String, Object>> validationMeta, String entityNumber, String operateKey,
			ExtendedDataEntitySet extendedDataEntitySet) {
		this.validationMeta = validationMeta;
		this.entityNumber = entityNumber;
		this.operateKey = operateKey;
		this.extendedDataEntitySet = extendedDataEntitySet;
	}

	public List<Map<String, Object>> getValidationMeta() {
		return validationMeta;
	}

	public String getEntityNumber() {
		return entityNumber;
	}

	public String getOperateKey() {
		return operateKey;
	}

	public ExtendedDataEntitySet getExtendedDataEntitySet() {
		return extendedDataEntitySet;
	}

	public MainEntityType getBillEntityType() {
		return billEntityType;
	}

	public void setBillEntityType(MainEntityType billEntityType) {
		this.billEntityType = billEntityType;
	}

	/** The type the bills were loaded in; the whole bill when not set. */
	public MainEntityType getSubEntityType() {
		return subEntityType != null ? subEntityType : billEntityType;
	}

	public void setSubEntityType(MainEntityType subEntityType) {
		this.subEntityType = subEntityType;
	}

	public Map<String, Object> getOperateMetaMap() {
		return operateMetaMap;
	}

	public void setOperateMetaMap(Map<String, Object> operateMetaMap) {
		this.operateMetaMap = operateMetaMap;
	}

	public OperateOption getOption() {
		return option;
	}

	public void setOption(OperateOption option) {
		this.option = option;
	}

	public OperateProgress getOperateProgress() {
		return operateProgress;
	}

	public void setOperateProgress(OperateProgress operateProgress) {
		this.operateProgress = operateProgress;
	}

	public FunctionManage getFuncLib() {
		return funcLib;
	}

	public void setFuncLib(FunctionManage funcLib) {
		this.funcLib = funcLib;
	}

	public String getOperateType() {
		return operateType;
	}

	public void setOperateType(String operateType) {
		this.operateType = operateType;
	}

	public String getOperateName() {
		return operateName;
	}

	public void setOperateName(String operateName) {
		this.operateName = operateName;
	}

	public String getValidatePrefix() {
		return validatePrefix;
	}

	public void setValidatePrefix(String validatePrefix) {
		this.validatePrefix = validatePrefix;
	}

	public ValidateResultCollection getValidateResults() {
		return validateResults;
	}

	public void setValidateResults(ValidateResultCollection validateResults) {
		this.validateResults = validateResults;
	}

	/** Whether the rights of the bills are checked on their own entity (by function). */
	public boolean isControlFunction() {
		MainEntityType type = getSubEntityType();
		return type != null && type.getPermissionControlType() != null
				&& type.getPermissionControlType().isControlFunction();
	}

	/** The dimension rights are checked by ("DIM_ORG" when by org), from the entity's settings; null when not set. */
	public String getDimType() {
		MainEntityType type = getSubEntityType();
		return type == null || type.getPermissionControlType() == null ? null
				: type.getPermissionControlType().getDimension();
	}

	/** The field of the bills holding the rights dimension; null when not set. */
	public String getDimFldKey() {
		MainEntityType type = getSubEntityType();
		return type == null || type.getPermissionControlType() == null ? null
				: type.getPermissionControlType().getDataDimensionField();
	}
}
