/*
 * Collects check errors and tags each one with its check point's full name, taken when the error
 * is added. The result passes only while no error has been added.
 */
package kd.bos.entity.botp;

import java.util.ArrayList;
import java.util.List;

/**
 * 规则检查结果：各检查位置上的错误信息，没有错误时检查通过
 */
public class CheckResult {

	private List<CheckMessage> errors = new ArrayList<>();

	public void addErrorMessage(CheckPoint checkPoint, String message) {
		// A null check point is recorded with an empty name.
		errors.add(new CheckMessage(checkPoint == null ? "" : checkPoint.getFullName(), message));
	}

	/**
	 * 并入另一检查结果的错误
	 */
	public void merge(CheckResult other) {
		// Merging null, or the result itself, does nothing; merging a result into itself would
		// otherwise duplicate every error.
		if (other != null && other != this) {
			errors.addAll(other.errors);
		}
	}

	public boolean isPass() {
		return errors.isEmpty();
	}

	public List<CheckMessage> getErrors() {
		return errors;
	}

	/**
	 * 一条错误：检查位置的全名及错误信息
	 */
	public static class CheckMessage {
		private final String checkPoint;
		private final String message;

		public CheckMessage(String checkPoint, String message) {
			this.checkPoint = checkPoint;
			this.message = message;
		}

		public String getCheckPoint() {
			return checkPoint;
		}

		public String getMessage() {
			return message;
		}
	}
}
