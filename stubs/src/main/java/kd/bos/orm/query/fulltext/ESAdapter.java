// Stand-in for the platform's ESAdapter: no full-text search server runs here, so its queries run on the embedded database through the ORM.
package kd.bos.orm.query.fulltext;

import java.io.Closeable;
import java.io.IOException;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class ESAdapter implements Closeable {

	private final ORM orm = ORM.create();

	private ESAdapter() {
	}

	public static ESAdapter create() {
		return new ESAdapter();
	}

	public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy,
			int top) {
		return orm.queryDataSet(algoKey, entityName, selectFields, filters, orderBy, top);
	}

	public DynamicObjectCollection toPlainDynamicObjectCollection(DataSet ds, int start, int limit) {
		return orm.toPlainDynamicObjectCollection(ds, start, limit);
	}

	@Override
	public void close() throws IOException {
	}
}
