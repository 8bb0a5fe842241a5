// Stand-in for the platform's DynamicObjectSerializationBinder: binds the names of a DynamicObjectType and of the types it reaches.
package kd.bos.dataentity.serialization;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicObjectSerializationBinder extends DcBinder {
	private final Map<String, IDataEntityType> types = new HashMap<>();

	public DynamicObjectSerializationBinder(IDataEntityType dt) {
		collect(dt);
	}

	private void collect(IDataEntityType dt) {
		if (dt == null || types.containsKey(dt.getName())) {
			return;
		}
		types.put(dt.getName(), dt);
		for (IDataEntityProperty p : dt.getProperties()) {
			if (p instanceof ICollectionProperty) {
				collect(((ICollectionProperty) p).getItemType());
			} else if (p instanceof IComplexProperty) {
				collect(((IComplexProperty) p).getComplexType());
			}
		}
	}

	@Override
	public IDataEntityType tryBindToType(String elementName, Map<String, String> attributes) {
		return types.get(elementName);
	}
}
