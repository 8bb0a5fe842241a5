// Stand-in for the platform's RunCycleRangeType: over which dates an early warning schedule runs.
package kd.bos.entity.earlywarn.warnschedule.runcycle;

public enum RunCycleRangeType {
	/** From a start date to an end date. */
	DateRange("date_range"),
	/** From the start date on, with no end. */
	FromStartDate("from_start_date");

	private final String typeName;

	RunCycleRangeType(String typeName) {
		this.typeName = typeName;
	}

	public String getName() {
		return typeName;
	}

	/** The type of that name, null for none. */
	public static RunCycleRangeType getByName(String name) {
		for (RunCycleRangeType type : values()) {
			if (type.typeName.equals(name)) {
				return type;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return typeName;
	}
}
