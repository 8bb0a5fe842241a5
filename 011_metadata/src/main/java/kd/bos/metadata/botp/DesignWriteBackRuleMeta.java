package kd.bos.metadata.botp;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * Stored row of a write-back rule: the columns of a conversion rule, and the rule's status as
 * shipped (sysStatus). The status a customer sets (custStatus) is kept apart, in
 * T_BOTP_WRITEBACKRULE_S, so that it survives a redeployment of the rule.
 */
@DataEntityTypeAttribute(tableName = "T_BOTP_WRITEBACKRULE", dbRouteKey = "sys.meta")
public class DesignWriteBackRuleMeta extends DesignConvertRuleMeta {

	private String sysStatus;
	private String custStatus;

	@SimplePropertyAttribute(name = "SysStatus", alias = "FSYSSTATUS")
	public String getSysStatus() {
		return sysStatus;
	}

	public void setSysStatus(String sysStatus) {
		this.sysStatus = sysStatus;
	}

	public String getCustStatus() {
		return custStatus;
	}

	public void setCustStatus(String custStatus) {
		this.custStatus = custStatus;
	}
}
