/*
 * Handles a click on an export task in the background task list. While the task runs, it reopens
 * the modal export progress form over the list page that started it, passing the job's parameters,
 * the job info as JSON and the task id. Once the task has ended, it shows the task's failure
 * reason or a failure message kept in the task data. Otherwise it downloads the exported file if a
 * URL was stored and then deletes the task.
 */
package kd.bos.form.plugin.expt;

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

/**
 * 后台任务列表中引出任务的点击：任务未完成时重新打开引出进度界面，完成后下载引出文件，失败时提示原因
 */
public class ExportTaskClick extends AbstractTaskClick {

	@Override
	public void click(ClickEventArgs e) {
		super.click(e);
		TaskInfo taskInfo = queryTask();
		// Without a task record there is nothing to show.
		if (taskInfo == null) {
			return;
		}
		if (!taskInfo.isTaskEnd()) {
			showProgress();
		} else {
			complete(taskInfo);
		}
	}

	private void showProgress() {
		// A progress form that is already open is not opened a second time.
		if (isExistProgressForm()) {
			return;
		}
		IFormView view = getParentView();
		JobFormInfo jobFormInfo = getJobFormInfo();
		// Both the list page that started the export and its job info are needed to rebuild the
		// progress form; without either, only a message is shown.
		if (view == null || jobFormInfo == null) {
			getMainView().showMessage(ResManager.loadKDString("启动引出任务的列表界面已关闭，无法再打开引出进度界面", "ExportTaskClick_0",
					"bos-form-business", new Object[0]));
			return;
		}
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId(ExportDataProgressFormPlugin.FORMID_EXPORTDATAPROGRESS);
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		showParameter.getCustomParams().putAll(jobFormInfo.getParams());
		showParameter.getCustomParams().put(ExportDataProgressFormPlugin.CACHEKEY_JOBFORMINFO,
				SerializationUtils.toJsonString(jobFormInfo));
		showParameter.getCustomParams().put(ExportDataProgressFormPlugin.CACHEKEY_TASKID, getTaskId());
		view.showForm(showParameter);
		setProgressPageId(showParameter.getPageId());
		// The form was shown on the list page's view, so that view's actions are sent through the
		// main view that handles this click.
		getMainView().sendFormAction(view);
	}

	@SuppressWarnings("unchecked")
	private void complete(TaskInfo taskInfo) {
		IFormView view = getMainView();
		if (taskInfo.isFailure()) {
			view.showErrMessage(taskInfo.getFailureReason(), "");
			return;
		}
		// Blank task data gives null, and the click then ends without a download and without
		// deleting the task.
		Map<String, Object> data = StringUtils.isBlank(taskInfo.getData()) ? null
				: (Map<String, Object>) SerializationUtils.fromJsonString(taskInfo.getData(), Map.class);
		if (data == null) {
			return;
		}
		// A fail flag without a message falls through to the download step.
		if (Boolean.TRUE.equals(data.get("fail")) && StringUtils.isNotBlank((String) data.get("failmessage"))) {
			view.showErrMessage((String) data.get("failmessage"), "");
			return;
		}
		if (StringUtils.isNotBlank((String) data.get("downloadurl"))) {
			view.download((String) data.get("downloadurl"));
		}
		// The task is deleted even when no download URL was stored.
		TaskClientProxy.delTask(view, getTaskId());
	}
}
