// Stand-in for the platform's Audit: the audit record of the current request (the service it reached), and audited
// calls that only time themselves, as no audit host collects them here.
package kd.bos.audit;

public class Audit {

	private String serviceName;

	public static Auditable audit(String name, Object... args) {
		return new Auditable();
	}

	public static Auditable audit(String name, String serviceName, Object[] args) {
		return new Auditable();
	}

	/** The performance warning of the current request found by the audit host; none without one. */
	public static String getShowMessage() {
		return null;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
}
