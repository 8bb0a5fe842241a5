// Stand-in for the platform's IDataEntityProperty: one property of a data entity, read and written on instances.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty extends IMetadata {
	String getAlias();

	LocaleString getDisplayName();

	Class<?> getPropertyType();

	IDataEntityType getParent();

	int getOrdinal();

	boolean isDbIgnore();

	boolean isReadOnly();

	String getTableGroup();

	Object getValue(Object dataEntity);

	Object getValueFast(Object dataEntity);

	void setValue(Object dataEntity, Object value);

	void setValueFast(Object dataEntity, Object value);

	boolean hasDefaultValue();

	Object getDefaultValue();
}
