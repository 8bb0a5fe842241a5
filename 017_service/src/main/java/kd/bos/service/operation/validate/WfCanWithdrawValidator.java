/*
 * Rejects withdrawal of documents that the workflow service does not report as withdrawable. It
 * asks WorkflowServiceHelper.canWithdraw for lists of primary keys and joins the lists found under
 * three keys. It then adds an Error message for every data entity whose primary key is in none of
 * them. The check is skipped when the operation option carries a non-empty WF variable.
 */
package kd.bos.service.operation.validate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;

import org.apache.log4j.Logger;

/**
 * 非允许撤销的工作流数据校验：流程还在进行中，或者已挂起时，不允许进行“反提交”等操作。
 */
public class WfCanWithdrawValidator extends AbstractValidator {
    private static Logger log = Logger.getLogger(WfCanWithdrawValidator.class);

    public static final String WORKFLOWDISTRICT = "workflow";

    @Override
    public void validate() {
        // 从工作流内部调用的消息撤回不需要再次执行此校验
        Map<String, String> variablesMap = this.getOption().getVariables();
        // A non-empty WF variable marks a call made from inside the workflow, which needs no
        // second check.
        String isFromWf = variablesMap.get("WF");
        if (isFromWf != null && !isFromWf.isEmpty()) {
            return;
        }

		log.info( "执行“工作流撤回”校验" );
        // 获取被撤销的单据列表
        if (this.dataEntities == null || this.dataEntities.length == 0) {
            return;
        }
        DynamicObject[] objs = new DynamicObject[this.dataEntities.length];
        for (int i = 0; i < this.dataEntities.length; i++) {
            objs[i] = this.dataEntities[i].getDataEntity();
        }

        // 校验结果
        Map<String, List<String>> notInProcessAndWfCanUnSubmit = WorkflowServiceHelper.canWithdraw(objs);
        if (notInProcessAndWfCanUnSubmit == null || notInProcessAndWfCanUnSubmit.isEmpty()) {
            return;
        }
        List<String> pkValues = new ArrayList<String>();
        if (notInProcessAndWfCanUnSubmit.get("notInProcess") != null) {
            List<String> notInProcessPks = notInProcessAndWfCanUnSubmit.get("notInProcess");
            pkValues.addAll(notInProcessPks);
        }
        if (notInProcessAndWfCanUnSubmit.get("wfCanWithdraw") != null) {
            pkValues.addAll(notInProcessAndWfCanUnSubmit.get("wfCanWithdraw"));
        }
        if (notInProcessAndWfCanUnSubmit.get("wfCanWithdrawByAbandonProc") != null) {
            pkValues.addAll(notInProcessAndWfCanUnSubmit.get("wfCanWithdrawByAbandonProc"));
        }
        // Keys are compared as strings through toString, so a numeric key 100 matches only the
        // entry "100". Each unmatched entity gets a message ending with the operation name and
        // "!".
        for (int i = 0; i < this.dataEntities.length; i++) {
            String pkValue = this.dataEntities[i].getDataEntity().getPkValue().toString();
            if (pkValues.contains(pkValue)) {
                continue;
            }
            String tip = ResManager.loadKDString("单据在流转中或重试时不能撤销；流程已挂起或已结束不能", "WfCanWithdrawValidator_0",
                    "bos-mservice-operation");
            tip += this.getOperationName() + "!";
            this.addMessage(this.dataEntities[i], "", tip, ErrorLevel.Error);
        }
    }
}
