// Stand-in for the platform's AsyncServiceParam: one bill an asynchronous rule service runs for, with its log.
package kd.bos.entity.operate.bizrule.asyncbizrule;

import java.io.Serializable;
import java.util.Map;

/**
 * Serializable record of one bill: key, number, organisation, service parameters and log id.
 */
public class AsyncServiceParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private Object billID;
	private String billNo;
	private String orgID;
	private Map<String, Object> serviceParam;
	private Long logID;

	public Object getBillID() {
		return billID;
	}

	public void setBillID(Object billID) {
		this.billID = billID;
	}

	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	public String getOrgID() {
		return orgID;
	}

	public void setOrgID(String orgID) {
		this.orgID = orgID;
	}

	public Map<String, Object> getServiceParam() {
		return serviceParam;
	}

	public void setServiceParam(Map<String, Object> serviceParam) {
		this.serviceParam = serviceParam;
	}

	public Long getLogID() {
		return logID;
	}

	public void setLogID(Long logID) {
		this.logID = logID;
	}
}
