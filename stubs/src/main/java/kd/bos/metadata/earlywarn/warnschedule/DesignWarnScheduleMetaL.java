// Stand-in for the platform's DesignWarnScheduleMetaL: language row of an early warning schedule.
package kd.bos.metadata.earlywarn.warnschedule;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.metadata.DesignMetaL;

@DataEntityTypeAttribute(tableName = "T_WARN_SCHEDULE_L", dbRouteKey = "sys.meta")
public class DesignWarnScheduleMetaL extends DesignMetaL {
}
