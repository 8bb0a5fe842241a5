/*
 * Applies network-control mutex locks to the source bills selected for a conversion when the
 * option variable botp_requiredatamutex is true. It locks each distinct source primary key in one
 * batch request. It then narrows the rule context's selected rows in place to the rows whose bills
 * were locked, and records those ids with the result manager. Bills that failed get one failure
 * report each, and the following actions are skipped when no selected row remains.
 */
package kd.bos.service.botp.convert.actions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.mutex.DataMutex;
import kd.bos.service.botp.convert.ConvertContext;
import kd.bos.service.botp.convert.ConvertResultManager;

/**
 * 对所选源单申请网控互斥锁
 */
public class DataMutexAction extends AbstractConvertAction {

    /**
     * Locking is on only when the variable exists, is not blank and parses as true.
     * Boolean.parseBoolean ignores case, so "TRUE" enables it and any other text disables it.
     */
    private boolean isRequireDataMutex() {
        if (!this.getContext().getOption().containsVariable("botp_requiredatamutex")) {
            return false;
        }
        String requireDataMutex = this.getContext().getOption().getVariableValue("botp_requiredatamutex", String.valueOf(false));
        if (StringUtils.isBlank(requireDataMutex)) {
            return false;
        }
        return Boolean.parseBoolean(requireDataMutex);
    }

    public DataMutexAction(ConvertContext context, ConvertResultManager resultManager) {
        super(context, resultManager);
    }

    @Override
    protected void doAction() {
        super.doAction();
        if (!isRequireDataMutex()) {  // 未要求加锁时跳过
            return;
        }
        List<ListSelectedRow> selectedRows = this.getRuleContext().getSelectedRows();
        // Keys are compared as strings, so rows that share a bill collapse into one lock request.
        Set<String> srcBillIds = new HashSet<>(selectedRows.size());
        for (ListSelectedRow selectedRow : selectedRows) {
            srcBillIds.add(selectedRow.getPrimaryKeyValue().toString());
        }

        // 实际加锁
        Set<String> failIds = new HashSet<>();
        Set<String> successIds = startNetworkCtrl(srcBillIds, failIds);

        // The selected-row list is cleared and refilled in place, keeping the original order. For
        // rows A, A, B where A fails, only B remains; if every lock fails the list stays empty.
        List<ListSelectedRow> rows = new ArrayList<>(selectedRows);
        selectedRows.clear();
        if (!successIds.isEmpty()) {
            for (ListSelectedRow row : rows) {
                String srcBillId = row.getPrimaryKeyValue().toString();
                if (successIds.contains(srcBillId)) {
                    selectedRows.add(row); // 后续处理源单，只包含成功的
                }
            }
            // 记录加锁成功的源单
            for (String srcBillId : successIds) {
                this.getResultManager().addDataMutexSrcBillId(srcBillId);
            }
        }
        if (!failIds.isEmpty()) {
            String failMessage = ResManager.loadKDString("单据转换申请互斥锁失败，其他人正在处理源单，请稍后再试", "DataMutexAction_0", "bos-mservice-operation", new Object[0]);
            Set<Object> reportIds = new HashSet<>();
            // reportIds makes each failed bill reported once. With rows A, A and A failing,
            // failBill runs once for A.
            for (ListSelectedRow row : rows) {
                if (reportIds.contains(row.getPrimaryKeyValue())) {
                    continue;
                }
                String srcBillId = row.getPrimaryKeyValue().toString();
                if (failIds.contains(srcBillId)) {
                    reportIds.add(row.getPrimaryKeyValue());
                    this.getResultManager().getReporter().failBill(row.getPrimaryKeyValue(), failMessage);
                }
            }
        }
        // Once no source row is left, the later conversion steps have nothing to process, so they
        // are skipped.
        if (ruleContext.getSelectedRows().isEmpty()) {
            this.setSkipNextAction(true); // 跳过后续所有步骤
        }
    }

    /**
     * Returns the ids whose lock was granted and adds refused ids to failIds. The result map
     * returned by batchrequire is keyed by the dataObjId values sent in.
     */
    private Set<String> startNetworkCtrl(Set<String> srcBillIds, Set<String> failIds) {
        if (srcBillIds.isEmpty()) {
            return new HashSet<>();
        }
        List<Map<String, Object>> mutexRequireList = new ArrayList<>(srcBillIds.size());
        for (String srcBillId : srcBillIds) {
            Map<String, Object> requireParam = new HashMap<>();
            requireParam.put("dataObjId", srcBillId);
            requireParam.put("groupId", "default_netctrl"); // 网控分组
            requireParam.put("entityKey", this.getContext().getSourceMainType().getName());
            requireParam.put("operationKey", "botp_convert");
            // Each request uses the default network-control group, the source main type's entity
            // key and the operation key botp_convert, with isStrict false.
            requireParam.put("isStrict", Boolean.FALSE);
            mutexRequireList.add(requireParam);
        }
        Set<String> successIds = new HashSet<>();
        // The mutex is closed by try-with-resources. An IOException thrown inside the block or
        // while closing is rethrown as a KDException with code MUTEX_REQUIRE_ERROR and the cause's
        // message appended.
        try (DataMutex dataMutex = DataMutex.create()) {
            Map<String, Boolean> mutexResult = dataMutex.batchrequire(mutexRequireList);
            for (Map.Entry<String, Boolean> mutexItem : mutexResult.entrySet()) {
                String objId = mutexItem.getKey();
                Boolean ret = mutexItem.getValue();
                if (ret) {
                    successIds.add(objId);
                } else {
                    failIds.add(objId);
                }
            }
            return successIds;
        } catch (IOException e) {
            ErrorCode ec = new ErrorCode("MUTEX_REQUIRE_ERROR",
                ResManager.loadKDString("申请互斥锁出错;err:", "DataMutexAction_1", "bos-mservice-operation", new Object[0]) + e.getMessage());
            throw new KDException(e, ec, new Object[0]);
        }
    }
}
