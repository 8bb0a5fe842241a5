package kd.bos.entity.report;

/**
 * What a report page keeps between its requests and the report service: the task of each control, the
 * query parameter, the results, the progress of the running query or export, its error text and the
 * export's download address.
 */
public interface IReportCache {

	ReportTaskParam getReportTaskParam(String pageId, String ctrlId);

	void setReportTaskParam(String pageId, String ctrlId, ReportTaskParam param);

	ReportQueryParam getReportQueryParam(String pageId);

	void setReportQueryParam(String pageId, ReportQueryParam queryParam);

	ReportTaskResult getReportTaskResult(String pageId, String ctrlId);

	void setReportTaskResult(String pageId, String ctrlId, ReportTaskResult result);

	void setReportTreeModel(String pageId, TreeModel treeModel);

	/** The other parameter (the selected object) the control's task was handed. */
	Object getOtherQueryParam(ReportTaskParam param, String pageId);

	int getProgress(String pageId);

	void setProgress(String pageId, int percent);

	String getProgressType(String pageId);

	void setProgressType(String pageId, String progressType);

	String getExcptionMsg(String pageId);

	void setExceptionMsg(String pageId, String msg);

	void clearExceptionMsg(String pageId);

	String getDownloadUrl(String pageId);

	void setDownloadUrl(String pageId, String url);
}
