package kd.bos.mvc.export;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.cache.AppCache;

/**
 * 引出任务进度的保存：按任务标识存入应用缓存（键为 "export-" + 任务标识），供界面读取
 */
public class ExportProgressImpl implements ExportProgress {

	private final String cacheKey;

	public ExportProgressImpl(String taskId) {
		this.cacheKey = "export-" + taskId;
	}

	/** Progress in percent of the records exported, with the numbers themselves. */
	@Override
	public void feedbackProgress(int total, int current) {
		Map<String, Object> state = load();
		state.put("total", total);
		state.put("current", current);
		state.put("progress", total <= 0 ? 100 : Math.min(100, current * 100 / total));
		save(state);
	}

	@Override
	public void feedbackFileUrl(String url) {
		Map<String, Object> state = load();
		state.put("url", url);
		save(state);
	}

	@Override
	public void complete() {
		Map<String, Object> state = load();
		state.put("complete", true);
		save(state);
	}

	@Override
	public void fail(String message) {
		Map<String, Object> state = load();
		state.put("complete", true);
		state.put("error", message);
		save(state);
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> load() {
		Map<String, Object> state = AppCache.get("bos").get(cacheKey, Map.class);
		return state == null ? new HashMap<>() : state;
	}

	private void save(Map<String, Object> state) {
		AppCache.get("bos").put(cacheKey, state);
	}
}
