package kd.bos.service.operation;

import kd.bos.entity.operate.OperateProgress;

/**
 * The progress an operation hands to its plug-ins and validators; their tips go through the operation's proxy.
 */
public class OperateProgressImpl implements OperateProgress {

	private final OperateProgressProxy proxy;

	public OperateProgressImpl(OperateProgressProxy proxy) {
		this.proxy = proxy;
	}

	@Override
	public void feedbackProgress(String tip) {
		proxy.feedbackMainProgress(tip);
	}
}
