/*
 * Reverses an audit. It runs the status conversion with a tracker engine in UnAudit mode, and
 * registers UpdateRefStatusPlugin for base data entities. Unlike Submit, super.initialize and the
 * tracker engine are set up for every entity type. No primary keys are assigned and no modifier
 * fields are stamped.
 */
package kd.bos.service.operation;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.service.botp.track.BFTrackerEngine;
import kd.bos.service.botp.track.BFTrackerOpType;
import kd.bos.service.operation.plugin.UpdateRefStatusPlugin;

// 反审核
public class UnAudit extends StatusConvertOperateService {
    private BFTrackerEngine trankerEngine;

    public UnAudit() {
    }

    public void initialize(MainEntityType entityType, String operationKey, DynamicObject[] dataEntites) {
        super.initialize(entityType, operationKey, dataEntites);
        // The reference-status plugin is added only for base data entities.
        UpdateRefStatusPlugin updateRefStatusPlugin;
        if (entityType instanceof BasedataEntityType) {
            updateRefStatusPlugin = new UpdateRefStatusPlugin();
            updateRefStatusPlugin.setContext(entityType, this.operateMetaMap, this.getOption());
            this.getPlugInProxy().registerPlugIn(updateRefStatusPlugin);
        }

        // Created from the billEntityType set by super.initialize, whatever the entity type.
        this.trankerEngine = new BFTrackerEngine(this.billEntityType, BFTrackerOpType.UnAudit, this.operateMetaMap, this.getOperationContext(), this.getOption());
    }

    protected void preparePropertys(Object[] ids, List<String> fieldKeys) {
        super.preparePropertys(ids, fieldKeys);
        this.trankerEngine.preparePropertys(ids, fieldKeys);
    }

    protected void afterUpdateBillStatus(DynamicObject[] objs) {
        super.afterUpdateBillStatus(objs);
        // Runs inside the parent's try block, so a failure here reverts the status.
        this.trankerEngine.execute(objs);
        this.trankerEngine.saveBeforeTrans();
    }

    protected void executeOperate(DynamicObject[] objs) {
        super.executeOperate(objs);
        // Tracked data is saved after the bills are saved.
        this.trankerEngine.saveTrans();
    }

    protected DynamicObject[] callOperation(DynamicObject[] objs) {
        DynamicObject[] objects = super.callOperation(objs);
        this.trankerEngine.saveAfterTrans();
        return objects;
    }

    protected void callOperationTransaction(DynamicObject[] objs) throws Exception {
        super.callOperationTransaction(objs);
        // saveFinally runs after the transaction call returns normally.
        this.trankerEngine.saveFinally();
    }

    protected void release() {
        super.release();
        this.trankerEngine.release();
    }

    protected void rollback(DynamicObject[] objs, Exception ex) {
        // The parent reverts the status first, then the tracker discards its saved data.
        super.rollback(objs, ex);
        this.trankerEngine.rollbackSave();
    }
}
