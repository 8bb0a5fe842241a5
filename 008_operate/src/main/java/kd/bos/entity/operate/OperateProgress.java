package kd.bos.entity.operate;

/**
 * Lets the steps of an operation tell how far it has got.
 */
public interface OperateProgress {

	/**
	 * Reports a step of the operation, as a tip shown to the user.
	 */
	void feedbackProgress(String tip);
}
