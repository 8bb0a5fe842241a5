// Stand-in for the platform's OrmUtils: the data entity type of a class or a row, and deep copies of entities.
package kd.bos.dataentity.utils;

import kd.bos.dataentity.entity.DataStorage;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.clr.DataEntityType;

public class OrmUtils {
	private OrmUtils() {
	}

	/** The type described by the class's annotated getters. */
	public static IDataEntityType getDataEntityType(Class<?> type) {
		return DataEntityType.getDataEntityType(type);
	}

	/**
	 * A copy of the row: its own values (multi-language texts copied), the same referenced rows,
	 * and copies of its entry rows. onlyDbProperty leaves out the properties not stored;
	 * clearPrimaryKeyValue leaves the primary keys (of the row and of its entry rows) unset, so the
	 * copy saves as new rows.
	 */
	public static Object clone(Object dataEntity, boolean onlyDbProperty, boolean clearPrimaryKeyValue) {
		if (dataEntity == null) {
			return null;
		}
		DynamicObject source = (DynamicObject) dataEntity;
		DynamicObjectType dt = source.getDynamicObjectType();
		DynamicObject copy = (DynamicObject) dt.createInstance();
		ISimpleProperty pk = dt.getPrimaryKey();
		for (IDataEntityProperty p : dt.getProperties()) {
			if ((onlyDbProperty && p.isDbIgnore()) || (clearPrimaryKeyValue && p == pk)) {
				continue;
			}
			DataStorage storage = source.getDataStorage();
			if (p instanceof ICollectionProperty) {
				DynamicObjectCollection rows = (DynamicObjectCollection) p.getValue(source);
				DynamicObjectCollection rowsCopy = (DynamicObjectCollection) p.getValue(copy);
				for (DynamicObject row : rows) {
					rowsCopy.add((DynamicObject) clone(row, onlyDbProperty, clearPrimaryKeyValue));
				}
			} else if (storage.isLocalValueSet(p.getOrdinal())) {
				Object value = storage.getLocalValue(p.getOrdinal());
				if (value instanceof OrmLocaleValue) {
					OrmLocaleValue text = new OrmLocaleValue();
					text.putAll((OrmLocaleValue) value);
					value = text;
				} else if (value instanceof LocaleString) {
					LocaleString text = new LocaleString();
					text.putAll((LocaleString) value);
					value = text;
				}
				copy.getDataStorage().setLocalValue(p.getOrdinal(), value);
			}
		}
		return copy;
	}

	/** The type of a DynamicObject, or the one described by an object's class. */
	public static IDataEntityType getDataEntityType(Object obj) {
		if (obj instanceof DynamicObject) {
			return ((DynamicObject) obj).getDynamicObjectType();
		}
		return obj == null ? null : getDataEntityType(obj.getClass());
	}
}
