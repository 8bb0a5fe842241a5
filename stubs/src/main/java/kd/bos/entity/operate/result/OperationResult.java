// Stand-in for the platform's OperationResult: outcome of an operation on bills, with its messages.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.operate.IOperationResult;
import kd.bos.entity.operate.interaction.IInteractionRequest;
import kd.bos.entity.operate.interaction.InteractionContext;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;

/**
 * Whether an operation succeeded, the keys and numbers of the bills it succeeded on, its own errors,
 * the validators' results, and what it asks of the user (a confirmation, a signature, the next
 * approver). A new result counts as a success until set otherwise.
 */
public class OperationResult implements IOperationResult, IInteractionRequest {

	private boolean success = true;
	private String message;
	private boolean showMessage = true;
	private int billCount;
	private List<Object> successPkIds = new ArrayList<>();
	private Map<Object, String> billNos = new HashMap<>();
	private List<OperateErrorInfo> allErrorInfo = new ArrayList<>();
	private ValidateResultCollection validateResult = new ValidateResultCollection();
	private boolean cancelWriteLog;
	private boolean needSign;
	private String clearText;
	private boolean needWfAssignPersons;
	private String sponsor;
	private InteractionContext interactionContext;

	@Override
	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	@Override
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isShowMessage() {
		return showMessage;
	}

	@Override
	public void setShowMessage(boolean showMessage) {
		this.showMessage = showMessage;
	}

	public int getBillCount() {
		return billCount;
	}

	public void setBillCount(int billCount) {
		this.billCount = billCount;
	}

	@Override
	public List<Object> getSuccessPkIds() {
		return successPkIds;
	}

	public void setSuccessPkIds(List<Object> successPkIds) {
		this.successPkIds = successPkIds;
	}

	public void addSuccessPkId(Object pkId) {
		successPkIds.add(pkId);
	}

	/**
	 * Bill numbers by bill key, for messages.
	 */
	public Map<Object, String> getBillNos() {
		return billNos;
	}

	public List<OperateErrorInfo> getAllErrorInfo() {
		return allErrorInfo;
	}

	public void setAllErrorInfo(List<OperateErrorInfo> allErrorInfo) {
		this.allErrorInfo = allErrorInfo;
	}

	@Override
	public void addErrorInfo(OperateErrorInfo errorInfo) {
		allErrorInfo.add(errorInfo);
	}

	public ValidateResultCollection getValidateResult() {
		return validateResult;
	}

	public void setValidateResult(ValidateResultCollection validateResult) {
		this.validateResult = validateResult;
	}

	/**
	 * The operation's own errors, then every validator message.
	 */
	@Override
	public List<IOperateInfo> getAllErrorOrValidateInfo() {
		List<IOperateInfo> infos = new ArrayList<>(allErrorInfo);
		if (validateResult != null) {
			for (ValidateResult result : validateResult.getValidateErrors()) {
				infos.addAll(result.getAllErrorInfo());
			}
		}
		return infos;
	}

	/**
	 * Adds another run's outcome to this one: it fails if either failed, and keeps both runs' bills
	 * and messages.
	 */
	public void mergeOperateResult(OperationResult other) {
		if (other == null) {
			return;
		}
		success = success && other.isSuccess();
		if (other.getMessage() != null && !other.getMessage().isEmpty()) {
			message = message == null || message.isEmpty() ? other.getMessage() : message + "\r\n" + other.getMessage();
		}
		billCount += other.getBillCount();
		successPkIds.addAll(other.getSuccessPkIds());
		billNos.putAll(other.getBillNos());
		allErrorInfo.addAll(other.getAllErrorInfo());
		for (ValidateResult result : other.getValidateResult().getValidateErrors()) {
			validateResult.addValidateError("", result);
		}
	}

	public boolean isCancelWriteLog() {
		return cancelWriteLog;
	}

	public void setCancelWriteLog(boolean cancelWriteLog) {
		this.cancelWriteLog = cancelWriteLog;
	}

	/**
	 * The bills must be signed before the operation runs; the clear text (JSON) is what is signed.
	 */
	public boolean isNeedSign() {
		return needSign;
	}

	public void setNeedSign(boolean needSign) {
		this.needSign = needSign;
	}

	public String getClearText() {
		return clearText;
	}

	public void setClearText(String clearText) {
		this.clearText = clearText;
	}

	/**
	 * The workflow needs the user to choose the next approver.
	 */
	public boolean isNeedWfAssignPersons() {
		return needWfAssignPersons;
	}

	public void setNeedWfAssignPersons(boolean needWfAssignPersons) {
		this.needWfAssignPersons = needWfAssignPersons;
	}

	@Override
	public String getSponsor() {
		return sponsor;
	}

	public void setSponsor(String sponsor) {
		this.sponsor = sponsor;
	}

	@Override
	public InteractionContext getInteractionContext() {
		return interactionContext;
	}

	public void setInteractionContext(InteractionContext interactionContext) {
		this.interactionContext = interactionContext;
	}
}
