// Stand-in for the platform's IDataEntityType: the description of a data entity, its name and properties.
package kd.bos.dataentity.metadata;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.PkSnapshotSet;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public interface IDataEntityType extends IMetadata {
	String getAlias();

	void setAlias(String alias);

	String getExtendName();

	LocaleString getDisplayName();

	DataEntityPropertyCollection getProperties();

	ISimpleProperty getPrimaryKey();

	List<ISimpleProperty> getSortProperties();

	IDataEntityType getParent();

	Object createInstance();

	boolean isDbIgnore();

	String getDBRouteKey();

	DataEntityCacheType getCacheType();

	/** The primary keys the entity held when it was read, which tell a save to update rather than insert. */
	PkSnapshotSet getPkSnapshot(Object dataEntity);

	void setPkSnapshot(Object dataEntity, PkSnapshotSet pkSnapshotSet);

	Object clone() throws CloneNotSupportedException;
}
