package kd.bos.metadata.entity;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.metadata.AbstractRuntimeMeta;

/**
 * One stored row of the runtime metadata of an entity: for the entity id and number, the data (mostly
 * JSON) of one kind (type, a RuntimeMetaType value) under one key (the entity or one of its items).
 */
@DataEntityTypeAttribute(tableName = "T_META_ENTITY", dbRouteKey = "sys.meta")
public class RuntimeEntityMeta extends AbstractRuntimeMeta {
}
