/*
 * Keeps the tracker context's rules that the operation controller finds valid for the operation.
 * Each kept rule goes into three maps of the shared op context: the current versions, all
 * versions, and the rules by source entity number. Since the step runs for every batch, later
 * batches put the same keys again.
 */
package kd.bos.service.botp.track.actions;

import java.util.HashMap;
import java.util.Map;

import kd.bos.service.botp.track.BFTrackerContext;
import kd.bos.service.botp.track.BFTrackerOpContext;
import kd.bos.service.botp.track.BFTrackerResult;
import kd.bos.service.botp.track.LinkItemContext;
import kd.bos.service.botp.track.helper.BillTrackerBuilder;
import kd.bos.service.botp.track.helper.WRuleCompiler;

/**
 * Takes the current write-back rules of the target that apply to the operation.
 */
public class LoadCurrRuleVersAction extends AbstractTrackAction {

	public LoadCurrRuleVersAction(BFTrackerContext trackerContext, BFTrackerOpContext trackerOpContext,
			LinkItemContext linkItemContext, BFTrackerResult trackerResult, BillTrackerBuilder billTrackerBuilder) {
		super(trackerContext, trackerOpContext, linkItemContext, trackerResult, billTrackerBuilder);
	}

	@Override
	protected void doAction() {
		// The three maps of the shared op context are filled under its lock, so code that locks
		// the same object sees all three puts for a rule, or none.
		synchronized (trackerOpContext) {
			for (Map.Entry<Long, WRuleCompiler> rule : trackerContext.getRules().entrySet()) {
				if (!opController.isOpValidRule(rule.getValue().getRule())) {
					continue;
				}
				trackerOpContext.getCurrRuleVers().put(rule.getKey(), rule.getValue());
				trackerOpContext.getAllRuleVers().put(rule.getKey(), rule.getValue());
				// Grouped by source entity number: two rules with source "a" share one inner map.
				trackerOpContext.getRuleBySrcBill()
						.computeIfAbsent(rule.getValue().getSourceEntityNumber(), key -> new HashMap<>())
						.put(rule.getKey(), rule.getValue());
			}
		}
	}
}
