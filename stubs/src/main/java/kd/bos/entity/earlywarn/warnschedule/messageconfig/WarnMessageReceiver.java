// Stand-in for the platform's WarnMessageReceiver: a receiver of an early warning's messages, such as the person a field of the row names or a user named by id.
package kd.bos.entity.earlywarn.warnschedule.messageconfig;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class WarnMessageReceiver {

	private String id;
	private String name;

	private String receiverType;
	private String field;
	private String relation;

	/** The id of the user the receiver names (none for one a field of the row names). */
	@SimplePropertyAttribute
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/** The kind of receiver, by its enum name. */
	@SimplePropertyAttribute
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
	@SimplePropertyAttribute
	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	/** How the receiver relates to the person the field names, by its enum name. */
	@SimplePropertyAttribute
	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	@SimplePropertyAttribute
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
