package kd.bos.metadata.form;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.metadata.AbstractRuntimeMeta;

/**
 * One stored row of the runtime metadata of a form: for the form id and number, the data (mostly
 * JSON) of one kind (type, a RuntimeMetaType value) under one key (the form or a control).
 */
@DataEntityTypeAttribute(tableName = "T_META_FORM", dbRouteKey = "sys.meta")
public class RuntimeFormMeta extends AbstractRuntimeMeta {
}
