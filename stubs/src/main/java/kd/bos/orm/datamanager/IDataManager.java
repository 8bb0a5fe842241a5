// Stand-in for the platform's IDataManager: reads, saves and deletes whole entities of one type.
package kd.bos.orm.datamanager;

import java.util.List;

import kd.bos.dataentity.OperateOption;

public interface IDataManager {

	/** The entity of the key, or null. */
	Object read(Object pk);

	/** The entities of the keys found, in the order of the keys (an array of the type's objects). */
	Object[] read(Object[] pks);

	/** The entities of the keys found, in the order of the keys. */
	Object[] read(List<?> pks);

	/** The entities whose row passes the condition on the type's table. */
	Object[] read(ReadWhere where);

	List<Object> select(List<Object> pks);

	void setSelectHeadOnly(boolean selectHeadOnly);

	/** Entry rows read start at this index. */
	void setStartRowIndex(int startRowIndex);

	/** At most this many entry rows are read; 0 or less reads all. */
	void setPageSize(int pageSize);

	void setCurrentUserId(String userId);

	void setOption(OperateOption option);

	/** Inserts or updates the entities; commitPkSnapshot records their keys as stored. */
	void save(Object[] dataEntities, boolean commitPkSnapshot);

	void update(Object[] dataEntities);

	void delete(Object[] pks);
}
