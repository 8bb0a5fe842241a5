package kd.bos.metadata.entity;

import java.util.List;
import java.util.Map;

/**
 * An entity item that belongs to an entity (a field, an entry): parentId names that entity. It
 * shows itself in the entity trees of the designer.
 */
public interface IChildElement {

	String getParentId();

	/**
	 * The tree nodes of the item: its own, and those of its children down to level.
	 */
	List<Map<String, Object>> createEntityTreeNodes(boolean isAllNode, int level, boolean isIncludeEntry);

	/**
	 * Type of the filter control that filters on the item.
	 */
	String getFilterControlType();
}
