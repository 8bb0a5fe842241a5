package kd.bos.metadata.entity;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.metadata.DesignMetaL;

/**
 * Language row of an entity metadata.
 */
@DataEntityTypeAttribute(tableName = "T_META_ENTITYDESIGN_L", dbRouteKey = "sys.meta")
public class DesignEntityMetaL extends DesignMetaL {
}
