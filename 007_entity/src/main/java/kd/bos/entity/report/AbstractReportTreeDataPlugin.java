package kd.bos.entity.report;

import java.util.List;

import kd.bos.entity.tree.TreeNode;

/**
 * The data plug-in of a tree report: gives the nodes for a query parameter and the other parameter.
 */
public abstract class AbstractReportTreeDataPlugin {

	private IProgressRecorder progerssRecorder;

	public abstract List<TreeNode> query(ReportQueryParam queryParam, String otherParam) throws Throwable;

	public IProgressRecorder getProgressRecorder() {
		return progerssRecorder;
	}
}
