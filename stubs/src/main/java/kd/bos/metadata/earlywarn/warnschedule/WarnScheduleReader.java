// Stand-in for the platform's WarnScheduleReader: reads the design metadata of an early warning schedule.
package kd.bos.metadata.earlywarn.warnschedule;

import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.metadata.dao.MetadataReader;

public class WarnScheduleReader {

	private WarnScheduleReader() {
	}

	public static WarnScheduleMetadata loadMeta(String id, boolean runtime) {
		return (WarnScheduleMetadata) new MetadataReader().readMeta(id,
				OrmUtils.getDataEntityType(DesignWarnScheduleMeta.class), runtime);
	}
}
