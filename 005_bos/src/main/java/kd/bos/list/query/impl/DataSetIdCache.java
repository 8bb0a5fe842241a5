/*
 * Caches list query results in the shared "form-pagecache" distributed cache, either as a built
 * cached dataset whose id is stored under the page id, or as plain strings and string maps. Paging
 * and count reads look the cached dataset up by that id through Algo. Summary results go into a
 * map keyed by cache id and are read back from it. Every write uses the timeout from CacheKeyUtil,
 * so stored ids expire together with the datasets they point to.
 */
package kd.bos.list.query.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.algo.Algo;
import kd.bos.algo.CacheHint;
import kd.bos.algo.CachedDataSet;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.dataset.cache.CachedDataSetBuilder;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.list.SummaryResult;
import kd.bos.list.query.DBCostCache;
import kd.bos.list.query.QueryUtils;
import kd.bos.util.ConfigurationUtil;

/**
 * 基于分布式缓存的数据查询缓存逻辑处理类
 * 
 */
public class DataSetIdCache implements DBCostCache {

	/**
	 * Builds a cached copy of the dataset with the configured page size (default 1000) and the
	 * page-cache timeout, then stores its id under pageId.
	 */
	@Override
	public void cacheData(String pageId, DataSet ds) {
		CacheHint cacheHint;
		CachedDataSetBuilder cacheBuilder;
		CachedDataSet cds;

		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache("form-pagecache");
		int timeout = CacheKeyUtil.getPageCacheKeyTimeout();
		cacheHint = new CacheHint();
		cacheHint.setPageSize(ConfigurationUtil.getInteger("bos.billlist.pagesize", 1000));
		cacheHint.setTimeout(timeout, TimeUnit.SECONDS);
		cacheBuilder = new CachedDataSetBuilder(ds.getRowMeta(), cacheHint,
				getClass().getSimpleName() + ".cacheData.dataset");
		// The dataset is read in full before the page state is checked, so the rows are consumed
		// even when the result is then discarded.
		cacheBuilder.append(ds.iterator());
		cds = cacheBuilder.build();

		// 页面离线或者本次缓存key失效
		if (!"run".equals(cache.get(pageId + "BILLLIST_cacheState"))) {
			// The page state is not "run", so the cached dataset is closed rather than left in the
			// cache with no id pointing to it.
			cds.close();
		} else {
			// The id uses the same timeout as the CacheHint, so the key and the dataset expire
			// together.
			cache.put(pageId, cds.getCacheId(), timeout, TimeUnit.SECONDS);
		}
	}
	/**
	 * Builds and caches the given rows the same way as the DataSet overload, but stores the id
	 * without checking the page state.
	 */
	@Override
	public void cacheData(String pageId, List<Row> rows, RowMeta rowMeta) {
		CacheHint cacheHint;
		CachedDataSetBuilder cacheBuilder;
		CachedDataSet cds;

		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache("form-pagecache");
		int timeout = CacheKeyUtil.getPageCacheKeyTimeout();
		cacheHint = new CacheHint();
		cacheHint.setPageSize(ConfigurationUtil.getInteger("bos.billlist.pagesize", 1000));
		cacheHint.setTimeout(timeout, TimeUnit.SECONDS);
		cacheBuilder = new CachedDataSetBuilder(rowMeta, cacheHint,
				getClass().getSimpleName() + ".cacheData.rows");
		cacheBuilder.append(rows.iterator());
		cds = cacheBuilder.build();

		cache.put(pageId, cds.getCacheId(), timeout, TimeUnit.SECONDS);
	}

	/**
	 * Uses the same pageId key as the cached dataset id, so whichever put runs last replaces the
	 * other value.
	 */
	@Override
	public void cacheData(String pageId, String msg) {
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache("form-pagecache");
		int timeout = CacheKeyUtil.getPageCacheKeyTimeout();
		cache.put(pageId, msg, timeout, TimeUnit.SECONDS);
	}

	@Override
	public void cacheData(String cacheKey, Map<String, String> map) {
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache("form-pagecache");
		int timeout = CacheKeyUtil.getPageCacheKeyTimeout();
		cache.put(cacheKey, map, timeout, TimeUnit.SECONDS);
	}

	@Override
	public String getCacheMsg(String pageId) {
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache("form-pagecache");
		return cache.get(pageId);
	}

	/**
	 * Iterates rows from index 0 to start + limit (for example start 20 and limit 10 gives 0 to
	 * 30) and passes them to QueryUtils to build the result.
	 */
	@Override
	public QueryResult getCacheData(String cacheId, QueryBuilder queryBuilder) {
		CachedDataSet cds = Algo.getCacheDataSet(cacheId);
		QueryUtils queryUtils = new QueryUtils(queryBuilder);
		return queryUtils.getQueryResult(cds.iterator(0, queryBuilder.getStart() + queryBuilder.getLimit()),
				cds.getRowMeta(), false);
	}

	/**
	 * Returns the row count of the whole cached dataset, not just one page.
	 */
	@Override
	public int getCacheCount(String cacheId) {
		CachedDataSet cds = Algo.getCacheDataSet(cacheId);
		return cds.getRowCount();
	}

	@Override
	public Map<String, String> getCacheMap(String cacheKey) {
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache("form-pagecache");
		return cache.getAll(cacheKey);
	}

	/**
	 * Keys are numbered by list position; three results give BILLLIST_sumResults0, 1 and 2. Each
	 * value is serialized with objToStr and written through the map overload, so it gets the
	 * page-cache timeout.
	 */
	@Override
	public void cacheSumResults(List<SummaryResult> sumResults, String cacheId) {
		Map<String, String> sumResultsMap = new HashMap<>(16);
		int indexFlag = 0;
		for (SummaryResult sumResult : sumResults) {
			sumResultsMap.put("BILLLIST_sumResults" + indexFlag, QueryUtils.objToStr(sumResult));
			indexFlag++;
		}
		// 把汇总结果放入缓存
		cacheData(cacheId, sumResultsMap);
	}

	/**
	 * Deserializes every field stored under cacheId. The list follows the map's iteration order,
	 * not the numeric key suffix.
	 */
	@Override
	public List<SummaryResult> getCacheSumResults(String cacheId) {
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache("form-pagecache");
		List<SummaryResult> sumResults = new ArrayList<>(16);
		// 从缓存中获取汇总结果
		Map<String, String> sumCacheMap = cache.getAll(cacheId);
		for (Map.Entry<String, String> entry : sumCacheMap.entrySet()) {
			sumResults.add((SummaryResult) QueryUtils.strToObj(entry.getValue()));
		}
		return sumResults;
	}

	/**
	 * Passes start and limit straight to getList, so only that page is returned.
	 */
	@Override
	public List<Row> getCacheDataRows(String cacheId, QueryBuilder queryBuilder) {
		CachedDataSet cds = Algo.getCacheDataSet(cacheId);
		return cds.getList(queryBuilder.getStart(), queryBuilder.getLimit());
	}
}
