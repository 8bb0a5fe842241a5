// Stand-in for the platform's OverallParam: the overall options of a bill parameter.
package kd.bos.entity.param;

/**
 * Three bill options, all false or 0 until set.
 */
public class OverallParam {

	private boolean viewBill;
	private int maxReturnData;
	private boolean enableSignOrg;

	public boolean isViewBill() {
		return viewBill;
	}

	public void setViewBill(boolean viewBill) {
		this.viewBill = viewBill;
	}

	public int getMaxReturnData() {
		return maxReturnData;
	}

	public void setMaxReturnData(int maxReturnData) {
		this.maxReturnData = maxReturnData;
	}

	public boolean isEnableSignOrg() {
		return enableSignOrg;
	}

	public void setEnableSignOrg(boolean enableSignOrg) {
		this.enableSignOrg = enableSignOrg;
	}
}
