// Stand-in for the platform's WarnMessageReceiver: a receiver of an early warning's messages, such as the person a field of the row names.
package kd.bos.entity.earlywarn.warnschedule.messageconfig;

public class WarnMessageReceiver {

	private String name;

	private String receiverType;
	private String field;
	private String relation;

	/** The kind of receiver, by its enum name. */
	public String getReceiverType() {
		return receiverType;
	}

	public void setReceiverType(String receiverType) {
		this.receiverType = receiverType;
	}

	public WarnMessageReceiverTypeEnum getReceiverTypeObj() {
		return receiverType == null ? null : WarnMessageReceiverTypeEnum.valueOf(receiverType);
	}

	/** The field of the row that names the receiver. */
	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	/** How the receiver relates to the person the field names, by its enum name. */
	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
