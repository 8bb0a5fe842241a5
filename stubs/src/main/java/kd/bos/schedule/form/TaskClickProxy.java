// Stand-in for the platform's TaskClickProxy: a click on a background task of a page, handed to the click class of the task's job form, and the task's release.
package kd.bos.schedule.form;

import java.util.Set;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.schedule.form.event.ClickEventArgs;

public class TaskClickProxy {

	private final IFormView mainView;
	private final String taskId;

	public TaskClickProxy(IFormView mainView, String taskId) {
		this.mainView = mainView;
		this.taskId = taskId;
	}

	public void click(String itemKey) {
		JobFormInfo jobFormInfo = TaskClientProxy.getJobFormInfo(taskId);
		if (jobFormInfo == null || StringUtils.isBlank(jobFormInfo.getClickClassName())) {
			return;
		}
		AbstractTaskClick taskClick;
		try {
			taskClick = (AbstractTaskClick) Class.forName(jobFormInfo.getClickClassName()).newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Can not create the task click " + jobFormInfo.getClickClassName(), e);
		}
		taskClick.init(mainView, taskId);
		taskClick.click(new ClickEventArgs(this, itemKey));
	}

	/** Drops the task from the tasks of the session. */
	public void release() {
		Set<String> tasks = TaskClientProxy.TASKS.get(TaskClientProxy.sessionId());
		if (tasks != null) {
			tasks.remove(taskId);
		}
		TaskClientProxy.JOB_FORMS.remove(taskId);
		TaskClientProxy.PROGRESS_PAGES.remove(taskId);
	}

	@Override
	public String toString() {
		return taskId + "@" + (mainView == null ? "" : mainView.getPageId());
	}
}
