package kd.bos.service.upgrade;

/**
 * When a package step runs: before the package's apps are deployed, or after.
 */
public enum DeployPackageType {

	Before(1), After(2);

	private final int value;

	DeployPackageType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
