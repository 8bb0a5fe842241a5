// Stand-in for the platform's RequestContext: the current user, tenant, account, language... held per thread.
package kd.bos.context;

import java.io.Serializable;

import kd.bos.audit.Audit;
import kd.bos.debug.DebugInfo;
import kd.bos.lang.Lang;

public class RequestContext implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<>();

	private String tenantId;
	private String tenantCode;
	private String accountId;
	private String userId;
	private String userName;
	private String userOpenId;
	private long orgId;
	private Lang lang;
	private String client;
	private String clientUrl;
	private String clientFullContextPath;
	private String loginIP;
	private String loginTime;
	private String globalSessionId;
	private String traceId;
	private String api3rdAppId;
	private transient Audit audit;
	private transient DebugInfo debugInfo;

	/** The context of the current thread, or null when none was set. */
	public static RequestContext get() {
		return CURRENT.get();
	}

	/** The context of the current thread, made empty and set when none was set. */
	public static RequestContext getOrCreate() {
		RequestContext rc = CURRENT.get();
		if (rc == null) {
			rc = new RequestContext();
			CURRENT.set(rc);
		}
		return rc;
	}

	public static void set(RequestContext rc) {
		CURRENT.set(rc);
	}

	/** Sets a copy of the given context as the current thread's, and returns the copy. */
	public static RequestContext copyAndSet(RequestContext rc) {
		RequestContext copy = rc == null ? new RequestContext() : rc.copy();
		CURRENT.set(copy);
		return copy;
	}

	public RequestContext copy() {
		RequestContext c = new RequestContext();
		c.tenantId = tenantId;
		c.tenantCode = tenantCode;
		c.accountId = accountId;
		c.userId = userId;
		c.userName = userName;
		c.userOpenId = userOpenId;
		c.orgId = orgId;
		c.lang = lang;
		c.client = client;
		c.clientUrl = clientUrl;
		c.clientFullContextPath = clientFullContextPath;
		c.loginIP = loginIP;
		c.loginTime = loginTime;
		c.globalSessionId = globalSessionId;
		c.traceId = traceId;
		c.api3rdAppId = api3rdAppId;
		c.audit = audit;
		c.debugInfo = debugInfo;
		return c;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getTenantCode() {
		return tenantCode;
	}

	public void setTenantCode(String tenantCode) {
		this.tenantCode = tenantCode;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/** The current user's id as a number. */
	public long getCurrUserId() {
		return userId == null || userId.isEmpty() ? 0L : Long.parseLong(userId);
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserOpenId() {
		return userOpenId;
	}

	public void setUserOpenId(String userOpenId) {
		this.userOpenId = userOpenId;
	}

	public long getOrgId() {
		return orgId;
	}

	public void setOrgId(long orgId) {
		this.orgId = orgId;
	}

	/** The user's language; the default language when none was set. */
	public Lang getLang() {
		return lang == null ? Lang.defaultLang() : lang;
	}

	public void setLang(Lang lang) {
		this.lang = lang;
	}

	public String getClient() {
		return client;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public String getClientUrl() {
		return clientUrl;
	}

	public void setClientUrl(String clientUrl) {
		this.clientUrl = clientUrl;
	}

	public String getClientFullContextPath() {
		return clientFullContextPath;
	}

	public void setClientFullContextPath(String clientFullContextPath) {
		this.clientFullContextPath = clientFullContextPath;
	}

	public String getLoginIP() {
		return loginIP;
	}

	public void setLoginIP(String loginIP) {
		this.loginIP = loginIP;
	}

	public String getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(String loginTime) {
		this.loginTime = loginTime;
	}

	public String getGlobalSessionId() {
		return globalSessionId;
	}

	public void setGlobalSessionId(String globalSessionId) {
		this.globalSessionId = globalSessionId;
	}

	public String getTraceId() {
		return traceId;
	}

	public void setTraceId(String traceId) {
		this.traceId = traceId;
	}

	public String getApi3rdAppId() {
		return api3rdAppId;
	}

	public void setApi3rdAppId(String api3rdAppId) {
		this.api3rdAppId = api3rdAppId;
	}

	/** The audit record of this request, made on first use. */
	public Audit getAudit() {
		if (audit == null) {
			audit = new Audit();
		}
		return audit;
	}

	public DebugInfo getDebugInfo() {
		return debugInfo;
	}

	public void setDebugInfo(DebugInfo debugInfo) {
		this.debugInfo = debugInfo;
	}
}
