package kd.bos.service.botp.track.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.ExcessCheckType;
import kd.bos.entity.botp.WriteBackFormula;
import kd.bos.entity.botp.WriteBackRuleElement;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.function.FunctionManage;
import kd.bos.service.botp.track.BFTrackerContext;
import kd.bos.service.botp.track.getvaluemode.GetFormulaValue;
import kd.bos.service.botp.track.getvaluemode.ReplaceVerValue;

/**
 * A version of a write-back rule, compiled: its items (one for each formula that is not disabled,
 * in seq order) and its excess check.
 */
public class WRuleCompiler {

	private BFTrackerContext trackerContext;
	private Long verId;
	private WriteBackRuleElement rule;
	private BillEntityType srcMainType;
	private Map<Long, WRuleItemCompiler> items = new LinkedHashMap<>();
	private GetFormulaValue excessChecker;

	public WRuleCompiler(BFTrackerContext trackerContext, Long verId, WriteBackRuleElement rule) {
		this.trackerContext = trackerContext;
		this.verId = verId;
		this.rule = rule;
		this.srcMainType = (BillEntityType) EntityMetadataCache.getDataEntityType(rule.getSourceEntityNumber());
		List<WriteBackFormula> formulas = new ArrayList<>(rule.getFormulas());
		formulas.sort(Comparator.comparingInt(WriteBackFormula::getSeq));
		for (WriteBackFormula formula : formulas) {
			if (!formula.isDisabled()) {
				items.put(formula.getId(), new WRuleItemCompiler(trackerContext.getTargetMainType(), srcMainType, formula));
			}
		}
		if (rule.getExcessCheckConditon() != null) {
			String condition = rule.getExcessCheckConditon().buildFullFormula(srcMainType);
			if (StringUtils.isNotBlank(condition)) {
				this.excessChecker = new GetFormulaValue(srcMainType, condition, FunctionManage.get());
			}
		}
	}

	public BFTrackerContext getTrackerContext() {
		return trackerContext;
	}

	public Long getVerId() {
		return verId;
	}

	public WriteBackRuleElement getRule() {
		return rule;
	}

	public String getSourceEntityNumber() {
		return rule.getSourceEntityNumber();
	}

	public BillEntityType getSrcMainType() {
		return srcMainType;
	}

	/**
	 * The items of the rule, by formula id.
	 */
	public Map<Long, WRuleItemCompiler> getItems() {
		return items;
	}

	/**
	 * Whether the source row now holds more than the rule allows: the rule's excess condition on
	 * the row, with the given source fields read as the values given. A rule that allows any excess
	 * or has no condition never finds one.
	 */
	public boolean checkExcess(RowDataModel rowDataModel, Map<String, BigDecimal> writeValues) {
		if (excessChecker == null || rule.getExcessCheckType() == ExcessCheckType.CanExcellAlways) {
			return false;
		}
		Object excess = excessChecker.getValue(rowDataModel, new ReplaceVerValue() {
			@Override
			public Object replace(RowDataModel model, String var, Object value) {
				return writeValues.containsKey(var) ? writeValues.get(var) : value;
			}
		});
		return Boolean.TRUE.equals(excess);
	}
}
