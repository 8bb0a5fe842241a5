package kd.bos.form.operate.webapi;

import java.util.Objects;

/**
 * The key the flex entity type of a base data value is cached under: the flex field, the base
 * data field it hangs on, and the base data's key.
 */
class FlexPropInfo {

	private final String flexPropName;

	private final String refBasePropName;

	private final Object refBasePk;

	FlexPropInfo(String flexPropName, String refBasePropName, Object refBasePk) {
		this.flexPropName = flexPropName;
		this.refBasePropName = refBasePropName;
		this.refBasePk = refBasePk;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof FlexPropInfo)) {
			return false;
		}
		FlexPropInfo other = (FlexPropInfo) obj;
		return Objects.equals(flexPropName, other.flexPropName) && Objects.equals(refBasePropName, other.refBasePropName)
				&& Objects.equals(refBasePk, other.refBasePk);
	}

	@Override
	public int hashCode() {
		return Objects.hash(flexPropName, refBasePropName, refBasePk);
	}
}
