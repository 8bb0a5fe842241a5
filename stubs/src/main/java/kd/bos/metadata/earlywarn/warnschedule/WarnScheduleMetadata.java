// Stand-in for the platform's WarnScheduleMetadata: the design metadata of an early warning schedule, stored in DesignWarnScheduleMeta rows.
package kd.bos.metadata.earlywarn.warnschedule;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.entity.earlywarn.warnschedule.WarnSchedule;
import kd.bos.metadata.AbstractMetadata;

/**
 * Keeps number and name in its WarnSchedule; beginInit sets and endInit clears the flag
 * isInitialized returns; designer types are DesignWarnScheduleMeta and DesignWarnScheduleMetaL.
 */
public class WarnScheduleMetadata extends AbstractMetadata {

	private WarnSchedule warnSchedule = new WarnSchedule();
	private boolean initializing;

	@ComplexPropertyAttribute
	public WarnSchedule getWarnSchedule() {
		return warnSchedule;
	}

	public void setWarnSchedule(WarnSchedule warnSchedule) {
		this.warnSchedule = warnSchedule;
	}

	/** The number of the schedule. */
	public String getNumber() {
		return warnSchedule.getNumber();
	}

	public void setNumber(String number) {
		warnSchedule.setNumber(number);
	}

	/** The name of the schedule. */
	public LocaleString getName() {
		return warnSchedule.getName();
	}

	public void setName(LocaleString name) {
		warnSchedule.setName(name);
	}

	@Override
	public void beginInit() {
		initializing = true;
	}

	@Override
	public void endInit() {
		initializing = false;
	}

	@Override
	public boolean isInitialized() {
		return initializing;
	}

	@Override
	public IDataEntityType getDesingerMetaType() {
		return OrmUtils.getDataEntityType(DesignWarnScheduleMeta.class);
	}

	@Override
	public IDataEntityType getDesingerMetaLType() {
		return OrmUtils.getDataEntityType(DesignWarnScheduleMetaL.class);
	}
}
