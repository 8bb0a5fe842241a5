package kd.bos.form.operate.botp;

import kd.bos.entity.botp.runtime.ConvertOpProgressCache;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.botp.ConvertServiceHelper;

/**
 * Runs a push that saves its target bills, away from the request: the conversion keeps its
 * progress in the conversion cache under the push's task id, and this task puts the result, or
 * the error, there when it ends.
 */
public class PushBigDataExecuter implements Runnable {

	private static final Log log = LogFactory.getLog(PushBigDataExecuter.class);

	private final PushArgs args;

	public PushBigDataExecuter(PushArgs args) {
		this.args = args;
	}

	@Override
	public void run() {
		String taskId = args.getTaskId();
		try {
			ConvertOperationResult result = ConvertServiceHelper.pushAndSave(args);
			ConvertOpProgressCache.setOperateResult(taskId, result);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			ConvertOpProgressCache.setError(taskId, true, e.getMessage());
			ConvertOpProgressCache.setFinished(taskId, true);
		}
	}
}
