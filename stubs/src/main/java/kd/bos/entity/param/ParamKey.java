// Stand-in for the platform's ParamKey: one parameter item of one organisation.
package kd.bos.entity.param;

import java.util.Objects;

/**
 * Map key equal by org id and item, shown as org.item.
 */
public class ParamKey {

	private final long orgId;
	private final String param;

	public ParamKey(long orgId, String param) {
		this.orgId = orgId;
		this.param = param;
	}

	public long getOrgId() {
		return orgId;
	}

	public String getParam() {
		return param;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ParamKey)) {
			return false;
		}
		ParamKey other = (ParamKey) obj;
		return orgId == other.orgId && Objects.equals(param, other.param);
	}

	@Override
	public int hashCode() {
		return Objects.hash(orgId, param);
	}

	@Override
	public String toString() {
		return orgId + "." + param;
	}
}
