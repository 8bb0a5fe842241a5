/*
 * Records business-flow tracking for bill entities. Each fixed-operation method, and
 * invokeWriteBack after it maps an operation's configured type, builds a BFTrackerEngine from the
 * entity's bill metadata and an op type. It then runs execute followed by the three save phases in
 * that order. invokeWriteBack throws a business exception when the entity or the operation key has
 * no metadata, and returns without tracking for types it does not map. The engine is created per
 * call, so no state is shared between calls.
 */
package kd.bos.service.botp;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.service.botp.track.BFTrackerEngine;
import kd.bos.service.botp.track.BFTrackerOpType;

public class BFTrackerServiceImpl implements BFTrackerService {

    @Override
    public void draft(String entityNumber, DynamicObject[] dataEntities) {
        execute(entityNumber, dataEntities, BFTrackerOpType.Draft);
    }

    @Override
    public void submit(String entityNumber, DynamicObject[] dataEntities) {
        // submit tracks as Save, the same type that invokeWriteBack gives to submit and
        // submitandnew operations.
        execute(entityNumber, dataEntities, BFTrackerOpType.Save);
    }

    @Override
    public void audit(String entityNumber, DynamicObject[] dataEntities) {
        execute(entityNumber, dataEntities, BFTrackerOpType.Audit);
    }

    @Override
    public void unAudit(String entityNumber, DynamicObject[] dataEntities) {
        execute(entityNumber, dataEntities, BFTrackerOpType.UnAudit);
    }

    @Override
    public void cancel(String entityNumber, DynamicObject[] dataEntities) {
        execute(entityNumber, dataEntities, BFTrackerOpType.Cancel);
    }

    @Override
    public void delete(String entityNumber, DynamicObject[] dataEntities) {
        execute(entityNumber, dataEntities, BFTrackerOpType.Delete);
    }

    @Override
    public void invokeWriteBack(String operationKey, String entityNumber, DynamicObject[] dataEntities) {
        // The entity's metadata must be a BillEntityType; any other type fails this cast before
        // the null check runs.
        BillEntityType mainType = (BillEntityType) EntityMetadataCache.getDataEntityType(entityNumber);
        if (mainType == null)
            throw new KDBizException(String.format(ResManager.loadKDString("找不到传入单据(%s)的元数据对象", "BFTrackerServiceImpl_0", "bos-mservice-operation"), entityNumber));
        // The operation's metadata map supplies the "type" used below and is also handed to the
        // engine.
        Map<String, Object> opMeta = EntityMetadataCache.getProvider().getDataEntityOperate(entityNumber, operationKey);
        if (opMeta == null)
            throw new KDBizException(String.format(ResManager.loadKDString("单据(%s)没有配置操作(%s)", "BFTrackerServiceImpl_1", "bos-mservice-operation"), mainType.getDisplayName().toString(), operationKey));
        String type = (String) opMeta.get("type");
        BFTrackerOpType opType = BFTrackerOpType.Unknown;
        // Matching ignores case: save, saveandnew, submit and submitandnew become Save, and
        // unaudit and unsubmit both become UnAudit; any other type, including a missing one, stays
        // Unknown.
        if ("draft".equalsIgnoreCase(type))
            opType = BFTrackerOpType.Draft;
        else if ("save".equalsIgnoreCase(type) || "saveandnew".equalsIgnoreCase(type) || "submit".equalsIgnoreCase(type) || "submitandnew".equalsIgnoreCase(type))
            opType = BFTrackerOpType.Save;
        else if ("audit".equalsIgnoreCase(type))
            opType = BFTrackerOpType.Audit;
        else if ("unaudit".equalsIgnoreCase(type) || "unsubmit".equalsIgnoreCase(type))
            opType = BFTrackerOpType.UnAudit;
        else if ("delete".equalsIgnoreCase(type))
            opType = BFTrackerOpType.Delete;
        else if ("cancel".equalsIgnoreCase(type))
            opType = BFTrackerOpType.Cancel;
        if (opType == BFTrackerOpType.Unknown)
            // 暂不支持的类型，直接返回，不抛出异常
            return;
        // Unlike the fixed-operation path, the engine here receives the operation metadata map.
        BFTrackerEngine trackerEngine = new BFTrackerEngine(mainType, opType, opMeta, null);
        trackerEngine.execute(dataEntities);
        // The three save phases are called in this fixed order, after execute has processed all
        // the entities.
        trackerEngine.saveBeforeTrans();
        trackerEngine.saveTrans();
        trackerEngine.saveAfterTrans();
    }

    /**
     * Shared by the fixed-operation methods: it passes no operation metadata, and it does not
     * check whether the entity's metadata was found.
     */
    private void execute(String entityNumber, DynamicObject[] dataEntities, BFTrackerOpType opType) {
        BillEntityType mainType = (BillEntityType) EntityMetadataCache.getDataEntityType(entityNumber);
        BFTrackerEngine trackerEngine = new BFTrackerEngine(mainType, opType, null, null);
        trackerEngine.execute(dataEntities);
        trackerEngine.saveBeforeTrans();
        trackerEngine.saveTrans();
        trackerEngine.saveAfterTrans();
    }
}
