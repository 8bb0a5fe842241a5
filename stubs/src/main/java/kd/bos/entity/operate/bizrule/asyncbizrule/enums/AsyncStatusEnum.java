// Stand-in for the platform's AsyncStatusEnum: whether the asynchronous services of a bill are still running.
package kd.bos.entity.operate.bizrule.asyncbizrule.enums;

public enum AsyncStatusEnum {

	UNFINISHED("0"), FINISHED("1");

	private final String value;

	AsyncStatusEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
