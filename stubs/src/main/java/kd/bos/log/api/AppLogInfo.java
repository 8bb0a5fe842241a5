// Stand-in for the platform's AppLogInfo: one entry of the operation (audit) log.
package kd.bos.log.api;

import java.util.Date;

public class AppLogInfo {

	private Long userID;
	private String bizAppID;
	private String bizObjID;
	private long orgID;
	private Date opTime;
	private String clientType;
	private String clientIP;
	private String opName;
	private String opDescription;
	private String modifyBillNo;
	private String modifyBillID;
	private String modifyFields;
	private String modifyContent;
	private String modifyContentTag;

	public void setUserID(Long userID) {
		this.userID = userID;
	}

	public void setBizAppID(String bizAppID) {
		this.bizAppID = bizAppID;
	}

	public void setBizObjID(String bizObjID) {
		this.bizObjID = bizObjID;
	}

	public void setOrgID(long orgID) {
		this.orgID = orgID;
	}

	public void setOpTime(Date opTime) {
		this.opTime = opTime;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

	public void setClientIP(String clientIP) {
		this.clientIP = clientIP;
	}

	public void setOpName(String opName) {
		this.opName = opName;
	}

	public void setOpDescription(String opDescription) {
		this.opDescription = opDescription;
	}

	public String getModifyBillNo() {
		return modifyBillNo;
	}

	public void setModifyBillNo(String modifyBillNo) {
		this.modifyBillNo = modifyBillNo;
	}

	public String getModifyBillID() {
		return modifyBillID;
	}

	public void setModifyBillID(String modifyBillID) {
		this.modifyBillID = modifyBillID;
	}

	public void setModifyFields(String modifyFields) {
		this.modifyFields = modifyFields;
	}

	public void setModifyContent(String modifyContent) {
		this.modifyContent = modifyContent;
	}

	public void setModifyContentTag(String modifyContentTag) {
		this.modifyContentTag = modifyContentTag;
	}

	/** The entry's values after the given id, in the order of its fields. */
	public Object[] getValues(long id) {
		return new Object[] { id, userID, bizAppID, bizObjID, orgID, opTime, clientType, clientIP, opName, opDescription,
				modifyBillNo, modifyBillID, modifyFields, modifyContent, modifyContentTag };
	}

	@Override
	public String toString() {
		return "user=" + userID + ", app=" + bizAppID + ", entity=" + bizObjID + ", org=" + orgID + ", time=" + opTime
				+ ", client=" + clientType + '@' + clientIP + ", op=" + opName + ", " + opDescription
				+ (modifyBillNo == null ? "" : ", bill=" + modifyBillNo + '/' + modifyBillID + ", fields="
						+ modifyFields + ", change=" + modifyContent + ", tag=" + modifyContentTag);
	}
}
