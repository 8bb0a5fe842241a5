/*
 * Handles a click on a report export entry in the background task list. A task still running
 * reopens the progress dialog, unless one is already open, passing it the saved params, the
 * serialized job form info and the task id. An ended task shows its failure message or is removed
 * from the list. Form actions from the main view are then sent to the parent view when they are
 * different pages.
 */
package kd.bos.form.plugin.report;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.AbstractTaskClick;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.TaskClientProxy;
import kd.bos.schedule.form.event.ClickEventArgs;

public class ReportExportTaskClick extends AbstractTaskClick {
	public void click(ClickEventArgs e) {
		super.click(e);

		TaskInfo taskInfo = queryTask();
		if (taskInfo == null) return;

		if (!taskInfo.isTaskEnd())
			showProgress();
		else {
			complete(taskInfo);
		}

		IFormView view = getParentView();
		// Nothing is sent when the parent page is gone or is the main view itself.
		if ((view == null) || (StringUtils.equals(getMainView().getPageId(), view.getPageId()))) return;

		getMainView().sendFormAction(view);
	}

	private void showProgress() {
		if (isExistProgressForm()) return;

		IFormView view = getParentView();
		JobFormInfo jobFormInfo = getJobFormInfo();
		// Without the launching page or the saved job info, the dialog cannot be rebuilt, so only
		// a message is shown.
		if ((view == null) || (jobFormInfo == null)) {
			getMainView()
					.showMessage(ResManager.loadKDString("启动引出任务的列表界面已关闭，无法再打开引出进度界面", "ExportTaskClick_0",
							"bos-form-business", new Object[0]));
			return;
		}

		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("bos_reportexportprogress");
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		showParameter.getCustomParams().putAll(jobFormInfo.getParams());

		// These keys match the progress plugin's cache keys, so the reopened dialog polls this
		// task instead of dispatching a new one.
		showParameter.getCustomParams().put("export_jobforminfo", SerializationUtils.toJsonString(jobFormInfo));
		showParameter.getCustomParams().put("export_taskid", getTaskId());
		view.showForm(showParameter);

		// Recording the page id lets isExistProgressForm prevent a second dialog for the same
		// task.
		setProgressPageId(showParameter.getPageId());
	}

	/**
	 * Falls back to the main view when the parent is closed. A scheduler failure or a task-data
	 * "fail" flag with a message shows an error; otherwise the task is removed from the list.
	 */
	private void complete(TaskInfo taskInfo) {
		IFormView view = getParentView();
		if (view == null) {
			view = getMainView();
		}
		String strData = taskInfo.getData();

		if (taskInfo.isFailure()) {
			showFailMessage(view, taskInfo.getFailureReason());
			return;
		}

		if (StringUtils.isBlank(strData)) {
			return;
		}

		Map<String, Object> data = (Map<String, Object>) SerializationUtils.fromJsonString(strData, Map.class);
		if ((data.containsKey("fail")) && (data.containsKey("failmessage"))) {
			boolean fail = (Boolean) data.get("fail");
			String failmessage = (String) data.get("failmessage");
			if ((fail) && (StringUtils.isNotBlank(failmessage))) {
				showFailMessage(view, failmessage);
				return;
			}
		}

		showExportDetailForm(view);
	}

	private void showFailMessage(IFormView view, String message) {
		view.showErrMessage(message, "");
	}

	private void showExportDetailForm(IFormView view) {
		TaskClientProxy.delTask(getMainView(), getTaskId());
	}
}
