/*
 * Builds the DBCostCache used by list queries; the cache type comes from a system property with a
 * default, and any value yields a DataSetIdCache.
 */
package kd.bos.list.query;

import kd.bos.ksql.util.StringUtil;
import kd.bos.list.query.impl.DataSetIdCache;

public class DBCostCacheFactory
{
  private static final String DEFULT_CACHETYPE = "datasetcache";
  private static final String STR_CACHETYPE = "bos.billlist.cachetype";

  public static DBCostCache createCache()
  {
    String cacheType = System.getProperty(STR_CACHETYPE, DEFULT_CACHETYPE);
    if (StringUtil.equals(cacheType, DEFULT_CACHETYPE)) return new DataSetIdCache();

    return new DataSetIdCache();
  }
}
