/*
 * Splits tracker saving by database route. Entry trackers are always written inside the
 * transaction, while bill trackers and source bills are written there only when their route key
 * matches the entry tracker type's. The rest is handed off after the transaction to
 * SaveTrackerRunnable tasks on a shared pool of 32 threads, each given the current RequestContext.
 * Source bills sent to a task are flagged, so saveFinally leaves their data locks for that task
 * instead of releasing them here.
 */
package kd.bos.service.botp.track.helper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityType;
import kd.bos.service.botp.track.BFTrackerContext;
import kd.bos.service.botp.track.BFTrackerResult;
import kd.bos.service.botp.track.bizentity.SourceBillInfo;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;

class SaveTrackerAnsy implements ISaveTracker {
    /**
     * Fixed at 32 threads and static, so it is shared by every instance that get() creates.
     */
    private static ThreadPool threadPool= ThreadPools.newFixedThreadPool("SaveTrackerAnsy",32);

    /**
     * Route keys are compared ignoring case, so "A" and "a" count as the same database.
     */
    private boolean equalsDatabase(String dbRouteKey1,String dbRouteKey2)
    {
        return StringUtils.equalsIgnoreCase(dbRouteKey1,dbRouteKey2);
    }

    /**
     * This implementation has nothing to do before the transaction.
     */
    @Override
    public void saveBeforeTrans(BFTrackerContext trackerContext, BFTrackerResult trackerResult, BFTrackerDbService dbService) {

    }

    @Override
    public void saveTrans(BFTrackerContext trackerContext, BFTrackerResult trackerResult, BFTrackerDbService dbService) {
        // The entry tracker's route key is the reference: anything routed to the same database is
        // written in this transaction.
        String dbRouteKey=trackerContext.getTrackerTypes().getEntryTrackerType().getDBRouteKey();

        ISaveTracker.saveEntryTrackers(trackerContext, trackerResult, dbService);

        String dbRouteBillTracker=trackerContext.getTrackerTypes().getBillTrackerType().getDBRouteKey();
        if(equalsDatabase(dbRouteKey,dbRouteBillTracker))
            ISaveTracker.saveBillTrackers(trackerContext, trackerResult, dbService);

        for(SourceBillInfo sourceBillInfo : trackerResult.getSrcBillInfos().values())
        {
            BillEntityType srcMainType=sourceBillInfo.getSubMainType();
            // Source bills on another database are skipped here and saved by saveAfterTrans.
            if(equalsDatabase(dbRouteKey,srcMainType.getDBRouteKey()))
                ISaveTracker.saveSourceBill(trackerContext, sourceBillInfo);
        }
    }

    @Override
    public void saveAfterTrans(BFTrackerContext trackerContext, BFTrackerResult trackerResult, BFTrackerDbService dbService) {
        String dbRouteKey=trackerContext.getTrackerTypes().getEntryTrackerType().getDBRouteKey();
        String dbRouteBillTracker=trackerContext.getTrackerTypes().getBillTrackerType().getDBRouteKey();
        if(!equalsDatabase(dbRouteKey,dbRouteBillTracker)) {
            // Bill trackers on another database are only queued when there is something to add or
            // delete.
            if(!trackerResult.getNewBillTrackers().isEmpty() || !trackerResult.getDelBillTrackerIds().isEmpty()) {
                SaveTrackerRunnable task = new SaveTrackerRunnable();
                task.saveBillTracker(RequestContext.get(), trackerContext, trackerResult.getNewBillTrackers(), trackerResult.getDelBillTrackerIds());
                threadPool.execute(task);
            }
        }

        for(SourceBillInfo sourceBillInfo : trackerResult.getSrcBillInfos().values())
        {
            BillEntityType srcMainType=sourceBillInfo.getSubMainType();
            if(!equalsDatabase(dbRouteKey,srcMainType.getDBRouteKey()))
            {
                sourceBillInfo.setSaveByNewThread(true);//告诉在ISaveTracker.saveFinally，源单据在另一个线程处理，不要在当前线程释放数据锁
                SaveTrackerRunnable task=new SaveTrackerRunnable();
                task.setSourceBillInfo(sourceBillInfo);
                // deserEntryRows runs before getEntryRowObjs is read, and each type's row map is
                // copied into a new array for the task.
                sourceBillInfo.deserEntryRows();
                DynamicObject[] srcBillObjs=sourceBillInfo.getHeadObjs();
                Map<EntityType,DynamicObject[]> srcEntryRows=new HashMap<>(sourceBillInfo.getEntryRowObjs().size());
                for(Map.Entry<EntityType,Map<Long,DynamicObject>> entry : sourceBillInfo.getEntryRowObjs().entrySet())
                {
                    srcEntryRows.put(entry.getKey(),entry.getValue().values().toArray(new DynamicObject[0]));
                }

                // RequestContext.get() is read here on the calling thread and handed to the task
                // along with the bill data.
                task.saveSrcBill(RequestContext.get(), trackerContext, srcMainType, srcBillObjs, srcEntryRows, sourceBillInfo.getBillCloseItems());
                threadPool.execute(task);
            }
        }
    }

    @Override
    public void saveFinally(BFTrackerContext trackerContext, BFTrackerResult trackerResult, BFTrackerDbService dbService) {
        try(TXHandle h = TX.notSupported()){
            StringBuilder errMsg=new StringBuilder();
            for(SourceBillInfo sourceBillInfo : trackerResult.getSrcBillInfos().values())
            {
                if(!sourceBillInfo.isSaveByNewThread())//另一个线程处理的，不在当前线程释放数据锁
                    sourceBillInfo.releaseDataMutex(errMsg);
            }
            if(errMsg.length()>0)
                log.warn(errMsg.toString());
        }
    }
}
