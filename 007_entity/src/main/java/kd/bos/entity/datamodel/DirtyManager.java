/*
 * Tracks edit state across a form model's whole data package. It walks the root entity and every
 * nested entry row depth-first, then reads or resets each row's DataEntityState flags.
 * isBizChanged, isDirty and getChangeDesc aggregate over that walk, while setBizChanged and
 * clearDirty reset it. clearNoDataRow deletes empty entry rows through the model. Every public
 * method except clearDirty(row) reaches the data through the model field, so those calls fail once
 * release has nulled it.
 */
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.EntryProp;

/**
 * 数据模型的修改状态：数据包及其分录行上，业务数据是否被修改（哪些字段）、内容是否脏，以及清除没有数据的分录行
 */
public class DirtyManager {

	private AbstractFormDataModel model;

	public DirtyManager(AbstractFormDataModel model) {
		this.model = model;
	}

	/**
	 * Rebuilt on each call from getDataEntity(true), so results reflect the current data. With no
	 * root entity the list is empty: the checks answer false, and getChangeDesc returns empty
	 * text.
	 */
	private List<DynamicObject> allRows() {
		List<DynamicObject> rows = new ArrayList<>();
		DynamicObject root = model.getDataEntity(true);
		if (root != null) {
			collect(root, rows);
		}
		return rows;
	}

	private static void collect(DynamicObject row, List<DynamicObject> rows) {
		rows.add(row);
		for (IDataEntityProperty prop : row.getDynamicObjectType().getProperties()) {
			// Collection properties lead into child rows. Locale properties are collections too
			// but are skipped, so they add no rows to the walk.
			if (prop instanceof ICollectionProperty && !(prop instanceof DynamicLocaleProperty)) {
				Object value = prop.getValueFast(row);
				if (value instanceof DynamicObjectCollection) {
					for (DynamicObject child : (DynamicObjectCollection) value) {
						collect(child, rows);
					}
				}
			}
		}
	}

	/**
	 * 业务数据是否被修改：有行的业务字段改过，或删过行
	 */
	public boolean isBizChanged() {
		for (DynamicObject row : allRows()) {
			// Removed rows count as a change even when no remaining row has a changed field.
			// Comparing with Boolean.TRUE makes a null answer count as false.
			if (row.getDataEntityState().isBizChanged() || Boolean.TRUE.equals(row.getDataEntityState().getRemovedItems())) {
				return true;
			}
		}
		return false;
	}

	public void setBizChanged(boolean changed) {
		for (DynamicObject row : allRows()) {
			row.getDataEntityState().setBizChanged(changed);
		}
	}

	/**
	 * 修改过的字段名称，以"，"相连
	 */
	public String getChangeDesc() {
		Set<String> names = new LinkedHashSet<>();
		for (DynamicObject row : allRows()) {
			for (IDataEntityProperty prop : row.getDataEntityState().getBizChangedProperties()) {
				// A blank display name falls back to the property's key name. The LinkedHashSet
				// keeps first-seen order and lists a field changed on several rows only once.
				names.add(prop.getDisplayName() == null || StringUtils.isBlank(prop.getDisplayName().toString()) ? prop.getName()
						: prop.getDisplayName().toString());
			}
		}
		return String.join("，", names);
	}

	/**
	 * 内容是否脏：有行的字段被写过
	 */
	public boolean isDirty() {
		for (DynamicObject row : allRows()) {
			if (row.getDataEntityState().isChanged()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 整个数据包视为未修改
	 */
	public void clearDirty() {
		// Resets only the biz-changed flag; isDirty reads isChanged instead.
		for (DynamicObject row : allRows()) {
			row.getDataEntityState().setBizChanged(false);
		}
	}

	/**
	 * 该行（含其下级行）视为未修改，例如刚新建并赋了默认值的行
	 */
	public void clearDirty(DynamicObject row) {
		List<DynamicObject> rows = new ArrayList<>();
		collect(row, rows);
		for (DynamicObject r : rows) {
			r.getDataEntityState().setBizChanged(false);
		}
	}

	public void clearNoDataRow() {
		clearNoDataRow(false);
	}

	/**
	 * 删除没有数据的分录行：分录设了关键字段时为关键字段没有值的行，否则为业务数据未修改过的行。
	 * 不强制时，业务数据修改过的行都保留
	 */
	public void clearNoDataRow(boolean force) {
		for (IDataEntityProperty prop : model.getDataEntityType().getProperties()) {
			if (!(prop instanceof EntryProp)) {
				continue;
			}
			EntryProp entryProp = (EntryProp) prop;
			DynamicObjectCollection rows = model.getEntryEntity(entryProp.getName());
			List<Integer> noDataRows = new ArrayList<>();
			// A missing entry collection counts as having no rows. Indices are gathered first and
			// deleted in one call, so deleting does not shift the indices still being checked.
			for (int i = 0; rows != null && i < rows.size(); i++) {
				if (isNoDataRow(entryProp, rows.get(i), force)) {
					noDataRows.add(i);
				}
			}
			if (!noDataRows.isEmpty()) {
				model.deleteEntryRows(entryProp.getName(), noDataRows.stream().mapToInt(Integer::intValue).toArray());
			}
		}
	}

	/**
	 * Without a key field on the entry or on the row, a row is empty exactly when it is unchanged.
	 * With one, a value of null, blank text or numeric 0 is empty. Such a row goes when force is
	 * set or the row is unchanged. For example, a changed row whose key is 0 is kept without force
	 * and removed with it.
	 */
	private static boolean isNoDataRow(EntryProp entryProp, DynamicObject row, boolean force) {
		boolean changed = row.getDataEntityState().isBizChanged();
		String keyField = entryProp.getKeyFieldId();
		if (StringUtils.isBlank(keyField) || !row.containsProperty(keyField)) {
			return !changed;
		}
		Object value = row.get(keyField);
		boolean empty = value == null || StringUtils.isBlank(value.toString())
				|| (value instanceof Number && ((Number) value).doubleValue() == 0);
		return empty && (force || !changed);
	}

	public void release() {
		// Only the model reference is dropped; the rows keep their flags.
		model = null;
	}
}
