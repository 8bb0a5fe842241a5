/*
 * Turns validator metadata into configured validators and runs them over the data entities in a
 * validation context. The public validate fills blank operation details on each stored validator
 * from the context and sorts the validators by priority. Every validator is then bound to a
 * context and given its rows, which are filtered by its precondition expression. Each validator
 * then runs in turn, and failing results go into the context's shared result collection. The
 * operate log wraps the binding phase and the running phase in nested begin/end pairs under one
 * outer pair for the whole run.
 */
package kd.bos.service.operation.validate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.formula.BOSExpression;
import kd.bos.entity.formula.CalcExprParser;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.operate.OperateLog;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidateContext;
import kd.bos.entity.validate.ValidateExpressionContext;
import kd.bos.entity.validate.ValidatePriorityComparator;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;

public class ValidationService {
    /**
     * Replaces the main context only for FunctionPermValidator instances; when null, those
     * validators use the context passed to validate.
     */
    private ValidateContext permessionEntityValidateContext;
    /**
     * Live list returned by getValidators and sorted in place by validate, so callers see the
     * priority order after a run.
     */
    private List<AbstractValidator> validators = new ArrayList<AbstractValidator>();
    private boolean splitPage = false;
    /**
     * Receives begin/end timing marks for each phase and for each validator's validate call.
     */
    private OperateLog operateLog = OperateLog.get(false);

    public List<AbstractValidator> getValidators() {
        return this.validators;
    }

    public boolean isSplitPage() {
        return this.splitPage;
    }

    public void setSplitPage(boolean splitPage) {
        this.splitPage = splitPage;
    }

    public ValidateContext getPermessionEntityValidateContext() {
        return permessionEntityValidateContext;
    }

    public void setPermessionEntityValidateContext(ValidateContext permessionEntityValidateContext) {
        this.permessionEntityValidateContext = permessionEntityValidateContext;
    }

    public OperateLog getOperateLog() {
        return operateLog;
    }

    public void setOperateLog(OperateLog operateLog) {
        this.operateLog = operateLog;
    }

    /**
     * Returns a new list and does not add to the stored validators; callers pass it to
     * addAllValidator. Entries whose "enabled" flag is false or whose "class" is blank are
     * skipped, and the rest are created by class name and given the operation details.
     */
    public List<AbstractValidator> buildValidators(List<Map<String, Object>> validationMeta, String operateType,
                                                   String operateKey, String operateName) {
        List<AbstractValidator> list = new ArrayList<AbstractValidator>();
        for (Map<String, Object> validatorMap : validationMeta) {
            if (!((Boolean) validatorMap.get("enabled"))) {
                continue;
            }
            String validatorClass = (String) validatorMap.get("class");
            if (StringUtils.isBlank(validatorClass)) {
                continue;
            }
            AbstractValidator validator = (AbstractValidator) TypesContainer.createInstance(validatorClass);
            validator.setValidation(validatorMap);
            validator.setOperateKey(operateKey);
            validator.setOperationName(operateName);
            validator.setOperateType(operateType);

            Object levelId=validatorMap.get("levelId");
            if (levelId != null) {
                // levelId is read as an ordinal into ErrorLevel.values(), so a levelId of "1"
                // picks the second declared constant.
                ErrorLevel errorLevel= ErrorLevel.values()[Integer.parseInt(levelId.toString())];
                //初始化错误级别
                validator.setErrorLevel(errorLevel );
            }
            // Only validators whose result still reports success after this setup are returned.
            if (validator.getValidateResult().isSuccess()) {
                list.add(validator);
            }
        }
        return list;
    }

    public void addValidator(AbstractValidator validator) {
        validators.add(validator);
    }

    public void addAllValidator(List<AbstractValidator> validators) {
        this.validators.addAll(validators);
    }

    /**
     * With no validators, the empty collection returned here is not attached to the context.
     */
    public ValidateResultCollection validate(ValidateContext validateContext) {
        if (validators.isEmpty()) {
            return new ValidateResultCollection();
        }
        String entityNumber = validateContext.getEntityNumber();
        String operateKey = validateContext.getOperateKey();
        String operateName = validateContext.getOperateName();
        String operateType = validateContext.getOperateType();

        // 根据优先级排序
        validators.sort(new ValidatePriorityComparator());

        // Values already set on a validator win; only blank ones are filled from the context, so a
        // validator built for another entity keeps its own entity key.
        for (AbstractValidator validator : validators) {
            if (StringUtils.isBlank(validator.getOperationName())) {
                validator.setOperationName(operateName);
            }
            if (StringUtils.isBlank(validator.getOperateType())) {
                validator.setOperateType(operateType);
            }
            if (StringUtils.isBlank(validator.getOperateKey())) {
                validator.setOperateKey(operateKey);
            }
            if (StringUtils.isBlank(validator.getEntityKey())) {
                validator.setEntityKey(entityNumber);
            }
        }

        return this.validate(validateContext, validators);
    }

    private ValidateResultCollection validate(ValidateContext validateContext, List<AbstractValidator> validators) {
        getOperateLog().beginMothed("ValidationService.validate(validateContext, validators)", null);
        getOperateLog().beginMothed("ValidationService.setValidateContext(validateContext, validators)", null);

        // Reusing the context's collection lets results gather across several validate calls on
        // the same context.
        ValidateResultCollection validateResults = validateContext.getValidateResults();
        if (validateResults == null) {
            validateResults = new ValidateResultCollection();
            validateContext.setValidateResults(validateResults);
        }

        // Every validator is bound and initialized before any of them runs.
        for (AbstractValidator validator : validators) {
            if (validator instanceof FunctionPermValidator) {
                setValidateContext(
                        this.permessionEntityValidateContext != null ? this.permessionEntityValidateContext : validateContext, validator);
            } else {
                setValidateContext(validateContext, validator);
            }
        }
        getOperateLog().endMothed("ValidationService.setValidateContext(validateContext, validators)", null);
        getOperateLog().beginMothed("ValidationService.doVaidate(validator, validateResults)", null);

        // Both options are read as strings with "false" as the default. If either is true,
        // Warning-level validators are not run at all, though they were already bound above.
        boolean ignoreInteraction = Boolean.parseBoolean(
                validateContext.getOption().getVariableValue("ignoreinteraction", String.valueOf(false)));
        boolean ignoreWarn = Boolean
                .parseBoolean(validateContext.getOption().getVariableValue("ignorewarn", String.valueOf(false)));
        for (AbstractValidator validator : validators) {
            if (ignoreInteraction || ignoreWarn) {
                if (validator.getErrorLevl() == ErrorLevel.Warning)
                    continue;
            }
            doVaidate(validator, validateResults);
        }

        getOperateLog().endMothed("ValidationService.doVaidate(validator, validateResults)", null);
        getOperateLog().endMothed("ValidationService.validate(validateContext, validators)", null);
        return validateResults;
    }

    /**
     * initializeConfiguration runs even when the entity key is blank. Such a validator returns
     * early with no data entities, so doVaidate later skips it.
     */
    static void setValidateContext(ValidateContext validateContext, AbstractValidator validator) {
        ExtendedDataEntitySet entitySet = validateContext.getExtendedDataEntitySet();

        validator.setValidateContext(validateContext);
        validator.setExtendedDataEntitySet(entitySet);

        validator.initializeConfiguration();

        if (StringUtils.isBlank(validator.getEntityKey())) {
            return;
        }

        // Rows matching the validator's entity key; these may be header or entry rows, and the
        // precondition below can narrow them.
        ExtendedDataEntity[] array = entitySet.FindByEntityKey(validator.getEntityKey());
        // 执行前置条件校验
        BOSExpression preConditin = validator.getPreConditionExpr();
        if ((array != null) && (preConditin != null) && preConditin.getExpr() != null) {
            // One row model is reused for every row; setRowContext rebinds it to the current
            // entity and row index before each evaluation.
            RowDataModel rowModel = new RowDataModel(validator.getEntityKey(), validateContext.getSubEntityType());

            ValidateExpressionContext expContext = new ValidateExpressionContext(rowModel, validateContext);
            List<ExtendedDataEntity> passRows = new ArrayList<ExtendedDataEntity>();
            for (ExtendedDataEntity row : array) {
                expContext.getRowDataModel().setRowContext(row.getDataEntity(), row.getRowIndex());

                Object pass = CalcExprParser.getExpressionValue(preConditin, expContext, validateContext.getFuncLib());

                // A null or false result drops the row. For example, if 2 of 5 rows evaluate to
                // true, the validator receives an array of length 2.
                if ((pass != null) && ((Boolean) pass).booleanValue()) {
                    passRows.add(row);
                }
            }
            array = passRows.toArray(new ExtendedDataEntity[passRows.size()]);
        }
        // With no rows left, neither setDataEntities nor initialize is called, and the validator's
        // data entities stay as they were.
        if ((array != null) && array.length != 0) {
            validator.setDataEntities(array);

            validator.initialize();
        }
    }

    /**
     * Runs one validator and merges a failing result into the shared collection, unless that would
     * only repeat messages already collected.
     */
    private void doVaidate(AbstractValidator validator, ValidateResultCollection validateResults) {
        // 没有待校验的数据则不执行
        if ((validator.getDataEntities() == null) || (validator.getDataEntities().length == 0)) {
            return;
        }

        // 忽略不支持分页的校验
        if ((this.isSplitPage()) && (!validator.isSupportSplitPageMode())) {
            return;
        }

        // The validator's class name labels its timing entry in the operate log.
        String validateName = String.format("%s.validate()", new Object[]{validator.getClass().getName()});
        this.getOperateLog().beginMothed(validateName, null);
        validator.validate();
        ValidateResult res = validator.getValidateResult();
        if (!res.isSuccess()) {
            // isExist ends true only if every message of this result is already among the
            // collected error messages; the loop stops at the first new one. With messages A and B
            // already collected, a result with A, B is dropped, but A, C is added. A failing
            // result with no error infos is always added.
            boolean isExist = false;
            List<String> errMsgs = new ArrayList<String>();
            for (ValidateResult rs : validateResults.getValidateErrors()) {
                for (OperateErrorInfo operInfo : rs.getAllErrorInfo()) {
                    String errMsg = operInfo.getMessage();
                    errMsgs.add(errMsg);
                }
            }
            for (OperateErrorInfo operInfo : res.getAllErrorInfo()) {
                String errMsg = operInfo.getMessage();
                isExist = errMsgs.contains(errMsg);
                if (!isExist) {
                    break;
                }
            }
            if (!isExist) {
                // The result is stored under the validator's operation name, which validate filled
                // from the context if it was blank.
                validateResults.addValidateError(validator.getOperationName(), res);
            }

        }

        this.getOperateLog().endMothed(validateName, null);
    }

}
