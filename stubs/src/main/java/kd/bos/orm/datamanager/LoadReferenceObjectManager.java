// Stand-in for the platform's LoadReferenceObjectManager: fills the reference properties of entities (and of their entry rows) with the referenced objects, read by the ids the entities hold.
package kd.bos.orm.datamanager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;

public class LoadReferenceObjectManager {

	private final IDataEntityType type;

	public LoadReferenceObjectManager(IDataEntityType type, boolean onlyDbProperty) {
		this.type = type;
	}

	public void Load(Object[] dataEntities) {
		load(type, dataEntities);
	}

	private void load(IDataEntityType entityType, Object[] dataEntities) {
		if (entityType == null || dataEntities == null || dataEntities.length == 0) {
			return;
		}
		for (IDataEntityProperty prop : entityType.getProperties()) {
			if (prop instanceof IComplexProperty) {
				loadReference((IComplexProperty) prop, dataEntities);
			} else if (prop instanceof ICollectionProperty) {
				List<Object> rows = new ArrayList<>();
				for (Object entity : dataEntities) {
					Object items = entity == null ? null : prop.getValueFast(entity);
					if (items instanceof List) {
						rows.addAll((List<?>) items);
					}
				}
				load(((ICollectionProperty) prop).getItemType(), rows.toArray());
			}
		}
	}

	private void loadReference(IComplexProperty prop, Object[] dataEntities) {
		IDataEntityProperty refIdProp = prop.getRefIdProp();
		IDataEntityType refType = prop.getComplexType();
		if (refIdProp == null || refIdProp == prop || refType == null) {
			return;
		}
		if ((refType.getAlias() == null || refType.getAlias().isEmpty()) && refType.getName() != null) {
			refType = EntityMetadataCache.getDataEntityType(refType.getName());
		}
		if (refType == null || refType.getPrimaryKey() == null) {
			return;
		}
		Map<Object, String> idOf = new LinkedHashMap<>();
		List<Object> ids = new ArrayList<>();
		for (Object entity : dataEntities) {
			Object id = entity == null ? null : refIdProp.getValueFast(entity);
			if (id != null && !"".equals(id.toString().trim()) && !"0".equals(id.toString())) {
				idOf.put(entity, id.toString());
				ids.add(id);
			}
		}
		if (ids.isEmpty()) {
			return;
		}
		Map<String, Object> refs = loadReferences(refType, ids);
		for (Map.Entry<Object, String> entry : idOf.entrySet()) {
			Object ref = refs.get(entry.getValue());
			if (ref != null) {
				prop.setValueFast(entry.getKey(), ref);
			}
		}
	}

	/** The referenced objects of the ids, by the text of their id. */
	protected Map<String, Object> loadReferences(IDataEntityType refType, List<Object> ids) {
		ORM orm = ORM.create();
		orm.setDataEntityType(refType.getName(), refType);
		Map<String, Object> refs = new HashMap<>();
		for (DynamicObject ref : orm.getByIds(refType.getName(), ids)) {
			refs.put(String.valueOf(ref.getPkValue()), ref);
		}
		return refs;
	}
}
