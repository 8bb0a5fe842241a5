/*
 * Runs a submit as a status conversion while driving a business-flow tracker through the
 * operation's stages. initialize creates the tracker and, for base data, registers a master-id
 * plug-in. Each overridden stage then calls the tracker: field preparation, execute and
 * pre-transaction save after the status update, the in-transaction save after the entities are
 * saved, finishing steps after the transaction and call, and rollbackSave or release at the end.
 */
package kd.bos.service.operation;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DBRoute;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.sequence.SequenceReader;
import kd.bos.service.botp.track.BFTrackerEngine;
import kd.bos.service.botp.track.BFTrackerOpType;
import kd.bos.service.operation.plugin.MasterIdSetValuePlugin;

/**
 * Submit tracks business flow with BFTrackerOpType.Save. The tracker does nothing for
 * types other than bills, so the tracker calls below have no effect there.
 */
public class Submit extends StatusConvertOperateService {
    private BFTrackerEngine trankerEngine;

    public Submit() {
    }

    public void initialize(MainEntityType entityType, String operationKey, DynamicObject[] dataEntites) {
        super.initialize(entityType, operationKey, dataEntites);
        this.trankerEngine = new BFTrackerEngine(this.billEntityType, BFTrackerOpType.Save, this.operateMetaMap, this.getOperationContext(), this.getOption());

        // Base data also gets a master-id plugin.
        if (entityType instanceof BasedataEntityType) {
            MasterIdSetValuePlugin plugin = new MasterIdSetValuePlugin();
            plugin.setContext(entityType, this.operateMetaMap, this.getOption());
            this.getPlugInProxy().registerPlugIn(plugin);
        }

    }

    protected void preparePropertys(Object[] ids, List<String> fieldKeys) {
        super.preparePropertys(ids, fieldKeys);
        this.trankerEngine.preparePropertys(ids, fieldKeys);
    }

    protected void beforeCallOperationTransaction(DynamicObject[] objs) {
        // 在处理单据逻辑前，在此处为新增主键进行赋值
        DBRoute rt = new DBRoute(this.getBillEntityType().getDBRouteKey());
        SequenceReader seqReader = new SequenceReader(rt);
        seqReader.autoSetPrimaryKey(objs, this.subEntityType);

        super.beforeCallOperationTransaction(objs);

    }

    /**
     * Runs inside the base class's try block, so a tracker failure here restores the old status
     * before the exception propagates.
     */
    protected void afterUpdateBillStatus(DynamicObject[] objs) {
        super.afterUpdateBillStatus(objs);
        this.trankerEngine.execute(objs);
        this.trankerEngine.saveBeforeTrans();
    }

    protected void executeOperate(DynamicObject[] objs) {
        super.executeOperate(objs);
        this.trankerEngine.saveTrans();
    }

    protected DynamicObject[] callOperation(DynamicObject[] objs) {
        DynamicObject[] objects = super.callOperation(objs);
        this.trankerEngine.saveAfterTrans();
        return objects;
    }

    protected void callOperationTransaction(DynamicObject[] objs) throws Exception {
        // Attachments are persisted before the base transaction runs.
        this.persistAttachments(objs);
        super.callOperationTransaction(objs);
        this.trankerEngine.saveFinally();
    }

    protected void release() {
        super.release();
        this.trankerEngine.release();
    }

    protected void rollback(DynamicObject[] objs, Exception ex) {
        // The base rollback restores the status first, then the tracker discards its save.
        super.rollback(objs, ex);
        this.trankerEngine.rollbackSave();
    }

    protected void updateBillSysField(DynamicObject[] objs) {
        super.updateBillSysField(objs);
        // Turns on the modifier and modify-date update that the base hook leaves empty.
        this.updateModifier(objs);
    }
}
