// Stand-in for the platform's SequenceReader: gives new entities (and their entry rows) ids before they are saved.
package kd.bos.orm.sequence;

import java.util.List;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class SequenceReader {

	public SequenceReader(DBRoute route) {
	}

	/** Sets a new id on each entity and entry row whose primary key is empty: a long, or its text for a text key. */
	public void autoSetPrimaryKey(Object[] dataEntities, IDataEntityType type) {
		if (dataEntities == null || type == null) {
			return;
		}
		ISimpleProperty pk = type.getPrimaryKey();
		for (Object entity : dataEntities) {
			if (entity == null) {
				continue;
			}
			if (pk != null) {
				Object value = pk.getValueFast(entity);
				if (value == null || "".equals(value.toString().trim()) || "0".equals(value.toString())) {
					long id = DB.genGlobalLongId();
					pk.setValueFast(entity, String.class.equals(pk.getPropertyType()) ? String.valueOf(id) : (Object) id);
				}
			}
			for (IDataEntityProperty prop : type.getProperties()) {
				if (prop instanceof ICollectionProperty) {
					Object rows = prop.getValueFast(entity);
					if (rows instanceof List) {
						autoSetPrimaryKey(((List<?>) rows).toArray(), ((ICollectionProperty) prop).getItemType());
					}
				}
			}
		}
	}
}
