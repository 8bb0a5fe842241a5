/*
 * Assigns the result of a formula to one field, configured as an "Expression" of the form
 * "field=formula". setContext splits the expression, resolves the target field on the main entity
 * type, prepares a scale lookup for decimal targets, compiles the formula and precondition, and
 * registers every field they use. doConvert evaluates the formula for each passed row and writes
 * the value; doWriteBack evaluates it on the active row or on the ancestor row that belongs to the
 * target field's entity. Decimal results are rounded HALF_UP to the scale given by IGetScale.
 */
package kd.bos.service.botp.convert.bizrule;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.runtime.CRBizRuleAction;
import kd.bos.entity.botp.runtime.CRBizRuleContext;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.property.DecimalProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.service.botp.convert.getscale.IGetScale;
import kd.bos.service.botp.track.getvaluemode.FieldVariable;
import kd.bos.service.botp.track.getvaluemode.GetConstValue;
import kd.bos.service.botp.track.getvaluemode.GetFormulaValue;
import kd.bos.service.botp.track.getvaluemode.IGetValueMode;
import kd.bos.servicehelper.user.UserService;

/**
 * 公式赋值算法
 */
public class FormulaAction extends CRBizRuleAction {
	private static final String BOS_MSERVICE_OPERATION = "bos-mservice-operation";
	private String targetFieldKey;
	private String entityKey;
	private IGetValueMode formulaExecuter;
	private IGetValueMode preConditionExecuter;
	private IGetScale getScale;

	@Override
	public void setContext(CRBizRuleContext bizRuleContext) {
		super.setContext(bizRuleContext);
		String parameterJson = getBizRule().getParameters();
		Map<String, Object> parameters = SerializationUtils.fromJsonString(parameterJson, Map.class);
		String expression = (String) parameters.get("Expression");
		// The split is at the first '='. Example: "qty = price*2" gives target "qty" and formula "
		// price*2"; any later '=' stays in the formula.
		int index = expression.indexOf('=');
		if (index < 0) {
			String msg = buildErrMessage(expression, ResManager.loadKDString("缺少赋值字段", "FormulaAction_0", BOS_MSERVICE_OPERATION, new Object[0]));
			throw new KDBizException(msg);
		}
		
		targetFieldKey = expression.substring(0, index).trim();
		// The lookup is on the main entity type, so the key may name a field of any of its
		// entities; that field's parent entity becomes entityKey.
		IDataEntityProperty property = getMainType().findProperty(targetFieldKey);
		if (property == null) {
			String msg = buildErrMessage(expression, String.format(
					ResManager.loadKDString("字段%s不存在", "FormulaAction_1", BOS_MSERVICE_OPERATION, new Object[0]),
					targetFieldKey));
			throw new KDBizException(msg);
		}
		
		// Only decimal targets get a scale lookup; other values are written exactly as evaluated.
		if(property instanceof DecimalProp) {
			getScale = IGetScale.create(getMainType(), (DecimalProp) property);
		}
		
		// A formula that fails to compile is rethrown with the rule names and expression in the
		// message, keeping the original exception as cause.
		try {
			String formula = expression.substring(index + 1);
			formulaExecuter = new GetFormulaValue(getMainType(), formula, bizRuleContext.getFuncLib());
		}catch(KDBizException exp) {
			String msg = buildErrMessage(expression, exp.getMessage());
			throw new KDBizException(exp, new ErrorCode("", msg));
		}
		entityKey = property.getParent().getName();
		getFieldProps().put(targetFieldKey, property);
		
		if(getBizRule().getPreCondition() == null) {
			preConditionExecuter = new GetConstValue(Boolean.TRUE);
		}else {
			UserService userService = new UserService();
			String preCondition = getBizRule().getPreCondition().buildFullFormula(getMainType(), userService, null);
			if(StringUtils.isBlank(preCondition)) {
				preConditionExecuter = new GetConstValue(Boolean.TRUE);
			}else {
				preConditionExecuter = new GetFormulaValue(getMainType(),preCondition,bizRuleContext.getFuncLib());
			}
		}
		
		// Fields read by the formula and by the precondition are registered so they are available
		// when rows are evaluated.
		for(FieldVariable fieldVariable : formulaExecuter.getVars()) {
			getFieldProps().put(fieldVariable.getFieldProp().getName(), fieldVariable.getFieldProp());
		}
		for(FieldVariable fieldVariable : preConditionExecuter.getVars()) {
			getFieldProps().put(fieldVariable.getFieldProp().getName(), fieldVariable.getFieldProp());
		}
	}
	
	@Override
	public String getEntityKey() {
		return entityKey;
	}
	
	@Override
	public boolean checkPreCondition(RowDataModel rowDataModel, DynamicObject activeRow) {
		rowDataModel.setRowContext(activeRow);
		return (Boolean)preConditionExecuter.getValue(rowDataModel); 
	}

	protected void doConvert(ExtendedDataEntitySet extDataSet, RowDataModel rowDataModel,
			ExtendedDataEntity[] extDataEntities) {
		for(ExtendedDataEntity dataEntity : extDataEntities) {
			// The shared model is rebound to each row in turn, so the formula reads and the result
			// is written on that row.
			rowDataModel.setRowContext(dataEntity.getDataEntity());
			Object value = formulaExecuter.getValue(rowDataModel);
			// Example: a scale of 2 turns 1.005 into 1.01 under HALF_UP; the scale is read from
			// the current row's data entity.
			if(getScale != null && value instanceof BigDecimal) {
				int scale = getScale.getScale(dataEntity.getDataEntity());
				value = ((BigDecimal) value).setScale(scale, RoundingMode.HALF_UP);
			}
			rowDataModel.setValue(targetFieldKey, value);
		}
	}

	protected void doWriteBack(RowDataModel rowDataModel, DynamicObject activeRow) {
		// When the model is already on the target field's entity, the formula runs directly on the
		// active row.
		if(StringUtils.equals(rowDataModel.getEntityKey(), entityKey)) {
			rowDataModel.setRowContext(activeRow);
			Object value = formulaExecuter.getValue(rowDataModel);
			if(getScale != null && value instanceof BigDecimal) {
				int scale = getScale.getScale(rowDataModel);
				value = ((BigDecimal) value).setScale(scale, RoundingMode.HALF_UP);
			}
			rowDataModel.setValue(targetFieldKey, value);
		}else {
			//当前行不在目标字段所在实体时，先向上找到该实体的父级行
			IDataEntityType parentType = activeRow.getDataEntityType().getParent();
			DynamicObject parentObj = (DynamicObject)activeRow.getParent();
			while(parentType != null) {
				if(StringUtils.equals(parentType.getName(), entityKey)) {
					break;
				}
				parentType = parentType.getParent();
				parentObj = (DynamicObject)parentObj.getParent();
			}
			if(parentType == null || parentObj == null) {
				return;
			}
			// A new model for the ancestor entity makes the value land on the ancestor row, using
			// the main entity type from the current model.
			RowDataModel parentRowModel = new RowDataModel(parentType.getName(), rowDataModel.getMainEntityType());
			parentRowModel.setRowContext(parentObj);
			Object value = formulaExecuter.getValue(parentRowModel);
			if(getScale != null && value instanceof BigDecimal) {
				int scale = getScale.getScale(parentRowModel);
				value = ((BigDecimal) value).setScale(scale, RoundingMode.HALF_UP);
			}
			parentRowModel.setValue(targetFieldKey, value);
		}
	}
	
	private String buildErrMessage(String expression, String errInfo) {
		String msg;
		// The message names the convert rule or, failing that, the writeback rule; with neither,
		// only the bare error text is returned.
		if (getBizRuleContext().getConvertRule() != null) {
			String ruleName = getBizRuleContext().getConvertRule().getName().toString();
			String bizRuleName = getBizRule().getDescription().toString();
			msg = String.format(ResManager.loadKDString("转换规则“%s” - 业务服务策略“%s”的公式“%s”配置有误：%s", "FormulaAction_2", BOS_MSERVICE_OPERATION,
					new Object[0]), ruleName, bizRuleName, expression, errInfo);
		} else if (getBizRuleContext().getWritebackRule() != null) {
			String ruleName = getBizRuleContext().getWritebackRule().getName().toString();
			String bizRuleName = getBizRule().getDescription().toString();
			msg = String.format(ResManager.loadKDString("反写规则“%s” - 业务服务“%s”的公式“%s”配置错误：%s", "FormulaAction_3",BOS_MSERVICE_OPERATION, new Object[0]), ruleName, bizRuleName,
					expression, errInfo);
		} else {
			msg = errInfo;
		}
		return msg;
	}
}
