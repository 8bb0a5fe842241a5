// Stand-in for the platform's TaskClientProxy: the background tasks shown to each session, with each task's job form and progress page; kept in memory.
package kd.bos.schedule.form;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;
import kd.bos.schedule.api.TaskInfo;

public class TaskClientProxy {

	/** Session id, then the ids of its tasks. */
	static final Map<String, Set<String>> TASKS = new ConcurrentHashMap<>();

	private TaskClientProxy() {
	}

	static String sessionId() {
		String sessionId = RequestContext.get().getGlobalSessionId();
		return sessionId == null ? "" : sessionId;
	}

	/** Task id, then the job form it was started with. */
	static final Map<String, JobFormInfo> JOB_FORMS = new ConcurrentHashMap<>();

	/** Task id, then the page that shows its progress. */
	static final Map<String, String> PROGRESS_PAGES = new ConcurrentHashMap<>();

	public static boolean isExistTask(String taskId) {
		Set<String> tasks = TASKS.get(sessionId());
		return tasks != null && tasks.contains(taskId);
	}

	/** Adds the task to the tasks of the session, as the page started it. */
	public static void addTask(IFormView view, JobFormInfo jobFormInfo, TaskInfo taskInfo) {
		TASKS.computeIfAbsent(sessionId(), id -> ConcurrentHashMap.newKeySet()).add(taskInfo.getId());
		if (jobFormInfo != null) {
			JOB_FORMS.put(taskInfo.getId(), jobFormInfo);
		}
	}

	public static void delTask(IFormView mainView, String taskId) {
		Set<String> tasks = TASKS.get(sessionId());
		if (tasks != null) {
			tasks.remove(taskId);
		}
		JOB_FORMS.remove(taskId);
		PROGRESS_PAGES.remove(taskId);
	}

	public static JobFormInfo getJobFormInfo(String taskId) {
		return JOB_FORMS.get(taskId);
	}

	/** Keeps the page showing the task's progress; a blank page id means none is open. */
	public static void setProgressPageId(String taskId, String pageId) {
		if (taskId == null) {
			return;
		}
		if (pageId == null || pageId.isEmpty()) {
			PROGRESS_PAGES.remove(taskId);
		} else {
			PROGRESS_PAGES.put(taskId, pageId);
		}
	}

	public static String getProgressPageId(String taskId) {
		return PROGRESS_PAGES.get(taskId);
	}

	/** Drops the tasks of the session that ends. */
	public static void sessionEnd() {
		TASKS.remove(sessionId());
	}
}
