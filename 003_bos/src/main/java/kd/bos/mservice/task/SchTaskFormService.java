package kd.bos.mservice.task;

import java.util.List;

import kd.bos.schedule.api.TaskType;

/**
 * The client side of background tasks on a page: a click on a task, the release of tasks, and what a
 * task class allows.
 */
public interface SchTaskFormService {

	String taskClick(String rootPageId, String taskId, String itemKey, String params);

	String clearTasks(String rootPageId, List<String> taskIds);

	TaskType getTaskType(String className);
}
