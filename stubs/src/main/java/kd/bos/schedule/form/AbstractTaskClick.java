// Stand-in for the platform's AbstractTaskClick: the handler of a click on a background task in the task list, with the task's pages and state at hand.
package kd.bos.schedule.form;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.event.ClickEventArgs;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

public abstract class AbstractTaskClick {

	private IFormView mainView;

	private String taskId;

	void init(IFormView mainView, String taskId) {
		this.mainView = mainView;
		this.taskId = taskId;
	}

	public void click(ClickEventArgs e) {
	}

	public IFormView getMainView() {
		return mainView;
	}

	public String getTaskId() {
		return taskId;
	}

	public JobFormInfo getJobFormInfo() {
		return TaskClientProxy.getJobFormInfo(taskId);
	}

	/** The page that started the task, while it is open. */
	public IFormView getParentView() {
		JobFormInfo jobFormInfo = getJobFormInfo();
		if (mainView == null || jobFormInfo == null || StringUtils.isBlank(jobFormInfo.getParentPageId())) {
			return null;
		}
		return mainView.getView(jobFormInfo.getParentPageId());
	}

	public TaskInfo queryTask() {
		return ScheduleServiceHelper.queryTask(taskId);
	}

	public boolean isExistProgressForm() {
		String pageId = TaskClientProxy.getProgressPageId(taskId);
		return StringUtils.isNotBlank(pageId) && mainView != null && mainView.getView(pageId) != null;
	}

	public void setProgressPageId(String pageId) {
		TaskClientProxy.setProgressPageId(taskId, pageId);
	}
}
