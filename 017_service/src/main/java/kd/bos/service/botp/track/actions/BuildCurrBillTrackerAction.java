/*
 * Links each row of each target bill in the batch to the main table of its source bill and hands
 * every link to the builder as a bill-level BillTracker. Rows whose source table has no define are
 * skipped.
 */
package kd.bos.service.botp.track.actions;

import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.service.botp.track.BFTrackerContext;
import kd.bos.service.botp.track.BFTrackerOpContext;
import kd.bos.service.botp.track.BFTrackerResult;
import kd.bos.service.botp.track.LinkItemContext;
import kd.bos.service.botp.track.bizentity.BillTracker;
import kd.bos.service.botp.track.bizentity.Row;
import kd.bos.service.botp.track.bizentity.Sheet;
import kd.bos.service.botp.track.helper.BillTrackerBuilder;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;

/**
 * Records the links of the target bills of the batch to their source bills.
 */
public class BuildCurrBillTrackerAction extends AbstractTrackAction {

	public BuildCurrBillTrackerAction(BFTrackerContext trackerContext, BFTrackerOpContext trackerOpContext,
			LinkItemContext linkItemContext, BFTrackerResult trackerResult, BillTrackerBuilder billTrackerBuilder) {
		super(trackerContext, trackerOpContext, linkItemContext, trackerResult, billTrackerBuilder);
	}

	@Override
	protected void doAction() {
		String targetNumber = trackerContext.getTargetMainType().getName();
		// The target main table id is looked up once per batch, with the target entity number
		// given as both arguments.
		long tTableId = ConvertMetaServiceHelper.loadTableDefine(targetNumber, targetNumber).getTableId();
		for (Sheet sheet : batchResult.getSheets().values()) {
			for (Row row : sheet.getRows().values()) {
				// The row's source table may be an entry table, and its define gives the entity
				// number used below.
				TableDefine srcTable = ConvertMetaServiceHelper.loadTableDefine(row.getSId().getTableId());
				if (srcTable == null) {
					continue;
				}
				// The entry table is mapped to the main table of its entity, so the tracker joins
				// whole bills.
				long sTableId = ConvertMetaServiceHelper.loadMainTableDefine(srcTable.getEntityNumber()).getTableId();
				// Rows 1 and 2 of target bill T, both linked to source bill S, give two equal
				// BillTracker objects.
				billTrackerBuilder.addCurrBillTracker(new BillTracker(tTableId, sheet.getBillId(), sTableId,
						row.getSId().getBillId()));
			}
		}
	}
}
