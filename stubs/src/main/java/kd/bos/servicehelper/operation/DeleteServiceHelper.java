// Stand-in for the platform's DeleteServiceHelper: deletes data entities through BusinessDataWriter.
package kd.bos.servicehelper.operation;

import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {

	public static void delete(IDataEntityType type, Object[] pks) {
		BusinessDataWriter.delete(type, pks);
	}

	/**
	 * Deletes the data entities that meet the filters and returns how many there were.
	 */
	public static int delete(String entityName, QFilter[] filters) {
		return BusinessDataWriter.delete(entityName, filters);
	}
}
