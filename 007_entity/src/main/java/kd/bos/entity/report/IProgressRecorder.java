package kd.bos.entity.report;

/**
 * Where a report's data plug-in reports how far its query has come, in percent.
 */
public interface IProgressRecorder {

	void setProgress(int percent);
}
