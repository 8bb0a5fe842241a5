/*
 * Picks the list query implementation from a JVM system property, which is read again on every
 * call.
 */
package kd.bos.list.query;

import kd.bos.entity.list.IQuery;
import kd.bos.list.query.impl.IdQuery;
import kd.bos.list.query.impl.SqlQuery;

/**
 * 列表查询的创建：系统设置 bos.billlist.querytype 为 SqlQuery 时按数据库分页查询，否则按主键缓存查询
 */
public class QueryFactory {

	private static final String QUERY_TYPE = "bos.billlist.querytype";
	private static final String SQL_QUERY = "SqlQuery";

	private QueryFactory() {
	}

	public static boolean isSqlQuery() {
		// Matching ignores case, and an unset property selects IdQuery because
		// equalsIgnoreCase(null) is false.
		return SQL_QUERY.equalsIgnoreCase(System.getProperty(QUERY_TYPE));
	}

	public static IQuery createQuery() {
		return isSqlQuery() ? new SqlQuery() : new IdQuery();
	}
}
