// Stand-in for the platform's ValidateResultCollection: the results of all validators an operation ran.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.entity.operate.result.OperateErrorInfo;

/**
 * The failed validator results of one operation, each under the name of its check.
 */
public class ValidateResultCollection {

	private final List<ValidateResult> validateErrors = new ArrayList<>();

	/**
	 * @param key the name of the check that failed
	 */
	public void addValidateError(String key, ValidateResult result) {
		validateErrors.add(result);
	}

	public List<ValidateResult> getValidateErrors() {
		return validateErrors;
	}

	/**
	 * Number of checked bills with an error (Error or FatalError).
	 */
	public int errorSize() {
		return errorSize(false);
	}

	/**
	 * Number of checked bills with an error, counting warnings as errors when includeWarning is set.
	 * A message that names no bill counts on its own.
	 */
	public int errorSize(boolean includeWarning) {
		Set<Object> bills = new HashSet<>();
		for (ValidateResult result : validateErrors) {
			for (OperateErrorInfo info : result.getAllErrorInfo()) {
				if (isError(info, includeWarning)) {
					bills.add(info instanceof ValidationErrorInfo ? (Object) ((ValidationErrorInfo) info).getDataEntityIndex()
							: info);
				}
			}
		}
		return bills.size();
	}

	/**
	 * Indexes (among the checked bills) of the bills with an error.
	 */
	public Set<Integer> getErrorDataIndexs() {
		Set<Integer> indexs = new HashSet<>();
		for (ValidateResult result : validateErrors) {
			for (OperateErrorInfo info : result.getAllErrorInfo()) {
				if (info instanceof ValidationErrorInfo && isError(info, false)) {
					indexs.add(((ValidationErrorInfo) info).getDataEntityIndex());
				}
			}
		}
		return indexs;
	}

	private static boolean isError(OperateErrorInfo info, boolean includeWarning) {
		ErrorLevel level = info.getLevel();
		return level == ErrorLevel.Error || level == ErrorLevel.FatalError
				|| (includeWarning && level == ErrorLevel.Warning);
	}

	public String getMessage() {
		StringBuilder sb = new StringBuilder();
		for (ValidateResult result : validateErrors) {
			String message = result.getMessage();
			if (message.isEmpty()) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append("\r\n");
			}
			sb.append(message);
		}
		return sb.toString();
	}
}
