// Stand-in for the platform's DesignEarlyWarnMeta: stored row of an early warning scheme's design metadata.
package kd.bos.metadata.earlywarn.warn;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.metadata.DesignMeta;

@DataEntityTypeAttribute(tableName = "T_WARN_EARLYWARN", dbRouteKey = "sys.meta")
public class DesignEarlyWarnMeta extends DesignMeta {
}
