/*
 * A contract for caching list query results under a page or cache id. It covers raw rows with
 * their metadata, a message, string maps and summary results, and each kind is read back by its
 * matching getter.
 */
package kd.bos.list.query;

import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.list.SummaryResult;

/**
 * 列表查询结果缓存：缓存耗时查询得到的行集、汇总结果和页面状态
 */
public interface DBCostCache {

	/**
	 * The four cacheData overloads differ only in what they store; the map form is keyed by
	 * cacheKey, the others by pageId.
	 */
	void cacheData(String pageId, DataSet ds);

	void cacheData(String pageId, List<Row> rows, RowMeta rowMeta);

	void cacheData(String pageId, String msg);

	void cacheData(String cacheKey, Map<String, String> map);

	String getCacheMsg(String pageId);

	QueryResult getCacheData(String cacheId, QueryBuilder queryBuilder);

	int getCacheCount(String cacheId);

	Map<String, String> getCacheMap(String cacheKey);

	void cacheSumResults(List<SummaryResult> sumResults, String cacheId);

	List<SummaryResult> getCacheSumResults(String cacheId);

	List<Row> getCacheDataRows(String cacheId, QueryBuilder queryBuilder);
}
