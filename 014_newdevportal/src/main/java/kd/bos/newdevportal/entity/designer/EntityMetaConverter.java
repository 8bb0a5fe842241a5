/*
 * Turns a metadata content map into EntityMetadata with a serializer for the map's ModelType, then
 * copies each non-root item's Inherit value from the map onto the matching entity item.
 */
package kd.bos.newdevportal.entity.designer;

import java.util.List;
import java.util.Map;

import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.dao.converter.MetadataConverter;
import kd.bos.metadata.domainmodel.DomainModelBinder;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;

/**
 *     <p>将元数据的Map内容反序列化为实体元数据，并还原各实体项的继承标识。</p>
 */
class EntityMetaConverter extends MetadataConverter {
	
	@Override
	public AbstractMetadata convertTo(Map<String, Object> content) {
		serializer = new MetadataSerializer(String.valueOf(content.get("ModelType")));
		DomainModelBinder binder = (DomainModelBinder)serializer.getBinder();
		binder.setLCId("zh_CN");
		binder.setWriteInheritFlag(true);
		// The binder is set to zh_CN, with inherit flags and default values included, before
		// deserializing.
		binder.setSerializeDefaultValue(true);
		
		EntityMetadata entityMetadata = (EntityMetadata)serializer.deserializeFromMap(content, null);
		
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> items = (List<Map<String, Object>>)content.get("Items");
		for (Map<String, Object> item : items) {
			// The root entity keeps the state it got from deserialization.
			if(entityMetadata.getRootEntity().getId().equals(item.get("Id").toString())) {
				//根实体不处理
				continue;
			}
			EntityItem<?> entityItem = entityMetadata.getItemById(item.get("Id").toString());
			// Inherit is parsed from its text, so only a value reading true in any case sets it; a
			// missing key yields false.
			entityItem.setInherit(Boolean.parseBoolean(String.valueOf(item.get("Inherit"))));
		}
		
		return entityMetadata;
	}

}
