/*
 * Pages list data in two steps: first a distinct, ordered query over only the primary key columns
 * (plus summary and order-by columns), then a query that loads full rows for one page of those
 * keys by primary-key filters and puts them back into key order. On a first request the key query
 * also yields the row count, the bill count and summary totals. If the keys span more than one
 * page, they are handed to a background IdRunner that stores them in an Algo cached dataset. The
 * runner records the cache id and a state of "run" or "end" in the shared DBCostCache map. Later
 * requests whose map entry shows a finished cache read the page's keys from that dataset instead
 * of querying the key columns again. The instance fields idCacheMap and cacheSummaryResultList
 * carry state between the steps of one getResult call, and the result is published through the
 * inherited queryResult.
 */
package kd.bos.list.query.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import kd.bos.algo.Algo;
import kd.bos.algo.CacheHint;
import kd.bos.algo.CachedDataSet;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.RowMetaFactory;
import kd.bos.algo.RowUtil;
import kd.bos.algo.dataset.AbstractRow;
import kd.bos.algo.dataset.RowFactory;
import kd.bos.algo.dataset.cache.CachedDataSetBuilder;
import kd.bos.algo.util.ArrayKey;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.datamodel.FmtField;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.NumberPrecision;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.list.SummaryResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.LongProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.ksql.util.StringUtil;
import kd.bos.list.query.DBCostCache;
import kd.bos.list.query.DBCostCacheFactory;
import kd.bos.list.query.Mapper;
import kd.bos.list.query.PageRowCacheUtils;
import kd.bos.list.query.QueryUtils;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithEntityEntryDistinctable;
import kd.bos.thread.ThreadLifeCycleManager;
import kd.bos.util.ConfigurationUtil;
import kd.bos.xdb.QueryTimeout;

/**
 * Each getResult call replaces idCacheMap, so one instance should not serve overlapping calls.
 */
public class IdQuery extends Query
{
	/**
	 * Static, so every IdQuery shares it. It holds a string map per page cache key, with entries
	 * BILLLIST_cacheId, BILLLIST_cacheState, BILLLIST_billDataCount and BILLLIST_sumResults, each
	 * prefixed with the control key.
	 */
	protected static DBCostCache ics = DBCostCacheFactory.createCache();
	/**
	 * Created fresh in each getResult call because the map object is handed to ics or to an
	 * IdRunner, and the runner keeps writing into it after the request returns.
	 */
	private Map<String, String> idCacheMap;
	/**
	 * Summary totals from the latest row scan, or parsed from the cached string; passed to
	 * setQueryResult.
	 */
	private List<SummaryResult> cacheSummaryResultList = new ArrayList();

	/**
	 * Runs getResult inside a DB.timeout scope of the builder's seconds. A SQL read/write timeout
	 * becomes a KDBizException carrying a localized message that asks the user to narrow the
	 * query; any other KDException is rethrown unchanged.
	 */
	@Override
	public DynamicObjectCollection getData(QueryBuilder queryBuilder)
	{
		try
		{
			QueryTimeout timeout = DB.timeout(queryBuilder.getTimeOutSecends());
			Throwable primaryException = null;
			try {
				return getResult(queryBuilder);
			}
			catch (Throwable ex)
			{
				primaryException = ex; throw ex;
			}
			finally {
				// If closing the scope fails after getResult already failed, the close failure is
				// attached as suppressed, so the original exception is the one that propagates.
				if (timeout != null) if (primaryException != null) try { timeout.close(); } catch (Throwable closeException) { primaryException.addSuppressed(closeException); } else timeout.close();
			}
		}
		catch (KDException exception)
		{
			// Only this error code is translated; other codes keep their original exception.
			if (exception.getErrorCode() == BosErrorCode.sQLRWTimeOut)
			{
				throw new KDBizException(exception.getErrorCode(), new Object[] { ResManager.loadKDString("查询超时，请尝试缩小查询范围。", "QueryTimeOut_0", "bos-business-dao", new Object[0]) });
			}
			throw exception;
		}
	}

	/**
	 * Chooses between the cached path, taken when isCache accepts the map entry, and the query
	 * path, which scans all key rows and may start background caching. Both end in setQueryResult,
	 * so queryResult holds the collection either way.
	 */
	private DynamicObjectCollection getResult(QueryBuilder queryBuilder) {
		this.idCacheMap = new HashMap();
		String cacheKey = PageRowCacheUtils.getCacheKey();
		Map allCachemap = ics.getCacheMap(cacheKey);
		String controlKey = PageRowCacheUtils.getControlKey();

		// The control key prefix lets several list controls under one page cache key keep separate
		// entries; without a control key the prefix is the empty string.
		String mapKeyPrfix = StringUtil.isEmpty(controlKey) ? "" : controlKey;

		PageRowCacheUtils.touchFlag();
		if (isCache(allCachemap, mapKeyPrfix)) {
			String cacheId = (String)allCachemap.get(mapKeyPrfix + "BILLLIST_cacheId");
			CachedDataSet cds = Algo.getCacheDataSet(cacheId);

			// The total number of cached key rows, reported as the data count.
			int rowCount = cds.getRowCount();

			int start = queryBuilder.getStart();

			String bdcMsg = (String)allCachemap.get(mapKeyPrfix + "BILLLIST_billDataCount");

			// The bill count is stored as a string; a missing entry counts as 0.
			int billDataCount = StringUtil.isEmpty(bdcMsg) ? 0 : Integer.parseInt(bdcMsg);

			DynamicObjectCollection collection = null;

			// A start at or past the end gives an empty collection of the return type, e.g. start
			// 200 with 150 cached rows.
			if (start >= rowCount) {
				collection = new DynamicObjectCollection(queryBuilder
						.getReturnEntityType(), null);
			} else {
				// Takes this page's key rows in sorted order, e.g. start 50 and limit 50 give the
				// 51st to 100th cached rows.
				List sortLs = cds.getList(start, queryBuilder.getLimit());

				DataSet ds = getDataSetByPks(queryBuilder, sortLs);
				Throwable primaryException = null;
				try {
					// With resummation the loaded rows go through getRowsResult, which recomputes
					// the totals over them but writes nothing to idCacheMap because isNeedCache is
					// false.
					List dsLs = queryBuilder.isNeedResum() ? dataSetToRowList(mapKeyPrfix, ds, queryBuilder, false) : dataSetToRowList(ds);

					// With resummation the loaded rows already follow the order-by clause and
					// serve as their own order; otherwise the cached key rows give the order.
					collection = getDynamicCollection(dsLs, queryBuilder
							.isNeedResum() ? dsLs : sortLs, ds
							.getRowMeta(), queryBuilder);
					if (!queryBuilder.isNeedResum()) {
						this.cacheSummaryResultList = QueryUtils.getSRList((String)allCachemap.get(new StringBuilder().append(mapKeyPrfix)
								.append("BILLLIST_sumResults").toString()));
					}
				}
				catch (Throwable ex)
				{
					primaryException = ex; throw ex;
				}
				finally {
					if (ds != null) if (primaryException != null) try { ds.close(); } catch (Throwable closeException) { primaryException.addSuppressed(closeException); } else ds.close();
				}
			}
			// The data count comes from the cache, not from the size of this page.
			setQueryResult(collection, rowCount, billDataCount, queryBuilder, this.cacheSummaryResultList);

			return collection;
		}
		// Query path: no finished cache exists for this prefix.
		int rowSize = 0;
		DataSet ds = queryDB(queryBuilder);
		Throwable dsException = null;
		try {
			// Scans every distinct key row. isNeedCache is true, so the bill count and summaries
			// are written into idCacheMap.
			List dsLs = dataSetToRowList(mapKeyPrfix, ds, queryBuilder, true);

			rowSize = dsLs.size();

			// With resummation every row is used; otherwise only the rows from start up to limit
			// are kept.
			List sortLs = queryBuilder.isNeedResum() ? dsLs : getRowList(
					dsLs, queryBuilder.getStart(), queryBuilder.getLimit());
			DataSet allFieldDs = getDataSetByPks(queryBuilder, sortLs);
			Throwable allFieldException = null;
			try {
				DynamicObjectCollection collection = getDynamicCollection(
						dataSetToRowList(allFieldDs), sortLs, allFieldDs
						.getRowMeta(), queryBuilder);
				// Read back from the entry that cacheSummaryResults just wrote; with resummation
				// that entry is not written, so the count is 0.
				String bdcMsg = this.idCacheMap.get(mapKeyPrfix + "BILLLIST_billDataCount");

				int billDataCount = StringUtil.isEmpty(bdcMsg) ? 0 : Integer.parseInt(bdcMsg);
				setQueryResult(collection, rowSize, billDataCount, queryBuilder, this.cacheSummaryResultList);
			} catch (Throwable innerEx) {
				allFieldException = innerEx; throw innerEx;
			}
			finally {
				if (allFieldDs != null) if (allFieldException != null) try { allFieldDs.close(); } catch (Throwable innerCloseException) { allFieldException.addSuppressed(innerCloseException); } else allFieldDs.close(); 
			}
			// Caching happens only for plain paging, not resummation.
			if (!queryBuilder.isNeedResum()) {
				// All rows fit one page, so only a marker is stored, e.g. 30 rows with limit 50
				// store "onlyonepage_30". isCache rejects this marker, so later calls query again.
				if (rowSize <= queryBuilder.getLimit()) {
					this.idCacheMap.put(mapKeyPrfix + "BILLLIST_cacheId", "onlyonepage_" + rowSize);

					ics.cacheData(cacheKey, this.idCacheMap);
				}
				else if (!"run".equals(allCachemap.get(mapKeyPrfix + "BILLLIST_cacheState"))) {
					// build the id cache in the background unless another request is already doing it
					es.execute(ThreadLifeCycleManager.wrapRunnable(new IdRunner(cacheKey, this.idCacheMap, mapKeyPrfix, queryBuilder, dsLs, RequestContext.get())));
				}
			}
		}
		catch (Throwable ex)
		{
			dsException = ex; throw ex;
		} finally {
			if (ds != null) if (dsException != null) try { ds.close(); } catch (Throwable closeException) { dsException.addSuppressed(closeException); } else ds.close();
		}
		// Returns the collection that setQueryResult stored in the inner block.
		return this.queryResult.getCollection();
	}

	// a usable cache exists only when the background caching has finished and covers more than one page
	private boolean isCache(Map<String, String> allCachemap, String mapKeyPrfix) {
		String cacheId = allCachemap.get(mapKeyPrfix + "BILLLIST_cacheId");
		String cacheState = allCachemap.get(mapKeyPrfix + "BILLLIST_cacheState");

		return (StringUtils.isNotEmpty(cacheId)) && (!cacheId.startsWith("onlyonepage_")) && ("end".equals(cacheState));
	}

	/**
	 * Builds the key query's column set from the summary fields (only when resumming), the primary
	 * key fields and the first token of each order-by item. The HashSet removes duplicates but
	 * leaves column order unspecified.
	 */
	@Override
	protected DataSet queryDB(QueryBuilder queryBuilder)
	{
		Set<String> selectFiledSet = new HashSet(16);
		List selectFiledList = new ArrayList(16);

		if (queryBuilder.isNeedResum()) {
			List sumFields = queryBuilder.getSumFields();

			if ((sumFields != null) && (!sumFields.isEmpty())) {
				selectFiledList.addAll(sumFields);
			}
		}
		selectFiledList.addAll(queryBuilder.getPkFields());
		Iterator fieldIterator = selectFiledList.iterator(); while (fieldIterator.hasNext()) { ListField field = (ListField)fieldIterator.next();
			selectFiledSet.add(field.getFieldName()); }

		String orderByStr = queryBuilder.getOrderBys();

		if (!StringUtil.isEmpty(orderByStr)) {
			String[] tempStrs = orderByStr.trim().split(",");
			for (String temp : tempStrs) {
				// E.g. the order-by item " FBillNo desc" adds "fbillno".
				selectFiledSet.add(temp.trim().split(" ")[0].toLowerCase());
			}

		}

		// Each name is followed by a comma; the ORM call strips the last one, while the
		// query-source branch receives the string with it.
		StringBuilder selectFileds = new StringBuilder();
		for (String field : selectFiledSet) {
			selectFileds.append(field);
			selectFileds.append(',');
		}

		if ((queryBuilder.getEntityType() instanceof QueryEntityType)) {
			return queryDBForQuerySource(queryBuilder, selectFileds);
		}

		ORM orm = ORM.create();
		orm.setDataEntityType(queryBuilder.getEntityName(), queryBuilder.getEntityType());
		// Extra entity types from the parent Query are registered so the ORM can resolve them.
		if (this.dataEntityTypes != null) {
			for (IDataEntityType iDataEntityType : this.dataEntityTypes) {
				orm.setDataEntityType(iDataEntityType.getName(), iDataEntityType);
			}
		}

		// Row count is capped by getMaxRowCount. The filters and order-by come from the builder.
		DataSet dataSet = orm.queryDataSet(getClass().getName(), queryBuilder.getEntityName(), selectFileds.substring(0, selectFileds.length() - 1), queryBuilder.getFilters(), queryBuilder.getOrderBys(), getMaxRowCount(queryBuilder), WithEntityEntryDistinctable.get());

		// Duplicate key rows are removed, and the order-by items, split on commas, are applied
		// again to the distinct result.
		if (!StringUtils.isEmpty(queryBuilder.getOrderBys())) {
			String[] orderBys = queryBuilder.getOrderBys().split(",");
			return dataSet.distinct().orderBy(orderBys);
		}
		return dataSet.distinct();
	}

	/**
	 * Query-source entities build their own dataset; only distinct is applied here, with no
	 * ordering.
	 */
	private DataSet queryDBForQuerySource(QueryBuilder queryBuilder, StringBuilder selectFileds)
	{
		QueryEntityType qet = (QueryEntityType)queryBuilder.getEntityType();
		DataSet queryDataSet = qet.getQueryDataSet(queryBuilder, selectFileds.toString(), false);
		return queryDataSet.distinct();
	}

	/**
	 * Returns the smaller of the builder's maximum and the system property, e.g. 200000 requested
	 * with the default 100000 gives 100000.
	 */
	private int getMaxRowCount(QueryBuilder queryBuilder) {
		int cacheRowCount = queryBuilder.getMaxReturnData();
		// A non-numeric property value makes Integer.parseInt throw NumberFormatException.
		String maxRowStr = System.getProperty("bos.billlist.maxRowCount", "100000");

		int maxrowcount = Integer.parseInt(maxRowStr);
		return cacheRowCount > maxrowcount ? maxrowcount : cacheRowCount;
	}

	/**
	 * Reorders dsLs to match the order of the primary keys in sortDsLs, or dsLs itself when
	 * sortDsLs is null, then maps the rows to dynamic objects. When a sequence field is
	 * configured, each row is given its 1-based position in sortDsLs.
	 */
	protected DynamicObjectCollection getDynamicCollection(List<Row> dsLs, List<Row> sortDsLs, RowMeta dsRowMeta, QueryBuilder qb)
	{
		final List pkFields = qb.getPkFields();
		String seqField = qb.getSeqField();

		if (sortDsLs == null) {
			sortDsLs = dsLs;
		}
		// Maps each row's primary key values, as an ArrayKey, to its 1-based position, e.g. the
		// third key row maps to 3.
		final Map sortMap = new HashMap(16);

		int sortIndex = 0;
		for (Iterator iRow = sortDsLs.iterator(); iRow.hasNext(); ) { Row row = (Row)iRow.next();

			sortIndex++;

			// Null-like key values are dropped, so a bill row without an entry yields a shorter
			// key, e.g. (id) instead of (id, 0); getDataSetByPks rows give the same shortened key.
			Object[] keyValues = getPksValue(pkFields, row);

			ArrayKey ak = new ArrayKey(keyValues);
			sortMap.put(ak, Integer.valueOf(sortIndex));
		}
		// order the rows as in the sorted primary key list
		dsLs.sort(new Comparator<Row>()
		{
			@Override
			public int compare(Row row1, Row row2)
			{
				Object[] row1KeyValues = IdQuery.this.getPksValue(pkFields, row1);
				Object[] row2KeyValues = IdQuery.this.getPksValue(pkFields, row2);
				ArrayKey row1Ak = new ArrayKey(row1KeyValues);
				ArrayKey row2Ak = new ArrayKey(row2KeyValues);

				if (Objects.isNull(sortMap.get(row1Ak))) {
					return -1;
				}

				if (Objects.isNull(sortMap.get(row2Ak))) {
					return 1;
				}

				return ((Integer)sortMap.get(row1Ak)).compareTo((Integer)sortMap.get(row2Ak));
			}
		});
		// With no sequence field the sorted rows are mapped directly.
		if (StringUtil.isEmpty(seqField)) {
			return getDynamicObjectCollection((MainEntityType)qb.getEntityType(), qb.getReturnEntityType(), dsLs, dsRowMeta, qb.getPkFields());
		}
		List seqRows = new ArrayList();

		// The extended meta has the sequence column appended last as an integer.
		RowMeta seqRowMeta = rowMetaAddField(dsRowMeta, seqField, DataType.IntegerType);

		boolean isFirstFlag = true;

		boolean isAddSeqField = true;
		for (Row row : dsLs) {
			if (isFirstFlag) {
				// Only the first row's meta is checked; all rows are taken to share it.
				isAddSeqField = isAddSeqField(((AbstractRow)row).getRowMeta(), seqField);

				isFirstFlag = false;
			}

			Object[] rowKeyValues = getPksValue(pkFields, row);
			ArrayKey rowAk = new ArrayKey(rowKeyValues);
			// Rows whose key is not in the ordering list are left out of the result.
			if (Objects.isNull(sortMap.get(rowAk)))
				continue;
			int seqIndex;
			if (isAddSeqField) {
				// The sequence value is the row's position in the ordering list.
				seqIndex = ((Integer)sortMap.get(rowAk)).intValue();
				seqRows.add(rowAddField(row, seqRowMeta, Integer.valueOf(seqIndex)));
			} else {
				seqRows.add(row);
			}

		}

		return getDynamicObjectCollection((MainEntityType)qb.getEntityType(), qb.getReturnEntityType(), seqRows, seqRowMeta, qb.getPkFields());
	}

	/**
	 * Returns false when a column's name or alias already equals the sequence field, so no second
	 * column is added.
	 */
	private boolean isAddSeqField(RowMeta meta, String seqField)
	{
		for (Field field : meta.getFields()) {
			if ((seqField.equals(field.getName())) || (seqField.equals(field.getAlias()))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Wraps the rows in a DataSetMapper, which produces the collection for the given entity and
	 * return type.
	 */
	private DynamicObjectCollection getDynamicObjectCollection(MainEntityType mainEntityType, DynamicObjectType dt, List<Row> rowList, RowMeta rowMeta, List<ListField> pkListFields)
	{
		DataSetMapper dataSetMapper = new DataSetMapper(mainEntityType, dt, rowMeta, rowList, pkListFields);

		return dataSetMapper.getDynamicObjectCollection();
	}

	/**
	 * Loads full rows for the given key rows. Each primary key field gets an "in" filter of that
	 * field's non-null-like values; if any value was null-like, the filter is OR'd with notExists.
	 * For example, keys id and entry id with rows (1,10) and (2,0) give id in [1,2] and (entry id
	 * in [10] or entry id does not exist).
	 */
	private DataSet getDataSetByPks(QueryBuilder qb, List<Row> rows) { List pkFields = qb.getPkFields();

		int pkSize = pkFields.size();

		int rowSize = rows.size();

		// Holds one filter per primary key field, in field order.
		QFilter[] filters = new QFilter[pkSize];
		int index = 0;
		for (Iterator pkIterator = pkFields.iterator(); pkIterator.hasNext(); ) { ListField field = (ListField)pkIterator.next();
			boolean entryHaveNull = false;

			List pkObjValues = new ArrayList(rowSize);

			String filterPk = field.getFieldName();

			for (int i = 0; i < rowSize; i++) {
				Object pkObj = rows.get(i).get(filterPk);

				if (pkValueIsNull(pkObj))
					entryHaveNull = true;
				else {
					pkObjValues.add(pkObj);
				}
			}
			filters[(index++)] = new QFilter(filterPk, "in", pkObjValues);

			if (entryHaveNull) {
				filters[(index - 1)] = filters[(index - 1)].or(QFilter.notExists(filterPk));
			}

		}

		List qFilters = new ArrayList();

		// A resummation over selected rows uses the builder's own filters; otherwise the key
		// filters are used.
		if ((qb.isNeedResum()) && (!qb.isSelectedAllRows()))
			qFilters.addAll(Arrays.asList(qb.getFilters()));
		else {
			qFilters.addAll(Arrays.asList(filters));
		}

		// For resummation with an order-by, the summary, key and order-by columns missing from the
		// builder's select list are appended to it.
		if ((qb.isNeedResum()) && (!StringUtil.isEmpty(qb.getOrderBys()))) {
			Set<String> selectFiledSet = new HashSet(16);
			List selectFiledList = new ArrayList(16);

			List sumFields = qb.getSumFields();

			if ((sumFields != null) && (!sumFields.isEmpty())) {
				selectFiledList.addAll(sumFields);
			}
			selectFiledList.addAll(qb.getPkFields());
			Iterator fieldIterator = selectFiledList.iterator(); while (fieldIterator.hasNext()) { ListField field = (ListField)fieldIterator.next();
				selectFiledSet.add(field.getFieldName()); }

			String[] tempStrs = qb.getOrderBys().split(",");
			for (String temp : tempStrs) {
				selectFiledSet.add(temp.trim().split(" ")[0]);
			}

			// A trailing comma lets a field at the end of the list match the ",field," form.
			String lowerSelectFields = qb.getSelectFields().toLowerCase() + ",";
			StringBuilder selectFileds = new StringBuilder(qb.getSelectFields()).append(",");

			// append only the fields not yet present in the select list
			for (String field : selectFiledSet) {
				boolean exists = false;

				String lowerField = field.toLowerCase();
				// A match at the start must be followed by a space or comma, e.g. "id" matches in
				// "id,billno," but not in "idx,billno,".
				if (lowerSelectFields.startsWith(lowerField)) {
					exists = (lowerSelectFields.startsWith(lowerField + " ")) || (lowerSelectFields.startsWith(lowerField + ","));
				}

				if (!exists) {
					// A match in the middle must be preceded and followed by a space or comma, so
					// aliased forms such as "a.amt amt" also count.
					exists = (lowerSelectFields.indexOf(" " + lowerField + " ") != -1) || (lowerSelectFields.indexOf("," + lowerField + " ") != -1) || (lowerSelectFields.indexOf("," + lowerField + ",") != -1) || (lowerSelectFields.indexOf(" " + lowerField + ",") != -1);
				}

				if (exists) continue;
				selectFileds.append(field).append(',');
			}

			// Writes the extended list back into the builder, so later uses of qb see the added
			// columns.
			qb.setSelectFields(selectFileds.substring(0, selectFileds.length() - 1));
		}

		ORM orm = ORM.create();
		orm.setDataEntityType(qb.getEntityName(), qb.getEntityType());

		if ((qb.getEntityType() instanceof QueryEntityType)) {
			QueryEntityType queryEntityType = (QueryEntityType)qb.getEntityType();
			return queryEntityType.getQueryDataSetByPK(qb, qFilters, qb.getSelectFields(), false);
		}
		// ORDER BY is sent only for resummation; otherwise getDynamicCollection restores the key
		// order.
		return orm.queryDataSet(getClass().getName(), qb.getEntityName(), qb.getSelectFields(), (QFilter[])qFilters.toArray(new QFilter[0]), qb.isNeedResum() ? qb.getOrderBys() : null);
	}

	/**
	 * Returns only the non-null-like key values, so the array can be shorter than pkFields.
	 */
	private Object[] getPksValue(List<ListField> pkFields, Row row)
	{
		List pkValues = new ArrayList();

		for (ListField field : pkFields) {
			String pk = field.getFieldName();
			Object pkObj = row.get(pk);

			if (!pkValueIsNull(pkObj)) {
				pkValues.add(pkObj);
			}

		}

		return pkValues.toArray();
	}

	/**
	 * Copies every row with RowUtil.persist so it stays valid after iteration, and closes ds even
	 * when the loop throws.
	 */
	protected List<Row> dataSetToRowList(DataSet ds) {
		try {
			List dsLs = new ArrayList();
			for (Row row : ds) {
				dsLs.add(RowUtil.persist(row));
			}
			return dsLs;
		} finally {
			ds.close();
		}
	}

	/**
	 * Scans ds once for rows, bill count and summaries, records them through cacheSummaryResults,
	 * then closes ds.
	 */
	private List<Row> dataSetToRowList(String mapKeyPrfix, DataSet ds, QueryBuilder qb, boolean isNeedCache) {
		try {
			RowsResult rowsResult = getRowsResult(ds, qb);
			cacheSummaryResults(mapKeyPrfix, qb, isNeedCache, rowsResult);
			return rowsResult.getDealRows();
		} finally {
			ds.close();
		}
	}

	/**
	 * Copies each row, adds it to the summaries, counts bills and, when a sequence field is set,
	 * appends a sequence column.
	 */
	protected RowsResult getRowsResult(DataSet ds, QueryBuilder qb)
	{
		Map sumResultsMap = getSumResultsMap(qb);

		// More than one key field means entry rows, so several rows can share one bill.
		int pkSize = qb.getPkFields().size();
		List dealRows = new ArrayList();
		Object prePK = null;
		int billDataCount = 0;
		Object billPrePk = null;

		RowMeta dsRowMeta = ds.getRowMeta();

		QueryUtils queryUtils = new QueryUtils(qb);

		int n = dsRowMeta.getFieldCount();

		Map mappers = getMappers(qb, dsRowMeta, n);

		String seqFieldStr = qb.getSeqField();
		boolean seqIsEntity = StringUtil.isEmpty(seqFieldStr);
		RowMeta seqRowMeta = null;

		// Sequence numbers start after the builder's start, e.g. start 40 numbers the first row
		// 41.
		int seqIndex = qb.getStart() + 1;
		if (!seqIsEntity)
		{
			seqRowMeta = rowMetaAddField(ds.getRowMeta(), seqFieldStr, DataType.IntegerType);
		}
		Row perRow;
		for (Iterator rowIterator = ds.iterator(); rowIterator.hasNext(); ) { Row row = (Row)rowIterator.next();

			perRow = RowUtil.persist(row);

			if (!qb.getSumFields().isEmpty()) {
				queryUtils.addRowSummaryResult(perRow, mappers, sumResultsMap);
			}

			// with entry rows, count each bill only once per consecutive primary key
			if (pkSize > 1) {
				// The bill key is the entity's primary key field. Only the previous row is
				// compared, so bill ids 1,1,2,1 count 3 bills.
				String billPkStr = qb.getEntityType().getPrimaryKey().getName();

				Object billCurPK = perRow.get(billPkStr);
				if (!billCurPK.equals(billPrePk)) {
					billDataCount++;
				}

				billPrePk = billCurPK;
			} else {
				billDataCount++;
			}

			Row seqRow = null;
			if (!seqIsEntity)
			{
				seqRow = rowAddField(perRow, seqRowMeta, Integer.valueOf(seqIndex));
				seqIndex++;
			} else {
				seqRow = perRow;
			}

			dealRows.add(seqRow); }

		// Totals keep the order of the summary fields because the map is a LinkedHashMap.
		List summaryResults = new ArrayList();
		summaryResults.addAll(sumResultsMap.values());

		return new RowsResult(dealRows, billDataCount, summaryResults);
	}

	/**
	 * Keeps the latest totals in cacheSummaryResultList whenever summary fields exist. It writes
	 * the serialized totals and the bill count into idCacheMap only on a first, non-resummation
	 * scan.
	 */
	private void cacheSummaryResults(String mapKeyPrfix, QueryBuilder qb, boolean isNeedCache, RowsResult rowResult)
	{
		if (!qb.getSumFields().isEmpty()) {
			this.cacheSummaryResultList = rowResult.getSummaryResults();

			if ((isNeedCache) && (!qb.isNeedResum()))
				this.idCacheMap.put(mapKeyPrfix + "BILLLIST_sumResults", QueryUtils.sRListToStr(rowResult.getSummaryResults()));
		}
		if ((isNeedCache) && (!qb.isNeedResum()))
			this.idCacheMap.put(mapKeyPrfix + "BILLLIST_billDataCount", Integer.toString(rowResult.getBillDataCount()));
	}

	/**
	 * Maps each lower-cased dataset column name to its index and property in the return type;
	 * columns without a property are skipped.
	 */
	protected Map<String, Mapper> getMappers(QueryBuilder qb, RowMeta dsRowMeta, int n)
	{
		Map mappers = new HashMap();

		for (int i = 0; i < n; i++) {
			IDataEntityProperty property = qb.getReturnEntityType().getProperty(dsRowMeta.getField(i).getName());

			if (property != null) {
				Mapper mapper = new Mapper();
				mapper.index = i;

				// Basedata columns hold the referenced id, so that id property is used.
				if ((property instanceof BasedataProp)) {
					mapper.property = ((BasedataProp)property).getRefIdProp();
				} else {
					mapper.property = property;
				}

				mappers.put(dsRowMeta.getField(i).getName().toLowerCase(), mapper);
			}
		}
		return mappers;
	}

	protected Map<String, SummaryResult> getSumResultsMap(QueryBuilder qb)
	{
		Map sumResultsMap = new LinkedHashMap(16);
		if (!qb.getSumFields().isEmpty()) {
			for (ListField sumField : qb.getSumFields()) {
				// Keys replace dots with underscores, e.g. "entry.amount" becomes "entry_amount",
				// matching the field names used in setQueryResult.
				SummaryResult summaryResult = new SummaryResult(sumField.getListFieldKey().replace('.', '_'), null, sumField.getSummary());

				sumResultsMap.put(sumField.getListFieldKey().replace('.', '_'), summaryResult);
			}

		}

		return sumResultsMap;
	}

	/**
	 * Returns a new row with fieldValue appended; newRowMeta must have exactly one more field, as
	 * built by rowMetaAddField.
	 */
	protected Row rowAddField(Row row, RowMeta newRowMeta, Object fieldValue)
	{
		Object[] rowValues = RowUtil.toArray(row);
		int len = rowValues.length;

		Object[] newValues = new Object[len + 1];
		System.arraycopy(rowValues, 0, newValues, 0, len);
		newValues[len] = fieldValue;

		return RowFactory.createRow(newRowMeta, newValues);
	}

	/**
	 * Copies the names and types and appends the new field last.
	 */
	protected RowMeta rowMetaAddField(RowMeta rowMeta, String fieldName, DataType fieldType)
	{
		int count = rowMeta.getFieldCount();

		String[] fieldNames = new String[count + 1];
		DataType[] dataTypes = new DataType[count + 1];

		List dsDataType = rowMeta.getTypes();

		for (int i = 0; i < count; i++) {
			fieldNames[i] = rowMeta.getFieldName(i);
			dataTypes[i] = ((DataType)dsDataType.get(i));
		}
		fieldNames[count] = fieldName;
		dataTypes[count] = fieldType;

		return RowMetaFactory.createRowMeta(fieldNames, dataTypes);
	}

	/**
	 * Skips begin rows, then takes at most limit rows, e.g. 120 rows with begin 100 and limit 50
	 * give 20 rows; a limit of 0 gives none.
	 */
	private List<Row> getRowList(List<Row> rows, int begin, final int limit) {
		Iterator iter = rows.iterator();
		for (int i = 0; (i < begin) && (iter.hasNext()); i++) {
			iter.next();
		}
		Iterator limitIter = new Iterator()
		{
			int i = 0;

			@Override
			public Row next() {
				return (Row)iter.next();
			}

			@Override
			public boolean hasNext()
			{
				// The counter moves on every hasNext call, so the loop below must call hasNext
				// exactly once per next.
				if (++this.i > limit) {
					return false;
				}
				return iter.hasNext();
			}
		};
		List limitRows = new ArrayList();
		while (limitIter.hasNext())
			limitRows.add(limitIter.next());
		return limitRows;
	}

	/**
	 * Stores the collection, counts and a NumberFormatProvider built from the decimal fields. Each
	 * summary gets the provider's precision for its field while keeping its computed result.
	 */
	protected void setQueryResult(DynamicObjectCollection collection, int dataCount, int billDataCount, QueryBuilder qb, List<SummaryResult> summaryResults)
	{
		this.queryResult.setCollection(collection);
		this.queryResult.setDataCount(dataCount);
		this.queryResult.setBillDataCount(billDataCount);

		List fmtFields = new ArrayList(16);
		for (ListField field : qb.getDecimalFields()) {
			// Fields without a control field get an empty control name and key.
			FmtField fmtField = new FmtField(field.getSrcFieldProp(), field.getListFieldKey().replace('.', '_'), field.getControlField() != null ? field.getControlField().getFieldName() : "");

			fmtField.setControlFieldKey(field.getControlField() != null ? field.getControlField().getListFieldKey() : "");

			fmtFields.add(fmtField);
		}

		NumberFormatProvider numberFormatProvider = new NumberFormatProvider(fmtFields, collection);

		this.queryResult.setNumberFormatProvider(numberFormatProvider);

		if (!qb.getSumFields().isEmpty()) {
			for (SummaryResult summaryResult : summaryResults) {
				NumberPrecision numberPrecision = numberFormatProvider.getFormatPrecision(summaryResult.getFieldName(), null);

				// Keeps the computed total and replaces only the formatting precision; the
				// SummaryResult objects are modified in place.
				numberPrecision.setResult(summaryResult.getNumberPrecision().getResult());

				summaryResult.setNumberPrecision(numberPrecision);
			}

			this.queryResult.setSummaryResults(summaryResults);
		}
	}

	// with summary fields only the primary keys (and sequence) are cached, otherwise the whole rows
	private String cacheData(QueryBuilder qb, List<Row> rows) {
		// The key columns are typed long when the source property is a LongProp, and string
		// otherwise.
		if (!qb.getSumFields().isEmpty()) {
			List pkFields = qb.getPkFields();

			int pkSize = pkFields.size();

			String[] fieldNames = new String[pkSize];
			DataType[] dataTypes = new DataType[pkSize];
			for (int i = 0; i < pkSize; i++) {
				fieldNames[i] = ((ListField)pkFields.get(i)).getFieldName();

				if (((ListField)pkFields.get(i)).getSrcFieldProp() instanceof LongProp)
				{
					((Object[]) dataTypes)[i] = DataType.LongType;
				}
				else {
					((Object[]) dataTypes)[i] = DataType.StringType;
				}
			}
			RowMeta idRowMeta = RowMetaFactory.createRowMeta(fieldNames, dataTypes);

			List cacheRows = new ArrayList(16);

			RowMeta rowMeta = idRowMeta;

			String seqField = qb.getSeqField();
			boolean seqIsEntity = StringUtil.isEmpty(seqField);

			if (!seqIsEntity) {
				rowMeta = rowMetaAddField(idRowMeta, seqField, DataType.IntegerType);
			}

			for (Row row : rows) {
				Object[] values = new Object[pkSize];

				for (int i = 0; i < pkSize; i++) {
					values[i] = row.get(((ListField)pkFields.get(i)).getFieldName());
				}

				Row idRow = RowFactory.createRow(idRowMeta, values);

				if (!seqIsEntity) {
					// The sequence value is copied from the row's existing sequence column,
					// written by getRowsResult.
					idRow = rowAddField(idRow, rowMeta, row.get(seqField));
				}

				cacheRows.add(idRow);
			}

			return cacheRowList(cacheRows, rowMeta);
		}

		// The runner starts only when the rows outnumber the page limit, so rows is not empty
		// here.
		RowMeta rowMeta = ((AbstractRow)rows.get(0)).getRowMeta();
		return cacheRowList(rows, rowMeta);
	}

	/**
	 * Builds an Algo cached dataset from the rows and returns its id, which Algo.getCacheDataSet
	 * reads later.
	 */
	private String cacheRowList(List<Row> rows, RowMeta rowMeta)
	{
		CacheHint cacheHint = new CacheHint();

		// Page size comes from bos.billlist.pagesize, default 1000; the expiry uses the page cache
		// key timeout in seconds.
		cacheHint.setPageSize(ConfigurationUtil.getInteger("bos.billlist.pagesize", Integer.valueOf(1000)).intValue());
		int timeout = CacheKeyUtil.getPageCacheKeyTimeout();
		cacheHint.setTimeout(timeout, TimeUnit.SECONDS);

		CachedDataSetBuilder cacheBuilder = new CachedDataSetBuilder(rowMeta, cacheHint, getClass().getSimpleName() + ".cacheAlgo.rows");

		cacheBuilder.append(rows.iterator());
		CachedDataSet cds = cacheBuilder.build();

		return cds.getCacheId();
	}

	// null, "0" and empty values count as missing primary keys
	private boolean pkValueIsNull(Object pkValue) {
		// Compares by String.valueOf, so a Long 0 and the string "0" both count.
		return (pkValue == null) || ("0".equals(String.valueOf(pkValue))) || (String.valueOf(pkValue).length() == 0);
	}

	/**
	 * Builds the key cache off the request thread. Publishing "run" first lets concurrent requests
	 * skip starting another runner, and isCache accepts the entry only once the state is "end".
	 */
	class IdRunner
			implements Runnable
	{
		String cacheKey;
		Map<String, String> map;
		String preFixStr;
		QueryBuilder qb;
		List<Row> rows;
		RequestContext rc;

		public IdRunner(String cacheKey, Map<String, String> map, String preFixStr, QueryBuilder qb, List<Row> rows, RequestContext rc)
	{
			this.preFixStr = preFixStr;
			this.cacheKey = cacheKey;
			this.map = map;
			this.qb = qb;
			this.rows = rows;
			this.rc = rc;
		}

		@Override
		public void run()
		{
			// Restores the submitting request's context on this worker thread.
			RequestContext.copyAndSet(this.rc);

			// Writes into the same map object the request filled, so the bill count and totals
			// stay alongside the state.
			this.map.put(this.preFixStr + "BILLLIST_cacheState", "run");

			IdQuery.ics.cacheData(this.cacheKey, this.map);

			// Calls the outer instance's cacheData with the full key rows.
			String cacheId = IdQuery.this.cacheData(this.qb, this.rows);

			this.map.put(this.preFixStr + "BILLLIST_cacheId", cacheId);

			this.map.put(this.preFixStr + "BILLLIST_cacheState", "end");

			IdQuery.ics.cacheData(this.cacheKey, this.map);
		}
	}

	/**
	 * Holds one scan's processed rows, bill count and summary totals.
	 */
	class RowsResult
	{
		private List<Row> dealRows = new ArrayList();

		private int billDataCount = 0;

		private List<SummaryResult> summaryResults = new ArrayList();

		public List<Row> getDealRows() {
			return this.dealRows;
		}

		public int getBillDataCount() {
			return this.billDataCount;
		}

		public List<SummaryResult> getSummaryResults() {
			return this.summaryResults;
		}

		public RowsResult(List<Row> dealRows, int billDataCount, List<SummaryResult> summaryResults)
	{
			this.dealRows = dealRows;
			this.billDataCount = billDataCount;
			this.summaryResults = summaryResults;
		}
	}
}
