// Stand-in for the platform's DataSet: an in-memory row set read from a JDBC result.
package kd.bos.algo;

import java.util.Iterator;

/** A cursor over rows: next() and iteration read each remaining row once. */
public interface DataSet extends Iterable<Row>, Iterator<Row>, AutoCloseable {

	RowMeta getRowMeta();

	/** A DataSet over the same remaining rows, read on its own. */
	DataSet copy();

	boolean isEmpty();

	/** The count of remaining rows whose field is not null, each value once where distinct. */
	int count(String field, boolean distinct);

	/** Orders by "field [asc|desc]" items. */
	DataSet orderBy(String[] fields);

	DataSet distinct();

	/** The rows from start, at most length of them. */
	DataSet limit(int start, int length);

	/** The rows of this set, then the rows of the other, under this set's fields. */
	DataSet union(DataSet other);

	JoinDataSet join(DataSet right);

	JoinDataSet join(DataSet right, JoinType type);

	/** Groups by the fields; null or none gives one group of all rows. */
	GroupbyDataSet groupBy(String[] fields);

	/** Keeps the remaining rows in memory under a cache id (see Algo.getCacheDataSet). */
	CachedDataSet cache(CacheHint hint);

	@Override
	void close();
}
