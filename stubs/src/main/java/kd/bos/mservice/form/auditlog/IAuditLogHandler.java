// Stand-in for the platform's IAuditLogHandler: files a bug for a form method that failed its performance audit.
package kd.bos.mservice.form.auditlog;

public interface IAuditLogHandler {

	CreateBugResult createBugs(String appId, String formId, String formName, String methodKey, String audit);
}
