// Stand-in for the platform's DynamicObjectType: a named row type with ordered properties; makes DynamicObjects.
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.PkSnapshotSet;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.DataEntityCacheType;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements IDataEntityType, Cloneable, Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String alias;
	private boolean dbIgnore;
	/** Set (through reflection) on types shared from the metadata cache: they take no more properties. */
	private boolean unmodifiable;
	private String extendName;
	private LocaleString displayName;
	private String dbRouteKey;
	private String version;
	private DataEntityCacheType cacheType = DataEntityCacheType.None;
	private DataEntityPropertyCollection properties = new DataEntityPropertyCollection(this);
	private transient IDataEntityType parent;
	private transient ISimpleProperty primaryKey;
	private transient boolean primaryKeyFound;
	private List<ISimpleProperty> sortProperties = new ArrayList<>();

	public DynamicObjectType() {
	}

	public DynamicObjectType(String name) {
		this.name = name;
	}

	@Override
	@SimplePropertyAttribute
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	@SimplePropertyAttribute
	public String getAlias() {
		return alias;
	}

	@Override
	public void setAlias(String alias) {
		this.alias = alias;
	}

	/** The name this type is told apart by when trimmed copies exist, such as "bill[a,b]". */
	@Override
	@SimplePropertyAttribute
	public String getExtendName() {
		return extendName == null ? name : extendName;
	}

	public void setExtendName(String extendName) {
		this.extendName = extendName;
	}

	@Override
	@SimplePropertyAttribute
	public LocaleString getDisplayName() {
		return displayName;
	}

	public void setDisplayName(LocaleString displayName) {
		this.displayName = displayName;
	}

	@Override
	@SimplePropertyAttribute(name = "DBRouteKey")
	public String getDBRouteKey() {
		return dbRouteKey;
	}

	public void setDBRouteKey(String dbRouteKey) {
		this.dbRouteKey = dbRouteKey;
	}

	/** The version of the metadata the type was built from. */
	@SimplePropertyAttribute
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public DataEntityCacheType getCacheType() {
		return cacheType;
	}

	public void setCacheType(DataEntityCacheType cacheType) {
		this.cacheType = cacheType;
	}

	@Override
	@CollectionPropertyAttribute(name = "Properties", collectionItemPropertyType = DynamicProperty.class)
	public DataEntityPropertyCollection getProperties() {
		return properties;
	}

	/** The property of that name, whatever its case; null when there is none. */
	public DynamicProperty getProperty(String name) {
		return (DynamicProperty) properties.get(name);
	}

	public DynamicProperty getProperty(int ordinal) {
		return ordinal >= 0 && ordinal < properties.size() ? (DynamicProperty) properties.get(ordinal) : null;
	}

	public void addProperty(DynamicProperty prop) {
		if (unmodifiable) {
			throw new UnsupportedOperationException("The type " + name + " is shared and can not be changed; change a copy of it");
		}
		properties.add(prop);
	}

	/** Adds a simple property of that name and value type. */
	public DynamicSimpleProperty registerProperty(String name, Class<?> propertyType, Object defaultValue, boolean primaryKey) {
		DynamicSimpleProperty prop = new DynamicSimpleProperty(name, propertyType, defaultValue, primaryKey);
		addProperty(prop);
		return prop;
	}

	public DynamicSimpleProperty registerSimpleProperty(DynamicSimpleProperty prop) {
		addProperty(prop);
		return prop;
	}

	public DynamicComplexProperty registerComplexProperty(DynamicComplexProperty prop) {
		addProperty(prop);
		return prop;
	}

	public DynamicCollectionProperty registerCollectionProperty(DynamicCollectionProperty prop) {
		addProperty(prop);
		return prop;
	}

	/** Replaces all properties, numbering them anew in the given order. */
	public void resetProperties(List<IDataEntityProperty> props) {
		DataEntityPropertyCollection newProps = new DataEntityPropertyCollection(this);
		newProps.addAll(props);
		properties = newProps;
		propertiesChanged();
	}

	/** Numbers the properties by their place and makes this type their parent. */
	public void propertiesChanged() {
		if (properties == null) {
			return;
		}
		for (int i = 0; i < properties.size(); i++) {
			IDataEntityProperty p = properties.get(i);
			if (p instanceof DynamicProperty) {
				DynamicProperty dp = (DynamicProperty) p;
				dp.setOrdinal(i);
				dp.setParent(this);
			}
		}
		primaryKey = null;
		primaryKeyFound = false;
	}

	@Override
	public ISimpleProperty getPrimaryKey() {
		if (!primaryKeyFound) {
			ISimpleProperty pk = null;
			for (IDataEntityProperty p : properties) {
				if (p instanceof ISimpleProperty && ((ISimpleProperty) p).isPrimaryKey()) {
					pk = (ISimpleProperty) p;
					break;
				}
			}
			primaryKey = pk;
			primaryKeyFound = pk != null;
		}
		return primaryKey;
	}

	@Override
	public List<ISimpleProperty> getSortProperties() {
		return sortProperties;
	}

	/** The first multi-language collection of this type, null when it has none. */
	public DynamicCollectionProperty getLocaleProperty() {
		for (IDataEntityProperty p : properties) {
			if (p instanceof DynamicLocaleProperty) {
				return (DynamicCollectionProperty) p;
			}
		}
		return null;
	}

	/** The type holding the collection property whose rows are of this type; null for a root. */
	@Override
	public IDataEntityType getParent() {
		return parent;
	}

	public void setParent(IDataEntityType parent) {
		this.parent = parent;
	}

	public Class<?> getClrType() {
		return DynamicObject.class;
	}

	@Override
	public Object createInstance() {
		return new DynamicObject(this);
	}

	/** A type without a table, or set to be ignored, is neither saved nor read. */
	@Override
	public boolean isDbIgnore() {
		return dbIgnore || alias == null || alias.trim().isEmpty();
	}

	public void setDbIgnore(boolean dbIgnore) {
		this.dbIgnore = dbIgnore;
	}

	@Override
	public PkSnapshotSet getPkSnapshot(Object dataEntity) {
		return ((DynamicObject) dataEntity).getDataEntityState().getPkSnapshotSet();
	}

	@Override
	public void setPkSnapshot(Object dataEntity, PkSnapshotSet pkSnapshotSet) {
		((DynamicObject) dataEntity).getDataEntityState().setPkSnapshotSet(pkSnapshotSet);
	}

	/** A copy with copies of the properties (and of the entry item types), numbered alike. */
	@Override
	public Object clone() throws CloneNotSupportedException {
		DynamicObjectType copy = (DynamicObjectType) super.clone();
		copy.unmodifiable = false;
		copy.properties = new DataEntityPropertyCollection(copy);
		for (IDataEntityProperty p : properties) {
			copy.properties.add(p instanceof DynamicProperty ? (IDataEntityProperty) ((DynamicProperty) p).clone() : p);
		}
		copy.sortProperties = new ArrayList<>();
		for (ISimpleProperty p : sortProperties) {
			IDataEntityProperty same = copy.properties.get(p.getName());
			copy.sortProperties.add(same instanceof ISimpleProperty ? (ISimpleProperty) same : p);
		}
		copy.propertiesChanged();
		copy.afterClone();
		return copy;
	}

	/** Called on the copy after clone(); subclasses drop what they cached from the original. */
	protected void afterClone() {
	}

	@Override
	public String toString() {
		return name;
	}
}
