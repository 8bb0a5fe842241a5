/*
 * Tracks who holds a write-back mutex on source bills, using a distributed sessionless cache with
 * one region per account and source entity. The static put and remove methods write or clear one
 * entry per source bill id, and each entry holds the holder id and a timestamp. Each instance
 * keeps state across repeated reads of a bill's entry: the last holder seen, when that holder took
 * or was first seen holding the bill, and how many reads in a row found the same holder. Callers
 * then use getSameCount and isOverMaxTime to judge how long one holder has kept the bill.
 */
package kd.bos.service.botp.track.bizentity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.servicehelper.TimeServiceHelper;

class SourceBillMutexInfo
{

  // 本单使用过的mutexId
  private Set<String> success_thread_mutex_ids = new HashSet<>();

  // 最近一次发现的其他线程的mutexId
  private String last_thread_mutex_id = null;
  /**
   * Starts at construction time and is later replaced by the holder's own stamp or the time a new
   * holder was seen. A value of 0 turns off the check in isOverMaxTime.
   */
  private long last_mutex_time = 0;
  /**
   * Counts reads in a row that found the same holder. It goes back to 0 whenever the holder
   * changes.
   */
  private int same_thread_mutex_count = 0;
  private static final String CACHE_DISTRIBUTE_WRITE_BACK_MUTEX = "BOS_WriteBack_Mutex";
  private static final String CACHE_TYPE = "BOS_WriteBack_Mutex";
  private static final long MAX_MUTEX_TIME = 600000;

  public SourceBillMutexInfo()
  {
    last_mutex_time = TimeServiceHelper.getTimeStamp();
  }

  private static DistributeSessionlessCache getDistributeCache()
  {
    return CacheFactory.getCommonCacheFactory()
        .getDistributeSessionlessCache(CACHE_DISTRIBUTE_WRITE_BACK_MUTEX);
  }

  private static String buildTypeName(String sourceEntityNumber)
  {
    // The region name joins the account id, the fixed type and the source entity number with dots,
    // which keeps entries of different accounts and entities apart.
    return String.format("%s.%s.%s", CacheKeyUtil.getAcctId(), CACHE_TYPE,
        sourceEntityNumber);
  }

  public static void putSourceBillMutexCache(String thread_mutex_id,
      String sourceEntityNumber,
      String[] sourceBillIds)
  {
    // Every bill gets the same "holderId,time" value with one shared timestamp, and all of them
    // are written in a single put.
    Map<String, String> cacheValues = new HashMap<String, String>(sourceBillIds.length);
    long time = TimeServiceHelper.getTimeStamp();
    for (String sourceBillId : sourceBillIds)
    {
      String val = String.format("%s,%s", thread_mutex_id , time);
      cacheValues.put(sourceBillId, val);
    }

    String typeName = buildTypeName(sourceEntityNumber);
    getDistributeCache().put(typeName, cacheValues);
  }

  public static void removeSourceBillMutexCache(String sourceEntityNumber,
      String[] sourceBillIds)
  {
    String typeName = buildTypeName(sourceEntityNumber);
    // Removes only the given bill ids from the region. Other bills of the same entity keep their
    // entries.
    getDistributeCache().remove(typeName, sourceBillIds);
  }

  public String getSourceBillMutexCache(String sourceEntityNumber, String sourceBillId)
  {
    String typeName = buildTypeName(sourceEntityNumber);
    String cacheValue = getDistributeCache().get(typeName, sourceBillId);
    // cacheValue的格式是：线程id,时间戳
    // On a well-formed value the holder is only the id part and its time is the stamp written by
    // the holder; otherwise the raw value and the current time are kept.
    String[] vals = StringUtils.isBlank(cacheValue) ? null : cacheValue.split(",");
    boolean stamped = vals != null && vals.length > 1 && StringUtils.isNumeric(vals[1]);
    String holderId = stamped ? vals[0] : cacheValue;
    // Treats the holder as changed only when its id part differs and at least one side is non-blank,
    // so blank versus null counts as unchanged.
    if (!StringUtils.equals(holderId, last_thread_mutex_id) &&
        (!StringUtils.isBlank(cacheValue) || !StringUtils.isBlank(last_thread_mutex_id)))
    {
      // 发现新的线程占用该单据，按新的处理
      same_thread_mutex_count = 0;
      last_thread_mutex_id = holderId;
      last_mutex_time = TimeServiceHelper.getTimeStamp();
      // 将使用过的mutexId放入集合
      if (StringUtils.isNotBlank(cacheValue))
      {
        // Stores the full raw value, holder id plus timestamp, not just the id part.
        success_thread_mutex_ids.add(cacheValue);
        if (stamped) {
          // For a value like "abc,123" this sets last_mutex_time to 123. isNumeric has already
          // passed, so the catch mostly covers digit strings too long for a long.
          try {
            // 此处解析出时间戳
            last_mutex_time = Long.parseLong(vals[1]);
          } catch (Throwable e) {
            // 解析失败什么都不用干
          }
        }
      }
    }
    else
    {
      // The holder is the same as on the last read, including when both are blank. Only the count
      // grows, so the timeout keeps measuring from when this holder first appeared.
      same_thread_mutex_count++;
    }

    return cacheValue;
  }

  public String getLastThreadMutexId()
  {
    return last_thread_mutex_id;
  }

  public int getSameCount()
  {
    return same_thread_mutex_count;
  }

  public boolean isOverMaxTime()
  {
    // 等于0的时候说明之前没有相同的锁过
    if (Long.compare(last_mutex_time, 0) == 0) {
      return false;
    }
    long currTime = TimeServiceHelper.getTimeStamp();
    // Example: last_mutex_time 1000 and current time 602001 give 601000, which is over 600000, so
    // the result is true. A difference of exactly 600000 returns false.
    return Long.compare(currTime - last_mutex_time, MAX_MUTEX_TIME) > 0;
  }
}
