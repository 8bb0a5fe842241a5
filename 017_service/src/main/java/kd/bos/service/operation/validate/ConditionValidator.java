/*
 * Checks data rows against a configured condition expression. The expression, description and
 * message come from the validation settings. preparePropertys parses the expression and returns
 * the fields it references so they get loaded. initializeConfiguration then checks those fields
 * against the sub-entity and decides which entity level (header or one entry) the validator runs
 * on. validate evaluates the expression once per row and adds the message when the result matches
 * the configured error mode.
 */
package kd.bos.service.operation.validate;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.formula.BOSExpression;
import kd.bos.entity.formula.CalcExprParser;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ValidateExpressionContext;
import kd.bos.exception.KDBizException;

/**
 * 条件校验器
 */
public class ConditionValidator extends AbstractValidator {
    /**条件表达式配置键*/
    private static final String KEY_EXPRESS = "express";
    /**校验规则描述*/
    private LocaleString desc;
    /**条件表达式*/
    private String express;
    /**表达式解析对象*/
    private BOSExpression expr;
    /**校验失败时提示消息*/
    private LocaleString message;
    @Override
    public void setEntityKey(String entityKey){
        this.entityKey = entityKey;
    }
    @Override
    public String getEntityKey() {
        return entityKey;
    }
    @Override
    public Set<String> preparePropertys() {
        // The parsed expression is kept in expr, so initializeConfiguration can reuse it instead
        // of parsing again.
        Set<String> set = super.preparePropertys();
        desc = LocaleString.fromMap((Map<String, Object>) this.getValidationValueByKey("description"));
        express = (String)this.getValidationValueByKey(KEY_EXPRESS);
        expr = new BOSExpression(this.express);

        // A syntax error stops configuration here, before any variables are added to the property
        // set.
        if(expr.isError()){
            throw new KDBizException(buildSyntaxErrMessage(expr.getErrMessage()));
        }
        set.addAll(expr.getVars());
        return set;
    }

    @Override
    public void initializeConfiguration() {
        // 检查表达式
        super.initializeConfiguration();

        desc = LocaleString.fromMap((Map<String, Object>) this.getValidationValueByKey("description"));
        Object msg = this.getValidationValueByKey("message");
        if(msg != null){
            message = LocaleString.fromMap((Map<String, Object>)msg);
        }
        // A missing or blank message falls back to a default built from the resource template and
        // the description text.
        if(message == null || StringUtils.isBlank(message.toString())){
            message = new LocaleString(String.format(ResManager.loadKDString("%s失败", "ConditionValidator_0", "bos-mservice-operation", new Object[0]), desc.toString()));
        }
        // expr is still null only when preparePropertys did not run first, so the same parse and
        // syntax check is repeated here.
        if(expr == null){
            express = (String)this.getValidationValueByKey(KEY_EXPRESS);
            expr = new BOSExpression(this.express);

            if(expr.isError()){
                throw new KDBizException(buildSyntaxErrMessage(expr.getErrMessage()));
            }
        }
        // A null parsed expression skips the field check and entity resolution, leaving entityKey
        // as it was.
        if(expr.getExpr() == null){
            // 无效表达式
            return;
        }
        // 检查字段
        FieldChecker fieldChecker = new FieldChecker(this.getValidateContext().getSubEntityType());
        fieldChecker.check(expr.getVars());
        // All referenced fields must exist on the sub-entity; every missing name is listed, joined
        // by commas.
        if(fieldChecker.isNotExistsFields()){
            throw new KDBizException(buildSyntaxErrMessage(String.format(ResManager.loadKDString("字段%s不存在", "ConditionValidator_1", "bos-mservice-operation", new Object[0])
                    , StringUtils.join(fieldChecker.getNotExistsFields().toArray(),","))));
        }
        // Fields from more than one entry cannot be evaluated on a single row, so this is
        // rejected.
        if(fieldChecker.isOverEntry()){
            throw new KDBizException(buildSyntaxErrMessage(String.format(
                    ResManager.loadKDString("字段不允许来自于多个单据体(%s)", "ConditionValidator_2", "bos-mservice-operation", new Object[0]),fieldChecker.getOverEntryNames("+"))));
        }
        String entityKey = (String)this.getValidationValueByKey("entitykey");
        // 校验对象
        if(StringUtils.isBlank(entityKey)){
            // With no configured entity key, the validator runs on the entity that owns the
            // expression's fields.
            this.entityKey = fieldChecker.getEntityKey();
        }else{
            // "billhead" and the sub-entity's own name both mean the header level, so both are
            // stored as the sub-entity name.
            if(StringUtils.equals("billhead", entityKey) || StringUtils.equals(entityKey, this.getValidateContext().getSubEntityType().getName())){
                entityKey = this.getValidateContext().getSubEntityType().getName();
                this.entityKey = entityKey;
            }else{
                EntityType entityType = this.getValidateContext().getSubEntityType().getAllEntities().get(entityKey);
                // A configured entry is used only if the expression's fields come from it or from
                // its sub-entries; otherwise the field owner's entity is used.
                if(entityType == null || (!fieldChecker.getEntrys().contains(entityType) && !fieldChecker.getSubEntrys().contains(entityType))){
                    // 无效单据体，使用字段所在实体
                    this.entityKey = fieldChecker.getEntityKey();
                }else{
                    this.entityKey = entityKey;
                }
            }
        }
    }

    @Override
    public void validate() {
        if(this.dataEntities == null || this.dataEntities.length == 0){
            return;
        }
        if(StringUtils.isBlank(express)){
            return;
        }
        // 声明上下文
        EntityType entityType = (EntityType) this.dataEntities[0].getDataEntity().getDataEntityType();
        EntityType mainType = entityType;
        while(mainType.getParent() != null){
            mainType = (EntityType) mainType.getParent();
        }
        RowDataModel rowModel = new RowDataModel(entityType.getName(), (MainEntityType) mainType);
        ValidateExpressionContext expContext = new ValidateExpressionContext(rowModel, this.getValidateContext());
        // 表达式解析
        for(ExtendedDataEntity dataEntity : this.dataEntities){
            //设置当前行上下文
            expContext.getRowDataModel().setRowContext(dataEntity.getDataEntity(), dataEntity.getRowIndex());
            Object exprValue = CalcExprParser.getExpressionValue(expr, expContext, this.getValidateContext().getFuncLib());

            // A null result never reports. Otherwise the row is reported when the result equals
            // the error mode: mode true with result true reports, and mode false with result false
            // reports.
            if(exprValue != null && (((boolean)exprValue && getErrorWhenExpressIsTrue()) || (!(boolean)exprValue && !getErrorWhenExpressIsTrue()))){
                this.addMessage(dataEntity, message.toString(), getErrorLevl());
            }
        }
    }

    /**
     * Joins bill display name, operation name, rule description, expression text and the error
     * detail; desc must already be loaded.
     */
    private String buildSyntaxErrMessage(String errContext){
        return String.format(ResManager.loadKDString("%s-%s，%s的表达式(%s)：%s", "ConditionValidator_3", "bos-mservice-operation", new Object[0])
                , this.getValidateContext().getBillEntityType().getDisplayName().toString(), getOperationName(), desc.toString(), express, errContext);
    }
}
