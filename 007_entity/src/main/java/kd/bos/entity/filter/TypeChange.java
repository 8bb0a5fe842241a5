package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.utils.DbTypeConverter;

/**
 * Turns primary key values, as a filter sends them (often text), into the type of the entity's
 * primary key.
 */
public class TypeChange {

	private TypeChange() {
	}

	/**
	 * The values as the entity's primary key type; blank values are left out.
	 */
	public static List<Object> getRealPkList(IDataEntityType dataEntityType, List<Object> pkList) {
		List<Object> realPkList = new ArrayList<>(pkList.size());
		int dbType = dataEntityType.getPrimaryKey().getDbType();
		for (Object pk : pkList) {
			if (pk == null || pk.toString().trim().isEmpty()) {
				continue;
			}
			realPkList.add(DbTypeConverter.safeConvert(dbType, pk));
		}
		return realPkList;
	}
}
