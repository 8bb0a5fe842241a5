package kd.bos.metadata.form;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.metadata.DesignMetaL;

/**
 * Language row of a form metadata.
 */
@DataEntityTypeAttribute(tableName = "T_META_FORMDESIGN_L", dbRouteKey = "sys.meta")
public class DesignFormMetaL extends DesignMetaL {
}
