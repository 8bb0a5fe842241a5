package kd.bos.metadata.botp;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.metadata.DesignMetaL;

/**
 * Language row of a write-back rule.
 */
@DataEntityTypeAttribute(tableName = "T_BOTP_WRITEBACKRULE_L", dbRouteKey = "sys.meta")
public class DesignWriteBackRuleMetaL extends DesignMetaL {
}
