/*
 * Tracks a page id and control key per thread, and uses them to find, read and release the list
 * query results cached for a page. Each public method that takes a pageId first stores it on the
 * thread, then builds the cache key from it, so getPageId afterwards returns the last page
 * handled. A page's cache entry is a string map whose keys end in "BILLLIST_cacheId",
 * "BILLLIST_billDataCount" or "BILLLIST_sumResults", optionally prefixed by a control key. A cache
 * id starting with "onlyonepage_" holds a row count rather than naming a cached data set, so it is
 * never opened or closed.
 */
package kd.bos.list.query;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.algo.Algo;
import kd.bos.algo.CachedDataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.ksql.util.StringUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;

public class PageRowCacheUtils
{
  private static Log log = LogFactory.getLog(PageRowCacheUtils.class);

  /**
   * Read by getCacheKey; no method here resets it after use except clearPageId.
   */
  private static ThreadLocal<String> pageIdLocal = new ThreadLocal();
  private static ThreadLocal<String> controlKeyLocal = new ThreadLocal();
  /**
   * Counter created lazily at zero for each thread; initTouch swaps in a fresh one, touchFlag
   * increments it and getTouchValue reads it.
   */
  private static ThreadLocal<AtomicInteger> touchValue = new ThreadLocal<AtomicInteger>() {
    protected AtomicInteger initialValue() {
      return new AtomicInteger(0);
    }
  };

  /**
   * Closing cached data sets is handed to this pool, so clearing a page does not wait for the
   * closes to finish.
   */
  static ThreadPool tpool = ThreadPools.newCachedThreadPool("ListUIClearPageCacheDataSet");

  /**
   * For example, initTouch followed by two touchFlag calls on the same thread makes getTouchValue
   * return 2.
   */
  public static void initTouch()
  {
    touchValue.set(new AtomicInteger(0));
  }

  public static void touchFlag() {
    touchValue.get().incrementAndGet();
  }

  public static int getTouchValue() {
    return touchValue.get().intValue();
  }

  public static void setPageId(String cacheid) {
    pageIdLocal.set(cacheid);
  }
  public static String getPageId() {
    return pageIdLocal.get();
  }
  public static void setControlKey(String controlKey) {
    controlKeyLocal.set(controlKey);
  }
  public static String getControlKey() {
    return controlKeyLocal.get();
  }

  public static void clearPageId() {
    setPageId(null);
  }
  /**
   * True until setPageId stores a non-null value on this thread, and again after clearPageId.
   */
  public static boolean isNull() {
    return pageIdLocal.get() == null;
  }

  /**
   * Concatenates account id, ".pageListCache" and the thread's page id; with no page id set the
   * key ends in "null", so setPageId must come first.
   */
  public static String getCacheKey() {
    return CacheKeyUtil.getAcctId() + ".pageListCache" + getPageId();
  }

  /**
   * Drops the whole page entry; every value under a key ending "BILLLIST_cacheId" that is
   * non-empty and not an "onlyonepage_" count has its data set closed on the pool. The closes run
   * asynchronously and may still be running after the entry is removed, and a failed close is only
   * logged.
   */
  public static void clearPageRowcache(String pageId) {
    DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("form-pagecache");
    setPageId(pageId);
    Map<String, String> cacheMap = cache.getAll(getCacheKey());
    for (Map.Entry<String, String> entry : cacheMap.entrySet()) {

      if (entry.getKey().endsWith("BILLLIST_cacheId")) {
        // Same value as entry.getValue().
        final String cacheId = cacheMap.get(entry.getKey());
        if (StringUtils.isNotEmpty(cacheId)) {
          if (!cacheId.startsWith("onlyonepage_"))
          {
            tpool.execute(new Runnable() {
              public void run() {
                try {
                  CachedDataSet cds = Algo.getCacheDataSet(cacheId);
                  cds.close();
                } catch (Exception e) {
                  PageRowCacheUtils.log.error("PageRowCacheUtils clearPageRowCache" + e.getMessage());
                }
              }
            });
          }
        }
      }
    }

    cache.remove(getCacheKey());
  }
  /**
   * Clears one control's part of the page entry: every field whose name starts with controlKey +
   * "BILLLIST" is removed, and those ending "_cacheId" also get their data set closed. For
   * example, controlKey "billlistap" matches "billlistapBILLLIST_cacheId" and
   * "billlistapBILLLIST_sumResults", but not fields of other controls.
   */
  public static void clearPageRowcache(String pageId, String controlKey) {
    DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("form-pagecache");
    setPageId(pageId);
    Map cacheMap = cache.getAll(getCacheKey());
    List keys = new ArrayList();
    Iterator it = cacheMap.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry item = (Map.Entry)it.next();
      Object key = item.getKey();
      if (((String)key).startsWith(controlKey + "BILLLIST")) {
        if (((String)key).endsWith("BILLLIST_cacheId")) {
          final String cacheId = (String)cacheMap.get(key);
          if (StringUtils.isNotEmpty(cacheId)) {
            if (!cacheId.startsWith("onlyonepage_")) {
              tpool.execute(new Runnable() {
                public void run() {
                  try {
                    CachedDataSet cds = Algo.getCacheDataSet(cacheId);
                    cds.close();
                  } catch (Exception e) {
                    log.error("PageRowCacheUtils clearPageRowCache" + e.getMessage());
                  }
                }
              });
            }
          }
        }
        keys.add((String)key);
      }
    }
    // Fields of other controls stay in the page entry; the remove call is skipped when nothing
    // matched.
    if (!CollectionUtils.isEmpty(keys))
      cache.remove(getCacheKey(), (String[])keys.toArray(new String[keys.size()]));
  }

  /**
   * Reads cache messages keyed by the raw pageId and pageId plus suffix, not the per-page map.
   * Returns null when there is no cache id or when opening the data set fails.
   */
  @Deprecated
  public static QueryResult getCachedQueryResult(String pageId) {
    DBCostCache ics = DBCostCacheFactory.createCache();
    String cacheId = ics.getCacheMsg(pageId);
    String bdcMsg = ics.getCacheMsg(pageId + "BILLLIST_billDataCount");
    int billDataCount = 0;
    if (!StringUtil.isEmpty(bdcMsg)) billDataCount = Integer.parseInt(bdcMsg);
    QueryResult queryResult = null;
    if (StringUtils.isNotEmpty(cacheId)) {
      // The count follows the first underscore: "onlyonepage_25" gives data count 25 with no data
      // set opened.
      if (cacheId.startsWith("onlyonepage_")) {
        int datacount = 1;
        datacount = Integer.parseInt(cacheId.split("_")[1]);
        queryResult = new QueryResult();
        queryResult.setBillDataCount(billDataCount);
        queryResult.setSummaryResults(ics.getCacheSumResults(pageId + "BILLLIST_sumResults"));
        queryResult.setDataCount(datacount);
        return queryResult;
      }

      // Here the data count is the cached data set's row count; an exception is logged and the
      // method may return null.
      try {
        CachedDataSet cds = Algo.getCacheDataSet(cacheId);
        queryResult = new QueryResult();
        queryResult.setSummaryResults(ics.getCacheSumResults(pageId + "BILLLIST_sumResults"));
        queryResult.setBillDataCount(billDataCount);
        queryResult.setDataCount(cds.getRowCount());
      } catch (Exception e) {
        log.error("PageRowCacheUtils getCachedQueryResult" + e.getMessage());
      }
    }
    return queryResult;
  }
  /**
   * Reads one control's fields from the page's map; a null or empty controlKey means unprefixed
   * field names. billDataCount defaults to 0 when absent, and summaries are decoded from the
   * comma-joined string by QueryUtils.getSRList.
   */
  public static QueryResult getCachedQueryResult(String pageId, String controlKey) {
    DBCostCache ics = DBCostCacheFactory.createCache();
    setPageId(pageId);
    Map cacheMap = ics.getCacheMap(getCacheKey());
    String mapKeyPrfix = "";
    if (!StringUtil.isEmpty(controlKey))
      mapKeyPrfix = controlKey;
    String cacheId = (String)cacheMap.get(mapKeyPrfix + "BILLLIST_cacheId");
    String bdcMsg = (String)cacheMap.get(mapKeyPrfix + "BILLLIST_billDataCount");
    int billDataCount = 0;
    if (!StringUtil.isEmpty(bdcMsg)) billDataCount = Integer.parseInt(bdcMsg);
    QueryResult queryResult = null;
    if (StringUtils.isNotEmpty(cacheId)) {
      // As with "onlyonepage_25" giving a count of 25, no data set exists to open for such ids.
      if (cacheId.startsWith("onlyonepage_")) {
        int datacount = 1;
        datacount = Integer.parseInt(cacheId.split("_")[1]);
        queryResult = new QueryResult();
        queryResult.setBillDataCount(billDataCount);
        String sRStr = (String)cacheMap.get(mapKeyPrfix + "BILLLIST_sumResults");
        queryResult.setSummaryResults(QueryUtils.getSRList(sRStr));
        queryResult.setDataCount(datacount);
        return queryResult;
      }
      try {
        CachedDataSet cds = Algo.getCacheDataSet(cacheId);
        queryResult = new QueryResult();
        String sRStr = (String)cacheMap.get(mapKeyPrfix + "BILLLIST_sumResults");
        queryResult.setSummaryResults(QueryUtils.getSRList(sRStr));
        queryResult.setBillDataCount(billDataCount);
        queryResult.setDataCount(cds.getRowCount());
      } catch (Exception e) {
        log.error("PageRowCacheUtils getCachedQueryResult" + e.getMessage());
      }
    }
    return queryResult;
  }

  /**
   * Start 0 with a negative limit makes getCachedPkList read every cached row.
   */
  public static DynamicObjectCollection getAllCachedPkList(String pageId, String controlKey, DynamicObjectType dt)
  {
    return getCachedPkList(pageId, controlKey, dt, 0, -1);
  }

  /**
   * Returns an empty collection when the control has no cache id or only an "onlyonepage_" count.
   * Columns without a matching property in dt are skipped, and base data properties receive the
   * raw column value through their ref id property rather than a loaded object.
   */
  public static DynamicObjectCollection getCachedPkList(String pageId, String controlKey, DynamicObjectType dt, int start, int limit)
  {
    DBCostCache ics = DBCostCacheFactory.createCache();
    setPageId(pageId);
    Map cachemap = ics.getCacheMap(getCacheKey());
    String mapKeyPrfix = "";
    if (!StringUtil.isEmpty(controlKey))
      mapKeyPrfix = controlKey;
    String cacheId = (String)cachemap.get(mapKeyPrfix + "BILLLIST_cacheId");

    if ((StringUtils.isNotEmpty(cacheId)) && (!cacheId.startsWith("onlyonepage_")))
    {
      CachedDataSet cds = Algo.getCacheDataSet(cacheId);
      int rowCount = cds.getRowCount();
      List dsRows;
      // A negative limit asks for rowCount rows from start, which covers the whole data set when
      // start is 0.
      if (limit < 0) {
        dsRows = cds.getList(start, rowCount);
      }
      else {
        dsRows = cds.getList(start, limit);
      }
      DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection(dt, null);
      RowMeta rowMeta = cds.getRowMeta();
      int n = rowMeta.getFieldCount();
      List<Mapper> mappers = new ArrayList<>(n);

      for (int i = 0; i < n; i++) {
        IDataEntityProperty property = dt.getProperty(rowMeta.getField(i).getName());
        if (property == null) {
          continue;
        }
        Mapper mapper = new Mapper();
        mapper.index = i;
        if ((property instanceof BasedataProp))
          mapper.property = ((BasedataProp)property).getRefIdProp();
        else {
          mapper.property = property;
        }
        mappers.add(mapper);
      }
      Iterator iterator = dsRows.iterator();

      while (iterator.hasNext()) {
        DynamicObject obj = new DynamicObject(dt);
        Row row = (Row)iterator.next();
        // Values are copied by column position recorded in each mapper.
        for (Mapper mp : mappers)
        {
          mp.property.setValueFast(obj, row.get(mp.index));
        }

        dynamicObjectCollection.add(obj);
      }

      return dynamicObjectCollection;
    }
    return new DynamicObjectCollection(dt, null);
  }
}
