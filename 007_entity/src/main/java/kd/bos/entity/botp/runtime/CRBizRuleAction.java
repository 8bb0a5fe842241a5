package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.CRBizRuleElement;
import kd.bos.entity.formula.RowDataModel;

/**
 * A business rule of a conversion or write-back rule: it works on the rows of one entity of the
 * bill that meet its pre-condition, on the target bills of a conversion or on the source row a
 * write-back changes.
 */
public abstract class CRBizRuleAction {

	private CRBizRuleContext bizRuleContext;
	/** The fields the rule reads and writes, by key. */
	private Map<String, IDataEntityProperty> fieldProps = new HashMap<>();

	public void setContext(CRBizRuleContext bizRuleContext) {
		this.bizRuleContext = bizRuleContext;
	}

	public CRBizRuleContext getBizRuleContext() {
		return bizRuleContext;
	}

	public CRBizRuleElement getBizRule() {
		return bizRuleContext.getBizRule();
	}

	public BillEntityType getMainType() {
		return bizRuleContext.getMainType();
	}

	public Map<String, IDataEntityProperty> getFieldProps() {
		return fieldProps;
	}

	/**
	 * The entity whose rows the rule works on.
	 */
	public abstract String getEntityKey();

	public abstract boolean checkPreCondition(RowDataModel rowDataModel, DynamicObject activeRow);

	protected abstract void doConvert(ExtendedDataEntitySet extDataSet, RowDataModel rowDataModel,
			ExtendedDataEntity[] extDataEntities);

	protected abstract void doWriteBack(RowDataModel rowDataModel, DynamicObject activeRow);

	/**
	 * Runs the rule on the rows of its entity in the target bills that meet its pre-condition.
	 */
	public void convert(ExtendedDataEntitySet extDataSet) {
		if (extDataSet == null) {
			return;
		}
		RowDataModel rowDataModel = new RowDataModel(getEntityKey(), getMainType());
		List<ExtendedDataEntity> rows = new ArrayList<>();
		for (ExtendedDataEntity row : extDataSet.FindByEntityKey(getEntityKey())) {
			if (checkPreCondition(rowDataModel, row.getDataEntity())) {
				rows.add(row);
			}
		}
		if (!rows.isEmpty()) {
			doConvert(extDataSet, rowDataModel, rows.toArray(new ExtendedDataEntity[rows.size()]));
		}
	}

	/**
	 * Runs the rule on a row that a write-back changed, when it meets the pre-condition.
	 */
	public void writeBack(RowDataModel rowDataModel, DynamicObject activeRow) {
		if (checkPreCondition(rowDataModel, activeRow)) {
			doWriteBack(rowDataModel, activeRow);
		}
	}
}
