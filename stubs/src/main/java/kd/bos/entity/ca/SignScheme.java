// Stand-in for the platform's SignScheme: a bill's signing scheme (form, organisation, signed fields, signing and verifying operations), a row of T_BD_SIGNSCHEME.
package kd.bos.entity.ca;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

@DataEntityTypeAttribute(tableName = "T_BD_SIGNSCHEME", dbRouteKey = "basedata")
public class SignScheme {

	private long id;
	private String formNumber;
	private String formName;
	private long org;
	private String signField;
	private String signFieldDesc;
	private String signOperate;
	private String signOperateDesc;
	private String verifyOperate;
	private String verifyOperateDesc;
	private String bizAppId;
	private String formBizAppId;

	public SignScheme() {
	}

	public SignScheme(String formNumber, String formName, long org, String signField, String signOperate, String verifyOperate) {
		this.formNumber = formNumber;
		this.formName = formName;
		this.org = org;
		this.signField = signField;
		this.signOperate = signOperate;
		this.verifyOperate = verifyOperate;
	}

	@SimplePropertyAttribute(alias = "FID", isPrimaryKey = true)
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	@SimplePropertyAttribute(alias = "FFORMNUMBER")
	public String getFormNumber() {
		return formNumber;
	}

	public void setFormNumber(String formNumber) {
		this.formNumber = formNumber;
	}

	public String getFormName() {
		return formName;
	}

	public void setFormName(String formName) {
		this.formName = formName;
	}

	@SimplePropertyAttribute(alias = "FORGID")
	public long getOrg() {
		return org;
	}

	public void setOrg(long org) {
		this.org = org;
	}

	@SimplePropertyAttribute(alias = "FSIGNFIELD")
	public String getSignField() {
		return signField;
	}

	public void setSignField(String signField) {
		this.signField = signField;
	}

	public String getSignFieldDesc() {
		return signFieldDesc;
	}

	public void setSignFieldDesc(String signFieldDesc) {
		this.signFieldDesc = signFieldDesc;
	}

	@SimplePropertyAttribute(alias = "FSIGNOPERATE")
	public String getSignOperate() {
		return signOperate;
	}

	public void setSignOperate(String signOperate) {
		this.signOperate = signOperate;
	}

	public String getSignOperateDesc() {
		return signOperateDesc;
	}

	public void setSignOperateDesc(String signOperateDesc) {
		this.signOperateDesc = signOperateDesc;
	}

	@SimplePropertyAttribute(alias = "FVERIFYOPERATE")
	public String getVerifyOperate() {
		return verifyOperate;
	}

	public void setVerifyOperate(String verifyOperate) {
		this.verifyOperate = verifyOperate;
	}

	public String getVerifyOperateDesc() {
		return verifyOperateDesc;
	}

	public void setVerifyOperateDesc(String verifyOperateDesc) {
		this.verifyOperateDesc = verifyOperateDesc;
	}

	@SimplePropertyAttribute(alias = "FBIZAPPID")
	public String getBizAppId() {
		return bizAppId;
	}

	public void setBizAppId(String bizAppId) {
		this.bizAppId = bizAppId;
	}

	public String getFormBizAppId() {
		return formBizAppId;
	}

	public void setFormBizAppId(String formBizAppId) {
		this.formBizAppId = formBizAppId;
	}
}
