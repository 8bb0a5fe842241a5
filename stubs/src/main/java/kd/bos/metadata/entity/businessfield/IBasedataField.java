// Stand-in for the platform's IBasedataField: a field that refers to base data (by the base entity's id) and loads some of its properties.
package kd.bos.metadata.entity.businessfield;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.property.BasedataTypeEnum;
import kd.bos.metadata.entity.RuntimeEntityMeta;

public interface IBasedataField {

	/** Id of the referenced base data entity. */
	String getBaseEntityId();

	/** Names of the properties of the referenced data that are loaded with it. */
	List<String> getRuntimeRefProps();

	BasedataTypeEnum getBasedataTypeEnum();

	/** Adds the referenced entity and the properties read from it, by the entity id. */
	default void addRefBasedata(Map<String, Set<String>> refObjectProps) {
		if (getBaseEntityId() != null && !getBaseEntityId().trim().isEmpty()) {
			refObjectProps.computeIfAbsent(getBaseEntityId(), k -> new java.util.HashSet<>()).addAll(getRuntimeRefProps());
		}
	}

	/** Adds the runtime filter of the reference, when it has one. */
	default void buildBaseDadaFieldFilter(List<RuntimeEntityMeta> metas) {
	}

	/** The tree nodes of the field for the designer's field trees. */
	List<Map<String, Object>> createEntityTreeNodes(boolean isAllNode, int level);
}
