// Stand-in for the platform's WarnSchedulePersonRelation: how a receiver relates to the person a field of the row names.
package kd.bos.entity.earlywarn.warnschedule.messageconfig;

public enum WarnSchedulePersonRelation {
	/** the person the field names */
	Self;

	/** The relation of that name, or null. */
	public static WarnSchedulePersonRelation getBy(String name) {
		for (WarnSchedulePersonRelation relation : values()) {
			if (relation.name().equalsIgnoreCase(name)) {
				return relation;
			}
		}
		return null;
	}
}
