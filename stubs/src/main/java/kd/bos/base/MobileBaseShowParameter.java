// Stand-in for the platform's MobileBaseShowParameter: what a basedata page on a mobile client is opened with, with the org the basedata is used by.
package kd.bos.base;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class MobileBaseShowParameter extends MobileBillShowParameter {

	private static final long serialVersionUID = 1L;

	private long useOrgId;

	@SimplePropertyAttribute
	public long getUseOrgId() {
		return useOrgId;
	}

	public void setUseOrgId(long useOrgId) {
		this.useOrgId = useOrgId;
	}
}
