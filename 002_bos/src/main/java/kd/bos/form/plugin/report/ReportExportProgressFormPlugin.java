/*
 * Drives a progress dialog for a report export that runs as a realtime scheduled job. The first
 * progress tick builds and dispatches the job, then stores its task id and its serialized job form
 * info in the page cache. Later ticks poll the task, show its percent and row counts, and once the
 * task ends they start the download in the parent view and close the dialog. The start, finished
 * and suspending flags live in the page cache as strings, and a cancel also writes a marker into
 * the app cache keyed by entity number, which the download step checks. Pressing btnok, or
 * confirming a close, hands the task to background monitoring instead.
 */
package kd.bos.form.plugin.report;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.lang.Lang;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.BackgroundTaskSubscriber;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.TaskClientProxy;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.bos.threads.ThreadPools;

/**
 * Also acts as the progress bar's listener, so onProgress is called on each bar tick while the bar
 * is started.
 */
public class ReportExportProgressFormPlugin extends AbstractFormPlugin implements ProgresssListener {
	public static final String FORMID_EXPORTDATAPROGRESS = "bos_reportexportprogress";
	private static final String BOS_FORM_BUSINESS = "bos-form-business";

	/**
	 * 参数名定值-RequestContext
	 */
	public static final String CUSTPARAM_CONTEXT = "requestcontext";

	/**
	 * 参数名定值-实体名称
	 */
	public static final String CUSTPARAM_ENTITYNAME = "entityname";
	/**
	 * 参数名定值-实体标识
	 */
	public static final String CUSTPARAM_ENTITYNUMBER = "entitynumber";

	/**
	 * 参数名定值-转入后台action id
	 */
	private static final String BACKGROUND_ACTIONID = "background_actionid";

	/**
	 * A task id or job form info passed in the show parameters takes precedence over the page
	 * cache copy, so a dialog reopened for an already running task does not dispatch a new one.
	 */
	public static final String CACHEKEY_TASKID = "export_taskid";
	public static final String CACHEKEY_JOBFORMINFO = "export_jobforminfo";
	private static final String KEY_BILLNAME = "listname";

	private static final String KEY_TOTAL = "total";
	private static final String KEY_COMPLETE = "complete";

	private static final String KEY_INITTIPS = "inittips";

	private static final String KEY_PROGRESSDATAS = "progressdatas";

	private static final String KEY_PROGRESSBAR = "progressbarap";

	/**
	 * Set on the first onProgress tick; until then beforeClosed refuses to close the dialog.
	 */
	private static final String CACHEKEY_ISSTART = "isstart";

	/**
	 * Set by the first complete call, so the download happens only on the tick after the task is
	 * seen as ended.
	 */
	private static final String CACHEKEY_ISFINISHED = "isfinished";

	/**
	 * Set just before the plugin closes the view itself, so beforeClosed lets that close through
	 * without asking.
	 */
	private boolean canClose = false;

	public void registerListener(EventObject e) {
		ProgressBar progressbar = (ProgressBar) getControl(KEY_PROGRESSBAR);
		progressbar.addProgressListener(this);

		addClickListeners("btncancel", "btnok");
	}

	public void click(EventObject evt) {
		String controlKey = ((Control) evt.getSource()).getKey();
		if ("btncancel".equals(controlKey)) {
			String msg = ResManager.loadKDString("引出正在终止，请稍等。", "ReportExportProgressFormPlugin_0", BOS_FORM_BUSINESS,
					new Object[0]);
			getView().showLoading(new LocaleString(msg));
			getView().setVisible(Boolean.FALSE, new String[] { "exportpanel" });
			// Marks the cancel in the app cache under the per-entity key, which downloadFile reads
			// to skip the download and show the aborted tip.
			getCurrentAppCache().put(getCurrentAppCacheKey(), getCurrentAppCacheKey());
			// While suspending is true, beforeClosed cancels every close request.
			setSuspending(true);
		} else if ("btnok".equals(controlKey)) {
			stopBar();
			toBackground();
		}
	}

	public void confirmCallBack(MessageBoxClosedEvent messageboxclosedevent) {
		super.confirmCallBack(messageboxclosedevent);
		// Yes moves the export to the background; any other answer restarts the bar that
		// beforeClosed stopped.
		if (messageboxclosedevent.getResult() == MessageBoxResult.Yes)
			toBackground();
		else {
			ProgressBar bar = (ProgressBar) getControl(KEY_PROGRESSBAR);
			bar.start();
		}
	}

	public void beforeClosed(BeforeClosedEvent e) {
		// A close is blocked before the first tick has dispatched the task, and also after a
		// cancel until showTipNotification clears the flag.
		if ((!isStart()) || (isSuspending())) {
			e.setCancel(true);
			return;
		}
		if (this.canClose) {
			return;
		}
		if (isFinished()) {
			return;
		}

		// Without a task id there is nothing to move to the background, so the close goes ahead.
		if (!StringUtils.isNotBlank(getTaskId())) {
			return;
		}

		getView().showConfirm(ResManager.loadKDString("您确认要把引出转为后台执行？", "ReportExportProgressFormPlugin_1",
				BOS_FORM_BUSINESS, new Object[0]), MessageBoxOptions.OKCancel,
				new ConfirmCallBackListener("CLOSE_CONFIRMED", this));

		// The bar stays stopped while the confirm is open so no completion tick runs meanwhile;
		// confirmCallBack restarts it or closes the form.
		stopBar();
		e.setCancel(true);
	}

	public void afterBindData(EventObject e) {
		super.afterBindData(e);

		Label title = (Label) getControl(KEY_BILLNAME);
		String text = String.format(ResManager.loadKDString("正在引出%s，完成后将自动下载",
				"ReportExportProgressFormPlugin_2", BOS_FORM_BUSINESS, new Object[0]), new Object[] { getEntityName() });
		title.setText(text);

		startBar();

		String taskId = getTaskId();
		if (StringUtils.isNotBlank(taskId)) {
			TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);

			int progress = taskInfo.getProgress();
			// Capped so a reopened dialog never shows 100 before complete has handled the
			// download, e.g. a task reporting 100 shows 99.
			if (progress >= 100) progress = 99;
			ProgressBar bar = (ProgressBar) getView().getControl(KEY_PROGRESSBAR);
			bar.setPercent(progress);

			showExportDetails(taskInfo);
		}
	}

	public void onProgress(ProgressEvent e) {
		String taskId = getTaskId();
		boolean start = isStart();
		// The flag is read before it is set, so only the very first tick can dispatch.
		setStart(true);
		if (!start && StringUtils.isBlank(taskId)) {
			dispatchTask();
			return;
		}

		// A later tick can still have no task id, for example if dispatch returned blank; polling
		// is then skipped.
		if (StringUtils.isBlank(taskId)) return;

		TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);

		if (taskInfo.isTaskEnd())
			complete(taskInfo, e);
		else {
			int progress = taskInfo.getProgress();
			// Same cap as in afterBindData, so 100 is shown only by complete after the file is
			// sent.
			if (progress >= 100) progress = 99;
			e.setProgress(progress);
			showExportDetails(taskInfo);
		}
	}

	private void toBackground() {
		// The dialog closes before the task is checked, so the user is released even when there is
		// no task id or the task is already tracked.
		closeForm();

		String taskId = getTaskId();
		if (StringUtils.isBlank(taskId)) return;
		TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
		// Returns early when the client proxy already tracks this task, which avoids registering a
		// second entry and a second monitor thread.
		if (TaskClientProxy.isExistTask(taskId)) return;

		JobFormInfo jobFormInfo = getJobFormInfo();
		TaskClientProxy.addTask(getView(), jobFormInfo, taskInfo);

		// Captures the current request context and runs the subscriber once on a thread pool so
		// the task keeps being watched after the dialog is gone.
		BackgroundTaskSubscriber subscriber = new BackgroundTaskSubscriber(RequestContext.get(), jobFormInfo, taskId);
		ThreadPools.executeOnce("task-background-monitor", subscriber);
	}

	/**
	 * Returns null when neither the show parameters nor the page cache hold the JSON.
	 */
	private JobFormInfo getJobFormInfo() {
		String jobFormInfoJson = null;
		if (getView().getFormShowParameter().getCustomParams().containsKey(CACHEKEY_JOBFORMINFO))
			jobFormInfoJson = (String) getView().getFormShowParameter().getCustomParam(CACHEKEY_JOBFORMINFO);
		else {
			jobFormInfoJson = getPageCache().get(CACHEKEY_JOBFORMINFO);
		}
		if (StringUtils.isBlank(jobFormInfoJson)) return null;
		return SerializationUtils.fromJsonString(jobFormInfoJson, JobFormInfo.class);
	}

	/**
	 * Reads the task's JSON data; when total or complete is missing, the matching label shows the
	 * localized unknown text instead.
	 */
	private void showExportDetails(TaskInfo taskInfo) {
		String strData = taskInfo.getData();
		if (StringUtils.isBlank(strData)) return;
		Map<String, Object> data = (Map<String, Object>) SerializationUtils.fromJsonString(strData, Map.class);

		String totalCount = data.containsKey(KEY_TOTAL) ? String.valueOf(data.get(KEY_TOTAL))
				: ResManager.loadKDString("未知", "ReportExportProgressFormPlugin_3", BOS_FORM_BUSINESS, new Object[0]);
		String completeCount = data.containsKey(KEY_COMPLETE) ? String.valueOf(data.get(KEY_COMPLETE))
				: ResManager.loadKDString("未知", "ReportExportProgressFormPlugin_3", BOS_FORM_BUSINESS, new Object[0]);

		Label totalLabel = (Label) getControl(KEY_TOTAL);
		totalLabel.setText(totalCount);
		Label completeLabel = (Label) getControl(KEY_COMPLETE);
		completeLabel.setText(completeCount);

		// Only once the task has reported a total are the initial tips hidden and the progress
		// data control's metadata updated with key gr set to 1.
		if (data.containsKey(KEY_TOTAL)) {
			getView().setVisible(Boolean.valueOf(false), new String[] { KEY_INITTIPS });

			Map<String, Object> notHidden = new HashMap();
			notHidden.put("gr", Integer.valueOf('\001'));
			getView().updateControlMetadata(KEY_PROGRESSDATAS, notHidden);
		}
	}

	private void complete(TaskInfo taskInfo, ProgressEvent e) {
		// The old value is kept before setting the flag, so the first end tick shows 99 and
		// returns, and the next tick downloads.
		boolean isFinished = isFinished();
		setFinished(true);

		Map<String, Object> taskData = getTaskCustData(taskInfo);

		// A failed task disables btnok and stops the bar but leaves the dialog open with an error
		// notification.
		if (StringUtils.equalsIgnoreCase("FAILED", taskInfo.getStatus())) {
			String errMsg = ResManager.loadKDString("引出失败，请查日志分析", "ReportExportProgressFormPlugin_4",
					BOS_FORM_BUSINESS, new Object[0]);
			getView().setEnable(Boolean.valueOf(false), new String[] { "btnok" });
			getView().showErrorNotification(errMsg);
			stopBar();
			return;
		}
		if (!isFinished) {
			e.setProgress(99);
			showExportDetails(taskInfo);
			return;
		}

		// Disables btnok so the export cannot be sent to the background while the download runs.
		getView().setEnable(Boolean.valueOf(false), new String[] { "btnok" });
		IFormView parentView = getView().getViewNoPlugin(getView().getFormShowParameter().getParentPageId());

		downloadFile(parentView, taskData);
		// Sends the parent view's queued actions, such as the download, to the client.
		getView().sendFormAction(parentView);

		e.setProgress(100);
		stopBar();
		closeForm();
		// Clears any cancel marker so a later export of the same entity is not taken as aborted.
		getCurrentAppCache().remove(getCurrentAppCacheKey());
	}

	/**
	 * Picks the app cache of the app that owns the exported entity, so the cancel marker is shared
	 * under that app.
	 */
	private IAppCache getCurrentAppCache() {
		return AppCache.get(EntityMetadataCache.getDataEntityType(getEntityNumber()).getAppId());
	}

	private void closeForm() {
		this.canClose = true;
		// Clears the progress page id registered for the task with the client proxy.
		TaskClientProxy.setProgressPageId(getTaskId(), "");
		getView().close();
	}

	/**
	 * Returns an empty map when the task has no data, so the lookups in downloadFile never see
	 * null.
	 */
	private Map<String, Object> getTaskCustData(TaskInfo taskInfo) {
		String strData = taskInfo.getData();
		if (StringUtils.isBlank(strData)) return new HashMap();
		return (Map<String, Object>) SerializationUtils.fromJsonString(strData, Map.class);
	}

	private void startBar() {
		ProgressBar bar = (ProgressBar) getView().getControl(KEY_PROGRESSBAR);
		bar.start();
	}

	private void stopBar() {
		ProgressBar bar = (ProgressBar) getView().getControl(KEY_PROGRESSBAR);
		bar.stop();
	}

	private void downloadFile(IFormView view, Map<String, Object> taskData) {
		// Downloads only when complete equals total, e.g. 500 of 500; 320 of 500, or both counts
		// missing, counts as aborted.
		if (!Objects.equals(taskData.get(KEY_COMPLETE), taskData.get(KEY_TOTAL))) {
			showTipNotification(view);
			return;
		}
		// A cancel marker in the app cache means the user stopped the export, so the marker is
		// consumed and the file is not sent.
		if (getCurrentAppCache().get(getCurrentAppCacheKey(), String.class) != null) {
			showTipNotification(view);
			getCurrentAppCache().remove(getCurrentAppCacheKey());
			return;
		}

		// A missing or blank downloadurl finishes without any download or notification.
		if (taskData.containsKey("downloadurl")) {
			String url = (String) taskData.get("downloadurl");
			if (StringUtils.isNotBlank(url)) view.download(url);
		}
	}

	/**
	 * Hides the loading shown by cancel and clears suspending so the dialog can close again.
	 */
	private void showTipNotification(IFormView view) {
		view.hideLoading();
		setSuspending(false);
		String msg = ResManager.loadKDString("引出数据已被中止。", "ReportExportProgressFormPlugin_5", BOS_FORM_BUSINESS,
				new Object[0]);
		view.showTipNotification(msg);
	}

	/**
	 * Uses the same key string as the app cache marker, but stored in this page's cache.
	 */
	private boolean isSuspending() {
		String suspending = getPageCache().get(getCurrentAppCacheKey());
		if (StringUtils.isBlank(suspending)) return false;
		return Boolean.parseBoolean(suspending);
	}

	private void setSuspending(boolean suspending) {
		getPageCache().put(getCurrentAppCacheKey(), String.valueOf(suspending));
	}

	private String getCurrentAppCacheKey() {
		return "EXPT_SUSPEND_" + getEntityNumber();
	}

	private String getEntityNumber() {
		return (String) getView().getFormShowParameter().getCustomParam("entitynumber");
	}

	private String getEntityName() {
		return (String) getView().getFormShowParameter().getCustomParam("entityname");
	}

	/**
	 * After dispatch the task id and job form info are cached so later ticks and toBackground can
	 * find them.
	 */
	private void dispatchTask() {
		JobFormInfo jobFormInfo = buildJobFormInfo();
		String taskId = ScheduleServiceHelper.dispatch(jobFormInfo.getJobInfo());
		putTaskId(taskId);
		putJobFormInfo(jobFormInfo);
	}

	private void putJobFormInfo(JobFormInfo jobFormInfo) {
		if (jobFormInfo == null)
			getPageCache().remove(CACHEKEY_JOBFORMINFO);
		else {
			String jobFormInfoJson = SerializationUtils.toJsonString(jobFormInfo);
			getPageCache().put(CACHEKEY_JOBFORMINFO, jobFormInfoJson);
		}
	}

	/**
	 * Builds a realtime job run as the current user and language, passing the request context,
	 * entity number, name and parent page id to the task class.
	 */
	private JobFormInfo buildJobFormInfo() {
		JobInfo jobInfo = new JobInfo();
		jobInfo.setName(String.format(ResManager.loadKDString("报表导出 - %s", "ReportExportProgressFormPlugin_6",
				BOS_FORM_BUSINESS, new Object[0]), new Object[] { getEntityName() }));
		jobInfo.setJobType(JobType.REALTIME);
		jobInfo.setRunByUserId(Long.parseLong(RequestContext.get().getUserId()));
		jobInfo.setRunByLang(Lang.get());

		jobInfo.setAppId(getView().getFormShowParameter().getServiceAppId());
		jobInfo.setTaskClassname("kd.bos.mvc.export.ReportExportDataTask");

		Map<String, Object> params = new HashMap();
		params.put(CUSTPARAM_CONTEXT, RequestContext.get());
		params.put(CUSTPARAM_ENTITYNUMBER, getEntityNumber());
		params.put(CUSTPARAM_ENTITYNAME, getEntityName());
		params.put("parentpageid", getView().getFormShowParameter().getParentPageId());
		jobInfo.setParams(params);

		JobFormInfo jobFormInfo = new JobFormInfo(jobInfo);
		jobFormInfo.setParentPageId(getView().getFormShowParameter().getParentPageId());
		jobFormInfo.setRootPageId(getView().getFormShowParameter().getRootPageId());
		// Copies every custom show parameter into the job form info params.
		jobFormInfo.getParams().putAll(getView().getFormShowParameter().getCustomParams());
		// Keeps the caller's close callback when one was given; otherwise a default export
		// callback with the background action id is used.
		if (getView().getFormShowParameter().getCloseCallBack() != null) {
			jobFormInfo.setCloseCallBack(getView().getFormShowParameter().getCloseCallBack());
		} else {
			CloseCallBack closeCallBack = new CloseCallBack("kd.bos.form.plugin.expt.ExportCallBack",
					BACKGROUND_ACTIONID);
			jobFormInfo.setCloseCallBack(closeCallBack);
		}
		jobFormInfo.setClickClassName("kd.bos.form.plugin.report.ReportExportTaskClick");
		return jobFormInfo;
	}

	private String getTaskId() {
		if (getView().getFormShowParameter().getCustomParams().containsKey(CACHEKEY_TASKID)) {
			return (String) getView().getFormShowParameter().getCustomParam(CACHEKEY_TASKID);
		}
		return getPageCache().get(CACHEKEY_TASKID);
	}

	private void putTaskId(String taskId) {
		getPageCache().put(CACHEKEY_TASKID, taskId);
	}

	/**
	 * Missing or blank values read as false; the other flags are parsed the same way.
	 */
	private boolean isStart() {
		String start = getPageCache().get(CACHEKEY_ISSTART);
		if (StringUtils.isBlank(start)) return false;
		return Boolean.parseBoolean(start);
	}

	private void setStart(boolean start) {
		getPageCache().put(CACHEKEY_ISSTART, String.valueOf(start));
	}

	private boolean isFinished() {
		String finished = getPageCache().get(CACHEKEY_ISFINISHED);
		if (StringUtils.isBlank(finished)) return false;
		return Boolean.parseBoolean(finished);
	}

	private void setFinished(boolean finished) {
		getPageCache().put(CACHEKEY_ISFINISHED, String.valueOf(finished));
	}
}
