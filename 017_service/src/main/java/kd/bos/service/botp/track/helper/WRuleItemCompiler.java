package kd.bos.service.botp.track.helper;

import java.math.BigDecimal;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.botp.WriteBackFormula;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.function.FunctionManage;
import kd.bos.entity.property.DecimalProp;
import kd.bos.service.botp.track.bizentity.WSRow;
import kd.bos.service.botp.track.getvaluemode.FieldValueTypeConvert;
import kd.bos.service.botp.track.getvaluemode.GetFormulaValue;
import kd.bos.service.botp.track.wblogicunit.IWriteBack;

/**
 * One formula of a write-back rule: the value it computes on a target row (zero when its condition
 * fails) and how that value is written to its field of the source row.
 */
public class WRuleItemCompiler {

	private WriteBackFormula item;
	private IDataEntityProperty sourceField;
	private GetFormulaValue formula;
	private GetFormulaValue condition;

	public WRuleItemCompiler(BillEntityType targetMainType, BillEntityType srcMainType, WriteBackFormula item) {
		this.item = item;
		this.sourceField = srcMainType.findProperty(item.getSourceCommitFieldKey());
		if (item.getFormula() != null && StringUtils.isNotBlank(item.getFormula().getExpression())) {
			this.formula = new GetFormulaValue(targetMainType, item.getFormula().getExpression(), FunctionManage.get());
		}
		if (item.getCondition() != null) {
			String script = item.getCondition().buildFullFormula(targetMainType);
			if (StringUtils.isNotBlank(script)) {
				this.condition = new GetFormulaValue(targetMainType, script, FunctionManage.get());
			}
		}
	}

	public WriteBackFormula getItem() {
		return item;
	}

	/**
	 * The field of the source row written to.
	 */
	public IDataEntityProperty getSourceField() {
		return sourceField;
	}

	/**
	 * The value the formula gives for the target row in the model.
	 */
	public BigDecimal calcValue(RowDataModel targetRowModel) {
		if (formula == null || (condition != null && !Boolean.TRUE.equals(condition.getValue(targetRowModel)))) {
			return BigDecimal.ZERO;
		}
		Object value = formula.getValue(targetRowModel);
		return value == null ? BigDecimal.ZERO : new BigDecimal(value.toString());
	}

	/**
	 * Writes the value of the row to the source field of the source row in the model, by the
	 * formula's write-back type (add, lessen or cover), rounded to the field's scale.
	 */
	public void doWriteBack(RowDataModel rowDataModel, WSRow wsRow) {
		IWriteBack writeBack = IWriteBack.create(item.getWriteBackType());
		writeBack.setFieldValueType(sourceField.getPropertyType());
		writeBack.setFieldValueTypeConvert(new FieldValueTypeConvert() {
		});
		int scale = sourceField instanceof DecimalProp ? ((DecimalProp) sourceField).getScale() : 10;
		writeBack.doWriteBack(rowDataModel, sourceField.getName(), wsRow.getVal(), wsRow.getCVal(), scale);
	}
}
