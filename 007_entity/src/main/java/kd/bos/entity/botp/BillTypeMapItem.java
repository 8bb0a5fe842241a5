package kd.bos.entity.botp;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * One bill type mapping of a conversion rule: source bills of a type (or of all types, "All", or of
 * the types no other item names, "Others") give target bills of a type.
 */
public class BillTypeMapItem {

	private String id;
	private int seq;
	private String sourceType;
	private long sourceBillTypeId;
	private String sourceBillTypeName;
	private String pushType;
	private long targetBillTypeId;
	private String targetBillTypeName;

	@SimplePropertyAttribute(isPrimaryKey = true)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute
	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	/**
	 * All, Others or Spec (the source bill type id names the type).
	 */
	@SimplePropertyAttribute
	public String getSourceType() {
		return sourceType;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	@SimplePropertyAttribute
	public long getSourceBillTypeId() {
		return sourceBillTypeId;
	}

	public void setSourceBillTypeId(long sourceBillTypeId) {
		this.sourceBillTypeId = sourceBillTypeId;
	}

	public String getSourceBillTypeName() {
		return sourceBillTypeName;
	}

	public void setSourceBillTypeName(String sourceBillTypeName) {
		this.sourceBillTypeName = sourceBillTypeName;
	}

	@SimplePropertyAttribute
	public String getPushType() {
		return pushType;
	}

	public void setPushType(String pushType) {
		this.pushType = pushType;
	}

	@SimplePropertyAttribute
	public long getTargetBillTypeId() {
		return targetBillTypeId;
	}

	public void setTargetBillTypeId(long targetBillTypeId) {
		this.targetBillTypeId = targetBillTypeId;
	}

	public String getTargetBillTypeName() {
		return targetBillTypeName;
	}

	public void setTargetBillTypeName(String targetBillTypeName) {
		this.targetBillTypeName = targetBillTypeName;
	}

	/**
	 * The mapping as the rule designer shows it: source type name -> target type name.
	 */
	@Override
	public String toString() {
		String source = "Spec".equalsIgnoreCase(sourceType) ? sourceBillTypeName : sourceType;
		String target = targetBillTypeName == null ? pushType : targetBillTypeName;
		return source + " -> " + target;
	}
}
