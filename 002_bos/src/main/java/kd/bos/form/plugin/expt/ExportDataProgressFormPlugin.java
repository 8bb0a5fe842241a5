/*
 * Runs a data export as a scheduled background job and shows its progress on this page until it
 * ends. On the first progress-bar tick, onProgress builds a job description from the page's custom
 * parameters and dispatches it. It then keeps the task id and the serialized job description in
 * the page cache. Each later tick queries the task, moves the bar (held at 99 until the end) and
 * refreshes the count labels. An ended task takes two ticks: the first marks the page finished,
 * the second downloads the file, writes an operation log and closes. Closing early offers to move
 * the job to the background, while the cancel button leaves a suspend marker in the app cache.
 */
package kd.bos.form.plugin.expt;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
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
import kd.bos.form.util.ImportOperationLog;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.BackgroundTaskSubscriber;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.TaskClientProxy;
import kd.bos.service.lookup.ServiceLookup;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.bos.threads.ThreadPools;

/**
 * 导出数据的进度面板
 * 
 * 
 */
public class ExportDataProgressFormPlugin extends AbstractFormPlugin implements ProgresssListener {

	/**
	 * Fallback service app id for the job: buildJobFormInfo uses it when the route app's ".export"
	 * sub-app does not resolve to itself but this id does.
	 */
	private static final String EXPORTAPP = "imp-exp";

	private static Log log = LogFactory.getLog(ExportDataProgressFormPlugin.class);
	
	/**
	 * Resource project name passed to every ResManager.loadKDString call in this class.
	 */
	private static final String BOS_FORM_BUSINESS = "bos-form-business";

	/**
	 * 开启任务的标识，是否已经开启了任务
	 */
	private static final String CACHEKEY_ISSTART = "isstart";

	/**
	 * 任务是否完成
	 */
	private static final String CACHEKEY_ISFINISHED = "isfinished";

	/**
	 * 后台任务关闭回调的标识
	 */
	private static final String BACKGROUND_ACTIONID = "background_actionid";

	/**
	 * 进度条控件
	 */
	private static final String KEY_PROGRESSBAR = "progressbarap";

	/**
	 * 列表名称控件
	 */
	private static final String KEY_BILLNAME = "listname";

	/**
	 * 导出总数量控件
	 */
	private static final String KEY_TOTAL = "total";

	/**
	 * 已导出数量控件
	 */
	private static final String KEY_COMPLETE = "complete";

	/**
	 * 初始化提示文字控件
	 */
	private static final String KEY_INITTIPS = "inittips";

	/**
	 * 导出数量明细控件
	 */
	private static final String KEY_PROGRESSDATAS = "progressdatas";

	/**
	 * Key in the task's data map that holds the id of the bos_exportlog record; complete loads
	 * that record, and a suspended export deletes it.
	 */
	private static final String KEY_LOGID = "logid";

	/**
	 * 导出进度页面的ID
	 */
	public static final String FORMID_EXPORTDATAPROGRESS = "bos_exportdataprogress";

	/**
	 * requestcontext自定义参数
	 */
	public static final String CUSTPARAM_CONTEXT = "requestcontext";

	/**
	 * 是否列表导出自定义参数
	 */
	public static final String CUSTPARAM_BYLIST = "byList";

	/**
	 * 实体名称自定义参数
	 */
	public static final String CUSTPARAM_ENTITYNAME = "entityname";

	/**
	 * 实体编码自定义参数
	 */
	public static final String CUSTPARAM_ENTITYNUMBER = "entitynumber";

	/**
	 * 模板id自定义参数
	 */
	public static final String CUSTPARAM_TEMPLATEID = "templateId";

	/**
	 * 是否导出到父页面自定义参数
	 */
	public static final String CUSTPARAM_FILLPARENT = "fillparent";

	/**
	 * jobFormInfo 自定义参数
	 */
	public static final String CACHEKEY_JOBFORMINFO = "export_jobforminfo";

	/**
	 * taskid 自定义参数
	 */
	public static final String CACHEKEY_TASKID = "export_taskid";

	/**
	 * 页面是否需要关闭
	 */
	private boolean canClose = false;

	/**
	 * The flag is read from the page cache under the same key as the app-cache suspend marker.
	 * That key gains a task-id suffix once a task exists, so a flag written before dispatch is not
	 * seen afterwards. A missing or blank value counts as false.
	 */
	private boolean isSuspending() {
		String suspending = getPageCache().get(getCurrentAppCacheKey());
		if (StringUtils.isBlank(suspending)) {
			return false;
		}
		return Boolean.parseBoolean(suspending);
	}
	
	/**
	 * In the shown code this is only called with false, to clear the flag after a suspended export
	 * is handled.
	 */
	private void setSuspending(boolean suspending) {
		getPageCache().put(getCurrentAppCacheKey(), String.valueOf(suspending));
	}
	
	/**
	 * 检查自定义参数
	 * 
	 */
	private boolean checkCustParams() {
		// The entity number is checked before the entity name, and only the first missing one is
		// reported. A false result makes buildJobFormInfo return null, so no job is dispatched.
		if (StringUtils.isBlank(getEntityNumber())) {
			getView().showErrorNotification(String.format(
					ResManager.loadKDString("请传入参数：%s", "ExportDataProgressFormPlugin_0", BOS_FORM_BUSINESS, new Object[0]),
					ExportDataProgressFormPlugin.CUSTPARAM_ENTITYNUMBER));
			return false;
		}
		if (StringUtils.isBlank(getEntityName())) {
			getView().showErrorNotification(String.format(
					ResManager.loadKDString("请传入参数：%s", "ExportDataProgressFormPlugin_0", BOS_FORM_BUSINESS, new Object[0]),
					ExportDataProgressFormPlugin.CUSTPARAM_ENTITYNAME));
			return false;
		}
		return true;
	}

	/**
	 * 获取实体编码自定义参数
	 * 
	 */
	private String getEntityNumber() {
		return (String) getView().getFormShowParameter().getCustomParam(ExportDataProgressFormPlugin.CUSTPARAM_ENTITYNUMBER);
	}

	/**
	 * 获取实体名称自定义参数
	 * 
	 */
	private String getEntityName() {
		return (String) getView().getFormShowParameter().getCustomParam(ExportDataProgressFormPlugin.CUSTPARAM_ENTITYNAME);
	}

	/**
	 * 获取是否列表清单导出自定义参数
	 * 
	 */
	private boolean getByList() {
		// The parameter is expected as text; only "true", in any letter case, yields true, and any
		// other value yields false.
		String byList = (String) getView().getFormShowParameter().getCustomParam(ExportDataProgressFormPlugin.CUSTPARAM_BYLIST);
		if (StringUtils.isBlank(byList)) {
			return false;
		}
		return Boolean.parseBoolean(byList);
	}

	/**
	 * 获取模板id自定义参数
	 * 
	 */
	private Long getTemplateId() {
		// A blank value gives 0; text that is not a number makes Long.valueOf throw
		// NumberFormatException.
		String templateId = (String) getView().getFormShowParameter().getCustomParam(ExportDataProgressFormPlugin.CUSTPARAM_TEMPLATEID);
		if (StringUtils.isBlank(templateId)) {
			return 0L;
		}
		return Long.valueOf(templateId);
	}

	/**
	 * 获取是否导出到父页面自定义参数
	 * 
	 */
	private boolean getFillParent() {
		String fillparent = (String) getView().getFormShowParameter().getCustomParam(ExportDataProgressFormPlugin.CUSTPARAM_FILLPARENT);
		if (StringUtils.isBlank(fillparent)) {
			return false;
		}
		return Boolean.parseBoolean(fillparent);
	}

	/**
	 * 在缓存中获取任务id，userdata和pagecache
	 * 
	 * 
	 */
	private String getTaskId() {
		// The key's presence, not its value, decides the source: if the show parameters contain
		// the key, their value is returned even when it is null, and the page cache is not read.
		if (this.getView().getFormShowParameter().getCustomParams().containsKey(ExportDataProgressFormPlugin.CACHEKEY_TASKID)) {
			return (String) this.getView().getFormShowParameter().getCustomParam(ExportDataProgressFormPlugin.CACHEKEY_TASKID);
		}
		return getPageCache().get(ExportDataProgressFormPlugin.CACHEKEY_TASKID);
	}

	/**
	 * 将任务id保存到缓存中
	 * 
	 * 
	 */
	private void putTaskId(String taskId) {
		getPageCache().put(ExportDataProgressFormPlugin.CACHEKEY_TASKID, taskId);
	}

	/**
	 * 获取是否已经开启了任务
	 * 
	 * 
	 */
	private boolean isStart() {
		// Once set to true, this flag keeps later ticks from dispatching again and lets
		// beforeClosed allow closing.
		String start = getPageCache().get(ExportDataProgressFormPlugin.CACHEKEY_ISSTART);
		if (StringUtils.isBlank(start)) {
			return false;
		}
		return Boolean.parseBoolean(start);
	}

	/**
	 * 将是否开启状态保存到缓存中
	 * 
	 * 
	 */
	private void setStart(boolean start) {
		getPageCache().put(ExportDataProgressFormPlugin.CACHEKEY_ISSTART, String.valueOf(start));
	}

	/**
	 * 获取是否完成
	 * 
	 * 
	 */
	private boolean isFinished() {
		// Set on the first tick that sees the task ended, so the next tick takes the
		// download-and-close branch of complete.
		String finished = getPageCache().get(ExportDataProgressFormPlugin.CACHEKEY_ISFINISHED);
		if (StringUtils.isBlank(finished)) {
			return false;
		}
		return Boolean.parseBoolean(finished);
	}

	/**
	 * 保存是否完成状态
	 * 
	 * 
	 */
	private void setFinished(boolean finished) {
		getPageCache().put(ExportDataProgressFormPlugin.CACHEKEY_ISFINISHED, String.valueOf(finished));
	};

	/**
	 * 创建jobFormInfo
	 * 
	 */
	private JobFormInfo buildJobFormInfo() {
		// Returns null when a required parameter is missing; the caller treats that as "do not
		// dispatch".
		if (!checkCustParams()) {
			return null;
		}
		JobInfo jobInfo = new JobInfo();
		jobInfo.setName(String.format(
				ResManager.loadKDString("引出 - %s", "ExportDataProgressFormPlugin_1", BOS_FORM_BUSINESS, new Object[0]),
				getEntityName()));
		// REALTIME is the default; the job becomes BIZ only when a dedicated export app is found
		// below.
		jobInfo.setJobType(JobType.REALTIME);
		jobInfo.setRunByUserId(Long.parseLong(RequestContext.get().getUserId()));
		jobInfo.setRunByLang(Lang.get());
        // Route resolution example: a route id "app1" is tried as "app1.export". If ServiceLookup
        // maps that name to itself, it is used; else "imp-exp" is used if it maps to itself;
        // otherwise "app1" stays. A blank route is left as it is.
        String routeAppId = this.getView().getFormShowParameter().getServiceAppId();
        if (StringUtils.isNotBlank(routeAppId)) {
            String subRouteAppId = routeAppId + ".export";
            if (subRouteAppId.equals(ServiceLookup.getServiceAppId(subRouteAppId))) {
                routeAppId = subRouteAppId;
                // 二开扩展
                jobInfo.setJobType(JobType.BIZ);
            } else if (EXPORTAPP.equals(ServiceLookup.getServiceAppId(EXPORTAPP))) {
                routeAppId = EXPORTAPP;
                jobInfo.setJobType(JobType.BIZ);
            }
        }
        log.info("buildJobFormInfo ---- routeAppId : " + routeAppId);
		jobInfo.setAppId(routeAppId);
		// The list-export flag picks which task class the scheduler instantiates.
		if (getByList()) {
			jobInfo.setTaskClassname("kd.bos.mvc.export.ExportListTask");
		} else {
			jobInfo.setTaskClassname("kd.bos.mvc.export.ExportDataTask");
		}
		// These parameters travel with the job to the task, including the current RequestContext
		// so the task can run under the caller's context.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(ExportDataProgressFormPlugin.CUSTPARAM_CONTEXT, RequestContext.get());
		params.put(ExportDataProgressFormPlugin.CUSTPARAM_BYLIST, getByList());
		params.put(ExportDataProgressFormPlugin.CUSTPARAM_TEMPLATEID, getTemplateId());
		params.put(ExportDataProgressFormPlugin.CUSTPARAM_FILLPARENT, getFillParent());
		params.put(ExportDataProgressFormPlugin.CUSTPARAM_ENTITYNUMBER, getEntityNumber());
		params.put(ExportDataProgressFormPlugin.CUSTPARAM_ENTITYNAME, getEntityName());
		params.put("parentpageid", getView().getFormShowParameter().getParentPageId());
		jobInfo.setParams(params);
		JobFormInfo jobFormInfo = new JobFormInfo(jobInfo);
        jobFormInfo.setParentPageId(getView().getFormShowParameter().getParentPageId());
        jobFormInfo.setRootPageId(getView().getFormShowParameter().getRootPageId());
        // Every custom parameter of this page is added to the form-info parameters as well, beside
        // the fixed job parameters above.
        jobFormInfo.getParams().putAll(getView().getFormShowParameter().getCustomParams());
        // A close callback supplied by the caller is kept; otherwise a default ExportCallBack
        // keyed by BACKGROUND_ACTIONID is used.
        if(getView().getFormShowParameter().getCloseCallBack() != null) {
            jobFormInfo.setCloseCallBack(getView().getFormShowParameter().getCloseCallBack());
        }else{
            CloseCallBack closeCallBack = new CloseCallBack("kd.bos.form.plugin.expt.ExportCallBack",ExportDataProgressFormPlugin.BACKGROUND_ACTIONID);
            jobFormInfo.setCloseCallBack(closeCallBack);
        }
        jobFormInfo.setClickClassName("kd.bos.form.plugin.expt.ExportTaskClick");
		return jobFormInfo;
	}

	/**
	 * 获取JobFormInfo
	 * 
	 * 
	 */
	private JobFormInfo getJobFormInfo() {
		String str = null;
		// The same precedence as getTaskId applies: a key present in the show parameters wins over
		// the page cache. A blank string yields null.
		if(getView().getFormShowParameter().getCustomParams().containsKey(CACHEKEY_JOBFORMINFO)) {
			str = (String) getView().getFormShowParameter().getCustomParam(CACHEKEY_JOBFORMINFO);
		}else{
			str = getPageCache().get(ExportDataProgressFormPlugin.CACHEKEY_JOBFORMINFO);
		}
		
		if (StringUtils.isBlank(str)) {
			return null;
		}
		return SerializationUtils.fromJsonString(str, JobFormInfo.class);
	}
	
	/**
	 * 保存JobFormInfo
	 * 
	 */
	private void putJobFormInfo(JobFormInfo jobFormInfo) {
		// Null removes the cached entry instead of storing an empty value.
		if(jobFormInfo==null){
			getPageCache().remove(ExportDataProgressFormPlugin.CACHEKEY_JOBFORMINFO);
		}else{
			String str = SerializationUtils.toJsonString(jobFormInfo);
			getPageCache().put(ExportDataProgressFormPlugin.CACHEKEY_JOBFORMINFO, str);
		}
	}
	@Override
	public void registerListener(EventObject event) {
		// The progress listener drives the whole job life cycle through onProgress, and the click
		// listener handles the cancel button.
		ProgressBar progressbar = this.getControl(KEY_PROGRESSBAR);
		progressbar.addProgressListener(this);
		this.addClickListeners("btncancel");
	}
	
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		Label title = this.getControl(KEY_BILLNAME);
		String text = String.format(ResManager.loadKDString("正在引出%s，完成后将自动下载", "ExportDataProgressFormPlugin_5", BOS_FORM_BUSINESS, new Object[0]),
				getEntityName());
		title.setText(text);
		startBar();
		String taskId = getTaskId();
		if (StringUtils.isNotBlank(taskId)) {
			TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
			// 进度值
			int progress = taskInfo.getProgress();
			// Held below 100, as in onProgress, so only complete can show a full bar.
			if (progress >= 100) {
				progress = 99;
			}

			ProgressBar bar = this.getView().getControl(KEY_PROGRESSBAR);
			bar.setPercent(progress);

			showExportDetails(taskInfo);
		}
	}

	@Override
	public void onProgress(ProgressEvent e) {
		String taskId = getTaskId();

		boolean start = isStart();

		// Written before dispatch so that a failed build is not retried on every tick.
		setStart(true);

		if (!start && StringUtils.isBlank(taskId)) {
			dispatchTask();
			return;
		}

		if (StringUtils.isBlank(taskId)) {
			return;
		}

		TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);

		// An ended task, whether it succeeded or failed, is handed to complete, which needs the
		// event to set the final bar value.
		if (taskInfo.isTaskEnd()) {
			this.complete(taskInfo, e);
		} else {
			// 进度值
			int progress = taskInfo.getProgress();
			// Progress 100 is shown only after the download branch in complete, so a task
			// reporting 100 still shows 99 here.
			if (progress >= 100) {
				progress = 99;
			}
			e.setProgress(progress);
			showExportDetails(taskInfo);
		}
	}

	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		// 任务未开始或已中止时阻止关闭
		if (!isStart() || isSuspending()) {
			e.setCancel(true);
			return;
		}

		if (canClose || isFinished()) {
			// 执行关闭流程
			return;
		}

		if (StringUtils.isNotBlank(getTaskId())) {
			// The confirmation is answered asynchronously in confirmCallBack; the close itself is
			// cancelled below.
			this.getView().showConfirm(
					ResManager.loadKDString("您确认要把引出转为后台执行？", "ExportDataProgressFormPlugin_2", BOS_FORM_BUSINESS, new Object[0]),
					MessageBoxOptions.OKCancel,
					new ConfirmCallBackListener("CLOSE_CONFIRMED", this));
			//弹框后，停止进度条
			stopBar();
			e.setCancel(true);
		}
	}
	
	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		super.confirmCallBack(messageBoxClosedEvent);
		if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
			toBackground();
		} else {
			//弹框选择否再继续读取进度
			ProgressBar bar = this.getControl(KEY_PROGRESSBAR);
			bar.start();
		}
	}

	/**
	 * 启动进度条控件
	 * 
	 */
	private void startBar() {
		ProgressBar bar = (ProgressBar) this.getView().getControl(KEY_PROGRESSBAR);
		bar.start();
	}

	/**
	 * 停止进度条控件
	 * 
	 */
	private void stopBar() {
		ProgressBar bar = (ProgressBar) this.getView().getControl(KEY_PROGRESSBAR);
		bar.stop();
	}

	/**
	 * 关闭页面
	 * 
	 */
	private void closeForm() {
		// canClose is set first so the close triggered here passes beforeClosed. The progress page
		// id for the task is cleared before closing.
		this.canClose = true;
		TaskClientProxy.setProgressPageId(getTaskId(), "");
		this.getView().close();
	}

	/**
	 * 后台分发任务
	 * 
	 */
	private void dispatchTask() {
		// The task id and the serialized job description are cached only after a successful
		// dispatch; toBackground later reads both back.
		JobFormInfo jobFormInfo = buildJobFormInfo();
		if (jobFormInfo == null) {
			return;
		}
		String taskId = ScheduleServiceHelper.dispatch(jobFormInfo.getJobInfo());

		putTaskId(taskId);
		putJobFormInfo(jobFormInfo);
	}

	/**
	 * 显示导出数量明细
	 * 
	 */
	private void showExportDetails(TaskInfo taskInfo) {
		// Blank task data leaves the labels unchanged. A missing total or complete count shows the
		// localized "unknown" text. Once a total is known, the initial tips are hidden and a
		// metadata update is sent to the details control.
		String strData = taskInfo.getData();
		if (StringUtils.isBlank(strData)) {
			return;
		}
        
		Map<String, Object> data = (Map<String, Object>) SerializationUtils.fromJsonString(strData, Map.class);

		String totalCount = data.containsKey(KEY_TOTAL) ? String.valueOf(data.get(KEY_TOTAL))
				: ResManager.loadKDString("未知", "ExportDataProgressFormPlugin_3", BOS_FORM_BUSINESS, new Object[0]);

		String completeCount = data.containsKey(KEY_COMPLETE) ? String.valueOf(data.get(KEY_COMPLETE))
				: ResManager.loadKDString("未知", "ExportDataProgressFormPlugin_3", BOS_FORM_BUSINESS, new Object[0]);

		Label totalLabel = this.getControl(KEY_TOTAL);
		totalLabel.setText(totalCount);

		Label completeLabel = this.getControl(KEY_COMPLETE);
		completeLabel.setText(completeCount);

		if (data.containsKey(KEY_TOTAL)) {
			this.getView().setVisible(false, new String[] { KEY_INITTIPS });
			Map<String, Object> notHidden = new HashMap<String, Object>();
			notHidden.put("gr", 1);
			this.getView().updateControlMetadata(KEY_PROGRESSDATAS, notHidden);
		}
	}

	/**
	 * 任务完成
	 * 
	 * 
	 */
	private void complete(TaskInfo taskInfo, ProgressEvent e) {
		// The finished flag is read before it is set, so the first call on an ended, successful
		// task only shows 99 and returns. The second call downloads and closes.
		boolean isFinished = isFinished();
		// 设置任务完成标识
		setFinished(true);
		Map<String, Object> taskData = getTaskCustData(taskInfo);
		log.info("ExportDataProgressFormPlugin complete taskData : " + SerializationUtils.toJsonString(taskData));
		Object logId = taskData.get(KEY_LOGID);
		// The export log record may be absent, in which case its log text is treated as empty.
		final DynamicObject exportLog = BusinessDataServiceHelper.loadSingleFromCache("bos_exportlog",
				new QFilter[] { new QFilter("id", "=", logId) });

		String logs = exportLog != null ? exportLog.getString("logs") : "";
		// 任务是否失败
		if (StringUtils.equalsIgnoreCase("FAILED", taskInfo.getStatus())) {
			if (StringUtils.isNotBlank(logs)) {
				log.error(taskInfo.getFailureReason());
				this.getView().showMessage(logs);
			} else if (StringUtils.isNotBlank(taskInfo.getFailureReason())) {
				this.getView().showMessage(taskInfo.getFailureReason());
			} else {
				this.getView().showMessage(ResManager.loadKDString("引出失败，请查日志分析", "ExportDataProgressFormPlugin_4", BOS_FORM_BUSINESS, new Object[0]));
			}
			this.getView().close();
			stopBar();
			createOperationLogByExportDetail(Boolean.FALSE, taskInfo);
			return;
		} else if (taskData.containsKey("fail")) {
			boolean fail = (Boolean) taskData.get("fail");
			String failmessage = (String) taskData.get("failmessage");
			if (fail && StringUtils.isNotBlank(failmessage)) {
				getView().showErrorNotification(failmessage);
				stopBar();
                // 增加引出失败操作日志
                createOperationLogByExportDetail(Boolean.FALSE, taskInfo);
				return;
			}
		}

		if (!isFinished) {
			// 进度值
			e.setProgress(99);
			showExportDetails(taskInfo);
			return;
		} else {
			// Second tick after the end: download or suspension handling, push of the queued
			// actions, full bar, close and a success log.
			IFormView view = getView();
			downloadFile(view, taskInfo, taskData);
			// Sends the actions queued on the view, such as the download, to the client before the
			// page closes.
			getView().sendFormAction(view);
			e.setProgress(100);
			stopBar();
			closeForm();
			createOperationLogByExportDetail(Boolean.TRUE, taskInfo);
			getCurrentAppCache().remove(getCurrentAppCacheKey());
		}
	}

	/**
	 * A suspend marker in the app cache, or the page suspend flag, turns the download into
	 * deleting the export log and showing a stop notice. Both markers are removed in every case by
	 * the finally block.
	 */
	private void downloadFile(IFormView view, TaskInfo taskInfo, Map<String, Object> taskData) {
		try {
			if (getCurrentAppCache().get(getCurrentAppCacheKey(), String.class) != null || isSuspending()) {
				deleteExportLogAndShowTipNotification(taskData.get(KEY_LOGID), view);
			} else {
				if (taskData.containsKey("downloadurl")) {
					String url = (String) taskData.get("downloadurl");
					if (StringUtils.isNotBlank(url)) {
						view.download(url);
					}
				}
			}
		} finally {
			getCurrentAppCache().remove(getCurrentAppCacheKey());
			getPageCache().remove(getCurrentAppCacheKey());
		}
	}

	/**
	 * Hides the loading mask and clears the page suspend flag before deleting the bos_exportlog
	 * record whose id came from the task data.
	 */
	private void deleteExportLogAndShowTipNotification(Object logId, IFormView view) {
		view.hideLoading();
		this.setSuspending(false);
		String msg = ResManager.loadKDString("引出数据已被终止。", "ExportDataProgressFormPlugin_6", BOS_FORM_BUSINESS, new Object[0]);
		view.showTipNotification(msg);
		BusinessDataServiceHelper.delete(
				BusinessDataServiceHelper.newDynamicObject("bos_exportlog").getDataEntityType(),
				new Object[] { logId });
	}

	/**
	 * 引出明细操作日志
	 * 
	 */
	private void createOperationLogByExportDetail(Boolean success, TaskInfo taskInfo) {
		// The log type follows this order: list export first, then the EXPORT_LIST_TYPE parameter,
		// where IMPT means by import template and EXPT means by export template. For example, a
		// successful EXPT export with complete=250 formats the template result text with "250"; a
		// failure uses the fail text unformatted.
		Map<String, Object> data = getTaskCustData(taskInfo);
		String completeCount = data.containsKey(KEY_COMPLETE) ? String.valueOf(data.get(KEY_COMPLETE))
				: ResManager.loadKDString("未知", "ExportDataProgressFormPlugin_3", BOS_FORM_BUSINESS, new Object[0]);
		String opName;
		String opDesc;
		String exportType = (String) getView().getFormShowParameter()
				.getCustomParam("EXPORT_LIST_TYPE");
		// 引出类型标示：EXPT 按引出模板；IMPT 按引入模板
		if (getByList()) {
			opName = ImportOperationLog.OperationEnum.EXPORT_LIST_RESULT.getOpName();
			opDesc = success ? String
					.format(ImportOperationLog.OperationEnum.EXPORT_LIST_RESULT.getOpDescFormat(), completeCount)
					: ImportOperationLog.OperationEnum.EXPORT_LIST_FAIL.getOpDescFormat();
		} else if ("IMPT".equals(exportType)) {
			opName = ImportOperationLog.OperationEnum.EXPORT_BY_IMPORT_TEMPLATE_RESULT.getOpName();
			opDesc = success
					? String.format(
							ImportOperationLog.OperationEnum.EXPORT_BY_IMPORT_TEMPLATE_RESULT.getOpDescFormat(),
							completeCount)
					: ImportOperationLog.OperationEnum.EXPORT_BY_IMPORT_TEMPLATE_FAIL.getOpDescFormat();
		} else if ("EXPT".equals(exportType)) {
			opName = ImportOperationLog.OperationEnum.EXPORT_BY_EXPORT_TEMPLATE_RESULT.getOpName();
			opDesc = success
					? String.format(
							ImportOperationLog.OperationEnum.EXPORT_BY_EXPORT_TEMPLATE_RESULT.getOpDescFormat(),
							completeCount)
					: ImportOperationLog.OperationEnum.EXPORT_BY_EXPORT_TEMPLATE_FAIL.getOpDescFormat();
		} else {
			// Any other type is only logged as a warning, and no operation log is written.
			log.warn(" createOperationLogByExportDetail type is not support ");
			return;
		}
		ImportOperationLog.getInstance().createAppLog(getEntityNumber(), opName, opDesc);
	}
	
	private IAppCache getCurrentAppCache() {
		// The cache belongs to the app of the entity's metadata, so a valid entity number is
		// needed here.
		return AppCache.get(EntityMetadataCache.getDataEntityType(getEntityNumber()).getAppId());
	}
	
	private String getCurrentAppCacheKey() {
		// Example: entity "demo_entity" with task "42" gives "EXPT_SUSPEND_demo_entity_42"; before
		// dispatch the key is "EXPT_SUSPEND_demo_entity".
		String taskId = StringUtils.isNotBlank(getTaskId()) ? "_" + getTaskId() : "";
		return "EXPT_SUSPEND_" + getEntityNumber() + taskId;
	}
	
	
	/**
	 * 获取任务自定义参数
	 * 
	 */
	private Map<String, Object> getTaskCustData(TaskInfo taskInfo) {
		// Blank data yields an empty mutable map, so callers can test keys without null checks.
		String strData = taskInfo.getData();
		if (StringUtils.isBlank(strData)) {
			return new HashMap<String, Object>();
		}
		return (Map<String, Object>) SerializationUtils.fromJsonString(strData, Map.class);
	}

	/**
	 * 转后台
	 * 
	 */
	private void toBackground() {
		// The page is closed first. If the client proxy does not yet track the task, it is
		// registered with the cached job description and watched by a BackgroundTaskSubscriber run
		// once on the task-background-monitor pool.
		closeForm();

		String taskId = getTaskId();
		if (StringUtils.isBlank(taskId)) {
			return;
		}

		TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
		if (!TaskClientProxy.isExistTask(taskId)) {
			JobFormInfo jobFormInfo = getJobFormInfo();
			TaskClientProxy.addTask(this.getView(), jobFormInfo, taskInfo);
			BackgroundTaskSubscriber subscriber = new BackgroundTaskSubscriber(RequestContext.get(), jobFormInfo, taskId);
			ThreadPools.executeOnce("task-background-monitor", subscriber);
		}
	}

	/**
	 * 判断显示错误堆栈
	 * 
	 */
	private static boolean isShowStackTrace() {
		// The system property takes precedence: "true" returns true. Otherwise the public
		// "showstacktrace" parameter is used when present, and false is the default.
		String showStackTrace = System.getProperty("exception_showstacktrace");
		if (showStackTrace != null && "true".equals(showStackTrace)) {
			return true;
		}
		Map<String, Object> cache = SystemParamServiceHelper.loadPublicParametersFromCache();
		if (cache != null && cache.size() > 0) {
			Object isShowStackTrace = cache.get("showstacktrace");
			if (isShowStackTrace != null) {
				return (Boolean) isShowStackTrace;
			}
		}
		return false;
	}

	@Override
	public void click(EventObject evt) {
		// Only the cancel button is handled; other clicks are ignored.
		String controlKey = ((Control) evt.getSource()).getKey();
		if ("btncancel".equals(controlKey)) {
			//标记当前任务已被取消
			getCurrentAppCache().put(getCurrentAppCacheKey(), getCurrentAppCacheKey());

			IFormView parentView = getView().getParentView();
			if (parentView != null) {
				// 展示提示
				parentView.showSuccessNotification(ResManager.loadKDString("引出数据已被终止。",
						"ExportDataProgressFormPlugin_9", BOS_FORM_BUSINESS, new Object[0]));
				// 将指令推送到父页面
				getView().sendFormAction(parentView);
			}
			// Marks the task as started so beforeClosed does not block the close, even when cancel
			// is clicked before the first tick.
			setStart(true);
			closeForm();
		}
	}

}
