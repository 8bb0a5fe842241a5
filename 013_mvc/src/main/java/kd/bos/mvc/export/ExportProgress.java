/*
 * Callback for reporting an export's progress, file address and outcome.
 */
package kd.bos.mvc.export;

/**
 * 引出任务的进度：已引出的记录数、生成的文件地址，以及完成或失败
 */
public interface ExportProgress {

	void feedbackProgress(int total, int current);

	void feedbackFileUrl(String url);

	void complete();

	void fail(String message);
}
