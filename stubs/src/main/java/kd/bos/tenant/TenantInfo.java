// Stand-in for the platform's TenantInfo: the tenant of this environment.
package kd.bos.tenant;

public class TenantInfo {

	private final String id;
	private final String name;
	private final String instanceNumber;
	private final boolean joinImprovement;

	public TenantInfo(String id, String name, String instanceNumber, boolean joinImprovement) {
		this.id = id;
		this.name = name;
		this.instanceNumber = instanceNumber;
		this.joinImprovement = joinImprovement;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getInstanceNumber() {
		return instanceNumber;
	}

	public boolean isJoinImprovement() {
		return joinImprovement;
	}
}
