/*
 * Maps each element name met while reading entity metadata to its registered type through
 * EntityItemTypes, ignoring the element's attributes.
 */
package kd.bos.entity;

import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.DcBinder;

/**
 * 实体元数据序列化的类型绑定：元素名为已注册的实体项类型的类名（如TextProp）
 */
public class EntityDcBinder extends DcBinder {

	@Override
	public IDataEntityType tryBindToType(String elementName, Map<String, String> attributes) {
		return EntityItemTypes.getDataEntityType(elementName);
	}
}
