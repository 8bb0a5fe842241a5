// Stand-in for the platform's WarnMessageReceiverTypeEnum: the kinds of receivers of an early warning's messages.
package kd.bos.entity.earlywarn.warnschedule.messageconfig;

public enum WarnMessageReceiverTypeEnum {
	/** a person related to one a field of the row names */
	RelationPerson,
	/** a user the schedule names */
	User
}
