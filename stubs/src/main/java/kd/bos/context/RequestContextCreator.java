// Stand-in for the platform's RequestContextCreator: starts a request context for work done outside a user request.
package kd.bos.context;

public class RequestContextCreator {

	private RequestContextCreator() {
	}

	/** Sets, on this thread, a new context of the account for the user, and returns it. */
	public static RequestContext createBatch(String tenantId, String accountId, String userId) {
		RequestContext rc = new RequestContext();
		rc.setTenantId(tenantId);
		rc.setTenantCode(tenantId);
		rc.setAccountId(accountId);
		rc.setUserId(userId);
		rc.setClient("batch");
		RequestContext.set(rc);
		return rc;
	}
}
