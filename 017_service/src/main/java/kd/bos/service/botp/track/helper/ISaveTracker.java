/*
 * Declares the save hooks of the tracker engine and holds the shared static steps that persist
 * tracker rows and source bills. Every hook gets the same context, a result holding what to add or
 * delete, and a database service; get() returns a new SaveTrackerAnsy. saveEntryTrackers and
 * saveBillTrackers pass the result's add and delete lists to the db service. saveSourceBill writes
 * a source bill's heads, its pages of entry rows and its close status between before and after
 * plugin events. The ansy fire variants raise the same events for use on another thread without
 * letting plugin errors escape.
 */
package kd.bos.service.botp.track.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.botp.BillCloseType;
import kd.bos.entity.botp.plugin.args.AfterSaveSourceBillEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeSaveSourceBillEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.dataentity.ShardingHinter;
import kd.bos.orm.query.QFilter;
import kd.bos.service.botp.track.BFTrackerContext;
import kd.bos.service.botp.track.BFTrackerResult;
import kd.bos.service.botp.track.bizentity.BillCloseItem;
import kd.bos.service.botp.track.bizentity.SourceBillInfo;
import kd.bos.xdb.hint.ShardingHintContext;

public interface ISaveTracker {
    /**
     * Shared logger, used for warnings from lock release and from plugin events fired on another
     * thread.
     */
    public static Log log = LogFactory.getLog(ISaveTracker.class);

    /**
     * Each call returns a new SaveTrackerAnsy; the only state that implementation shares is its
     * static thread pool.
     */
    public static ISaveTracker get()
    {
        return new SaveTrackerAnsy();
    }

    public void saveBeforeTrans(BFTrackerContext trackerContext, BFTrackerResult trackerResult,BFTrackerDbService dbService);
    public void saveTrans(BFTrackerContext trackerContext, BFTrackerResult trackerResult,BFTrackerDbService dbService);
    /**
     * The defaults for this hook and rollbackSave do nothing, so an implementation overrides only
     * those it needs.
     */
    public default void saveAfterTrans(BFTrackerContext trackerContext, BFTrackerResult trackerResult,BFTrackerDbService dbService)
    {
    }

    public default void rollbackSave(BFTrackerContext trackerContext, BFTrackerResult trackerResult,BFTrackerDbService dbService)
    {
    }

    /**
     * Releases the data lock of every source bill in the result. TX.notSupported suspends any
     * active transaction so the release is not tied to it, and the problems reported into errMsg
     * are logged together as one warning rather than thrown.
     */
    public default void saveFinally(BFTrackerContext trackerContext, BFTrackerResult trackerResult,BFTrackerDbService dbService)
    {
        try(TXHandle h = TX.notSupported()){
            StringBuilder errMsg=new StringBuilder();
            for(SourceBillInfo sourceBillInfo : trackerResult.getSrcBillInfos().values())
            {
                sourceBillInfo.releaseDataMutex(errMsg);
            }
            if(errMsg.length()>0)
                log.warn(errMsg.toString());
        }
    }

    /**
     * Writes entry-level changes in a fixed order: new entry trackers, then deleted ones, then
     * removal of old wide-table snapshots before the new snapshots are saved. The info line counts
     * all four lists and is only built when operation logging is on.
     */
    static void saveEntryTrackers(BFTrackerContext trackerContext,BFTrackerResult trackerResult,BFTrackerDbService dbService)
    {
        if(trackerContext.getOperateLog().isWriteLog())
            trackerContext.getOperateLog().info(String.format("saveEntryTrackers(add %s row, del %s row, del %s wb_row, add %s wb_row",
                trackerResult.getNewEntryTrackers().size(),
                trackerResult.getDelEntryTrackerIds().size(),
                trackerResult.getDelWBSnapIds().size(),
                trackerResult.getNewWBSnaps().size()));
        //保存分录关联关系
        dbService.saveEntryTrackers(trackerResult.getNewEntryTrackers());
        //删除分录关联关系
        dbService.deleteEntryTrackers(trackerResult.getDelEntryTrackerIds());
        //删除历史的宽表关联
        dbService.deleteWBSnap(trackerResult.getDelWBSnapIds());
        //保存宽表关联关系
        dbService.saveWBSnap(trackerResult.getNewWBSnaps());
    }

    /**
     * Adds the new bill trackers and then deletes the listed ones; unlike the info line, the
     * closing important() entry is written every time, even when both lists are empty.
     */
    static void saveBillTrackers(BFTrackerContext trackerContext,BFTrackerResult trackerResult,BFTrackerDbService dbService)
    {
        if(trackerContext.getOperateLog().isWriteLog())
            trackerContext.getOperateLog().info(String.format("saveBillTrackers(add %s bill, del %s bill",
                    trackerResult.getNewBillTrackers().size(),
                    trackerResult.getDelBillTrackerIds().size()));
        //保存单据关联关系
        dbService.saveBillTrackers(trackerResult.getNewBillTrackers());
        //删除单据关联关系
        dbService.deleteBillTrackers(trackerResult.getDelBillTrackerIds());
        trackerContext.getOperateLog().important("反写引擎，同步保存关联关系完毕");
    }

    /**
     * Saves one source bill set: fires the before-save plugin event, writes the head objects,
     * writes the changed entry rows page by page, recomputes the head close fields and fires the
     * after-save event. When close items exist, the heads are saved again once per close-field
     * group inside updateBillCloseStatus.
     */
    static void saveSourceBill(BFTrackerContext trackerContext,SourceBillInfo sourceBillInfo)
    {
        BillEntityType srcMainType=sourceBillInfo.getSubMainType();
        DynamicObject[] srcBillObjs=sourceBillInfo.getHeadObjs();
        ShardingHintContext ctx=null;

        // The log line reads the first head's primary key, so it is only built when the type is
        // known and there is at least one head.
        if(trackerContext.getOperateLog().isWriteLog() && srcMainType!=null && (srcBillObjs!=null && srcBillObjs.length>0))
        {
            trackerContext.getOperateLog().info(
                String.format("saveSourceBill(%s, %s, %s)",
                srcMainType.getName(), srcBillObjs.length, srcBillObjs[0].getPkValue()));
        }

        fireBeforeSaveSourceBill(trackerContext, srcMainType, srcBillObjs);
        //保存修改的当前源单据
        BusinessDataWriter.save(srcMainType, srcBillObjs);

        // For a sharded type, a hint built from all head primary keys is set so that the entry row
        // saves below are routed to the shards of these bills; the head save above runs before the
        // hint exists.
        if(ShardingHinter.isSharding(srcMainType.getAlias()))
        {
            Object[] pks=new Object[srcBillObjs.length];
            for(int i=0;i<srcBillObjs.length;i++)
                pks[i]=srcBillObjs[i].getPkValue();
            ctx=ShardingHinter.tryHint(srcMainType, pks);
            ctx.set();
        }
        try{
            //保存源单分录
            int rowCount=0;
            // nextPageEntryRowObjs returns one page of changed rows grouped by entity type, and
            // null when no page is left, so the loop ends on the first null.
            for(Map<EntityType,List<DynamicObject>> entryRows=sourceBillInfo.nextPageEntryRowObjs();
                    entryRows!=null;
                    entryRows=sourceBillInfo.nextPageEntryRowObjs()){

                //保存已经修改的源单分录
                for(Map.Entry<EntityType,List<DynamicObject>> entry : entryRows.entrySet())
                {
                    DynamicObject[] rows=entry.getValue().toArray(new DynamicObject[0]);
                    rowCount+=rows.length;
                    BusinessDataWriter.save(entry.getKey(), rows);
                }
            }
        }finally {
            // The hint is closed even when a save throws, so it does not stay set for later work
            // on this thread.
            if(ctx!=null)
                ctx.close();
        }

        // Close status is computed after the entry rows are saved, because its queries read the
        // entry close field from the database.
        updateBillCloseStatus(trackerContext, srcMainType, srcBillObjs, sourceBillInfo.getBillCloseItems());

        fireAfterSaveSourceBill(trackerContext, srcMainType, srcBillObjs);

        if(srcMainType!=null && (srcBillObjs!=null && srcBillObjs.length>0))
        {
            String msg=String.format("反写引擎，同步保存源单完毕：%s, %s(%s bills)",srcMainType.getName(), srcBillObjs[0].getPkValue(), srcBillObjs.length);
            trackerContext.getOperateLog().important(msg);
        }
    }
    /**
     * Sets the head close field of each source bill from its close items. Items are grouped by
     * head close field; in each group only the first item supplies the entry field, close type and
     * status values, and one query over the group's bill ids decides which bills are closed.
     * Example: bills 1, 2 and 3 form a OneRowClosed group and only bill 2 has a row equal to the
     * success value; the query returns 2, so bill 2 gets the success status and bills 1 and 3 get
     * the fail status.
     */
    static void updateBillCloseStatus(BFTrackerContext trackerContext,MainEntityType srcSubMainType,DynamicObject[] srcBillObjs,Set<BillCloseItem> billCloseItems)
    {
        // No items means no field changes and no extra save.
        if(billCloseItems.isEmpty())return;
        //相同上游单分录关闭字段的合并在一起,例如上游字段为“订单行.上游状态”，可能有选单有3种上游单“交货单、赠品、外协投料单”,则可以合并在一组
        Map<String,List<BillCloseItem>> closeFldGroup=new HashMap<>();
        for(BillCloseItem item : billCloseItems)
        {
            if(!closeFldGroup.containsKey(item.getBillCloseField())){
                closeFldGroup.put(item.getBillCloseField(),new ArrayList<>());
            }
            closeFldGroup.get(item.getBillCloseField()).add(item);
        }
        //计算出哪些源单满足关闭条件
        Set<Long> closeBillIds=new HashSet<>();
        for(Map.Entry<String,List<BillCloseItem>> entry : closeFldGroup.entrySet()){
            //分组后
            BillCloseItem billCloseItem=entry.getValue().get(0);//取第一个条目比较关闭条件是否触发
            Set<Long> allBillIds=new HashSet<>(entry.getValue().size());
            for(BillCloseItem item: entry.getValue())
                allBillIds.add(item.getBillId());
            QFilter qFilter=new QFilter("id","in",allBillIds.toArray());
            // The filter needs the property's path from the main type: a sub-entry field becomes
            // entry.subentry.field, an entry field becomes entry.field, and a head field keeps its
            // bare name.
            IDataEntityProperty prop=srcSubMainType.findProperty(billCloseItem.getEntryCloseField());
            String propName=prop.getName();
            if(prop.getParent() instanceof SubEntryType)
                propName=prop.getParent().getParent().getName()+"."+prop.getParent().getName()+"."+prop.getName();
            else if(prop.getParent() instanceof EntryType)
                propName=prop.getParent().getName()+"."+prop.getName();


            if(billCloseItem.getBillCloseType()==BillCloseType.OneRowClosed)
                //表体行关闭，只要单据有一行的字段特征值等于配置的值，就是关闭了
                qFilter.and(new QFilter(propName,"=", billCloseItem.getEntryCloseSuccesStatus()));
            else {
                //表体所有行都关闭，先视全部单据为关闭，存在行的字段特征值不是配置的值的单据未关闭
                qFilter.and(new QFilter(propName,"!=", billCloseItem.getEntryCloseSuccesStatus()));
                closeBillIds.addAll(allBillIds);
            }

            ORM orm = ORM.create();
            try(DataSet ds=orm.queryDataSet("ISaveTracker",srcSubMainType.getName(),"id",new QFilter[]{qFilter})){
                while(ds.hasNext())
                {
                    Row row=ds.next();
                    Long id=row.getLong("id");
                    if(billCloseItem.getBillCloseType()==BillCloseType.OneRowClosed){
                        //表体行关闭，我们把存在表体分录的单据视为关闭的
                        closeBillIds.add(id);
                    }else{
                        //表体所有行都关闭，把存在表体分录字段不是关闭值的单据视为没关闭的
                        closeBillIds.remove(id);
                    }
                }
            }

            // Only bills with an item in this group get the success or the fail status; other
            // bills keep their close field.
            for(DynamicObject srcBillObj : srcBillObjs){
                Long id=srcBillObj.getLong("id");
                if(!allBillIds.contains(id))
                    continue;
                if(closeBillIds.contains(id))
                    srcBillObj.set(billCloseItem.getBillCloseField(),billCloseItem.getBillCloseSuccesStatus());
                else
                    srcBillObj.set(billCloseItem.getBillCloseField(),billCloseItem.getBillCloseFailStatus());
            }
            // The whole head array is saved once per group, so bills outside the group are written
            // again unchanged.
            BusinessDataWriter.save(srcSubMainType, srcBillObjs);
            // Cleared so that ids from this group do not carry into the next group's decision.
            closeBillIds.clear();
        }
    }


    /**
     * Fires on the calling thread and lets plugin exceptions propagate, so a failing plugin stops
     * the save; the args object is returned to the caller.
     */
    static BeforeSaveSourceBillEventArgs fireBeforeSaveSourceBill(BFTrackerContext trackerContext,BillEntityType srcSubMainType,DynamicObject[] srcDataEntities)
    {
        BeforeSaveSourceBillEventArgs eventArgs=new BeforeSaveSourceBillEventArgs(srcSubMainType,srcDataEntities);
        trackerContext.getPlugInProxy().fireBeforeSaveSourceBill(eventArgs);
        return eventArgs;
    }

    static AfterSaveSourceBillEventArgs fireAfterSaveSourceBill(BFTrackerContext trackerContext,BillEntityType srcSubMainType,DynamicObject[] srcDataEntities)
    {
        AfterSaveSourceBillEventArgs eventArgs=new AfterSaveSourceBillEventArgs(srcSubMainType,srcDataEntities);
        trackerContext.getPlugInProxy().fireAfterSaveSourceBill(eventArgs);
        return eventArgs;
    }

    /**
     * Meant for a save running on another thread: the args are marked as new-thread, and any
     * plugin exception is logged as a warning instead of thrown, so the caller carries on.
     */
    static BeforeSaveSourceBillEventArgs ansyFireBeforeSaveSourceBill(BFTrackerContext trackerContext,BillEntityType srcSubMainType,DynamicObject[] srcDataEntities)
    {
        BeforeSaveSourceBillEventArgs eventArgs=new BeforeSaveSourceBillEventArgs(srcSubMainType,srcDataEntities);
        eventArgs.setNewThread(true);
        try {
            trackerContext.getPlugInProxy().fireBeforeSaveSourceBill(eventArgs);
        }catch(Exception exp)
        {
            log.warn(exp);
        }
        return eventArgs;
    }

    /**
     * Same as the before variant, but for the after-save event.
     */
    static AfterSaveSourceBillEventArgs ansyFireAfterSaveSourceBill(BFTrackerContext trackerContext,BillEntityType srcSubMainType,DynamicObject[] srcDataEntities)
    {
        AfterSaveSourceBillEventArgs eventArgs=new AfterSaveSourceBillEventArgs(srcSubMainType,srcDataEntities);
        eventArgs.setNewThread(true);
        try {
            trackerContext.getPlugInProxy().fireAfterSaveSourceBill(eventArgs);
        }catch(Exception exp)
        {
            log.warn(exp);
        }
        return eventArgs;
    }
}
