// Stand-in for the platform's BaseShowParameter: what a basedata page is opened with: a bill page parameter plus the org the basedata is used by.
package kd.bos.base;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class BaseShowParameter extends BillShowParameter {

	private static final long serialVersionUID = 1L;

	private long useOrgId;

	@SimplePropertyAttribute
	public long getUseOrgId() {
		return useOrgId;
	}

	public void setUseOrgId(long useOrgId) {
		this.useOrgId = useOrgId;
	}

	@Override
	protected String getViewClass() {
		return "kd.bos.mvc.base.BaseView";
	}
}
