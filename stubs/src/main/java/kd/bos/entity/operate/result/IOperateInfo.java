// Stand-in for the platform's IOperateInfo: one message an operation reports about a bill.
package kd.bos.entity.operate.result;

public interface IOperateInfo {

	String getMessage();

	/**
	 * The key of the bill the message is about; null when it concerns none in particular.
	 */
	Object getPkValue();
}
