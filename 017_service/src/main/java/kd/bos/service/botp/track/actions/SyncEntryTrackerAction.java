/*
 * Compares the batch's current rows with its snapshot to find added, edited and deleted rows.
 * Added rows become new entry-tracker records and deleted rows become tracker ids to remove; both
 * are queued on the tracker result. The add/edit/delete result is then stored on the batch result
 * for later actions and, when logging is on, summarised in the operation log.
 */
package kd.bos.service.botp.track.actions;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BillEntityType;
import kd.bos.service.botp.track.BFTrackerContext;
import kd.bos.service.botp.track.BFTrackerOpContext;
import kd.bos.service.botp.track.BFTrackerResult;
import kd.bos.service.botp.track.LinkItemContext;
import kd.bos.service.botp.track.bizentity.AED;
import kd.bos.service.botp.track.bizentity.Row;
import kd.bos.service.botp.track.helper.BillTrackerBuilder;
import kd.bos.service.botp.track.helper.SheetSync;
import kd.bos.service.botp.track.helper.TrackerTypes;
import kd.bos.servicehelper.DBServiceHelper;

/**
 * 同步行级追踪关系
 */
public class SyncEntryTrackerAction extends AbstractTrackAction {
    public SyncEntryTrackerAction(BFTrackerContext trackerContext, BFTrackerOpContext trackerOpContext,
            LinkItemContext linkItemContext, BFTrackerResult trackerResult, BillTrackerBuilder billTrackerBuilder) {
        super(trackerContext, trackerOpContext, linkItemContext, trackerResult,billTrackerBuilder);
    }

    @Override
    protected void doAction() {

        // sync rows of sheet
        AED<Row> aedRows = SheetSync.syncRows(batchResult.getSheets(), batchResult.getSnapshot());
        // Applied before storing, so added rows already carry their new tracker ids when later
        // actions read the result.
        applyEntryTracker(aedRows);
        batchResult.setAEDRows(aedRows);

        // write trace info to log files
        if (this.trackerContext.getOperateLog().isWriteLog()) {
            // The counts are taken after applyEntryTracker, so they match what was queued for the
            // added and deleted rows.
            String logMsg = String.format(
                    "SyncEntryTrackerAction.doAction(), batch = %s, add %s rows, modify %s rows, delete %s rows",
                    batchContext.getBatchIndex(), aedRows.getAddList().size(),  aedRows.getEditList().size(),
                    aedRows.getDeleteList().size());
            this.trackerContext.getOperateLog().info(logMsg);
        }
    }

    private void applyEntryTracker(AED<Row> aed) {
        // 收集新增和删除的行级追踪关系
        List<DynamicObject> trackerObjs = new ArrayList<DynamicObject>(aed.getAddList().size());
        // Edited rows produce no records here; only additions and deletions are queued.
        for (Row row : aed.getAddList()) {
            DynamicObject trackerObj = buildNewEntryTracker(row);
            trackerObjs.add(trackerObj);
        }
        this.trackerResult.addNewEntryTrackers(trackerObjs);
        List<Long> delIds = new ArrayList<Long>(aed.getDeleteList().size());
        for (Row row : aed.getDeleteList()) {
            // Each deleted row must already carry its tracker id; that id is what gets queued for
            // removal.
            delIds.add(row.getEntryTrackerId());
        }

        this.trackerResult.addDelEntryTrackerIds(delIds);
    }

    /**
     * Creates one tracker record for an added row. The target bill, table and entry come from the
     * row's id and the source ones from its source id, so each record links one source entry to
     * one target entry.
     */
    private DynamicObject buildNewEntryTracker(Row row) {
        TrackerTypes trackerTypes = this.trackerContext.getTrackerTypes();
        BillEntityType trackerType = trackerTypes.getEntryTrackerType();
        DynamicObject trackerObj = new DynamicObject(trackerType);
        long trackerId = DBServiceHelper.genGlobalLongId();
        // The id is written back onto the row so that later steps, such as the write-back
        // snapshot's fid, point at this same record.
        row.setEntryTrackerId(trackerId);
        trackerTypes.getTC_idProp().setValueFast(trackerObj, trackerId);
        // target bill id, table id, entry id
        trackerTypes.getTC_tBillIdProp().setValueFast(trackerObj, row.getId().getBillId());
        trackerTypes.getTC_tTableIdProp().setValueFast(trackerObj, row.getId().getTableId());
        trackerTypes.getTC_tIdProp().setValueFast(trackerObj, row.getId().getEntryId());
        // source bill id, table id, entry id
        trackerTypes.getTC_sBillIdProp().setValueFast(trackerObj, row.getSId().getBillId());
        trackerTypes.getTC_sTableIdProp().setValueFast(trackerObj, row.getSId().getTableId());
        trackerTypes.getTC_sIdProp().setValueFast(trackerObj, row.getSId().getEntryId());
        return trackerObj;
    }
}
