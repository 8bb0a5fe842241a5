// Stand-in for the platform's RowDataModel: reads and writes the fields of one row of a bill by field key, going up to parent rows for fields of outer entities.
package kd.bos.entity.formula;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;

public class RowDataModel {
	private final String entityKey;
	private final MainEntityType mainEntityType;
	private DynamicObject rowData;
	private int rowIndex = -1;

	public RowDataModel(String entityKey, MainEntityType mainEntityType) {
		this.entityKey = entityKey;
		this.mainEntityType = mainEntityType;
	}

	public RowDataModel(String entityKey, IDataModel model) {
		this(entityKey, model.getDataEntityType());
	}

	/**
	 * The field of that key on the main entity or any of its entries; for a key with dots
	 * (basedata.field) the field named by its first part. Null when there is none.
	 */
	public static DynamicProperty findProperty(MainEntityType mainType, String fieldKey) {
		if (mainType == null || fieldKey == null || fieldKey.isEmpty()) {
			return null;
		}
		IDataEntityProperty prop = mainType.findProperty(fieldKey);
		if (prop == null && fieldKey.indexOf('.') > 0) {
			prop = mainType.findProperty(fieldKey.substring(0, fieldKey.indexOf('.')));
		}
		return prop instanceof DynamicProperty ? (DynamicProperty) prop : null;
	}

	/**
	 * Negative when entity1 lies above entity2 (null lies above all), 0 at the same depth, positive below.
	 */
	public static int compareEntityLevel(EntityType entity1, EntityType entity2) {
		return Integer.compare(level(entity1), level(entity2));
	}

	private static int level(IDataEntityType entity) {
		if (entity == null) {
			return -1;
		}
		int level = 0;
		for (IDataEntityType parent = entity.getParent(); parent != null; parent = parent.getParent()) {
			level++;
		}
		return level;
	}

	public String getEntityKey() {
		return entityKey;
	}

	public MainEntityType getMainEntityType() {
		return mainEntityType;
	}

	public void setRowContext(DynamicObject rowData) {
		setRowContext(rowData, -1);
	}

	public void setRowContext(DynamicObject rowData, int rowIndex) {
		this.rowData = rowData;
		this.rowIndex = rowIndex;
	}

	public DynamicObject getRowData() {
		return rowData;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	/**
	 * The value of the field on the current row, or on the parent row that holds it; null when the
	 * field is unknown or no row holds it.
	 */
	public Object getValue(String fieldKey) {
		DynamicProperty prop = findProperty(mainEntityType, fieldKey);
		DynamicObject row = findRow(prop);
		if (row == null) {
			return null;
		}
		Object value = prop.getValueFast(row);
		if (!fieldKey.equalsIgnoreCase(prop.getName()) && fieldKey.indexOf('.') > 0) {
			// basedata.field: the field read on the referenced data
			for (String name : fieldKey.substring(fieldKey.indexOf('.') + 1).split("\\.")) {
				if (!(value instanceof DynamicObject) || !((DynamicObject) value).containsProperty(name)) {
					return null;
				}
				value = ((DynamicObject) value).get(name);
			}
		}
		return value;
	}

	public void setValue(String fieldKey, Object value) {
		DynamicProperty prop = findProperty(mainEntityType, fieldKey);
		DynamicObject row = findRow(prop);
		if (row != null) {
			prop.setValueFast(row, value);
		}
	}

	/** The current row, or the parent row, that holds the property; null when none does. */
	public DynamicObject findRow(DynamicProperty prop) {
		if (prop == null) {
			return null;
		}
		Object row = rowData;
		while (row instanceof DynamicObject) {
			DynamicObject obj = (DynamicObject) row;
			if (obj.getDataEntityType() == prop.getParent()
					|| obj.getDataEntityType().getName().equalsIgnoreCase(prop.getParent().getName())) {
				return obj;
			}
			row = obj.getParent();
		}
		return null;
	}
}
