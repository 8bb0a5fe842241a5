package kd.bos.metadata.botp;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.metadata.DesignMetaL;

/**
 * Language row of a conversion rule.
 */
@DataEntityTypeAttribute(tableName = "T_BOTP_CONVERTRULE_L", dbRouteKey = "sys.meta")
public class DesignConvertRuleMetaL extends DesignMetaL {
}
