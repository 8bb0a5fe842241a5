/*
 * Holds one process-wide IReportCache through an eagerly created singleton. Every entry sits in
 * one ConcurrentHashMap under a string key built from the page id and a fixed suffix, with the
 * control id appended for task parameters and results, for example pageId + ".taskresult." +
 * ctrlId. Storing null removes the key rather than storing a value. Nothing evicts entries, so
 * they remain until they are overwritten or set to null.
 */
package kd.bos.entity.report;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out the report cache. The cache keeps its entries in memory, by page id and key, as long as the
 * process runs; every page and the report service see the same cache.
 */
public class ReportCacheManager {

	/**
	 * Created during class initialisation, which makes the single instance visible to every thread
	 * without locking.
	 */
	private static final ReportCacheManager INSTANCE = new ReportCacheManager();

	private final IReportCache cache = new MemoryReportCache();

	private ReportCacheManager() {
	}

	public static ReportCacheManager getInstance() {
		return INSTANCE;
	}

	public IReportCache getCache() {
		return cache;
	}

	private static class MemoryReportCache implements IReportCache {

		private final Map<String, Object> entries = new ConcurrentHashMap<>();

		private void put(String key, Object value) {
			// ConcurrentHashMap rejects null values, so null means delete.
			if (value == null) {
				entries.remove(key);
			} else {
				entries.put(key, value);
			}
		}

		@SuppressWarnings("unchecked")
		private <T> T get(String key) {
			// Unchecked cast: reading a key as the wrong type fails with ClassCastException where
			// the caller assigns the result.
			return (T) entries.get(key);
		}

		@Override
		public ReportTaskParam getReportTaskParam(String pageId, String ctrlId) {
			return get(pageId + ".taskparam." + ctrlId);
		}

		@Override
		public void setReportTaskParam(String pageId, String ctrlId, ReportTaskParam param) {
			put(pageId + ".taskparam." + ctrlId, param);
		}

		@Override
		public ReportQueryParam getReportQueryParam(String pageId) {
			return get(pageId + ".queryparam");
		}

		@Override
		public void setReportQueryParam(String pageId, ReportQueryParam queryParam) {
			put(pageId + ".queryparam", queryParam);
		}

		@Override
		public ReportTaskResult getReportTaskResult(String pageId, String ctrlId) {
			return get(pageId + ".taskresult." + ctrlId);
		}

		@Override
		public void setReportTaskResult(String pageId, String ctrlId, ReportTaskResult result) {
			put(pageId + ".taskresult." + ctrlId, result);
		}

		@Override
		public void setReportTreeModel(String pageId, TreeModel treeModel) {
			put(pageId + ".treemodel", treeModel);
		}

		@Override
		public Object getOtherQueryParam(ReportTaskParam param, String pageId) {
			// Comes from the task parameter itself, not from the map; null when there is no task.
			return param == null ? null : param.getOtherParam();
		}

		@Override
		public int getProgress(String pageId) {
			Integer progress = get(pageId + ".progress");
			// A page with no recorded progress reads as 0.
			return progress == null ? 0 : progress;
		}

		@Override
		public void setProgress(String pageId, int percent) {
			// The int is boxed to an Integer, which getProgress unboxes.
			put(pageId + ".progress", percent);
		}

		@Override
		public String getProgressType(String pageId) {
			return get(pageId + ".progresstype");
		}

		@Override
		public void setProgressType(String pageId, String progressType) {
			put(pageId + ".progresstype", progressType);
		}

		@Override
		public String getExcptionMsg(String pageId) {
			return get(pageId + ".exception");
		}

		@Override
		public void setExceptionMsg(String pageId, String msg) {
			put(pageId + ".exception", msg);
		}

		@Override
		public void clearExceptionMsg(String pageId) {
			// Has the same effect as setExceptionMsg with null.
			entries.remove(pageId + ".exception");
		}

		@Override
		public String getDownloadUrl(String pageId) {
			return get(pageId + ".downloadurl");
		}

		@Override
		public void setDownloadUrl(String pageId, String url) {
			put(pageId + ".downloadurl", url);
		}
	}
}
