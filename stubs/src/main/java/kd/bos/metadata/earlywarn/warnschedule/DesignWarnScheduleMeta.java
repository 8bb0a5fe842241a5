// Stand-in for the platform's DesignWarnScheduleMeta: stored row of an early warning schedule's design metadata.
package kd.bos.metadata.earlywarn.warnschedule;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.metadata.DesignMeta;

@DataEntityTypeAttribute(tableName = "T_WARN_SCHEDULE", dbRouteKey = "sys.meta")
public class DesignWarnScheduleMeta extends DesignMeta {
}
