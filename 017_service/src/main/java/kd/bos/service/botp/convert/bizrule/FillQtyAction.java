/*
 * Fills target quantity fields by converting a source quantity from its unit into the target unit
 * for the row's material. setContext parses the "Expression" parameter into unit-convert
 * definitions, compiles each one, registers the fields they read and write, builds the
 * precondition evaluator and picks the deepest target entity as the entity key. doConvert walks
 * the rows for each compiled definition, and doWriteBack handles one active row; both call
 * getDistqty and write whatever non-null result it returns. Whether a conversion error throws or
 * is only logged depends on breakNoConvert, which doConvert switches on.
 */
package kd.bos.service.botp.convert.bizrule;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.UnitConvertDTO;
import kd.bos.entity.botp.runtime.CRBizRuleAction;
import kd.bos.entity.botp.runtime.CRBizRuleContext;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.botp.track.getvaluemode.FieldVariable;
import kd.bos.service.botp.track.getvaluemode.GetConstValue;
import kd.bos.service.botp.track.getvaluemode.GetFormulaValue;
import kd.bos.service.botp.track.getvaluemode.IGetValueMode;
import kd.bos.servicehelper.UnitConvertHelper;
import kd.bos.servicehelper.user.UserService;

/**
 * 转换单位
 */
public class FillQtyAction extends CRBizRuleAction {
	private static final Log log = LogFactory.getLog(FillQtyAction.class);
	private String entityKey;
	private List<UnitConvertDTO> unitConvertExpressions;
	private List<UnitConvertDTOCompiler> unitConvertDTOCompilers;
	private IGetValueMode preConditionExecuter;
	/**
	 * Starts false, so getDistqty logs a conversion error and returns null; doConvert sets it true
	 * and nothing resets it, so after a conversion has run on this instance, every later error
	 * throws.
	 */
	private boolean breakNoConvert = false;
	public boolean isBreakNoConvert() {
		return breakNoConvert;
	}

	@Override
	public void setContext(CRBizRuleContext bizRuleContext) {
		super.setContext(bizRuleContext);
		String parameterJson = getBizRule().getParameters();
		Map<String,Object> parameters = SerializationUtils.fromJsonString(parameterJson, Map.class);
		String expressionStr = parameters.get("Expression").toString();
		// A blank expression leaves unitConvertExpressions null, and doWriteBack and doConvert
		// then do nothing.
		if(StringUtils.isNotBlank(expressionStr)) {
			unitConvertExpressions = JSON.parseArray(expressionStr, UnitConvertDTO.class);
		}
		
		//目标数量字段所在的实体
		Set<EntityType> distEntityTypes = new HashSet<>(1);
		if(unitConvertExpressions != null) {
			unitConvertDTOCompilers = new ArrayList<>(unitConvertExpressions.size());
			for(UnitConvertDTO unitConvertDTO : unitConvertExpressions) {
				UnitConvertDTOCompiler unitConvertDTOCompiler = new UnitConvertDTOCompiler(bizRuleContext.getMainType(), unitConvertDTO);
				unitConvertDTOCompilers.add(unitConvertDTOCompiler);
				distEntityTypes.add(unitConvertDTOCompiler.getDistEntityType());
				// Only convertable definitions register their five properties; a non-convertable
				// one with an error message aborts setup, while one without a message is kept but
				// skipped at run time.
				if(unitConvertDTOCompiler.isConvertable()) {
					//记录属性
					getFieldProps().put(unitConvertDTOCompiler.getMaterialProp().getName(), unitConvertDTOCompiler.getMaterialProp());
					getFieldProps().put(unitConvertDTOCompiler.getSrcUnitProp().getName(), unitConvertDTOCompiler.getSrcUnitProp());
					getFieldProps().put(unitConvertDTOCompiler.getSrcQtyProp().getName(), unitConvertDTOCompiler.getSrcQtyProp());
					getFieldProps().put(unitConvertDTOCompiler.getDistUnitProp().getName(), unitConvertDTOCompiler.getDistUnitProp());
					getFieldProps().put(unitConvertDTOCompiler.getDistQtyProp().getName(), unitConvertDTOCompiler.getDistQtyProp());
				}else {
					if(StringUtils.isNotBlank(unitConvertDTOCompiler.getErrMessage())) {
						throw new IllegalArgumentException(unitConvertDTOCompiler.getErrMessage());
					}
				}
			}
		}
		
		// A missing or blank precondition becomes a constant TRUE, so every row passes
		// checkPreCondition.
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
		// Fields read by the precondition formula are registered as well, so they are loaded for
		// each row that is checked.
		for(FieldVariable fieldVariable : preConditionExecuter.getVars()) {
			getFieldProps().put(fieldVariable.getFieldProp().getName(), fieldVariable.getFieldProp());
		}
		EntityType distEntityType = null;
		//找到最小处理单元数据
		for(EntityType entityType : distEntityTypes) {
			// Example: targets on the main entity (level 1) and an entry (level 2) give the entry;
			// a sub-entry (level 3) beats both. On equal levels the first type met in the HashSet
			// is kept, and that order is unspecified.
			if(distEntityType == null) {
				distEntityType = entityType;
			}else {
				if(getEntityLevel(entityType) > getEntityLevel(distEntityType)) {
					distEntityType = entityType;
				}
			}
		}
		// With no definitions the set is empty, so the main entity becomes the entity key.
		if(distEntityType != null) {
			entityKey = distEntityType.getName();
		}else {
			entityKey = getMainType().getName();
		}
	}
	
	@Override
	public String getEntityKey() {
		return entityKey;
	}
	
	@Override
	public boolean checkPreCondition(RowDataModel rowDataModel, DynamicObject activeRow) {
		rowDataModel.setRowContext(activeRow);
		// The evaluator's result is cast to Boolean, so a precondition formula that yields another
		// type fails with ClassCastException.
		return (Boolean)preConditionExecuter.getValue(rowDataModel); 
	}
	
	protected void doWriteBack(RowDataModel rowDataModel, DynamicObject activeRow) {
		if(unitConvertDTOCompilers == null) {
			return;
		}
		for(UnitConvertDTOCompiler item : unitConvertDTOCompilers) {
			// Definitions for which isExistDistQtyProp reports false for the active row are
			// skipped; a null result from getDistqty leaves the target field untouched.
			if(item.isConvertable() && item.isExistDistQtyProp(activeRow)) {
				BigDecimal distValue = getDistqty(item,rowDataModel);
				if(distValue != null) {
					rowDataModel.setValue(item.getDistQtyProp().getName(), distValue);
				}
			}
		}
	}
	
	protected void doConvert(ExtendedDataEntitySet extDataSet, RowDataModel rowDataModel,
			ExtendedDataEntity[] extDataEntities) {
		// Set before any conversion, so unit-conversion errors raised during this run throw a
		// KDBizException instead of being skipped.
		breakNoConvert = true;
		MainEntityType mainEntityType = getMainType();
		if(unitConvertDTOCompilers != null) {
			for(UnitConvertDTOCompiler item : unitConvertDTOCompilers) {
				if(!item.isConvertable()) {
					continue;
				}
				ExtendedDataEntity[] rows = extDataEntities;
				// When a definition targets an entity other than entityKey, its rows come from
				// extDataSet by that entity name, not from the rows passed in.
				if(!StringUtils.equals(item.getDistEntityType().getName(), entityKey)) {
					//目标实体与规则实体不同时，按目标实体重新取行
					rows = extDataSet.FindByEntityKey(item.getDistEntityType().getName());
				}
				//根据规则的目标实体创建新的数据模型
				RowDataModel myRowDataModel = new RowDataModel(item.getDistEntityType().getName(), mainEntityType);
				for(ExtendedDataEntity row : rows) {
					myRowDataModel.setRowContext(row.getDataEntity(),row.getRowIndex());
					BigDecimal distValue = getDistqty(item,myRowDataModel);
					if(distValue != null) {
						myRowDataModel.setValue(item.getDistQtyProp().getName(), distValue);
					}
				}
			}
		}
	}
	
	private BigDecimal getDistqty(UnitConvertDTOCompiler unitConvertItem,RowDataModel rowModel) {
		BigDecimal distQty = BigDecimal.ZERO;
		// Unit ids come from the unit fields related to the source and target quantity properties;
		// an empty unit becomes id 0.
		DynamicObject srcUnitObj = (DynamicObject) (rowModel.getValue(unitConvertItem.getSrcQtyProp().getRelatedUnit()));
		long srcUnitId = srcUnitObj == null ? 0L : (Long) srcUnitObj.getPkValue();
		DynamicObject distUnitObj = (DynamicObject) (rowModel.getValue(unitConvertItem.getDistQtyProp().getRelatedUnit()));
		long distUnitId = distUnitObj == null ? 0L : (Long) distUnitObj.getPkValue();
		DynamicObject materialObj = (DynamicObject) rowModel.getValue(unitConvertItem.getMaterialProp().getName());
		if(materialObj != null) {
			//基础资料：取id或物料主id 
			String masterIdPropName = ((BasedataEntityType)materialObj.getDataEntityType()).getMasteridPropName();
			// If the material's master-id field holds an object, that object's primary key is
			// used, so the conversion is keyed on the master material.
			if(materialObj.get(masterIdPropName) instanceof DynamicObject) {
				materialObj = (DynamicObject) materialObj.get(masterIdPropName);
			}
		}
		long materialId = materialObj == null ? 0L : (Long) materialObj.getPkValue();
		BigDecimal srcmuCount = (BigDecimal) rowModel.getValue(unitConvertItem.getSrcQtyProp().getName());
		//基础单位取相等时直接用原值
		if (srcUnitId == distUnitId) {
			distQty = srcmuCount;
		} else {
			StringBuilder errMsg = new StringBuilder();
			// The helper takes the target unit id before the source unit id.
			distQty = UnitConvertHelper.calculateNewQty(srcmuCount,distUnitId, 
					srcUnitId, materialId, errMsg);
			// Any text written into errMsg counts as failure, whatever quantity the helper
			// returned.
			if (errMsg.length() > 0) {
				if(isBreakNoConvert()) {
					ErrorCode unitConvertError = new ErrorCode("unit convert error",
							ResManager.loadKDString("单位换算异常 , 源单位id:%s 目标单位id:%s 物料id：%s 错误信息 %s",
									"FillQtyAction_0", "bos-mservice-operation"));
					log.info(String.format(unitConvertError.getMessage(), srcUnitId, distUnitId, materialId,
									errMsg.toString()));
					throw new KDBizException(unitConvertError,
									new Object[] { srcUnitId, distUnitId, materialId, errMsg.toString() });
				}else {
					log.info(String.format("%s, materialId: %s, srcUnitId: %s, distUnitId: %s, srcQty: %s, return %s" + ", error info: %s ",
							buildBizRuleInfo(), materialId, srcUnitId, distUnitId,srcmuCount,null, errMsg.toString()));
					return null;
				}
			}
		}
		log.info(String.format("%s, materialId: %s, srcUnitId: %s, distUnitId: %s, srcQty: %s, return %s",
				buildBizRuleInfo(), materialId, srcUnitId, distUnitId,srcmuCount,distQty));
		return distQty;
	}
	
	/**
	 * Built on first use and cached for the life of the action, so the rule context is read only
	 * once.
	 */
	private String bizRuleInfo = null;
	private String buildBizRuleInfo() {
		if(bizRuleInfo != null) {
			return bizRuleInfo;
		}
		StringBuilder sb = new StringBuilder();
		// A convert rule gives "source->target(name), description"; a writeback rule reverses the
		// order and adds "BR - "; with neither, the empty string is cached.
		if (getBizRuleContext() != null && getBizRuleContext().getConvertRule() != null) {
			// 转换规则信息
			sb.append(getBizRuleContext().getConvertRule().getSourceEntityNumber());
			sb.append("->");
			sb.append(getBizRuleContext().getConvertRule().getTargetEntityNumber());
			sb.append("(");
			sb.append(getBizRuleContext().getConvertRule().getName().toString());
			sb.append("), ");
			// 业务策略信息
			if (getBizRule() != null && getBizRule().getDescription() != null) {
				sb.append(getBizRule().getDescription().toString());
			}
		} else if (getBizRuleContext() != null && getBizRuleContext().getWritebackRule() != null) {
			// 反写规则信息
			sb.append(getBizRuleContext().getWritebackRule().getTargetEntityNumber());
			sb.append("->");
			sb.append(getBizRuleContext().getWritebackRule().getSourceEntityNumber());
			sb.append("(");
			sb.append(getBizRuleContext().getWritebackRule().getName().toString());
			sb.append("), ");
			sb.append("BR - ");
			// 业务服务信息
			if (getBizRule() != null && getBizRule().getDescription() != null) {
				sb.append(getBizRule().getDescription().toString());
			}
		}
		bizRuleInfo = sb.toString();
		return bizRuleInfo;
	}
	
	private int getEntityLevel(EntityType entityType) {
		// SubEntryType is checked before EntryType because it would also match the broader check,
		// so a sub-entry ranks above an entry and an entry above the main entity.
		if(entityType instanceof SubEntryType) {
			return 3;
		}else if(entityType instanceof EntryType) {
			return 2;
		}else if((entityType instanceof MainEntityType)) {
			return 1;
		}else {
			// Types that are none of the three rank 0, below the main entity.
			return 0;
		}
	}
	
}
