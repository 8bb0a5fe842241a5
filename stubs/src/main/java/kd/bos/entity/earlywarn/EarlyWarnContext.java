// Stand-in for the platform's EarlyWarnContext: what one run of an early warning schedule works on, handed to its plug-ins.
package kd.bos.entity.earlywarn;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.earlywarn.warn.EarlyWarnElement;
import kd.bos.entity.earlywarn.warnschedule.WarnSchedule;

public class EarlyWarnContext {

	private EarlyWarnElement earlyWarn;
	private WarnSchedule warnSchedule;
	private DynamicObjectCollection warnDataList;

	public EarlyWarnElement getEarlyWarn() {
		return earlyWarn;
	}

	public void setEarlyWarn(EarlyWarnElement earlyWarn) {
		this.earlyWarn = earlyWarn;
	}

	public WarnSchedule getWarnSchedule() {
		return warnSchedule;
	}

	public void setWarnSchedule(WarnSchedule warnSchedule) {
		this.warnSchedule = warnSchedule;
	}

	/** The rows the schedule found to warn about. */
	public DynamicObjectCollection getWarnDataList() {
		return warnDataList;
	}

	public void setWarnDataList(DynamicObjectCollection warnDataList) {
		this.warnDataList = warnDataList;
	}
}
