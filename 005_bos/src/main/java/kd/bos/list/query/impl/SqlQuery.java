/*
 * Serves one page of list rows for a query builder. It uses either a single database page query
 * or, when the sort starts with the header primary key and also has entry fields, a header-ordered
 * query window that is re-sorted in memory by all sort fields. In that second mode getData0 reads
 * cache metadata from the distributed page cache, getQueryInfo turns it into a window around the
 * requested page, and one of three handlers builds the page from the cache, from the window, or
 * from both. Bills whose rows may be cut by a window edge are reloaded whole by primary key, so
 * the page shows their entries in full sort order. After a window query a SqlRunner on another
 * thread completes the edge bills and stores the window as a cached data set, whose state ("run",
 * then "end") and index range are written under the control key prefix for later pages. The
 * queryBuilder field and the two order-field lists are filled by getData before every other method
 * reads them.
 */
package kd.bos.list.query.impl;

import com.google.common.base.Joiner;
import com.google.common.collect.EvictingQueue;
import com.google.common.collect.Range;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import kd.bos.algo.Algo;
import kd.bos.algo.CacheHint;
import kd.bos.algo.CachedDataSet;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.RowUtil;
import kd.bos.algo.dataset.cache.CachedDataSetBuilder;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.config.client.util.StringUtils;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.list.SummaryResult;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.ksql.util.StringUtil;
import kd.bos.list.query.Mapper;
import kd.bos.list.query.PageRowCacheUtils;
import kd.bos.list.query.QueryUtils;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithEntityEntryDistinctable;
import kd.bos.thread.ThreadLifeCycleManager;
import kd.bos.util.ConfigurationUtil;
import kd.bos.xdb.QueryTimeout;

public class SqlQuery extends IdQuery {
	/**
	 * Set at the start of each getData call; the helpers and SqlRunner.cacheData all read the
	 * builder through this field, so they only work after getData has set it.
	 */
	private QueryBuilder queryBuilder;
	// 二级排序开关，为false时不开启二级排序
	private static final String entrySecondSortEnable = "billlist.memorySecondSort.enable";
	// 二级排序开关默认值，默认不开启二级排序
	private static final String defaultEntrySecondSortValue = "false";
	/**
	 * Order-by items whose field path holds no entry property, kept as written (direction
	 * included), in order and without duplicates; joined to order the database window.
	 */
	private List<String> hederOrderFields = new ArrayList<String>(3);
	/**
	 * Order-by items that touch an entry property; used to sort a reloaded bill's rows in
	 * getResultNoCache.
	 */
	private List<String> entryOrderFields = new ArrayList<String>(3);
	/**
	 * Middle part of every cache map key, between the control key prefix and a field name such as
	 * BILLLIST_cacheState.
	 */
	private static final String MIDDLE = "BILLLIST_sqlQuery_";
    
	@Override
	public DynamicObjectCollection getData(QueryBuilder queryBuilder) {
		// The builder's timeout covers the database queries made inside this try block, including
		// the window query and the bill reloads.
		try (QueryTimeout timeout = DB.timeout(queryBuilder.getTimeOutSecends())) {
		    this.queryBuilder = queryBuilder;
		    if (isMemorySecondSort()) {
		        return getData0();
		    }
		    return defaultGetData();
		} catch (KDException ex) {
			// Only the read/write timeout error becomes a business exception with a localized hint
			// to narrow the query; any other KDException is rethrown unchanged.
			if (ex.getErrorCode() == BosErrorCode.sQLRWTimeOut) {
				throw new KDBizException(ex.getErrorCode(),
						ResManager.loadKDString("查询超时，请尝试缩小查询范围。", "QueryTimeOut_0", "bos-business-dao"));
			} else {
				throw ex;
			}
		}
	}
	
	/**
     * 开启二级排序后需要满足的条件：
     * 1.实体不是QueryEntity 
     * 2.开关不为false
     * 3.有单据头和分录字段需要排序 
     * 4.单据头字段第一个为单据头主键排序
     */
    private boolean isMemorySecondSort() {
        // The switch is a JVM system property that defaults to "false", so the in-memory second
        // sort stays off unless the property holds another value; query entities always take the
        // old path.
        if (queryBuilder.getEntityType() instanceof QueryEntityType 
                || "false".equals(System.getProperty(entrySecondSortEnable, defaultEntrySecondSortValue))) {
            return false;
        }

        // 确定需要二次排序的字段
        parseOrderBy();
        // 开启二级排序条件
        return !hederOrderFields.isEmpty() && !entryOrderFields.isEmpty() 
                && getHeadPkField().equalsIgnoreCase(hederOrderFields.get(0).split(" ")[0]);
    }
	
	/**
     * 二级排序分页查询：先按单据头排序字段查询，再在内存中按全部排序字段排序，
     * 根据缓存信息决定从缓存取数、部分取缓存或全部重新查询，并异步缓存查询结果
     */
    @SuppressWarnings("unused")
    private DynamicObjectCollection getData0() {
        //查询cache信息
        CacheInfo cacheInfo = getCacheInfo();
        //根据缓存情况确定需要查询的范围
        QueryInfo queryInfo = getQueryInfo(cacheInfo);
        // isCacheContainAll and cacheContainRange come from getQueryInfo; when neither is set,
        // including while another request is still writing the cache, the page is built from a
        // fresh window.
        if(queryInfo.isCacheContainAll) {
            //从缓存取出
            return getResultAllInCache(cacheInfo, queryInfo);
        }else if(queryInfo.cacheContainRange != null) {
            return getResultCacheCotain(cacheInfo, queryInfo);
        }else {
            return getResultNoCache(cacheInfo,queryInfo);
        }
    }
    
	/**
	 * 实体为QueryEntityType和没有开启二级排序走老逻辑
	 */
	private DynamicObjectCollection defaultGetData() {
		ORM orm = ORM.create();
		orm.setDataEntityType(queryBuilder.getEntityName(), queryBuilder.getEntityType());
		DataSet ds = null;
		// 查询字段需包含排序字段，否则后续无法处理排序逻辑
		String selectFields = getSelectFields();
		if ((queryBuilder.getEntityType() instanceof QueryEntityType)) {
			QueryEntityType qet = (QueryEntityType) queryBuilder.getEntityType();
			// 第三个参数isRemoveDup为true，去除重复数据
			ds = qet.getQueryDataSet(queryBuilder, queryBuilder.getSelectFields(), true);
		} else {
			// With isNeedResum the order by is an empty string, so the database applies no sort;
			// start and limit make the database return exactly the requested page.
			ds = orm.queryDataSet(this.getClass().getName(), queryBuilder.getEntityName(), selectFields,
					queryBuilder.getFilters(), queryBuilder.isNeedResum() ? "" : queryBuilder.getOrderBys(),
					queryBuilder.getStart(), queryBuilder.getLimit(), WithEntityEntryDistinctable.get());// start和limit用于数据库分页
		}
		RowMeta rowMeta = ds.getRowMeta();
		RowsResult rowsResult = getRowsResult(ds);
		DynamicObjectCollection collection = getDynamicCollection(rowsResult.getDealRows(), null, rowMeta, queryBuilder);
		setQueryResult(collection, 0, 0, queryBuilder, rowsResult.getSummaryResults());
		return collection;
	}

	/**
	 * 读取RowsResult，读取后关闭数据集
	 */
	private RowsResult getRowsResult(DataSet ds) {
		// Closing in finally releases the data set even when reading its rows throws.
		try {
			return getRowsResult(ds, queryBuilder);
		} finally {
			ds.close();
		}
	}

	/**
	 * Returns the select list plus the bare name of every order-by item, lowercased and stripped
	 * of its direction, so the in-memory sorts find their columns. Example: select "id,billno"
	 * with order by "id asc, entry.seq desc" yields id, billno and entry.seq. The HashSet drops
	 * exact duplicates but does not keep column order.
	 */
	private String getSelectFields() {
		Set<String> selectFieldSet = new HashSet<>(16);
		for (String field : queryBuilder.getSelectFields().split(",")) {
			selectFieldSet.add(field);
		}
		String orderByStr = queryBuilder.getOrderBys();
		if (!StringUtil.isEmpty(orderByStr)) {
			String[] tempStrs = orderByStr.trim().split(",");
			for (String temp : tempStrs) {
				selectFieldSet.add(temp.trim().split(" ")[0].toLowerCase());
			}
		}
		return Joiner.on(',').join(selectFieldSet);
	}
    
    /**
     * 情况三，缓存中没有记录，查询数据并初始化缓存
     */
    @SuppressWarnings("resource")
    private DynamicObjectCollection getResultNoCache(CacheInfo cacheInfo, QueryInfo queryInfo) {
        // The window is ordered only by header items, and the first one is the header primary key,
        // so all rows of one bill sit next to each other and a window edge can cut at most its
        // first and its last bill.
        DataSet dataSet = getDataSetOrderByHeader(queryInfo.queryStartIndex,queryInfo.queryLimit);
        // The copy is read and sorted here; the original stays unread in header order so it can be
        // handed to the cache writer below.
        DataSet dataSetCopy = dataSet.copy();
        RowMeta rowMeta = dataSetCopy.getRowMeta();
        int pageStartIndex = this.queryBuilder.getStart();
        int pageLimit = this.queryBuilder.getLimit();
        // Inclusive page end: start 20 and limit 10 give rows 20 to 29.
        int pageEndIndex = pageStartIndex + pageLimit-1;
        String headPkField = getHeadPkField();
        Object firstId = null;
        Object lastId = null;
        boolean firstIdNeedQuery = false;
        // Starts true: if the data ends before a row with another id follows the page end, the
        // last bill may go on past the window and must be reloaded.
        boolean lastIdNeedQuery = true;
        List<Row> pageRows = new ArrayList<Row>(pageLimit);
        int indexFlag = 0;//queryInfo.queryStartIndex + indexFlag：当前行在查询结果中的索引
        
        // Sorting by all order-by items keeps bills in primary key order, because the key leads,
        // and orders the entry rows inside each bill.
        dataSetCopy=dataSetCopy.orderBy(this.queryBuilder.getOrderBys().split(","));
        
        l1:while(dataSetCopy.hasNext()) {
            Row row = RowUtil.persist(dataSetCopy.next());
            if(indexFlag == 0) {
                //取查询结果的第一个id
                firstId = row.get(headPkField);
            }
            int rowQueryIndex = queryInfo.queryStartIndex + indexFlag;
            // Only rows whose window index falls inside the page are kept; earlier rows are just
            // counted, and reaching the page end stops the loop.
            if(rowQueryIndex>=pageStartIndex && rowQueryIndex<=pageEndIndex) {
                //page_start_index~page_end_index
                pageRows.add(row);
                // If the page's first row belongs to the window's first bill, that bill may have
                // begun before the window, so the rows seen here may not be the right ones in
                // entry order.
                if(rowQueryIndex==pageStartIndex) {
                    if(firstId.equals(row.get(headPkField))) {
                        firstIdNeedQuery = true;
                    }
                }
                if(rowQueryIndex==pageEndIndex) {
                    lastId = row.get(headPkField);
                    //跳过与本页最后id相同的记录，结果集结束时最后id的数据可能不完整
                    Row lastRow;
                    // Reads ahead past the page: a row with another id proves the last bill is
                    // whole in the window, while running out of rows leaves lastIdNeedQuery true.
                    do {
                        if(!dataSetCopy.hasNext()) {
                            break l1;
                        }
                        lastRow = RowUtil.persist(dataSetCopy.next());
                    } while(lastId.equals(lastRow.get(headPkField)));
                    //后面出现不同id，不需要再去查
                    lastIdNeedQuery = false;
                    break;
                }
            }
            indexFlag++;
        }
        // A window starting at 0 cannot cut its first bill, so the bill is reloaded only for a
        // later start. Example: the page holds 3 rows of a 5-row bill; they are removed, the bill
        // is reloaded and sorted, and the queue of capacity 3 keeps its last 3 rows, which go in
        // front of the rest of the page.
        if(firstIdNeedQuery&&queryInfo.queryStartIndex>0) {
            //重新查出第一条id的数据，按分录排序后取本页需要的最后几条
            int pageFirstIdSize = 0;
            Iterator<Row> itr = pageRows.iterator();
            while(itr.hasNext()) {
                Row row = itr.next();
                if(firstId.equals(row.get(headPkField))) {
                    itr.remove();
                    pageFirstIdSize++;
                }
            }
            DataSet firstIdDs = null;
            // 只保留最后pageFirstIdSize条记录
            @SuppressWarnings("rawtypes")
			EvictingQueue queue = EvictingQueue.create(pageFirstIdSize);
            try {
                firstIdDs = getDataSetByIDs(new Object[] {firstId});
                // The reload has no order by, so all rows of this one bill are sorted by the entry
                // items alone.
                firstIdDs = firstIdDs.orderBy(entryOrderFields.toArray(new String[0]));
                for (Row row : firstIdDs) {
                    queue.add(RowUtil.persist(row));
                }
            }finally {
                if(firstIdDs!=null) {
                    firstIdDs.close();
                }
            }
            List<Row> pageFirstIdList = new ArrayList<>(pageFirstIdSize);
            for (@SuppressWarnings("unchecked")
			Iterator<Row> iterator = queue.iterator(); iterator.hasNext();) {
                Row row = iterator.next();
                pageFirstIdList.add(row);
            }
            pageFirstIdList.addAll(pageRows);
            pageRows = pageFirstIdList;
        }
        // The page-end bill is replaced by the head of the whole bill in entry order: as many rows
        // as it had on the page, or fewer if the reload returns fewer.
        if(lastId!=null&&lastIdNeedQuery) {
            //重新查出最后一条id的数据，按分录排序后取本页需要的前几条
            int pageLastIdSize = 0;
            Iterator<Row> itr = pageRows.iterator();
            while(itr.hasNext()) {
                Row row = itr.next();
                if(lastId.equals(row.get(headPkField))) {
                    itr.remove();
                    pageLastIdSize++;
                }
            }
            DataSet lastIdDs = null;
            try {
                lastIdDs = getDataSetByIDs(new Object[] {lastId});
                //按分录排序字段排序
                lastIdDs = lastIdDs.orderBy(entryOrderFields.toArray(new String[0]));
                for (int i = 0; i < pageLastIdSize; i++) {
                    if(lastIdDs.hasNext()) {
                        pageRows.add(RowUtil.persist(lastIdDs.next()));
                    }
                }
            }finally {
                if(lastIdDs!=null) {
                    lastIdDs.close();
                }
            }
        }
        dataSetCopy.close();
        // While the state is "run" another request is already writing the cache, so this window is
        // only closed; otherwise the header-ordered original goes to asynCacheData, which closes
        // it.
        if(!"run".equals(cacheInfo.cacheState )) {
            //异步缓存按单据头排序的查询结果
            asynCacheData(cacheInfo,queryInfo,dataSet);
        }else {
            dataSet.close();
        }
        //pageRows已按本页范围处理，无需再截取
        RowsResult rowsResult = getRowsResult(pageRows, rowMeta);
        DynamicObjectCollection collection = getDynamicCollection(rowsResult.getDealRows(), null, rowMeta, queryBuilder);
        setQueryResult(collection, 0, 0, queryBuilder, rowsResult.getSummaryResults());
        return collection;
    }

    /**
     * The rows are copied before the finally block closes the data set, so the runner can read
     * them later on another thread.
     */
    private void asynCacheData(CacheInfo cacheInfo, QueryInfo queryInfo, DataSet dataSet) {
        try {
            RowMeta rowMeta = dataSet.getRowMeta();
            List<Row> cacheRows = new ArrayList<>();
            for (Row row : dataSet) {
                cacheRows.add(RowUtil.persist(row));
            }
            // The RequestContext captured here on the request thread is set again on the worker
            // thread in SqlRunner.run.
            es.execute(ThreadLifeCycleManager.wrapRunnable(new SqlRunner(RequestContext.get(), queryBuilder, cacheInfo,
                    queryInfo, rowMeta, cacheRows.iterator())));
        } finally {
            dataSet.close();
        }
    }

    /**
     * Background task that turns one header-ordered window into a cached data set and records its
     * state and inclusive index range in the page cache map.
     */
    class SqlRunner implements Runnable {
        RequestContext rc;
        private CacheInfo cacheInfo;//缓存信息
        private QueryInfo queryInfo;//查询范围
        private RowMeta rowMeta;
        private Iterator<Row> orderHeadRowIterator;
        /**
         * The runnerQueryBuider argument is not stored; cacheData reads the enclosing instance's
         * queryBuilder and helper methods.
         */
        public SqlRunner(RequestContext rc, QueryBuilder runnerQueryBuider, CacheInfo cacheInfo, QueryInfo queryInfo,
                RowMeta rowMeta, Iterator<Row> orderHeadRowIterator) {
            super();
            this.rc = rc;
            this.cacheInfo = cacheInfo;
            this.queryInfo = queryInfo;
            this.rowMeta = rowMeta;
            this.orderHeadRowIterator = orderHeadRowIterator;
        }
        @Override
        public void run() {
            // The context must be in place before any cache or database call made by cacheData.
            RequestContext.copyAndSet(rc);
            try {
                cacheData();
            } catch (RuntimeException e) {
                // On failure the state leaves "run", so a later request can write the cache again.
                putCacheState("nocache");
                throw e;
            }
        }
        /**
         * Writes a map holding only the state key under the list's cache key, with the page cache
         * timeout.
         */
        private void putCacheState(String state) {
            Map<String,String> map = new HashMap<>();
            map.put(cacheInfo.mapPrefix + MIDDLE + "BILLLIST_cacheState",  state);
            cacheMap(cacheInfo.cacheKey, map);
        }
        private void cacheData() {
            Map<String,String> map = new HashMap<>();
            // "run" is written first so that concurrent requests see a write in progress:
            // getQueryInfo then widens their window and getResultNoCache does not cache it again.
            putCacheState("run");
            String headPKField = getHeadPkField();
            DataSetBuilder cacheDsBuilder = Algo.create(this.getClass().getName()).createDataSetBuilder(rowMeta);
            Object firstId = null;
            List<Row> firstIDRows = new ArrayList<>(10);
            Object lastId = null;
            List<Row> lastIDRows = new ArrayList<>(10);
            int dataCount = 0;
            // Rows arrive in header order with each bill's rows adjacent. The first bill is held
            // in firstIDRows and the current bill in lastIDRows; when a new id appears, the
            // previous current bill is known to be whole and goes to the builder. After the loop
            // the builder holds every middle bill, while the first and last bill wait for the edge
            // checks below; a window with one bill leaves lastId null.
            while(orderHeadRowIterator.hasNext()) {
                Row row = orderHeadRowIterator.next();
                Object id = row.get(headPKField);
                if(dataCount == 0) {
                    firstId = id;
                }
                if(firstId.equals(id)) {
                    firstIDRows.add(row);
                }else if(lastId != null && lastId.equals(id)) {
                    lastIDRows.add(row);
                }else {
                    //将之前的lastIDRows全部缓存
                    for (Row lastRow : lastIDRows) {
                        cacheDsBuilder.append(lastRow);
                    }
                    lastId = id;
                    lastIDRows.clear();
                    lastIDRows.add(row);
                }
                dataCount++;
            }
            // Both bounds start as the window's inclusive indexes and are widened below when an
            // edge bill is reloaded whole.
            int cacheStartIndex = queryInfo.queryStartIndex;
            int cacheEndIndex = queryInfo.queryStartIndex + dataCount -1;
            // An empty window writes back the state read before this run, so the map does not stay
            // at "run".
            if(dataCount == 0) {
                putCacheState(cacheInfo.cacheState);
                return;
            }
            //处理完再清除原有的缓存数据
            if(StringUtils.isNotEmpty(cacheInfo.dataCacheId)) {
                removeCacheData(cacheInfo.dataCacheId );
            }
            // The first bill may have been cut off at the window start in any window, and is then
            // reloaded whole. Only a full window can also have been cut off at the end; a shorter
            // result means the window reached the end of the data.
            if(firstId!=null && queryInfo.firstIdNeedQuery) {
                //重新查询第一条单据的全部数据
                DataSet firstIdDs = getDataSetByIDs(new Object[] {firstId});
                try {
                    int firstIdCount = 0;
                    for (Row row : firstIdDs) {
                        //加进缓存的row需要持久化
                        cacheDsBuilder.append(RowUtil.persist(row));
                        firstIdCount++;
                    }
                    // The cache start moves back by the first bill's rows that lay before the
                    // window: window start 1000 and a 5-row bill with 2 rows in the window give
                    // 1000 - (5 - 2) = 997.
                    cacheStartIndex -= firstIdCount-firstIDRows.size();
                }finally {
                    if(firstIdDs!=null) {
                        firstIdDs.close();
                    }
                }
            }else {
                //不需要重新查询
                for (Row row : firstIDRows) {
                    cacheDsBuilder.append(row);
                }
            }
            if(dataCount == queryInfo.queryLimit ) {
                //结果集达到查询条数，首尾单据的数据可能不完整
                if(lastId!=null && queryInfo.lastIdNeedQuery) {
                    //重新查询最后一条单据的全部数据
                    DataSet lastIdDs = getDataSetByIDs(new Object[] {lastId});
                    try {
                        int lastIdCount = 0;
                        for (Row row : lastIdDs) {
                            cacheDsBuilder.append(RowUtil.persist(row));
                            lastIdCount++;
                        }
                        // The cache end moves forward by the last bill's rows past the window:
                        // window end 1999 and a 4-row bill with 1 row in the window give 1999 + 3
                        // = 2002.
                        cacheEndIndex += lastIdCount - lastIDRows.size();
                    }finally {
                        if(lastIdDs!=null) {
                            lastIdDs.close();
                        }
                    }
                }else {
                    //不需要重新查询
                    for (Row row : lastIDRows) {
                        cacheDsBuilder.append(row);
                    }
                }
            }else {
                //结果集小于查询条数，说明已查到结果末尾
                for (Row row : lastIDRows) {
                    cacheDsBuilder.append(row);
                }
                //从头查询且已到末尾，缓存包含全部数据
                if(queryInfo.queryStartIndex == 0) map.put(cacheInfo.mapPrefix + MIDDLE + "BILLLIST_cacheCotainAllPage", "true");
            }
            DataSet cacheDataSet = cacheDsBuilder.build();
            // Rows were appended middle bills first, then the first and last bill, so the full
            // order by is applied to put them back in list order, matching the index range stored
            // below.
            cacheDataSet = cacheDataSet.orderBy(queryBuilder.getOrderBys().split(","));
            String cacheID = cacheDataSet(cacheDataSet);
            // State "end", the cache id and the index range go out in one map; the all-pages flag
            // is in it only when it was set above.
            map.put(cacheInfo.mapPrefix + MIDDLE + "BILLLIST_cacheState",  "end");
            map.put(cacheInfo.mapPrefix + MIDDLE + "BILLLIST_cacheId", cacheID);
            map.put(cacheInfo.mapPrefix + MIDDLE + "BILLLIST_startIndex", String.valueOf(cacheStartIndex));
            map.put(cacheInfo.mapPrefix + MIDDLE + "BILLLIST_endIndex", String.valueOf(cacheEndIndex));
            cacheMap(cacheInfo.cacheKey, map);
        }
    }
    /**
     * 情况二：查询范围被缓存部分包含，分为缓存在页头和缓存在页尾两种，
     * 缓存部分从缓存取出，其余部分查询后按排序字段排序并拼接
     */
    @SuppressWarnings({"resource", "unused"})
    private DynamicObjectCollection getResultCacheCotain(CacheInfo cacheInfo, QueryInfo queryInfo) {
        DataSet dataSet = getDataSetOrderByHeader(queryInfo.queryStartIndex,queryInfo.queryLimit);
        RowMeta rowMeta = dataSet.getRowMeta();
        DataSet dataSetCopy = dataSet.copy();
        
        dataSetCopy = dataSetCopy.orderBy(this.queryBuilder.getOrderBys().split(","));
        
        int pageStartIndex = this.queryBuilder.getStart();
        int pageLimit = this.queryBuilder.getLimit();
        String headPkField = getHeadPkField();
        // cacheContainRange is the inclusive part of the page that is already cached, read at an
        // offset from the cache start. Example: cache 900..1999 and page 1950..2049 give the range
        // 1950..1999, 50 rows from offset 1050, and 50 rows left to fill from the window.
        int startContainIndex = queryInfo.cacheContainRange.lowerEndpoint();
        int endContainIndex = queryInfo.cacheContainRange.upperEndpoint();
        int cotianLimit = endContainIndex - startContainIndex + 1;
        //去掉缓存中已有的条数
        pageLimit -= cotianLimit;
        List<Row> pageRows = new ArrayList<Row>(this.queryBuilder.getLimit());
        CachedDataSet cds = Algo.getCacheDataSet(cacheInfo.dataCacheId );
        List<Row> rows = cds.getList(startContainIndex - cacheInfo.startIndex , cotianLimit);
        // Cache at the page head: the window begins right after the cached part, so its first rows
        // continue the page.
        if(startContainIndex == pageStartIndex) {
            //缓存在页头
            pageRows.addAll(rows);//先加入缓存数据
            pageStartIndex=endContainIndex+1;
            Object pageLastId = null;
            boolean pageLastIdNeedQuery = true;
            // Takes up to pageLimit rows from the sorted window. At the last one it reads ahead as
            // getResultNoCache does; when the data ends, the continue just finishes the loop with
            // pageLastIdNeedQuery still true.
            l1:for (int i = 0; i < pageLimit; i++) {
                if(dataSetCopy.hasNext()) {
                    Row row = RowUtil.persist(dataSetCopy.next());
                    pageRows.add(row);
                    if(i==pageLimit-1) {
                        pageLastId = row.get(headPkField);
                        Row lastRow;
                        do {
                            if(!dataSetCopy.hasNext()) {
                                continue l1;
                            }
                            lastRow = RowUtil.persist(dataSetCopy.next());
                        } while(pageLastId.equals(lastRow.get(headPkField)));
                        //后面出现不同id，就不用重新查询
                        pageLastIdNeedQuery=false;
                    }
                }else {
                    break;
                }
            }
            // The page-end bill is reloaded and sorted by the full order by (one id, so in effect
            // by its entry items), and its first rows replace those that were on the page.
            if(pageLastId!=null&&pageLastIdNeedQuery) {
                // 重新查出最后一条单据id的数据，排序后取本页需要的前几条
                Iterator<Row> itr = pageRows.iterator();
                int pageLastIdSize = 0;
                while (itr.hasNext()) {
                    Row row = itr.next();
                    if(pageLastId.equals(row.get(headPkField))) {
                        itr.remove();
                        pageLastIdSize++;
                    }
                }
                DataSet lastIdDs = null;
                try {
                    lastIdDs = getDataSetByIDs(new Object[] {pageLastId});
                    lastIdDs = lastIdDs.orderBy(this.queryBuilder.getOrderBys().split(","));
                    for (int i = 0; i < pageLastIdSize; i++) {
                        if(lastIdDs.hasNext()) {
                            pageRows.add(RowUtil.persist(lastIdDs.next()));
                        }
                    }
                }finally {
                    if(lastIdDs!=null) {
                        lastIdDs.close();
                    }
                }
            }
        }else {
            //缓存在页尾
            if(queryInfo.queryStartIndex==0) {
                //从头查询，直接取缓存前的最后pageLimit条
                dataSetCopy = dataSetCopy.limit(queryInfo.queryLimit - pageLimit, pageLimit);
                for (Row row : dataSetCopy) {
                    pageRows.add(RowUtil.persist(row));
                }
            }else {
                boolean pageFirstIdQuery = false; 
                Object pageFirstId = null;
                int pageFirstIdSize = 0;
                // For a later window start, rows at or after the page start are kept, except those
                // of the window's first bill. These are only counted, because the window may have
                // cut that bill; the last count rows of the whole bill are then put in front.
                for (int i=0;dataSetCopy.hasNext();i++) {
                    Row row = RowUtil.persist(dataSetCopy.next());
                    if(i == 0) {
                        //取查询结果的第一个id
                        pageFirstId = row.get(headPkField);
                    }
                    if(queryInfo.queryStartIndex + i>= pageStartIndex) {
                        if(pageFirstId.equals(row.get(headPkField))) {
                            pageFirstIdSize++;
                            pageFirstIdQuery = true;
                        }else {
                            pageRows.add(row);
                        }
                    }
                }
                if(pageFirstId!=null&&pageFirstIdQuery) {
                    DataSet firstIdDs = null;
                    try {
                        firstIdDs = getDataSetByIDs(new Object[] {pageFirstId});
                        firstIdDs = firstIdDs.orderBy(this.queryBuilder.getOrderBys().split(","));
                        @SuppressWarnings("rawtypes")
						EvictingQueue queue = EvictingQueue.create(pageFirstIdSize);
                        for (Row row : firstIdDs) {
                            queue.add(RowUtil.persist(row));
                        }
                        List<Row> pageFirstIdRows = new ArrayList<Row>(pageLimit);
                        for (@SuppressWarnings("unchecked")
						Iterator<Row> iterator = queue.iterator(); iterator.hasNext();) {
                            Row row = iterator.next();
                            pageFirstIdRows.add(row);
                        }
                        pageFirstIdRows.addAll(pageRows);
                        pageRows=pageFirstIdRows;
                    }finally {
                        if(firstIdDs!=null) {
                            firstIdDs.close();
                        }
                    }
                }
            }
            //最后加入缓存数据
            pageRows.addAll(rows);
        }
        //异步缓存按单据头排序的查询结果
        asynCacheData(cacheInfo,queryInfo,dataSet);
        // This handler always hands the window to the cache writer, which builds a new cache
        // around it and closes the current one.
        RowsResult rowsResult = getRowsResult(pageRows, rowMeta);
        DynamicObjectCollection collection = getDynamicCollection(rowsResult.getDealRows(), null, rowMeta, queryBuilder);
        setQueryResult(collection, 0, 0, queryBuilder, rowsResult.getSummaryResults());
        return collection;
    }
    /**
     * 情况一：查询范围全部在缓存中，直接从缓存取出
     */
    private DynamicObjectCollection getResultAllInCache(CacheInfo cacheInfo, QueryInfo queryInfo) {
        CachedDataSet cds = Algo.getCacheDataSet(cacheInfo.dataCacheId);
        RowMeta rowMeta = cds.getRowMeta();
        // The offset is relative to the cache start: page 300 with a cache from 297 reads from
        // offset 3. Here queryInfo still holds the page start and limit, since getQueryInfo
        // changes them only in the other branches.
        List<Row> rows = cds.getList(queryInfo.queryStartIndex - cacheInfo.startIndex, queryInfo.queryLimit);
        RowsResult rowsResult = getRowsResult(rows, rowMeta);
        DynamicObjectCollection collection = getDynamicCollection(rowsResult.getDealRows(), null, rowMeta, queryBuilder);
        setQueryResult(collection, 0, 0, queryBuilder, rowsResult.getSummaryResults());
        return collection;
    }
    /**
     * Name of the main entity's primary key property; used to group rows by bill and as the
     * required first order-by item.
     */
    private String getHeadPkField() {
        return this.queryBuilder.getEntityType().getPrimaryKey().getName();
    }
    /**
     * Loads all rows of the given bills with the same select fields. Only the primary key filter
     * is applied, not the builder's filters, and there is no order by, so each caller sorts the
     * result itself.
     */
    private DataSet getDataSetByIDs(Object[] ids) {
        String headPkField = getHeadPkField();
        QFilter filter = new QFilter(headPkField, "in", ids);
        ORM orm = ORM.create();
        orm.setDataEntityType(queryBuilder.getEntityName(), queryBuilder.getEntityType());
        String selectFields = getSelectFields();

        return orm.queryDataSet(this.getClass().getName(), queryBuilder.getEntityName(), selectFields,
                new QFilter[]{filter},null, -1, WithEntityEntryDistinctable.get());

    }


    /**
	 * 根据缓存信息决定需要查询的范围，尽量避免重复查询，减少查询的消耗。
	 */
	private QueryInfo getQueryInfo(CacheInfo cacheInfo) {
        QueryInfo queryInfo = new QueryInfo();
        int queryStartIndex = this.queryBuilder.getStart();
        int queryLimit = this.queryBuilder.getLimit();
        int batchQuerySize = getBatchQuerySize();
        // With a finished cache ("end"), the window is placed next to or around the cached range
        // so that the cached rows are not queried again.
        if("end".equals(cacheInfo.cacheState)) {
            int queryEndIndex = queryStartIndex + queryLimit - 1;
            Range<Integer> cacheRange = Range.closed(cacheInfo.startIndex, cacheInfo.endIndex);
            // cacheContainAllPage is set only for a cache that starts at index 0 and reached the
            // end of the data, so any page is served from it.
            if(cacheInfo.cacheContainAllPage || cacheRange.encloses(Range.closed(queryStartIndex, queryEndIndex))) {
                queryInfo.isCacheContainAll = true;
            }else {
                //找出查询范围中被缓存包含的索引
                List<Integer> containIndexs = new ArrayList<>();
                // Checks each page index; because both ranges are intervals, the covered indexes
                // form one unbroken run.
                for (int i = queryStartIndex; i <= queryEndIndex; i++) {
                    if(cacheRange.contains(i)) {
                        containIndexs.add(i);
                    }
                }
                if(!containIndexs.isEmpty()) {
                    int startContainIndex = containIndexs.get(0);
                    int endContainIndex = containIndexs.get(containIndexs.size() - 1);
                    // If the first covered index is the cache start and the page starts before it,
                    // the cache covers the end of the page and the window is filled from before it
                    // up to the cache start.
                    if(startContainIndex == cacheInfo.startIndex && startContainIndex > queryStartIndex) {
                        //缓存在页尾，向前查询到缓存起点
                        queryStartIndex -= batchQuerySize;
                        if(queryStartIndex <= 0) {
                            queryStartIndex = 0;
                        }else {
                            queryInfo.firstIdNeedQuery = true;
                        }
                        // The window ends right before the cache: page 950..1049, cache 1000..3000
                        // and batch 1000 give start 0 and limit 1000.
                        queryLimit = startContainIndex - queryStartIndex;
                    }else {
                        //缓存在页头，从缓存终点往后查询
                        queryStartIndex = endContainIndex + 1;
                        // After a cached head, one batch is read from the first uncached index;
                        // its last bill may be cut, so it is flagged for reloading.
                        queryLimit = batchQuerySize;
                        queryInfo.lastIdNeedQuery = true;
                    }
                    queryInfo.cacheContainRange = Range.closed(startContainIndex, endContainIndex);
                }else if(queryEndIndex < cacheInfo.startIndex) {
                    //查询范围在缓存之前
                    queryStartIndex -= batchQuerySize;
                    if(queryStartIndex <= 0) {
                        queryStartIndex = 0;
                    }else {
                        queryInfo.firstIdNeedQuery = true;
                    }
                    // One batch on each side of the page: page 2000..2049 with batch 1000 gives
                    // start 1000 and limit 2050, that is 1000..3049.
                    queryLimit = 2*batchQuerySize + queryLimit;
                    // The last bill is flagged only if the window ends at or before the cache
                    // start.
                    if((queryLimit-1+queryStartIndex) <= cacheInfo.startIndex) {
                        queryInfo.lastIdNeedQuery = true;
                    }
                }else {
                    //查询范围在缓存之后
                    queryStartIndex -= batchQuerySize;
                    // A window that would reach back into the cache starts at the first index
                    // after it instead, and its first bill is then not flagged.
                    if(queryStartIndex <= cacheInfo.endIndex) {
                        queryStartIndex = cacheInfo.endIndex + 1;
                    }else {
                        queryInfo.firstIdNeedQuery = true;
                    }
                    queryLimit = 2*batchQuerySize + queryLimit;
                    queryInfo.lastIdNeedQuery = true;
                }
            }
        }else if("run".equals(cacheInfo.cacheState )){
            // While another request writes the cache, the window spans the previous, current and
            // next page: page 100..149 gives start 50 and limit 150.
            queryStartIndex -= queryLimit; 
            if(queryStartIndex <= 0) {
                queryStartIndex=0;
            }else {
                queryInfo.firstIdNeedQuery = true;
            }
            queryLimit *= 3;
            queryInfo.lastIdNeedQuery = true;
        }else {
            // No usable cache ("nocache", or no state stored for this control key): one batch on
            // each side of the page, with the start clamped at 0.
            queryStartIndex -= batchQuerySize;
            if(queryStartIndex <= 0) {
                queryStartIndex = 0;
            }else {
                queryInfo.firstIdNeedQuery = true;
            }
            queryLimit = 2*batchQuerySize + queryLimit;
            queryInfo.lastIdNeedQuery = true;

        }
        queryInfo.queryLimit = queryLimit;
        queryInfo.queryStartIndex = queryStartIndex;
        return queryInfo;
    }

    /**
     * Examples: page size 20 gives 1000, 300 gives 1500, 3000 gives 6000 and 8000 gives 8000.
     */
    private int getBatchQuerySize() {
        //根据分页大小确定批量查询条数：100以下为1000，1000以下为5倍，5000以下为2倍，其余为分页大小
        int pageSize = this.queryBuilder.getLimit();
        int querySize;
        if(pageSize<=100) {
            querySize = 1000;
        }else if(pageSize<=1000) {
            querySize = 5*pageSize;
        }else if(pageSize<=5000) {
            querySize = 2*pageSize;
        }else {
            querySize = pageSize;
        }
        return querySize;
    }
    /**
     * All lists under one cache key share one map, keyed by PageRowCacheUtils.getCacheKey; the
     * entries of one control are told apart by the control key prefix, which is "" when there is
     * none.
     */
    private CacheInfo getCacheInfo() {
        String cacheKey = PageRowCacheUtils.getCacheKey();
        Map<String,String> allCachemap = getCacheMap(cacheKey);
        String controlKey = PageRowCacheUtils.getControlKey();
        String cacheMapKeyPrefix =  StringUtil.isEmpty(controlKey)?"":controlKey;    
        CacheInfo cacheInfo = new CacheInfo();
        cacheInfo.cacheKey = cacheKey;
        cacheInfo.mapPrefix = cacheMapKeyPrefix;
        // A map without this prefix's state leaves cacheState null, which getQueryInfo treats like
        // "nocache".
        if(allCachemap == null||allCachemap.isEmpty()) {
            cacheInfo.cacheState = "nocache";
        }else {
            String cacheState = allCachemap.get(cacheMapKeyPrefix + MIDDLE + "BILLLIST_cacheState");
            cacheInfo.cacheState = cacheState;
            // The index range, cache id and all-pages flag are read only for a finished cache;
            // missing values keep the defaults 0, 0, null and false.
            if("end".equals(cacheState)){
                String cacheIdString = allCachemap.get(cacheMapKeyPrefix + MIDDLE + "BILLLIST_cacheId" );
                if(!StringUtil.isEmpty(cacheIdString)) {
                    cacheInfo.dataCacheId = cacheIdString;
                }
                String startIndexString = allCachemap.get(cacheMapKeyPrefix + MIDDLE +"BILLLIST_startIndex");
                if(!StringUtil.isEmpty(startIndexString)) {
                    cacheInfo.startIndex = Integer.parseInt(startIndexString);
                }
                String endIndexString = allCachemap.get(cacheMapKeyPrefix + MIDDLE +"BILLLIST_endIndex");
                if(!StringUtil.isEmpty(endIndexString)) {
                    cacheInfo.endIndex = Integer.parseInt(endIndexString);
                }
                if("true".equals(allCachemap.get(cacheMapKeyPrefix + MIDDLE +"BILLLIST_cacheCotainAllPage"))) {
                    cacheInfo.cacheContainAllPage= true;
                }
            }
        }
       
        return cacheInfo;
    }
    /**
     * Snapshot of one list's cache entry: cacheState is "nocache", "run", "end" or null, and
     * startIndex and endIndex are the inclusive list indexes held by the cached data set
     * dataCacheId.
     */
    class CacheInfo{
        String cacheKey;
        String mapPrefix;
        boolean cacheContainAllPage = false;
        String cacheState;
        int startIndex = 0;
        int endIndex = 0;
        String dataCacheId;
    }
    /**
     * Window to query plus flags: firstIdNeedQuery and lastIdNeedQuery mark when the window's
     * first or last bill may be cut and must be reloaded whole, and cacheContainRange is set only
     * when part of the page is cached.
     */
    class QueryInfo{
        boolean isCacheContainAll = false;
        com.google.common.collect.Range<Integer> cacheContainRange;
        int queryStartIndex = 0;
        int queryLimit= 0;
        boolean firstIdNeedQuery = false;
        boolean lastIdNeedQuery = false;
    }
    /**
     * 按单据头排序字段查询
     */
    @SuppressWarnings("resource")
    private DataSet getDataSetOrderByHeader(int start,int limit) {
        // Pages in the database by the header items only, so start and limit are row indexes in
        // the header-ordered list, and every row of a bill shares its header values.
        ORM orm = ORM.create();
        orm.setDataEntityType(queryBuilder.getEntityName(), queryBuilder.getEntityType());
        String selectFields = getSelectFields();
        String headerOrderBys = Joiner.on(',').join(hederOrderFields);
        return orm.queryDataSet(this.getClass().getName(), queryBuilder.getEntityName(), 
                selectFields, queryBuilder.getFilters(), headerOrderBys , start, limit, WithEntityEntryDistinctable.get());
    }
    private void parseOrderBy() {
		// 区分单据头和分录的排序字段，第一个排序字段须为单据头主键
		String orderByStr = queryBuilder.getOrderBys();
		MainEntityType mainEntityType = (MainEntityType)queryBuilder.getEntityType();
		if (!StringUtil.isEmpty(orderByStr)) {
			int index = 0;
			// Each item is classed by its lowercased field name: a dotted path is split and each
			// part looked up on the main entity, and any part that is an entry property makes it
			// an entry item.
			for (String orderField : orderByStr.trim().split(",")) {
				boolean isEntryProp = false;
				String tempField = orderField.trim().split(" ")[0].toLowerCase(); //转小写，防止后面的比较因为大小写问题不相等
				//第一个排序字段不是主表主键，则不开启二次排序
				if(index == 0 && !getHeadPkField().equalsIgnoreCase(tempField)) return;
			    // Returning before this point leaves both lists empty on their first use, which
			    // turns the second sort off.
			    index++;
				for (String part : tempField.split("\\.")) {//加双反斜杠，匹配点，否则代表任意字符
					DynamicProperty dp = mainEntityType.getProperty(part);
					if (dp instanceof EntryProp) {
						isEntryProp=true;
						break;
					}
				}
				if(isEntryProp) {
				    // Duplicates are checked on the item as written, direction included, so "id"
				    // and "id desc" would both be kept.
				    if (!entryOrderFields.contains(orderField)) {
				        entryOrderFields.add(orderField);
				    }
				}else {
                    if (!hederOrderFields.contains(orderField)) {
                        hederOrderFields.add(orderField);
                    }
				}
			}
		}
    }

    private Map<String, String> getCacheMap(String cacheKey) {
        // Reads the whole map stored under the key in the shared "form-pagecache" distributed
        // cache; getCacheInfo treats null and empty alike.
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("form-pagecache");
        return cache.getAll(cacheKey);
    }
	/**
	 * Adds summary values and an optional sequence column to rows that are already in page order.
	 */
	private RowsResult getRowsResult(List<Row> rows, RowMeta rowMeta) {
		// 查合计结果
		Map<String, SummaryResult> sumResultsMap = getSumResultsMap(queryBuilder);
		List<Row> dealRows = new ArrayList<Row>();
		QueryUtils queryUtils = new QueryUtils(queryBuilder);
		int n = rowMeta.getFieldCount();
		// 生成字段映射
		Map<String, Mapper> mappers = getMappers(queryBuilder, rowMeta, n);
		// 序号
		String seqFieldStr = queryBuilder.getSeqField();
		// An empty seq field name means no sequence column is added and rows pass through
		// unchanged.
		boolean seqIsEntity = StringUtil.isEmpty(seqFieldStr);
		RowMeta seqRowMeta = null;
		// 序号起始值
		int seqIndex = queryBuilder.getStart() + 1;
		
		// Numbering starts at the builder's start plus one: start 40 numbers the rows 41, 42 and
		// so on.
		if (!seqIsEntity) {
			// 增加序号字段
			seqRowMeta = rowMetaAddField(rowMeta, seqFieldStr, DataType.IntegerType);
		}
		// 逐行处理合计和序号
		for (Row row : rows) {
			//增加合计数据
			if (!(queryBuilder.getSumFields().isEmpty())) {
				queryUtils.addRowSummaryResult(row, mappers, sumResultsMap);
			}
			Row seqRow = null;
			if (!seqIsEntity) {
				seqRow = rowAddField(row, seqRowMeta, seqIndex);
				seqIndex++;
			}else {
				seqRow = row;
			}
			dealRows.add(seqRow);
		}
		List<SummaryResult> summaryResults = new ArrayList<SummaryResult>();
		summaryResults.addAll(sumResultsMap.values());
        return new RowsResult(dealRows, 0, summaryResults);

	}
	
    /**
     * Stores the map under the key for the page cache timeout in seconds; SqlRunner sends every
     * state update through here.
     */
    private void cacheMap(String cacheKey, Map<String, String> map) {
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("form-pagecache");
        int timeout = CacheKeyUtil.getPageCacheKeyTimeout();
        cache.put(cacheKey, map, timeout, TimeUnit.SECONDS);
    }
	   /**
	    * Copies the sorted rows into an Algo cached data set with the page cache timeout and a
	    * page size from the bos.billlist.pagesize setting (default 1000), and returns its id for
	    * the cache map.
	    */
	   private String cacheDataSet(DataSet ds) {
	        int timeout = CacheKeyUtil.getPageCacheKeyTimeout();
	        CacheHint cacheHint = new CacheHint();
	        cacheHint.setPageSize(ConfigurationUtil.getInteger("bos.billlist.pagesize", 1000));
	        cacheHint.setTimeout(timeout, TimeUnit.SECONDS);
	        CachedDataSetBuilder cacheBuilder = new CachedDataSetBuilder(ds.getRowMeta(), cacheHint, this.getClass().getSimpleName() + ".cacheData.dataset");
	        cacheBuilder.append(ds.iterator());
	        CachedDataSet cds = cacheBuilder.build();
	        return cds.getCacheId();
	    }
	    /**
	     * Closes the old cached data set by id; any failure is logged and ignored, so a lost or
	     * expired cache does not stop the new one from being stored.
	     */
	    private void removeCacheData(String cacheId) {
	        try {
	            CachedDataSet cds = Algo.getCacheDataSet(cacheId);
	            cds.close();
	        }catch(Exception e) {
	            log.error("PageRowCacheUtils clearPageRowCache" + e.getMessage());
	        }
	    }

}
