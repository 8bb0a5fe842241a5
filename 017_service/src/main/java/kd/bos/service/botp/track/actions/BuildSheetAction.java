/*
 * Builds the current tracking rows (sheets) and the stored snapshot for one batch, and puts both
 * on the batch result for later actions. Without a batch entry-id list it works from the whole
 * current page; with one, it restricts both to those entries. If both come back empty, the result
 * is flagged so the following actions are skipped, and any non-empty snapshot is recorded on the
 * operation context.
 */
package kd.bos.service.botp.track.actions;

import java.util.HashSet;
import java.util.Set;

import kd.bos.service.botp.track.BFTrackerContext;
import kd.bos.service.botp.track.BFTrackerOpContext;
import kd.bos.service.botp.track.BFTrackerResult;
import kd.bos.service.botp.track.LinkItemContext;
import kd.bos.service.botp.track.bizentity.Sheets;
import kd.bos.service.botp.track.helper.BillTrackerBuilder;

public class BuildSheetAction extends AbstractTrackAction {
    public BuildSheetAction(BFTrackerContext trackerContext, BFTrackerOpContext trackerOpContext,
                            LinkItemContext linkItemContext, BFTrackerResult trackerResult, BillTrackerBuilder billTrackerBuilder) {
        super(trackerContext, trackerOpContext, linkItemContext, trackerResult,billTrackerBuilder);
    }

    @Override
    protected void doAction() {
        Sheets sheets = null;
        Sheets snapshot = null;
        // A null entry-id list selects the whole-page path; a list, even an empty one, selects the
        // restricted path.
        if (batchContext.getEntryIds() == null) {
            // 构建单据的行级追踪关系，在此产生新行级追踪关系
            // build sheets
            sheets = opController.createSheets(linkItemContext, trackerOpContext.getDataEntities());
            // 构建单据的快照，在此创建快照行
            Set<Long> entryIds = new HashSet<Long>(linkItemContext.getCurrPageEntryIds());
            // Because the ids go into a set, an id found in both the current entry ids and the old
            // entry ids is requested only once.
            entryIds.addAll(linkItemContext.getCurrPageEntryOids());
            snapshot = opController.createSubSnapshotSheets(linkItemContext, entryIds);
        } else {
            // 构建单据的行级追踪关系，在此产生新行级追踪关系
            // build sheets
            sheets = opController.createSubSheets(linkItemContext, trackerOpContext.getDataEntities(),
                                                  trackerOpContext.getBillIds(), batchContext.getEntryIds());
            // 构建单据的快照，在此创建快照行
            snapshot = trackerOpContext.getOpController().createSubSnapshotSheets(linkItemContext,
                                                                                  batchContext.getEntryIds());
        }
        batchResult.setSheets(sheets);
        batchResult.setSnapshot(snapshot);
        // Skipping needs both to be empty; if only one is empty, the later actions still run.
        if (sheets.isEmpty() && snapshot.isEmpty()) {
            // 没有行数据，跳过后续动作
            batchResult.setSkipNextAction(true);
        }
        // This flag is only ever set to true here and never cleared, so one batch with snapshot
        // rows marks the operation context for the rest of the operation.
        if (!snapshot.isEmpty())
            trackerOpContext.setHasSnapshot(true);
    }
}
