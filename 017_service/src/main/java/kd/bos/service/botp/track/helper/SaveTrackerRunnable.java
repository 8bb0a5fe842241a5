/*
 * Saves bill link data off the caller's thread, as one of two jobs chosen by calling
 * saveBillTracker or a saveSrcBill overload before the object is run. Each setter records the job
 * name and its inputs. run or call then copies the request context into the worker thread and
 * dispatches on that name. The source-bill job fires a before-save hook, saves header rows and
 * entry rows in a new transaction, updates close status, and then fires an after-save hook. The
 * link job saves and deletes BillTracker records in its own new transaction. call returns failures
 * inside its result, while run logs and rethrows them.
 */
package kd.bos.service.botp.track.helper;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityType;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.dataentity.ShardingHinter;
import kd.bos.service.botp.track.BFTrackerContext;
import kd.bos.service.botp.track.bizentity.BillCloseItem;
import kd.bos.service.botp.track.bizentity.BillTracker;
import kd.bos.service.botp.track.bizentity.SourceBillInfo;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.xdb.hint.ShardingHintContext;

/**
 * 单据关联关系保存异步线程
 */
public class SaveTrackerRunnable implements Runnable, Callable<SaveTrackerAnsyResult> {

    private static final Log log = LogFactory.getLog(SaveTrackerRunnable.class);

    /**
     * 请求上下文，在异步线程中设置使用
     */
    private RequestContext rc;

    /**
     * The two job names stored in opName; the setter called last decides which job save runs,
     * because every setter overwrites opName.
     */
    private static final String OPNAME_SAVEBILLTRACKER = "billtracker";
    private static final String OPNAME_SAVESRCBILL = "srcbill";

    private String opName;

    private BFTrackerContext trackerContext;
    private List<BillTracker> saveBillTrackers;
    /**
     * Ids of BillTracker records that are deleted after the saves, inside the same new
     * transaction.
     */
    private List<Long> delBillTrackerIds;

    /**
     * Set apart from the job setters; read only to release its data mutex when a source-bill job
     * ends.
     */
    private SourceBillInfo sourceBillInfo;

    private BillEntityType srcSubMainType;
    private DynamicObject[] srcDataEntities;
    private Map<EntityType, DynamicObject[]> srcEntryRows;
    private Set<BillCloseItem> billCloseItems;

    /**
     * 设置任务: 保存单据关联关系
     *
     * @param rc
     * @param trackerContext：反写处理的上下文
     * @param saveBillTrackers
     * @param delBillTrackerIds
     */
    public void saveBillTracker(RequestContext rc, BFTrackerContext trackerContext, List<BillTracker> saveBillTrackers,
        List<Long> delBillTrackerIds) {
        this.rc = rc;
        this.opName = OPNAME_SAVEBILLTRACKER;

        this.trackerContext = trackerContext;
        this.saveBillTrackers = saveBillTrackers;
        this.delBillTrackerIds = delBillTrackerIds;
    }

    /**
     * 设置任务: 保存源单据
     *
     * @param rc
     * @param trackerContext
     * @param srcSubMainType
     * @param srcDataEntities
     * @param billCloseItems
     */
    public void saveSrcBill(RequestContext rc, BFTrackerContext trackerContext, BillEntityType srcSubMainType,
        DynamicObject[] srcDataEntities, Set<BillCloseItem> billCloseItems) {
        this.rc = rc;
        // This overload does not touch srcEntryRows, so a map left by an earlier call to the
        // six-argument overload is still saved.
        this.opName = OPNAME_SAVESRCBILL;

        this.trackerContext = trackerContext;
        this.srcSubMainType = srcSubMainType;
        this.srcDataEntities = srcDataEntities;
        this.billCloseItems = billCloseItems;
    }

    /**
     * 设置任务: 保存源单据及其分录行
     *
     * @param rc
     * @param trackerContext
     * @param srcSubMainType
     * @param srcDataEntities
     * @param srcEntryRows
     * @param billCloseItems
     */
    public void saveSrcBill(RequestContext rc, BFTrackerContext trackerContext, BillEntityType srcSubMainType,
        DynamicObject[] srcDataEntities, Map<EntityType, DynamicObject[]> srcEntryRows, Set<BillCloseItem> billCloseItems) {
        this.rc = rc;
        this.opName = OPNAME_SAVESRCBILL;

        this.trackerContext = trackerContext;
        this.srcSubMainType = srcSubMainType;
        this.srcDataEntities = srcDataEntities;
        this.srcEntryRows = srcEntryRows;
        this.billCloseItems = billCloseItems;
    }

    public SourceBillInfo getSourceBillInfo() {
        return sourceBillInfo;
    }

    public void setSourceBillInfo(SourceBillInfo sourceBillInfo) {
        this.sourceBillInfo = sourceBillInfo;
    }

    public boolean isSaveBillTracker() {
        return StringUtils.equals(opName, OPNAME_SAVEBILLTRACKER);
    }

    public boolean isSaveSrcBill() {
        return StringUtils.equals(opName, OPNAME_SAVESRCBILL);
    }

    @Override
    public SaveTrackerAnsyResult call() throws Exception {
        // This initial result is used only when save throws; it then carries the exception and no
        // success flag.
        SaveTrackerAnsyResult saveResult = new SaveTrackerAnsyResult();
        try {
            saveResult = this.save();
        } catch (KDBizException ex) {
            saveResult.setException(ex);
            return saveResult;
        } catch (Throwable ex) {
            saveResult.setException(ex);
            log.error(ex);
            return saveResult;
        } finally {
            // The mutex is released whether the save succeeded or failed, but only for a
            // source-bill job whose sourceBillInfo was set; a link job never releases it.
            if (sourceBillInfo != null && this.isSaveSrcBill()) {
                sourceBillInfo.releaseDataMutex(new StringBuilder());
            }
        }
        return saveResult;
    }

    @Override
    public void run() {
        try {
            this.save();
        } catch (Throwable ex) {
            log.error(ex);
            // Rethrowing a Throwable compiles here because the try body can throw only unchecked
            // exceptions.
            throw ex;
        } finally {
            if (sourceBillInfo != null && this.isSaveSrcBill()) {
                sourceBillInfo.releaseDataMutex(new StringBuilder());
            }
        }
    }

    private SaveTrackerAnsyResult save() {
        // The worker thread has no request context of its own, so a copy of the captured one is
        // installed before any save runs.
        RequestContext.copyAndSet(rc);
        if (this.isSaveSrcBill()) {
            this.saveSrcBill();
        } else if (this.isSaveBillTracker()) {
            this.saveBillTracker();
        }
        SaveTrackerAnsyResult saveResult = new SaveTrackerAnsyResult();
        saveResult.setSuccess(true);
        return saveResult;
    }

    // 保存源单
    private void saveSrcBill() {
        // The before-save hook runs before the new transaction is opened, so it is not part of
        // that transaction.
        ISaveTracker.ansyFireBeforeSaveSourceBill(this.trackerContext, this.srcSubMainType, this.srcDataEntities);

        // 异步保存源单，启用新事务
        try (TXHandle txHandle = TX.requiresNew()) {
            if (this.srcDataEntities != null) {
                SaveServiceHelper.save(this.srcSubMainType, this.srcDataEntities);
            }
            if (this.srcEntryRows != null) { // 保存源单据的分录行
                ShardingHintContext ctx = null;
                // On a sharded source table, the header primary keys are gathered so that the hint
                // routes the entry-row saves to the matching shards; this step needs
                // srcDataEntities to be non-null.
                if (ShardingHinter.isSharding(srcSubMainType.getAlias())) {
                    Object[] pks = new Object[srcDataEntities.length];
                    for (int i = 0; i < srcDataEntities.length; i++) {
                        pks[i] = srcDataEntities[i].getPkValue();
                    }
                    ctx = ShardingHinter.tryHint(srcSubMainType, pks);
                    // The hint stays active only for the entry-row saves, and the finally block
                    // closes it even if one of those saves throws.
                    ctx.set();
                }
                try {
                    for (Map.Entry<EntityType, DynamicObject[]> entry : this.srcEntryRows.entrySet()) {
                        SaveServiceHelper.save(entry.getKey(), entry.getValue());
                    }
                } finally {
                    if (ctx != null) {
                        ctx.close();
                    }
                }
            }
            // 更新业务关闭状态
            ISaveTracker.updateBillCloseStatus(this.trackerContext, this.srcSubMainType, this.srcDataEntities,
                this.billCloseItems);
        }

        // 抛出事务后事件
        ISaveTracker.ansyFireAfterSaveSourceBill(this.trackerContext, this.srcSubMainType, this.srcDataEntities);
        // Logs only when there is at least one header; for three bills it prints the first bill's
        // key and "3 bills".
        if (this.srcSubMainType != null && this.srcDataEntities != null && this.srcDataEntities.length > 0) {
            String msg =
                String.format("反写引擎，异步保存源单完毕：%s, %s(%s bills)", srcSubMainType.getName(), srcDataEntities[0].getPkValue(), srcDataEntities.length);
            log.info(msg);
        }
    }

    // 保存单据关联
    private void saveBillTracker() {
        // ORM metadata for BillTracker, used by both the save call and the delete call below.
        IDataEntityType billTrackerType = OrmUtils.getDataEntityType(BillTracker.class);
        // 异步保存单据关联，启用新事务
        try (TXHandle txHandle = TX.requiresNew()) {
            // Null or empty lists are skipped, so a job with nothing to save opens and closes an
            // empty transaction.
            if (saveBillTrackers != null && !saveBillTrackers.isEmpty()) {
                SaveServiceHelper.save(billTrackerType, saveBillTrackers.toArray());
            }
            // 删除BillTracker
            if (delBillTrackerIds != null && !delBillTrackerIds.isEmpty()) {
                // Deletions run after the saves and in the same transaction, so a failure in
                // either one rolls back both.
                DeleteServiceHelper.delete(billTrackerType, delBillTrackerIds.toArray());
            }
        }
        log.info("反写引擎，异步保存关联关系完毕");
    }

}
