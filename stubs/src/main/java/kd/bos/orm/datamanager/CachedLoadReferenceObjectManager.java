// Stand-in for the platform's CachedLoadReferenceObjectManager: loads referenced objects as its parent does, taking those the entity cache holds with the same type from there.
package kd.bos.orm.datamanager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;

public class CachedLoadReferenceObjectManager extends LoadReferenceObjectManager {

	public CachedLoadReferenceObjectManager(IDataEntityType type, boolean onlyDbProperty) {
		super(type, onlyDbProperty);
	}

	/** Cached objects of the same type are used; the others are read. */
	@Override
	protected Map<String, Object> loadReferences(IDataEntityType refType, List<Object> ids) {
		DataEntityCacheManager cache = new DataEntityCacheManager(refType);
		Map<Object, Object> cached = cache.get(ids.toArray());
		Map<String, Object> refs = new HashMap<>();
		List<Object> missing = new ArrayList<>();
		for (Object id : ids) {
			Object ref = cached.get(id);
			if (ref instanceof DynamicObject && ((DynamicObject) ref).getDataEntityType() == refType) {
				refs.put(id.toString(), ref);
			} else {
				missing.add(id);
			}
		}
		if (!missing.isEmpty()) {
			refs.putAll(super.loadReferences(refType, missing));
		}
		return refs;
	}
}
