// Stand-in for the platform's ValidateResult: the messages one validator reports.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.operate.result.OperateErrorInfo;

public class ValidateResult {

	private final List<OperateErrorInfo> errorInfos = new ArrayList<>();

	public void addErrorInfo(OperateErrorInfo errorInfo) {
		errorInfos.add(errorInfo);
	}

	/**
	 * The messages, in the order they were added; callers may remove from the list.
	 */
	public List<OperateErrorInfo> getAllErrorInfo() {
		return errorInfos;
	}

	/**
	 * True when the validator reported nothing, not even a warning.
	 */
	public boolean isSuccess() {
		return errorInfos.isEmpty();
	}

	public String getMessage() {
		StringBuilder sb = new StringBuilder();
		for (OperateErrorInfo info : errorInfos) {
			if (info.getMessage() == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append("\r\n");
			}
			sb.append(info.getMessage());
		}
		return sb.toString();
	}
}
