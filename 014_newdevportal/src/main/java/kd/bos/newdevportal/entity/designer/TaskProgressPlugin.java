/*
 * Drives a progress-bar form for a scheduled task. On first data creation it takes a task id from
 * the form parameters, or dispatches a serialized job to get one, then asks the scheduler for the
 * task's state on each progress event until the task ends. State is kept in the page cache under
 * taskId, taskStatus, Initialized and returnvalue. A result message is stored as JSON and sent to
 * the parent form in beforeClosed, while the cancel operation writes the entry that
 * EntityTableSyncTask.isCancel reads.
 */
package kd.bos.newdevportal.entity.designer;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.Donothing;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.JobClient;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

/**
 * 任务执行进度条页面
 */
public class TaskProgressPlugin extends AbstractFormPlugin implements ProgresssListener {

    @Override
    public void initialize() {
        ProgressBar progress = getControl("progressbarap");
        // Registering the listener here is what makes the bar call onProgress while it is started.
        progress.addProgressListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {

        // task status
        init();
        // init has already set taskStatus to noexist or started by this point.
        Object status = getPageCache().get("taskStatus");

        Label showContent = getControl("showcontent");
        ProgressBar progress = getControl("progressbarap");
        // String.valueOf turns a missing status into "null", which does not match, so the bar
        // starts.
        if (StringUtils.equalsIgnoreCase(String.valueOf(status), "noexist")) {
            progress.stop();
            showContent.setText("任务不存在，请重试 ");
            return;
        }
        progress.start();
    }

    @Override
    public void onProgress(ProgressEvent event) {
        Label showContent = getControl("showcontent");
        ProgressBar progress = getControl("progressbarap");
        String taskId = getPageCache().get("taskId");

        // The scheduler's end state decides between the failure and success messages below.
        TaskInfo task = ScheduleServiceHelper.queryTask(taskId);
        showContent.setText("运行中");
        if (task.isTaskEnd()) {
            getPageCache().put("taskStatus", "end");
            event.setProgress(100);
            progress.stop();

            // The message is stored before the view closes, so beforeClosed finds it instead of
            // using its default.
            Map<String, Object> returnData = new HashMap<>();
            if (task.isFailure()) {
                returnData.put("msgType", "error");
                returnData.put("msg", "任务失败，请重试 。");
            } else {
                returnData.put("msgType", "success");
                returnData.put("msg", "任务完成 。");
            }
            setReturnData(returnData);
            getView().close();
            return;
        }
        // While the task runs, the bar shows the scheduler's progress value for it.
        event.setProgress(task.getProgress());
    }

    /**
     * 保存返回值
     */
    private void setReturnData(Map<String, Object> data) {
        // A null map is stored as an empty JSON object, which getReturnData reads back as empty
        // and beforeClosed then replaces with its default message.
        if (data == null) {
            getPageCache().put("returnvalue", SerializationUtils.toJsonString(new HashMap<>()));
        } else {
            getPageCache().put("returnvalue", SerializationUtils.toJsonString(data));
        }
    }

    /**
     * 取返回值
     */
    private Map<String, Object> getReturnData() {
        String str = getPageCache().get("returnvalue");
        if (StringUtils.isBlank(str)) {
            return new HashMap<>();
        }
        return SerializationUtils.fromJsonString(str, Map.class);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        Object src = args.getSource();
        if (src instanceof Donothing) {
            // Cancel only records a cancel request for the task id and closes; the running task
            // notices it at its next isCancel check, so the message says the task is stopping.
            if ("cancel".equals(((Donothing) src).getOperateKey())) {
                EntityTableSyncTask.cancelTask(getPageCache().get("taskId"));
                Map<String, Object> returnData = new HashMap<>();
                returnData.put("msgType", "error");
                returnData.put("msg", "任务正在中止，请稍后重试。");
                setReturnData(returnData);
                getView().close();
            }
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        Map<String, Object> map = getReturnData();
        // A close with no stored result reports the same stopping message as a cancel.
        if (map.isEmpty()) {
            map.put("msgType", "error");
            map.put("msg", "任务正在中止，请稍后重试。");
        }
        getView().returnDataToParent(SerializationUtils.toJsonString(map));
    }

    private void init() {
        // The Initialized flag makes init run once per page, so a job is dispatched at most once
        // even if afterCreateNewData runs again.
        if (Boolean.parseBoolean(getPageCache().get("Initialized"))) {
            return;
        }
        Map<String, Object> cusparams = getView().getFormShowParameter().getCustomParams();
        Object taskId = cusparams.get("taskId");
        // Without a taskId the form needs a serialized JobInfo; with neither, status becomes
        // noexist and no job starts.
        if (StringUtils.isBlank(taskId)) {
            Object jobInfo = cusparams.get("jobInfo");
            if (StringUtils.isBlank(jobInfo)) {
                getPageCache().put("taskStatus", "noexist");
                getPageCache().put("Initialized", "true");
                return;
            }

            JobInfo info = SerializationUtils.fromJsonString(jobInfo.toString(), JobInfo.class);
            // The job is forced to realtime and its id cleared before dispatch, and the id
            // JobClient.dispatch returns becomes the task id that onProgress queries.
            info.setJobType(JobType.REALTIME);
            info.setId(null);
            taskId = JobClient.dispatch(info);
        }
        getPageCache().put("taskId", taskId.toString());
        getPageCache().put("taskStatus", "started");
        getPageCache().put("Initialized", "true");
    }

}
