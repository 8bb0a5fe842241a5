package kd.bos.mservice.report;

import kd.bos.entity.report.IProgressRecorder;
import kd.bos.entity.report.ReportCacheManager;

/**
 * Records the progress a report's data plug-in reports in the report cache of its page.
 */
public class ReportProgressRecorder implements IProgressRecorder {

	private final String pageId;

	public ReportProgressRecorder(String pageId) {
		this.pageId = pageId;
	}

	@Override
	public void setProgress(int percent) {
		ReportCacheManager.getInstance().getCache().setProgress(pageId, percent);
	}
}
