package kd.bos.metadata.devportal;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.metadata.DesignMetaL;

/**
 * Language row of a cloud (a group of apps).
 */
@DataEntityTypeAttribute(tableName = "T_META_BIZCLOUD_L", dbRouteKey = "sys.meta")
public class DesignCloudMetaL extends DesignMetaL {
}
