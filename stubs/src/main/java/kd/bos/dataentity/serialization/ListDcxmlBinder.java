// Stand-in for the platform's ListDcxmlBinder: a binder over a given list of entity types, found by name.
package kd.bos.dataentity.serialization;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;

public class ListDcxmlBinder extends DcBinder {
	private final boolean ignoreCase;
	private final Map<String, IDataEntityType> types = new HashMap<>();

	public ListDcxmlBinder(boolean ignoreCase, Iterable<? extends IDataEntityType> dts) {
		this.ignoreCase = ignoreCase;
		if (dts != null) {
			for (IDataEntityType dt : dts) {
				types.put(key(dt.getName()), dt);
			}
		}
	}

	private String key(String name) {
		return ignoreCase && name != null ? name.toLowerCase(Locale.ENGLISH) : name;
	}

	@Override
	public IDataEntityType tryBindToType(String elementName, Map<String, String> attributes) {
		return types.get(key(elementName));
	}
}
