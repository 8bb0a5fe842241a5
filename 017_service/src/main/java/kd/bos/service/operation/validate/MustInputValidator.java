/*
 * Runs the field-level required, text-length and numeric-range checks for an operation by
 * collecting the validators that each field property supplies, adding one layout-level required
 * validator, and running them as sub-validators. When preparePropertys runs, it switches the
 * instance to non-edit mode, builds the list against the bill entity type and merges the field
 * keys each sub-validator asks for. validate rebuilds the list against the sub entity type, hands
 * each sub-validator this validator's context and copies its errors into this validator's result.
 * The three skip flags are read from the validation parameters once and cached.
 */
package kd.bos.service.operation.validate;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.coderule.api.ICodeRuleService;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.LayoutControlInfo;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.IValidatorHanlder;
import kd.bos.entity.validate.RequiredValidator;
import kd.bos.entity.validate.ScopeValidator;
import kd.bos.entity.validate.SingleFieldValidator;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.service.ServiceFactory;

/**
 * 必录校验器
 */
public class MustInputValidator extends AbstractValidator{

  /**
   * Keys into the getValidation() map; a value counts as true only when Boolean.valueOf accepts
   * it, so "TRUE" skips the check and "yes" or "1" does not.
   */
  static final String PARAM_SKIP_MUST_INPUT = "SkipMustInput";//不校验必录

  static final String PARAM_SKIP_TEXT_LENGTH = "SkipTextLength";//不校验文本长度

  static final String PARAM_SKIP_DATA_SCAPE = "SkipDataScape";//不校验数值范围
  
  /**
   * Stays true unless preparePropertys has run; once false, isCheckPoint also drops field
   * validators whose check point lacks bit 2.
   */
  private boolean fromEdit = true;// 是否编辑界面调用，默认为true
  
  /**
   * Null means the parameter has not been read yet; the first isSkipMustInput call fills it, and
   * later changes to the validation map are not seen.
   */
  private Boolean skipMustInput;
  
  private Boolean skipTextLength;
  
  private Boolean skipDataScape;
  
  // 是否跳过单据编号必录校验，取自操作option变量
  private boolean isSkipBillNoValidator(){
    // Without an option or without the variable this yields false; only the text "true" in any
    // case turns the bill-number exemption on.
    return  this.getOption() != null ? Boolean.parseBoolean(this.getOption().getVariableValue("skipbillnovalidator", String.valueOf(false))) : false;
  }

	private boolean isSkipMustInput(){
	  if(skipMustInput == null){
	    Object param_SkipMustInput = getValidation().get(PARAM_SKIP_MUST_INPUT);
	    // A blank or absent parameter caches false; otherwise its text is parsed.
	    if(StringUtils.isBlank(param_SkipMustInput)){
	      skipMustInput = false;
	    }else{
	      skipMustInput = Boolean.valueOf(param_SkipMustInput.toString());
	    }
	  }
	  return skipMustInput;
	}
	
	private boolean isSkipTextLength(){
	  if(skipTextLength == null){
	    Object param_skipTextLength = getValidation().get(PARAM_SKIP_TEXT_LENGTH);
	    if(StringUtils.isBlank(param_skipTextLength)){
	      skipTextLength = false;
	    }else{
	      skipTextLength = Boolean.valueOf(param_skipTextLength.toString());
	    }
	  }
	  return skipTextLength;
	}
	
	private boolean isSkipDataScape(){
	  if(skipDataScape == null){
	    Object param_skipDataScape = getValidation().get(PARAM_SKIP_DATA_SCAPE);
	    if(StringUtils.isBlank(param_skipDataScape)){
	      skipDataScape = false;
	    }else{
	      skipDataScape = Boolean.valueOf(param_skipDataScape.toString());
	    }
	  }
	  return skipDataScape;
	}

	/**
	 * Only SingleFieldValidator instances can be filtered out; any other validator type is always
	 * kept.
	 */
	private boolean isCheckPoint(AbstractValidator validator) {
		if (validator instanceof SingleFieldValidator) {
			SingleFieldValidator fieldValidator = (SingleFieldValidator) validator;
			if (isSkipMustInput() && fieldValidator instanceof RequiredValidator) {
				return false;
			}
			if (isSkipTextLength() && fieldValidator instanceof ScopeValidator 
			    && fieldValidator.getvProperty() instanceof TextProp) {
				return false;
			}
			if (isSkipDataScape() && fieldValidator instanceof ScopeValidator
			    && fieldValidator.getvProperty() instanceof DecimalProp) {
				return false;
			}
			// Bit test on the check point: 3 (binary 11) & 2 gives 2, so it is kept; 1 & 2 gives
			// 0, so it is dropped outside edit mode.
			if(!fromEdit && ((fieldValidator.getCheckPoint() & 2) !=2) ) {
				return false;
			}
		}
		return true;
	}
	
	@Override
	public Set<String> preparePropertys() {
		Set<String> set = super.preparePropertys();
		fromEdit = false;
		if(validateContext != null && validateContext.getBillEntityType() != null) {
			MainEntityType mainType = getValidateContext().getBillEntityType();
	
			List<AbstractValidator> requiredValidators = buildFieldDefaultValidators(mainType);
			if (LayoutControlInfo.isBillTypeLayout()) {
				BillTypeRequiredValidator billTypeRequiredValidator = new BillTypeRequiredValidator();
				requiredValidators.add(billTypeRequiredValidator);
			} else {
				BillLayoutRequiredValidator layoutValidator = new BillLayoutRequiredValidator();
				requiredValidators.add(layoutValidator);//布局中的必录校验
			}
			for (AbstractValidator v : requiredValidators) {
				// The context is set before the sub-validator's preparePropertys because that call
				// reads the entity type from it.
				v.setValidateContext(validateContext);
				Set<String> fieldKeys = v.preparePropertys();
				set.addAll(fieldKeys);
			}
		}
		return set;
	}

	@Override
	public void validate() {
		MainEntityType subMainType = validateContext.getSubEntityType();
		// Uses the sub entity type, while preparePropertys uses the bill entity type.
		List<AbstractValidator> requiredValidators = buildFieldDefaultValidators(subMainType);
		if (LayoutControlInfo.isBillTypeLayout()) {
			BillTypeRequiredValidator billTypeRequiredValidator = new BillTypeRequiredValidator();
			requiredValidators.add(billTypeRequiredValidator);
		} else {
			BillLayoutRequiredValidator layoutValidator = new BillLayoutRequiredValidator();
			requiredValidators.add(layoutValidator);//布局中的必录校验
		}
		for (AbstractValidator v : requiredValidators) {
			ValidationService.setValidateContext(getValidateContext(), v);//传递校验上下文
			// The context is handed over first because the data entities are only available after
			// it; a sub-validator with no rows is not run.
			if(v.getDataEntities() == null || v.getDataEntities().length == 0){
				//无需校验
				continue;
			}
			v.validate();
			ValidateResult res = v.getValidateResult();
			if (!res.isSuccess()) {
				for (OperateErrorInfo operateInfo : res.getAllErrorInfo()) {
					validateResult.addErrorInfo(operateInfo);
				}
			}
		}
	}

	/**
	  * 根据实体类型构建默认校验器
	  */
	private List<AbstractValidator> buildFieldDefaultValidators(IDataEntityType entityType) {
		List<AbstractValidator> defaultValidators = new ArrayList();
		// The bill number field name is known only when the bill entity type is a BillEntityType;
		// otherwise it is null.
		String billNoPropName = getValidateContext().getBillEntityType() instanceof BillEntityType ? ((BillEntityType)getValidateContext().getBillEntityType()).getBillNo() : null;
		for (IDataEntityProperty prop : entityType.getProperties()) {
			if (prop instanceof IValidatorHanlder) {
				IValidatorHanlder validatorHanlder = (IValidatorHanlder)prop;
				List<AbstractValidator> validators = validatorHanlder.getValidators();
				for (AbstractValidator validator : validators){
					if(isCheckPoint(validator)){// 判断校验点是否启用，
						// A required validator on the bill number field is dropped only when the
						// skip option is on and the entity has at least one coding rule; the rule
						// service is queried each time this case is met.
						if(validator instanceof  RequiredValidator && StringUtils.equals(billNoPropName, prop.getName()) && this.isSkipBillNoValidator() ){
							// 获取已经配置的编码规则
							ICodeRuleService codeRuleService= ServiceFactory.getService(ICodeRuleService.class);
							List<CodeRuleInfo> rules = codeRuleService.getAllCodeRuleByEntity(getValidateContext().getBillEntityType().getName());
							if(!rules.isEmpty()){
								continue;// 跳过
							}
						} 
						// Each kept validator gets the entity key, the operation identity, the
						// validation parameters and the error level that this validator holds.
						validator.setEntityKey(entityType.getName());
						validator.setOperateKey(validateContext.getOperateKey());
						validator.setOperateType(validateContext.getOperateType());
						validator.setOperationName(validateContext.getOperateName());
						validator.setValidation(getValidation());//传递校验参数
						validator.setErrorLevel(getErrorLevl());//传递错误级别设置
						defaultValidators.add(validator);
					}
				}
			}
			// Entry properties recurse into their item type, so validators for entry and sub-entry
			// fields follow the parent's, each keyed by its own entity name.
			if (prop instanceof EntryProp) {
				IDataEntityType refItemType = ((ICollectionProperty)prop).getItemType();
        defaultValidators.addAll(buildFieldDefaultValidators(refItemType));
			}
		}
		return defaultValidators;
	}

}
