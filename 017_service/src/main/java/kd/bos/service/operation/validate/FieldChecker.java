package kd.bos.service.operation.validate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;

/**
 * Checks the fields a validator names against the bill: which are missing, which entity holds them, and whether
 * they come from more than one entry (so that no single row holds them all).
 */
public class FieldChecker {

	private final MainEntityType mainType;
	private final List<String> notExistsFields = new ArrayList<>();
	private final List<IDataEntityProperty> fieldProps = new ArrayList<>();
	private final Set<EntityType> entrys = new LinkedHashSet<>();
	private final Set<EntityType> subEntrys = new LinkedHashSet<>();
	private final Set<EntityType> leafs = new LinkedHashSet<>();

	public FieldChecker(MainEntityType mainType) {
		this.mainType = mainType;
	}

	/**
	 * Looks up each field key; a key such as "material.number" is looked up by the field before the dot.
	 */
	public void check(Collection<String> fieldKeys) {
		for (String key : fieldKeys) {
			IDataEntityProperty prop = mainType.findProperty(key);
			if (prop == null && key.indexOf('.') > 0) {
				prop = mainType.findProperty(key.substring(0, key.indexOf('.')));
			}
			if (prop == null) {
				notExistsFields.add(key);
				continue;
			}
			if (!fieldProps.contains(prop)) {
				fieldProps.add(prop);
			}
			IDataEntityType owner = prop.getParent();
			if (owner instanceof SubEntryType) {
				subEntrys.add((EntityType) owner);
				entrys.add((EntityType) owner.getParent());
			} else if (owner instanceof EntryType) {
				entrys.add((EntityType) owner);
			}
		}
		// the deepest entities touched: those that are no other touched entity's parent
		Set<EntityType> all = new LinkedHashSet<>(entrys);
		all.addAll(subEntrys);
		for (EntityType entity : all) {
			boolean parentOfOther = false;
			for (EntityType other : all) {
				if (other != entity && other.getParent() == entity) {
					parentOfOther = true;
				}
			}
			if (!parentOfOther) {
				leafs.add(entity);
			}
		}
	}

	public boolean isNotExistsFields() {
		return !notExistsFields.isEmpty();
	}

	public List<String> getNotExistsFields() {
		return notExistsFields;
	}

	/**
	 * Whether the fields come from more than one line of entries.
	 */
	public boolean isOverEntry() {
		return leafs.size() > 1;
	}

	public String getOverEntryNames(String separator) {
		List<String> names = new ArrayList<>(leafs.size());
		for (EntityType entity : leafs) {
			names.add(entity.getDisplayName() == null ? entity.getName() : entity.getDisplayName().toString());
		}
		return String.join(separator, names);
	}

	/**
	 * The entity whose rows hold the fields: the deepest entry touched, or the bill head.
	 */
	public String getEntityKey() {
		return leafs.isEmpty() ? mainType.getName() : leafs.iterator().next().getName();
	}

	public Set<EntityType> getEntrys() {
		return entrys;
	}

	public Set<EntityType> getSubEntrys() {
		return subEntrys;
	}

	public List<IDataEntityProperty> getFieldProps() {
		return fieldProps;
	}
}
