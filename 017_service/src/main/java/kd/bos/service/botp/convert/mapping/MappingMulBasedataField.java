/*
 * Maps values into a multi-basedata target field, whose value is a collection of sub-rows each
 * holding a basedata id under "fbasedataid_id". After the base initialize, the class checks
 * whether the mapping takes a single multi-basedata source field; if so it switches aggregation to
 * a list of source row ids, and calcAndMappingValue queues a MulBasedataFieldSetValueRequest with
 * those ids on the batch manager instead of writing now. Otherwise the original value mode is kept
 * but aggregated as a list, and the result is written at once through setMulBasedataPropValue.
 */
package kd.bos.service.botp.convert.mapping;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.botp.FieldConvertType;
import kd.bos.entity.botp.FieldMapItem;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.service.botp.convert.SingleRuleContext;
import kd.bos.service.botp.convert.batchrequest.BatchRequestManager;
import kd.bos.service.botp.convert.batchrequest.MulBasedataFieldSetValueRequest;
import kd.bos.service.botp.convert.getvaluemode.GetSourceFieldValue;
import kd.bos.service.botp.convert.getvaluemode.IGetValueMode;
import kd.bos.service.botp.convert.unionmode.GetListValue;
import kd.bos.service.botp.convert.var.SourceFieldVariable;

/**
 * 单据转换多基础资料字段映射处理类。
 *
 */
public class MappingMulBasedataField extends MappingField {
	/**
	 * 来源多基础资料字段，在特定条件下有值
	 */
	private MulBasedataProp srcMulBasedataProp;

	/**
	 * 获取来源多基础资料字段
	 * @return MulBasedataProp 来源多基础资料字段
	 */
	public MulBasedataProp getSrcMulBasedataProp() {
		return srcMulBasedataProp;
	}

	/**
	 * 获取目标多基础资料字段
	 * @return MulBasedataProp 目标多基础资料字段
	 */
	public MulBasedataProp getTargetMulBasedataProp() {
		// Relies on the target property set during initialize being a MulBasedataProp; any other
		// type makes this cast throw.
		return (MulBasedataProp) super.targetFieldProp;
	}

	/**
	 * 获取目标多基础资料字段的子分录类型
	 * @return DynamicObjectType 目标子分录类型
	 */
	public DynamicObjectType getTargetSubEntryType() {
		return this.getTargetMulBasedataProp().getDynamicCollectionItemPropertyType();
	}

	/**
	 * 获取目标多基础资料字段子分录中的基础资料属性
	 * @return BasedataProp 子分录中的基础资料属性
	 */
	public BasedataProp getTargetSubBasedataProp() {
		// Looks up the basedata property named "fbasedataid" in the target's sub-row type;
		// setMulBasedataPropValue uses it to convert and check ids.
		return (BasedataProp) this.getTargetSubEntryType().getProperties().get("fbasedataid");
	}

	/**
	 * 查找来源单据的多基础资料字段，返回字段属性对象
	 * @return MulBasedataProp 来源多基础资料字段属性
	 */
	private MulBasedataProp findSrcMulBasedataProp() {
		//判断是否使用来源字段取值
		boolean getSourceField = false;
		// Only the first variable is examined: it must be a source field variable, and the mapping
		// must be a plain source field or a formula whose trimmed text equals that variable's
		// trimmed text, so a formula combining two fields does not qualify.
		if (!this.vars.isEmpty() && this.getVars().get(0) instanceof SourceFieldVariable) {
			if (this.fieldMapItem.getFieldConvertType() == FieldConvertType.SourceField) {
				getSourceField = true;
			} else if (this.fieldMapItem.getFieldConvertType() == FieldConvertType.Formula) {
				//使用公式字段时，需要判断公式语句是否是单一的来源字段
				String formula = this.getFieldMap().getFormula() != null && this.getFieldMap().getFormula().getExpression() != null ? this.getFieldMap().getFormula().getExpression() : "";
				//非来源字段的情况：1. 存在多个变量，公式语句不等于变量名
				if (StringUtils.equals(formula.trim(), this.vars.get(0).getVar().trim())) {
					getSourceField = true;
				}
			}
		}
		//返回来源字段，在条件满足情况下
		if (getSourceField) {
			SourceFieldVariable var = (SourceFieldVariable) this.vars.get(0);
			// The field is returned only when it is itself a MulBasedataProp; any other field type
			// yields null.
			if (var.getSourceField() instanceof MulBasedataProp) {
				return (MulBasedataProp) var.getSourceField();
			}
		}
		return null;
	}

	/**
	 * 根据转换规则上下文、字段映射信息、目标字段属性对象初始化字段映射实例
	 * @param ruleContext 转换规则上下文
	 * @param fieldMapItem 字段映射信息
	 * @param fieldProp 字段属性对象
	 */
	@Override
	public void initialize(SingleRuleContext ruleContext, FieldMapItem fieldMapItem, DynamicProperty fieldProp) {
		// Runs the base setup first so vars and unionMode exist before findSrcMulBasedataProp
		// inspects them.
		super.initialize(ruleContext, fieldMapItem, fieldProp);
		//查找来源单据多基础资料字段，例如：[公式] 取自$Source:Fcustomer$
		this.srcMulBasedataProp = this.findSrcMulBasedataProp();
		if (this.srcMulBasedataProp != null) {
			//默认为表头字段
			String srcRowIdPropName = "id";
			IDataEntityType srcEntityType = (IDataEntityType) this.srcMulBasedataProp.getParent();
			if (srcEntityType instanceof SubEntryType) {
				//从子分录出发，至少包含三层数据
				srcRowIdPropName = String.format("%s.%s.id", srcEntityType.getParent().getName(), srcEntityType.getName());
			} else if (srcEntityType instanceof EntryType) {
				//从分录出发，至少包含二层数据
				srcRowIdPropName = String.format("%s.id", srcEntityType.getName());
			} 
			IGetValueMode valueMode = new GetSourceFieldValue(ruleContext, srcRowIdPropName);
			//创建以来源多基础资料字段行标识取值的横向取值模式
			this.unionMode = new GetListValue();
			this.unionMode.setValueMode(valueMode);
			// vars now comes from the row-id value mode alone, so compile resolves the source
			// entity from that path instead of from the original field.
			this.vars = new ArrayList<>(this.unionMode.getValueMode().getVars());
		} else {
			// No multi-basedata source: the existing value mode is kept, only its aggregation
			// becomes a list, and vars stay as the base class built them.
			IGetValueMode valueMode = this.unionMode.getValueMode();
			//沿用原取值模式，改为列表聚合
			this.unionMode = new GetListValue();
			this.unionMode.setValueMode(valueMode);
		}
	}
	
	/**
	 * 重写父类计算字段映射取值实现方法：
	 * 来源字段为多基础资料时，提交批量赋值请求；否则直接计算映射值并写入目标字段
	 * @param fldProperties 字段名-属性 的映射
	 * @param sourceRows 源单行对应的实体对象集合
	 * @param activeRow 需要被赋值的目标行
	 * @param batchRequestManager 批量处理器
	 */
	@Override
	public synchronized void calcAndMappingValue(Map<String, DynamicProperty> fldProperties, List<DynamicObject> sourceRows, DynamicObject activeRow, BatchRequestManager batchRequestManager) {
		//srcMulBasedataProp为非空说明来源字段为多基础资料，目标字段是多基础资料
		if (this.srcMulBasedataProp == null) {
			//计算多基础资料字段的取值
			Object mapValue = this.calcMapValue(fldProperties, sourceRows);
			//mapValue可能是null、DynamicObjectCollection、集合或单个值
			this.setMulBasedataPropValue(activeRow, mapValue);
		} else {
			//创建多基础资料值批量实现类
			@SuppressWarnings("unchecked")
			List<Object> srcRowIds = (List<Object>) this.calcMapValue(fldProperties, sourceRows);
			// The row ids are handed to a batch request together with the target row and this
			// mapping; it goes onto the batch manager's multi-basedata list, so the target field
			// is not written during this call.
			MulBasedataFieldSetValueRequest setValueRequest = new MulBasedataFieldSetValueRequest();
			setValueRequest.setFieldMapItem(this.getFieldMap());
			setValueRequest.setMappingField(this);
			setValueRequest.setTargetFieldProp(this.getTargetFieldProp());
			setValueRequest.setActiveRow(activeRow);
			setValueRequest.setSrcRowIds(srcRowIds);
			batchRequestManager.getBatchMulBasedata().getRequests().add(setValueRequest);
		}
	}

	/**
	 * 往目标字段写入值，写入值可以是null、DynamicObjectCollection、集合或单个值
	 * @param activeRow 需要被赋值的目标行
	 * @param newValue 写入的值，为{@link DynamicObjectCollection}对象、{@link Collection}对象、普通对象(Object)
	 */
	public void setMulBasedataPropValue(DynamicObject activeRow, Object newValue) {
		// Fills the target row's existing collection in place; apart from null, which clears it,
		// every branch appends rows without removing those already present.
		DynamicObjectType subEntryType = this.getTargetSubEntryType();
		BasedataProp bdProp = this.getTargetSubBasedataProp();
		DynamicObjectCollection targetRows = (DynamicObjectCollection) this.getTargetMulBasedataProp().getValue(activeRow);
		if (newValue == null) {
			targetRows.clear();
		} else if (newValue instanceof DynamicObjectCollection) {
			// Copies each source sub-row's "fbasedataid_id" as is, with no type conversion or
			// duplicate check.
			DynamicObjectCollection srcRows = (DynamicObjectCollection) newValue;
			for (DynamicObject srcRow : srcRows) {
				DynamicObject targetRow = new DynamicObject(subEntryType);
				//直接写入主键id
				targetRow.set("fbasedataid_id", srcRow.get("fbasedataid_id"));
				targetRows.add(targetRow);
			}
		} else if (newValue instanceof Collection) {
			Collection<?> idList = (Collection<?>) newValue;
			// Each id is converted to the basedata primary key type and skipped when the value
			// comparator flags it or it was already added; e.g. ids [5, 7, 5] give two sub-rows, 5
			// and 7.
			Set<Object> idSet = new HashSet<>(idList.size());
			for (Object id : idList) {
				Object pkValue = bdProp.convertPKValueType(bdProp.getDynamicComplexPropertyType(), id);
				if (!bdProp.getValueComparator().compareValue(pkValue) && idSet.add(pkValue)) {
					DynamicObject targetRow = new DynamicObject(subEntryType);
					targetRow.set("fbasedataid_id", pkValue);
					targetRows.add(targetRow);
				}
			}
		} else {
			// A single value yields at most one sub-row, after the same conversion and comparator
			// check.
			Object pkValue = bdProp.convertPKValueType(bdProp.getDynamicComplexPropertyType(), newValue);
			if (!bdProp.getValueComparator().compareValue(pkValue)) {
				DynamicObject row = new DynamicObject(subEntryType);
				row.set("fbasedataid_id", pkValue);
				targetRows.add(row);
			}
		}
		
	}
}
