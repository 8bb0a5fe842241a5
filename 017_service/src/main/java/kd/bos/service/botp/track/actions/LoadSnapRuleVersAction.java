/*
 * Asks the op context to load the rule versions behind values written before that are not among
 * the versions already known. It reads the batch's rules, so it must run after BuildWRulesAction
 * has set them. It must also run after the current versions are loaded, else those versions would
 * be requested again.
 */
package kd.bos.service.botp.track.actions;

import kd.bos.service.botp.track.BFTrackerContext;
import kd.bos.service.botp.track.BFTrackerOpContext;
import kd.bos.service.botp.track.BFTrackerResult;
import kd.bos.service.botp.track.LinkItemContext;
import kd.bos.service.botp.track.bizentity.WRule;
import kd.bos.service.botp.track.helper.BillTrackerBuilder;

/**
 * Loads the rule versions that wrote the values recorded before, so those values can be undone.
 */
public class LoadSnapRuleVersAction extends AbstractTrackAction {

	public LoadSnapRuleVersAction(BFTrackerContext trackerContext, BFTrackerOpContext trackerOpContext,
			LinkItemContext linkItemContext, BFTrackerResult trackerResult, BillTrackerBuilder billTrackerBuilder) {
		super(trackerContext, trackerOpContext, linkItemContext, trackerResult, billTrackerBuilder);
	}

	@Override
	protected void doAction() {
		for (WRule wRule : batchResult.getWRules()) {
			// A rule with no history wrote nothing before, and a version already known needs no
			// loading.
			if (!wRule.getHistorySourceRows().isEmpty()
					&& !trackerOpContext.getAllRuleVers().containsKey(wRule.getRuleVerId())) {
				trackerOpContext.addSnapRuleVer(wRule.getRuleVerId());
			}
		}
	}
}
