/*
 * Reports an export's progress to the schedule as the custom data of the task whose id it is
 * given. Every call updates one shared state map and reports a copy of all of it, so each report
 * carries every value set so far.
 */
package kd.bos.mvc.export;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.schedule.executor.AbstractTask;

/**
 * 引出任务进度的保存：作为任务的自定义数据（total、complete、downloadurl、fail、failmessage）上报，供进度界面与任务列表读取
 */
public class ExportProgressImpl implements ExportProgress {

	private final Reporter reporter = new Reporter();

	private final Map<String, Object> state = new HashMap<>();

	public ExportProgressImpl(String taskId) {
		reporter.setTaskId(taskId);
	}

	/** Progress in percent of the records exported, with the numbers themselves. */
	@Override
	public void feedbackProgress(int total, int current) {
		state.put("total", total);
		state.put("complete", current);
		// Computes percent done. A total of 200 with current 50 gives 25; a total of zero or less
		// gives 100; and current above total is capped at 100.
		reporter.feedbackProgress(total <= 0 ? 100 : Math.min(100, current * 100 / total));
		save();
	}

	@Override
	public void feedbackFileUrl(String url) {
		state.put("downloadurl", url);
		save();
	}

	@Override
	public void complete() {
		save();
	}

	@Override
	public void fail(String message) {
		state.put("fail", true);
		state.put("failmessage", message);
		save();
	}

	private void save() {
		reporter.feedbackCustomdata(new HashMap<>(state));
	}

	/** Reports to the schedule under the export task's id. */
	private static class Reporter extends AbstractTask {
		@Override
		public void execute(RequestContext requestContext, Map<String, Object> params) {
		}
	}
}
