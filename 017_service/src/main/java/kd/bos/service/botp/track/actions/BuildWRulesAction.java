package kd.bos.service.botp.track.actions;

import java.util.ArrayList;
import java.util.List;

import kd.bos.service.botp.track.BFTrackerContext;
import kd.bos.service.botp.track.BFTrackerOpContext;
import kd.bos.service.botp.track.BFTrackerResult;
import kd.bos.service.botp.track.LinkItemContext;
import kd.bos.service.botp.track.bizentity.Row;
import kd.bos.service.botp.track.bizentity.WRule;
import kd.bos.service.botp.track.helper.BillTrackerBuilder;

/**
 * Builds the write-back rules of the links of the batch, with the values they write now, and
 * collects every rule of the batch's links, also those only recorded before.
 */
public class BuildWRulesAction extends AbstractTrackAction {

	public BuildWRulesAction(BFTrackerContext trackerContext, BFTrackerOpContext trackerOpContext,
			LinkItemContext linkItemContext, BFTrackerResult trackerResult, BillTrackerBuilder billTrackerBuilder) {
		super(trackerContext, trackerOpContext, linkItemContext, trackerResult, billTrackerBuilder);
	}

	@Override
	protected void doAction() {
		opController.createWRules(linkItemContext, trackerOpContext.getCurrRuleVers(), batchResult.getRowLinkUpNodes(),
				batchResult.getAEDRows());
		List<WRule> wRules = new ArrayList<>();
		List<Row> rows = new ArrayList<>(batchResult.getAEDRows().getAddList());
		rows.addAll(batchResult.getAEDRows().getEditList());
		rows.addAll(batchResult.getAEDRows().getDeleteList());
		for (Row row : rows) {
			wRules.addAll(row.getWRules());
		}
		batchResult.setWRules(wRules);
	}
}
