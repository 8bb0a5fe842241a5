// Stand-in for the platform's audit-log ContextParam: who and where a performance audit happened, handed to the bug tracker.
package kd.bos.mservice.form.auditlog;

public class ContextParam {

	private String accountId;
	private String tenantid;
	private String domainUrl;
	private String traceId;
	private String userId;
	private String sysType;

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setTenantid(String tenantid) {
		this.tenantid = tenantid;
	}

	public void setDomainUrl(String domainUrl) {
		this.domainUrl = domainUrl;
	}

	public void setTraceId(String traceId) {
		this.traceId = traceId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setSysType(String sysType) {
		this.sysType = sysType;
	}

	@Override
	public String toString() {
		return sysType + ":" + tenantid + "/" + accountId + "@" + domainUrl + " user " + userId + " trace " + traceId;
	}
}
