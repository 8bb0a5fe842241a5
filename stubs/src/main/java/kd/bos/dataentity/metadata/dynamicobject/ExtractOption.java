// Stand-in for the platform's ExtractOption: which properties of which types a trimmed copy of an entity type keeps.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ExtractOption {
	private final Map<String, Set<String>> extracted = new HashMap<>();
	private boolean includeRefId;

	/** Keeps the named properties of the type of that name. */
	public void register(String typeName, String[] propertyNames) {
		Set<String> props = extracted.computeIfAbsent(typeName, k -> new HashSet<>());
		for (String p : propertyNames) {
			props.add(p);
		}
	}

	/** The properties kept for the type of that name; null when none were registered for it. */
	public Set<String> GetExtractedProperties(String typeName) {
		return extracted.get(typeName);
	}

	public boolean isIncludeRefId() {
		return includeRefId;
	}

	public void setIncludeRefId(boolean includeRefId) {
		this.includeRefId = includeRefId;
	}
}
