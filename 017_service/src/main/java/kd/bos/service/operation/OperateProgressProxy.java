package kd.bos.service.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Carries the progress tips of one entity operation: the stage it is in (initialising, inside its transaction)
 * and the latest tip, which goes to the log.
 */
public class OperateProgressProxy {

	private static final Log log = LogFactory.getLog(OperateProgressProxy.class);

	private final String entityNumber;
	private final String operationKey;
	private final OperateOption option;
	private boolean init = true;
	private boolean beginTrans;
	private String tip;

	public OperateProgressProxy(String entityNumber, String operationKey, OperateOption option) {
		this.entityNumber = entityNumber;
		this.operationKey = operationKey;
		this.option = option;
	}

	public void setInit(boolean init) {
		this.init = init;
	}

	public void setBeginTrans(boolean beginTrans) {
		this.beginTrans = beginTrans;
	}

	public OperateOption getOption() {
		return option;
	}

	public String getTip() {
		return tip;
	}

	/**
	 * Records the tip of the operation's current step.
	 */
	public void feedbackMainProgress(String tip) {
		this.tip = tip;
		log.debug(String.format("%s.%s%s%s: %s", entityNumber, operationKey, init ? " (init)" : "",
				beginTrans ? " (in transaction)" : "", tip));
	}
}
