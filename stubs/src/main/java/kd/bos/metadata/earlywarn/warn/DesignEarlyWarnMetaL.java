// Stand-in for the platform's DesignEarlyWarnMetaL: language row of an early warning scheme.
package kd.bos.metadata.earlywarn.warn;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.metadata.DesignMetaL;

@DataEntityTypeAttribute(tableName = "T_WARN_EARLYWARN_L", dbRouteKey = "sys.meta")
public class DesignEarlyWarnMetaL extends DesignMetaL {
}
