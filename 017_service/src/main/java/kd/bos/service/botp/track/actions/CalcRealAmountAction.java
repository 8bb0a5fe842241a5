package kd.bos.service.botp.track.actions;

import java.math.BigDecimal;

import kd.bos.entity.botp.WriteBackType;
import kd.bos.service.botp.track.BFTrackerContext;
import kd.bos.service.botp.track.BFTrackerOpContext;
import kd.bos.service.botp.track.BFTrackerResult;
import kd.bos.service.botp.track.LinkItemContext;
import kd.bos.service.botp.track.bizentity.WRule;
import kd.bos.service.botp.track.bizentity.WSRow;
import kd.bos.service.botp.track.helper.BillTrackerBuilder;
import kd.bos.service.botp.track.helper.WRuleCompiler;
import kd.bos.service.botp.track.helper.WRuleItemCompiler;

/**
 * Works out what each rule writes to its source rows now: the operation may change the values
 * (an unaudit writes nothing for audit rules), then the amount to write is the new value less the
 * one written before, or the new value itself for a rule that covers.
 */
public class CalcRealAmountAction extends AbstractTrackAction {

	public CalcRealAmountAction(BFTrackerContext trackerContext, BFTrackerOpContext trackerOpContext,
			LinkItemContext linkItemContext, BFTrackerResult trackerResult, BillTrackerBuilder billTrackerBuilder) {
		super(trackerContext, trackerOpContext, linkItemContext, trackerResult, billTrackerBuilder);
	}

	@Override
	protected void doAction() {
		for (WRule wRule : batchResult.getWRules()) {
			opController.calcRealAmount(wRule);
			wRule.calcExecuteRows();
			WRuleCompiler rule = trackerOpContext.getAllRuleVers().get(wRule.getRuleVerId());
			WRuleItemCompiler item = rule == null ? null : rule.getItems().get(wRule.getRuleItemId());
			if (item != null && item.getItem().getWriteBackType() == WriteBackType.Cover) {
				for (WSRow row : wRule.getExecuteSourceRows().values()) {
					WSRow result = wRule.getResultSourceRows().get(row.getSId());
					row.setVal(result == null ? BigDecimal.ZERO : result.getVal());
				}
			}
			opController.checkCanWriteBack(wRule);
		}
	}
}
