/*
 * Configured through its setters and then called with source bills: execute makes one push per
 * bill when oneByOne is set, or a single push for all of them. Each push builds arguments from the
 * bills' primary keys and calls ConvertServiceHelper.pushAndSave with auto-save on. It then turns
 * the conversion report into errors. When bills were produced and a target operation is set, it
 * runs that operation on the new bill ids. Every error goes into operationResult, which a caller
 * can supply through setOperationResult.
 */
package kd.bos.service.operation.bizrule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.botp.runtime.SourceBillReport;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.OperateLog;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * Pushes source bills to a target bill and saves the new bills, then runs a further operation of the target bill
 * on them (such as submit or audit). Bills go one push at a time or all in one push; what fails is reported in
 * the operation result.
 */
public class PushAndSaveExecuter {

	private static final String BOS_MSERVICE_OPERATION = "bos-mservice-operation";

	private String sourceBill;
	private String targetBill;
	private String ruleId;
	private boolean checkNewRight;
	private boolean checkSubmitRight;
	private boolean checkAuditRight;
	private String opKey;
	private String opName;
	private String opBizRuleKey;
	private String opBizRuleName;
	private String targetOperation;
	private OperateOption option;
	private OperateLog operateLog;
	/**
	 * Starts as a new result. addError and a failed target operation mark it unsuccessful, and the
	 * setter replaces it so errors land in the caller's result.
	 */
	private OperationResult operationResult = new OperationResult();
	private boolean mergeResult;
	/**
	 * When set, a runtime exception from a push or from the target operation ends execute.
	 * Otherwise it is recorded as an error, and any remaining one-by-one pushes still run.
	 */
	private boolean throwExecptin;
	private boolean oneByOne;

	public void execute(DynamicObject[] dataEntities) {
		// Separate pushes let one bill fail without stopping the others, and they let
		// addConvertReport attach an overall failure message to that bill's primary key.
		if (this.oneByOne) {
			for (DynamicObject dataEntity : dataEntities) {
				doExecute(new DynamicObject[] { dataEntity });
			}
		} else {
			doExecute(dataEntities);
		}
	}

	private void doExecute(DynamicObject[] dataEntities) {
		List<ListSelectedRow> rows = new ArrayList<>(dataEntities.length);
		for (DynamicObject dataEntity : dataEntities) {
			rows.add(new ListSelectedRow(dataEntity.getPkValue()));
		}
		PushArgs args = new PushArgs(this.sourceBill, this.targetBill, rows);
		args.setRuleId(this.ruleId);
		// With checkNewRight false, the push is marked as already having the right to create
		// target bills.
		args.setHasRight(!this.checkNewRight);
		args.setAutoSave(true);
		try {
			if (this.operateLog != null) {
				this.operateLog.info(String.format("PushAndSaveExecuter: %s.%s [%s] push %s bills to %s", this.sourceBill,
						this.opKey, this.opBizRuleKey, dataEntities.length, this.targetBill));
			}
			ConvertOperationResult result = ConvertServiceHelper.pushAndSave(args);
			addConvertReport(result, dataEntities);
			// The target operation runs only after a successful push that produced at least one
			// bill. A successful push with no bills was already reported as an error in
			// addConvertReport.
			if (result.isSuccess() && !result.getTargetBillIds().isEmpty()
					&& StringUtils.isNotBlank(this.targetOperation)) {
				OperateOption targetOption = OperateOption.create();
				// ishasright is the negation of isCheckRight. With targetOperation "audit" and
				// checkAuditRight true it is "false", so the right is checked. For a type other
				// than submit or audit it is always "true".
				targetOption.setVariableValue("ishasright", String.valueOf(!isCheckRight()));
				OperationResult opResult = OperationServiceHelper.executeOperate(this.targetOperation, this.targetBill,
						result.getTargetBillIds().toArray(), targetOption);
				// With mergeResult the target operation's result is merged into ours; without it,
				// a failure only clears the success flag.
				if (this.mergeResult) {
					this.operationResult.mergeOperateResult(opResult);
				} else if (!opResult.isSuccess()) {
					this.operationResult.setSuccess(false);
				}
			}
		} catch (RuntimeException e) {
			if (this.throwExecptin) {
				throw e;
			}
			// The exception's message becomes an error with no primary key, as it is not tied to
			// one bill of the push.
			addError(null, e.getMessage());
		}
	}

	/** Whether the right of the target operation is checked: its type picks the submit or audit setting. */
	private boolean isCheckRight() {
		Map<String, Object> opMeta = EntityMetadataCache.getDataEntityOperate(this.targetBill, this.targetOperation);
		// Without metadata the operation key itself is taken as the type, so a key named "submit"
		// still picks checkSubmitRight.
		String type = opMeta == null ? this.targetOperation : (String) opMeta.get("type");
		if ("submit".equalsIgnoreCase(type)) {
			return this.checkSubmitRight;
		}
		return "audit".equalsIgnoreCase(type) && this.checkAuditRight;
	}

	private void addConvertReport(ConvertOperationResult result, DynamicObject[] dataEntities) {
		if (!result.isSuccess() && StringUtils.isNotBlank(result.getMessage())) {
			// The overall message is tied to a bill only when the push held exactly one, as in
			// one-by-one mode.
			Object pk = dataEntities.length == 1 ? dataEntities[0].getPkValue() : null;
			addError(pk, result.getMessage());
		}
		for (SourceBillReport billReport : result.getBillReports()) {
			for (String failMessage : billReport.getFailMessages()) {
				// Each failure message is keyed by its bill id and prefixed with the bill number
				// when there is one, for example "B001: message".
				addError(billReport.getBillId(), StringUtils.isBlank(billReport.getBillNo()) ? failMessage
						: billReport.getBillNo() + ": " + failMessage);
			}
		}
		if (result.isSuccess() && result.getTargetBillIds().isEmpty()) {
			addError(null, ResManager.loadKDString("没有生成目标单", "PushAndSaveExecuter_0", BOS_MSERVICE_OPERATION));
		}
	}

	private void addError(Object pkValue, String message) {
		this.operationResult.setSuccess(false);
		OperateErrorInfo errorInfo = new OperateErrorInfo("", ErrorLevel.Error, pkValue);
		errorInfo.setTitle(StringUtils.isBlank(this.opBizRuleName) ? this.opName : this.opBizRuleName);
		errorInfo.setMessage(message);
		this.operationResult.addErrorInfo(errorInfo);
	}

	public void setSourceBill(String sourceBill) {
		this.sourceBill = sourceBill;
	}

	public void setTargetBill(String targetBill) {
		this.targetBill = targetBill;
	}

	public void setRuleId(String ruleId) {
		this.ruleId = ruleId;
	}

	public void setCheckNewRight(boolean checkNewRight) {
		this.checkNewRight = checkNewRight;
	}

	public void setCheckSubmitRight(boolean checkSubmitRight) {
		this.checkSubmitRight = checkSubmitRight;
	}

	public void setCheckAuditRight(boolean checkAuditRight) {
		this.checkAuditRight = checkAuditRight;
	}

	public void setOpKey(String opKey) {
		this.opKey = opKey;
	}

	public void setOpName(String opName) {
		this.opName = opName;
	}

	public void setOpBizRuleKey(String opBizRuleKey) {
		this.opBizRuleKey = opBizRuleKey;
	}

	public void setOpBizRuleName(String opBizRuleName) {
		this.opBizRuleName = opBizRuleName;
	}

	public void setTargetOperation(String targetOperation) {
		this.targetOperation = targetOperation;
	}

	public void setOption(OperateOption option) {
		this.option = option;
	}

	public void setOperateLog(OperateLog operateLog) {
		this.operateLog = operateLog;
	}

	public void setOperationResult(OperationResult operationResult) {
		this.operationResult = operationResult;
	}

	public void setMergeResult(boolean mergeResult) {
		this.mergeResult = mergeResult;
	}

	public void setThrowExecptin(boolean throwExecptin) {
		this.throwExecptin = throwExecptin;
	}

	public void setOneByOne(boolean oneByOne) {
		this.oneByOne = oneByOne;
	}
}
