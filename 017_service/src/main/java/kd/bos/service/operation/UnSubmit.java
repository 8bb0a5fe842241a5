/*
 * Withdraws submitted bills. It adds a workflow can-withdraw validator. Unless the call comes from
 * workflow, it asks WorkflowServiceHelper to batch-withdraw the bills and passes the returned job
 * ids through the option variable "joIdsInBizDB". After the save, executeOperate deletes those job
 * rows from t_wf_jobrecord in batches. It also lists the ids in a distributed "workflow" cache set
 * until the transaction commits or rolls back. Tracker calls follow the same phases as Submit, in
 * Save mode.
 */
package kd.bos.service.operation;

import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.CommitListener;
import kd.bos.db.tx.TX;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.service.botp.track.BFTrackerEngine;
import kd.bos.service.botp.track.BFTrackerOpType;
import kd.bos.service.operation.validate.WfCanWithdrawValidator;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;

// 撤销
public class UnSubmit extends StatusConvertOperateService {
    private BFTrackerEngine trankerEngine;
    /**
     * Name of the option variable that carries withdrawn job ids from callOperationTransaction to
     * executeOperate.
     */
    private static final String JO_IDS_IN_BIZ_DB = "joIdsInBizDB";

    public UnSubmit() {
    }

    public void initialize(MainEntityType entityType, String operationKey, DynamicObject[] dataEntites) {
        super.initialize(entityType, operationKey, dataEntites);
        // The cast requires a bill entity type.
        this.trankerEngine = new BFTrackerEngine((BillEntityType)this.billEntityType, BFTrackerOpType.Save, this.operateMetaMap, this.getOperationContext(), this.getOption());
    }

    protected void preparePropertys(Object[] ids, List<String> fieldKeys) {
        super.preparePropertys(ids, fieldKeys);
        this.trankerEngine.preparePropertys(ids, fieldKeys);
    }

    protected void addDefaultValidator(List<AbstractValidator> validators) {
        super.addDefaultValidator(validators);
        String entityKey = this.billEntityType.getName();
        // The operation name is a map keyed by language; the current language's entry is passed to
        // the validator.
        String operateName = (String)((Map)this.operateMetaMap.get("name")).get(ResManager.getLanguage());
        String operateType = (String)this.operateMetaMap.get("type");
        WfCanWithdrawValidator canWithdrawvalidator = new WfCanWithdrawValidator();
        canWithdrawvalidator.setEntityKey(entityKey);
        canWithdrawvalidator.setOperateKey(this.operationKey);
        canWithdrawvalidator.setOperationName(operateName);
        canWithdrawvalidator.setOperateType(operateType);
        validators.add(canWithdrawvalidator);
    }

    protected void afterUpdateBillStatus(DynamicObject[] objs) {
        super.afterUpdateBillStatus(objs);
        this.trankerEngine.execute(objs);
        this.trankerEngine.saveBeforeTrans();
    }

    protected void callOperationTransaction(DynamicObject[] objs) throws Exception {
        Map<String, String> variablesMap = this.getOption().getVariables();
        // A non-empty "WF" variable means the call comes from workflow, so no withdraw request is
        // made.
        String isFromWf = variablesMap.get("WF");
        if (isFromWf != null && !isFromWf.isEmpty()) {
            super.callOperationTransaction(objs);
        } else {
            String operateName = this.operateMetaMap.get("key").toString();
            // The withdraw happens before the transaction call; ids are kept only when the result
            // is non-blank.
            String joIdsInBizDB = WorkflowServiceHelper.batchWithdraw(objs, operateName);
            if (joIdsInBizDB != null && !"".equals(joIdsInBizDB.trim())) {
                this.getOption().setVariableValue("joIdsInBizDB", joIdsInBizDB);
            }

            super.callOperationTransaction(objs);
        }

        // saveFinally follows the transaction call on both branches.
        this.trankerEngine.saveFinally();
    }

    protected void executeOperate(DynamicObject[] objs) {
        super.executeOperate(objs);
        // Job deletion runs after the bills are saved and before the tracker's saveTrans.
        this.wfDeleteUnuseJobs(objs);
        this.trankerEngine.saveTrans();
    }

    private void wfDeleteUnuseJobs(DynamicObject[] objs) {
        Map<String, String> variable = this.getOption().getVariables();
        String joIdsInBizDB = variable.get("joIdsInBizDB");
        if (joIdsInBizDB != null && !"".equals(joIdsInBizDB.trim())) {
            // Removing the variable first means a later call with the same option does not delete
            // the same jobs again.
            this.getOption().removeVariable("joIdsInBizDB");
            String[] jobIds = joIdsInBizDB.split(",");
            // The database route comes from the first bill's entity type.
            DBRoute dbRoute = DBRoute.of(objs[0].getDataEntityType().getDBRouteKey());
            boolean existTable = DB.exitsTable(dbRoute, "t_wf_jobrecord");
            // Without the job table, nothing is deleted and the cache is not touched.
            if (!existTable) {
                return;
            }

            // Each accepted id is appended with a trailing comma that the substring later drops.
            // For "12, x ,34" only 12 and 34 pass the digit check, giving "delete from
            // t_wf_jobrecord where fid in (12,34)".
            StringBuilder deleteJobs = new StringBuilder("(");
            int i = 0;
            for (String jobId : jobIds) {
                // 仅拼接数字ID，防止SQL注入
                if (jobId != null && !"".equals(jobId.trim()) && jobId.trim().matches("\\d+")) {
                    deleteJobs.append(jobId.trim()).append(',');
                    i++;
                    // 分批删除，每批1000条
                    if (i % 1000 == 0) {
                        String deleteSql = "delete from t_wf_jobrecord where fid in " + deleteJobs.substring(0, deleteJobs.length() - 1) + ")";
                        DB.execute(dbRoute, deleteSql);
                        deleteJobs = new StringBuilder("(");
                    }
                }
            }

            // A length above 1 means at least one id is still pending after the opening
            // parenthesis.
            if (deleteJobs.length() > 1) {
                String deleteSql = "delete from t_wf_jobrecord where fid in " + deleteJobs.substring(0, deleteJobs.length() - 1) + ")";
                DB.execute(dbRoute, deleteSql);
            }

            if (jobIds.length > 0) {
                DistributeSessionlessCache disCache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("workflow");
                // The cache key is scoped to the current account.
                String key = RequestContext.get().getAccountId() + ".wf." + "withdrawDeleteBizJobIds";
                // On either commit or rollback the ids are removed, so the set holds them only
                // while the transaction is open.
                TX.addCommitListener(new CommitListener() {
                    public void onCommitted() {
                        disCache.removeSetValues(key, jobIds);
                    }

                    public void onRollbacked() {
                        disCache.removeSetValues(key, jobIds);
                    }
                });
                // The ids are added to the set after the listener is registered.
                disCache.addToSet(key, jobIds);
            }
        }

    }

    protected DynamicObject[] callOperation(DynamicObject[] objs) {
        DynamicObject[] objects = super.callOperation(objs);
        this.trankerEngine.saveAfterTrans();
        return objects;
    }

    protected void release() {
        super.release();
        this.trankerEngine.release();
    }

    protected void rollback(DynamicObject[] objs, Exception ex) {
        super.rollback(objs, ex);
        // The parent reverts the status first, then the tracker discards its saved data.
        this.trankerEngine.rollbackSave();
    }
}
