// Stand-in for the platform's PerformanceAnalysisFactory: hands out the bug tracker of performance audits; no bug tracker is reachable here, so no bug is ever filed.
package kd.bos.mservice.form.auditlog;

public class PerformanceAnalysisFactory {

	private static final PerformanceAnalysisFactory INSTANCE = new PerformanceAnalysisFactory();

	private PerformanceAnalysisFactory() {
	}

	public static PerformanceAnalysisFactory getInstance() {
		return INSTANCE;
	}

	public IAuditLogHandler getAnalysisHandler(ContextParam param) {
		return (appId, formId, formName, methodKey, audit) -> new CreateBugResult(false, "",
				"no bug tracker for " + param);
	}
}
