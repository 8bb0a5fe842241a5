/*
 * Backs the schedule-task form: runs click and release actions on tasks and inspects task classes.
 * taskClick and clearTasks look up the session's root view, drive a TaskClickProxy for each task
 * id, and return the view's accumulated action results as JSON. On any exception they instead
 * return a serialized error action built by createJSONObjectException, which also records the
 * exception on TX and the response header. getTaskType loads a class by name and reports which
 * route modes it supports and whether it can stop.
 */
package kd.bos.mservice.task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.exception.ErrorCode;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.form.ExceptionHandler;
import kd.bos.mvc.SessionManager;
import kd.bos.response.ResponseHeader;
import kd.bos.schedule.api.BroadcastTask;
import kd.bos.schedule.api.RouteMode;
import kd.bos.schedule.api.ShardingTask;
import kd.bos.schedule.api.StopTask;
import kd.bos.schedule.api.Task;
import kd.bos.schedule.api.TaskType;
import kd.bos.schedule.form.TaskClickProxy;

public class SchTaskFormServiceImpl implements SchTaskFormService {

    private static Log log = LogFactory.getLog(SchTaskFormServiceImpl.class);

    public String taskClick(String rootPageId, String taskId, String itemKey, String params) {
        try {
            IFormView mainView = SessionManager.getCurrent().getView(rootPageId);
            TaskClickProxy taskClickProxy = new TaskClickProxy(mainView, taskId);
            taskClickProxy.click(itemKey);

            // With no view for the page id, an empty list is serialized instead of action results.
            List<Object> results = mainView == null ? new ArrayList<>() : mainView.getActionResult();
            return SerializationUtils.toJsonString(results);
        } catch (Exception ex) {
            // An empty method name makes the error code "TaskServiceInvoke/".
            List<Object> results = createJSONObjectException("", ex);
            String jsonString = SerializationUtils.toJsonString(results);
            log.error(jsonString);
            return jsonString;
        }
    }

    public String clearTasks(String rootPageId, List<String> taskIds) {
        try {
            IFormView mainView = SessionManager.getCurrent().getView(rootPageId);
            // Every proxy shares the same view; an exception partway stops the loop, and releases
            // already done stay done.
            for (String taskId : taskIds) {
                TaskClickProxy taskClickProxy = new TaskClickProxy(mainView, taskId);
                taskClickProxy.release();
            }

            List<Object> results = mainView == null ? new ArrayList<>() : mainView.getActionResult();
            return SerializationUtils.toJsonString(results);
        } catch (Exception ex) {
            List<Object> results = createJSONObjectException("", ex);
            String jsonString = SerializationUtils.toJsonString(results);
            log.error(jsonString);
            return jsonString;
        }
    }

    @Override
    public TaskType getTaskType(String className) {
        TaskType taskType = new TaskType();
        try {
            // Passing false loads the class without running its static initializers until it is
            // instantiated.
            Class<?> aClass = Class.forName(className, false, SchTaskFormServiceImpl.class.getClassLoader());
            // A non-Task class returns early with "NOTASK" and no route modes.
            if(!Task.class.isAssignableFrom(aClass)) {
                taskType.setErrorMsg("NOTASK");
                return taskType;
            }
            // Needs an accessible no-argument constructor; instantiation and access failures are
            // reported as "CLASSNOTFOUND" as well.
            Object instance = aClass.newInstance();
            // Every Task gets RAMDOM; the interface checks only add modes, e.g. a ShardingTask
            // that is also a StopTask yields RAMDOM and SHARDINGTASK with canStop true.
            taskType.getRouteModes().add(RouteMode.RAMDOM);
            if(instance instanceof ShardingTask) {
                taskType.getRouteModes().add(RouteMode.SHARDINGTASK);
            }
            if(instance instanceof BroadcastTask) {
                taskType.getRouteModes().add(RouteMode.SHARDINGBROADCAST);
            }
            if(instance instanceof StopTask) {
                taskType.setCanStop(true);
            }
        } catch (ClassNotFoundException|InstantiationException|IllegalAccessException e) {
            log.error("类实例化失败:" + e.getMessage());
            taskType.setErrorMsg("CLASSNOTFOUND");
        }
        return taskType;
    }

    private List<Object> createJSONObjectException(String method, Throwable ex) {
        // Records the exception on the transaction context before the error action is built.
        TX.setResponseException(ex);
        List<Object> acts = new ArrayList<>();
        Map<String, Object> action = ExceptionHandler.HandlerErr(ex, "");
        acts.add(action);
        // Adds an error code combining the method name with the exception message to the current
        // response header.
        ResponseHeader.get().error(new ErrorCode("TaskServiceInvoke/" + method, ex.getMessage()));
        return acts;
    }
}
