/*
 * Holds the source-bill heads and entry rows that a write-back works on, and the data mutex locks
 * taken on those source bills. Callers add heads and rows either as live DynamicObjects or as
 * serialized strings, which are kept in parallel maps keyed by primary key. serObjs later turns
 * every live object into a string, and deserEntryRows or nextPageEntryRowObjs turn rows back into
 * objects. The data methods synchronize on the instance, while the lock methods synchronize on
 * lockMutex. startNetworkCtrl batch-requests locks and retries refused ids with short sleeps and
 * counter rules, and releaseDataMutex releases every id recorded as held.
 */
package kd.bos.service.botp.track.bizentity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DataEntitySerializer;
import kd.bos.dataentity.serialization.DataEntitySerializerOption;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.IRefrencedataProvider;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mutex.DataMutex;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;

/**
 * 源单业务实体信息和数据
 */
public class SourceBillInfo {
    
    private static final Log log = LogFactory.getLog(SourceBillInfo.class);
    private static final String BOS_MSERVICE_OPERATION = "bos-mservice-operation";
    private BillEntityType mainType;
    private BillEntityType subMainType;
    private List<String> selectFields;
    /**
     * Live head objects keyed by bill id. getHeadObj and getHeadObjs prefer an entry here over a
     * string for the same id in headObjStrs.
     */
    private Map<Long, DynamicObject> headObjs = new HashMap<>(1);
    /**
     * Serialized heads keyed by bill id, written by serObjs or by addHeadObjs with serObj true.
     * They are read back with subMainType.
     */
    private Map<Long, String> headObjStrs = new HashMap<>(1);
    /**
     * Live entry rows grouped by entry type and keyed by row id. serObjs uses these type keys to
     * decide which collections to empty on each head.
     */
    private Map<EntityType, Map<Long, DynamicObject>> entryRowObjs = new HashMap<>();
    /**
     * Serialized entry rows, with the same grouping as entryRowObjs.
     */
    private Map<EntityType, Map<Long, String>> entryRowStrs = new HashMap<>();
    private Set<BillCloseItem> billCloseItems = new HashSet<>(1);
    /**
     * Group id placed in every lock request and release built by createDataMutexParam.
     */
    private String mutexGroupId = "default_netctrl";
    private boolean mutexStrict = false;
    private boolean isOpenIntentClocks = false;
    /**
     * Source bill ids whose lock this instance holds. Ids are added only on a successful
     * batchrequire and cleared only after a release that raises no IOException.
     */
    private Set<String> mutexDataIds = new HashSet<>();
    
    /**
     * 是否使用独立线程保存
     */
    private boolean saveByNewThread = false;
    
    /**
     * Created lazily by getRefrencedataProvider and reused after that.
     */
    private IRefrencedataProvider refrencedataProvider;
    
    // 每页读取的表体行数
    private static final int INT_ROWCOUNT = 5000;
    
    //互斥锁
    private static final String MUTEX_OP_KEY_WRITEBACK = "writeback";
    
    public static final String MUTEX_GROUP_WRITEBACK = "writeback";

    private static final String MUTEX_ERROR_CODE = "writeback_datamutex";
    
    // 互斥锁申请最大重试次数
    private int MUTEX_TRY_AGAIN = 30000;
    
    // 循环等待间隔时长10ms
    private static final int SLEEP_MS = 10;
    // 判断是否只需要重新申请
    private int MAX_SAME_COUNT_MUTEX_ID = 10000;
    // 判断第二轮是否可以释放互斥锁
    private int MAX_SAME_COUNT_BLANK = 500;
    
    // 当前线程id，为了区分本地线程和其他线程使用
    private String thread_mutex_id = DBServiceHelper.genStringId();
    
    /**
     * One SourceBillMutexInfo per source bill id, created on first need by refreshMutexInfos and
     * refreshed on each retry. Its same-count and last-holder values drive the retry decisions.
     */
    private Map<String, SourceBillMutexInfo> thread_mutex_infos = new HashMap<>();
    
    /**
     * Upper bound for the try counter that doStartNetworkCtrl and doStartNetworkCtrlAgain share
     * across all retry rounds of one startNetworkCtrl call.
     */
    public int getMUTEX_TRY_AGAIN() {
        return MUTEX_TRY_AGAIN;
    }
    
    /**
     * With the default of 30000 tries and a 10 ms sleep per try, a contended request waits at
     * least about 300 seconds before it fails.
     */
    public void setMUTEX_TRY_AGAIN(int MUTEX_TRY_AGAIN) {
        this.MUTEX_TRY_AGAIN = MUTEX_TRY_AGAIN;
    }
    
    public int getMAX_SAME_COUNT_MUTEX_ID() {
        return MAX_SAME_COUNT_MUTEX_ID;
    }
    
    /**
     * A minimum same-count exactly equal to this value starts a new request round when some holder
     * is known, and a count above it throws.
     */
    public void setMAX_SAME_COUNT_MUTEX_ID(int MAX_SAME_COUNT_MUTEX_ID) {
        this.MAX_SAME_COUNT_MUTEX_ID = MAX_SAME_COUNT_MUTEX_ID;
    }
    
    /**
     * Monitor for startNetworkCtrl and releaseDataMutex, so lock requests and releases on one
     * instance never overlap. It is separate from the instance monitor used by the data methods.
     */
    private Object lockMutex = new Object();
    
    public SourceBillInfo(BillEntityType mainType, BillEntityType subMainType,
        List<String> selectFields) {
        this.mainType = mainType;
        this.subMainType = subMainType;
        this.selectFields = selectFields;
    }
    
    public BillEntityType getMainType() {
        return this.mainType;
    }
    
    public BillEntityType getSubMainType() {
        return this.subMainType;
    }
    
    public List<String> getSelectFields() {
        return this.selectFields;
    }
    
    public synchronized DynamicObject[] getHeadObjs() {
        // Starts from the live heads, then adds a deserialized copy of each string head whose id
        // has no live object, so no id is returned twice.
        List<DynamicObject> objs = new ArrayList<>(this.headObjs.values());
        
        if (!this.headObjStrs.isEmpty()) {
            for (Entry<Long, String> headItem : this.headObjStrs.entrySet()) {
                if (!this.headObjs.containsKey(headItem.getKey())) {
                    DynamicObject headObj = deserObj(this.subMainType, headItem.getValue());
                    objs.add(headObj);
                }
            }
        }
        
        return objs.toArray(new DynamicObject[0]);
    }
    
    public synchronized DynamicObject getHeadObj(Long billId) {
        DynamicObject dynamicObject = this.headObjs.get(billId);
        if (dynamicObject != null) {
            return dynamicObject;
        }
        
        String str = this.headObjStrs.get(billId);
        
        // An id never added, or stored with a blank string, gives null rather than a deserialize
        // attempt.
        if (StringUtils.isBlank(str)) {
            return null;
        }
        
        return deserObj(this.subMainType, str);
    }

    public synchronized void addHeadObjs(DynamicObject[] headObjs, boolean serObj) {
		if (headObjs == null) {
			return;
		}

		// Every head's primary key must be a Long, or the cast below throws ClassCastException.
		DataEntitySerializerOption headSerializerOption = getHeadSerializerOption();
		for (DynamicObject headObj : headObjs) {
			Long billId = (Long) headObj.getPkValue();
			if (!serObj) {
				// Replaces any live object with the same id. A string stored earlier for this id
				// stays, but getters prefer the live object.
				this.headObjs.put(billId, headObj);
			} else {
				String str = serObj(headObj, headSerializerOption);
				this.headObjStrs.put(billId, str);
				// The live copy is dropped so later reads come from the string, which holds no
				// complex properties (see getHeadSerializerOption).
				this.headObjs.remove(billId);
			}
		}
	}
    
    /**
     * Returns the internal map itself, so callers see and change the stored rows directly.
     */
    public synchronized Map<EntityType, Map<Long, DynamicObject>> getEntryRowObjs() {
        return this.entryRowObjs;
    }
    
    /**
     * Synchronized, like the other accessors. A row read back from a string has its
     * reference data reloaded on every call, because the serializer options leave out complex
     * properties.
     */
    public synchronized DynamicObject getEntryRowObj(EntityType entityType, Long entryId) {
        // Looks up the live row first and falls back to the string copy, which is deserialized
        // again on each call and is never cached back into entryRowObjs.
        Map<Long, DynamicObject> longDynamicObjectMap = this.entryRowObjs.get(entityType);
        if (longDynamicObjectMap != null) {
            DynamicObject dynamicObject = longDynamicObjectMap.get(entryId);
            if (dynamicObject != null) {
                return dynamicObject;
            }
        }
        
        Map<Long, String> longStringMap = this.entryRowStrs.get(entityType);
        if (longStringMap != null && longStringMap.containsKey(entryId)) {
            String rowStr = longStringMap.get(entryId);
            DynamicObject rowObj = deserObj(entityType, rowStr);
            getRefrencedataProvider().fillReferenceData(new Object[] {rowObj}, entityType);
            return rowObj;
        }
        
        return null;
    }

    public synchronized void addEntryRowObjs(EntityType entityType, DynamicObject[] rows, boolean serObj) {
		if (rows == null) {
			return;
		}

		if (!serObj) {
			// Creates the per-type map on first use. Rows with an existing id overwrite the
			// earlier row.
			if (!this.entryRowObjs.containsKey(entityType)) {
				this.entryRowObjs.put(entityType, new HashMap<Long, DynamicObject>());
			}
			for (DynamicObject row : rows) {
				this.entryRowObjs.get(entityType).put((Long) row.getPkValue(), row);
			}
		}

		else {
			DataEntitySerializerOption rowSerializerOption = getRowSerializerOption();
			Map<Long, String> rowStrs = this.entryRowStrs.get(entityType);
			if (rowStrs == null) {
				// Sized from the first batch for this type. Later batches reuse the same map.
				rowStrs = new HashMap<>(rows.length);
				this.entryRowStrs.put(entityType, rowStrs);
			}

			for (DynamicObject row : rows) {
				String str = serObj(row, rowSerializerOption);
				// The string is stored alongside any live row with this id, and the live row is
				// not removed, unlike addHeadObjs.
				rowStrs.put((Long) row.getPkValue(), str);
			}
		}
	}

	/**
	 * Returns one page of at most INT_ROWCOUNT rows from a single entry type and removes those
	 * rows from storage. Live rows are always paged before any strings, and null is returned once
	 * both stores are empty. For example, 12000 live rows of one type come out as 5000, 5000 and
	 * 2000, and only then do string rows follow. Which type comes first follows HashMap order.
	 * Rows deserialized here get no reference data filled.
	 */
	public synchronized Map<EntityType, List<DynamicObject>> nextPageEntryRowObjs() {
		EntityType entityType = null;
		List<DynamicObject> rows = new ArrayList<>();

		for (Entry<EntityType, Map<Long, DynamicObject>> entryItem : this.entryRowObjs.entrySet()) {
			entityType = entryItem.getKey();
			if (entryItem.getValue().isEmpty()) {
				continue;
			}

			// Only a type with at least a full page needs the copy-then-remove path. Removing
			// inside the entry loop would break the iterator.
			if (entryItem.getValue().size() >= INT_ROWCOUNT) {
				List<Long> entryIds = new ArrayList<>(entryItem.getValue().size());
				
				int i = 0;
				for (Entry<Long, DynamicObject> rowItem : entryItem.getValue().entrySet()) {
					entryIds.add(rowItem.getKey());
					rows.add(rowItem.getValue());

					if (++i >= INT_ROWCOUNT) {
						break;
					}
				}
				for (Long entryId : entryIds) {
					entryItem.getValue().remove(entryId);
				}

				break;
			}

			// Fewer than INT_ROWCOUNT rows: the whole remainder is one page.
			rows.addAll(entryItem.getValue().values());
			entryItem.getValue().clear();

			break;

		}

		// String rows are read only when no live row of any type is left.
		if (rows.isEmpty()) {

			for (Entry<EntityType, Map<Long, String>> entryItem : this.entryRowStrs.entrySet()) {
				entityType = entryItem.getKey();
				if (entryItem.getValue().isEmpty()) {
					continue;
				}

				// Ids are collected first and removed after the loop, for the same iterator reason
				// as the live path.
				List<Long> entryIds = new ArrayList<>(entryItem.getValue().size());

				int i = 0;
				for (Entry<Long, String> rowItem : entryItem.getValue().entrySet()) {
					entryIds.add(rowItem.getKey());
					DynamicObject rowObj = deserObj(entryItem.getKey(), rowItem.getValue());
					rows.add(rowObj);

					if (++i >= INT_ROWCOUNT) {
						break;
					}
				}
				for (Long entryId : entryIds) {
					entryItem.getValue().remove(entryId);
				}

				break;
			}
		}

		if (rows.isEmpty()) {
			return null;
		}

		Map<EntityType, List<DynamicObject>> map = new HashMap<EntityType, List<DynamicObject>>();
		// The map always has exactly one entry, the type the page came from.
		map.put(entityType, rows);
		return map;
	}
    
    /**
     * Heads must be serialized before the rows, because this loop reads entryRowObjs keys to empty
     * each head's entry collections. Afterwards both live maps are empty and everything is held as
     * strings.
     */
    public synchronized void serObjs() {
		DataEntitySerializerOption headSerializerOption = getHeadSerializerOption();
		for (Entry<Long, DynamicObject> head : this.headObjs.entrySet()) {
			DynamicObject headObj = head.getValue();

			//调用序列化清空表体数据
			for (Entry<EntityType, Map<Long, DynamicObject>> entry : this.entryRowObjs.entrySet()) {
				DynamicObjectCollection rows = headObj.getDynamicObjectCollection(entry.getKey().getName());
				// Deleted rows are cleared too, because the serializer includes collections and
				// entity state. This keeps row data out of the head string, since rows are stored
				// separately.
				rows.clear();
				rows.getDeleteRows().clear();
			}

			String str = serObj(head.getValue(), headSerializerOption);
			this.headObjStrs.put(head.getKey(), str);
		}
		this.headObjs.clear();
		// A fresh small map is assigned rather than only clearing the old one.
		this.headObjs = new HashMap<>(1);

		DataEntitySerializerOption rowSerializerOption = getRowSerializerOption();
		for (Entry<EntityType, Map<Long, DynamicObject>> mapItem : this.entryRowObjs.entrySet()) {
			// Existing row strings of a type are kept, and new ones with the same id overwrite
			// them.
			if (!this.entryRowStrs.containsKey(mapItem.getKey())) {
				this.entryRowStrs.put(mapItem.getKey(), new HashMap<Long, String>());
			}
			Map<Long, String> rowStrs = this.entryRowStrs.get(mapItem.getKey());

			for (Entry<Long, DynamicObject> rowItem : mapItem.getValue().entrySet()) {
				String str = serObj(rowItem.getValue(), rowSerializerOption);
				rowStrs.put(rowItem.getKey(), str);
			}
			// The inner map is cleared before the outer map is replaced, so any caller still
			// holding a map from getEntryRowObjs sees it empty.
			mapItem.getValue().clear();
		}
		this.entryRowObjs.clear();
		this.entryRowObjs = new HashMap<>();
	}
    
    private String serObj(DynamicObject obj, DataEntitySerializerOption option) {
        return DataEntitySerializer.serializerToString(obj, option);
    }
    
    /**
     * Turns every stored row string back into a live row, overwriting a live row with the same id.
     * The string maps are emptied but their type keys stay. No reference data is loaded here.
     */
    public synchronized void deserEntryRows() {
        for (Entry<EntityType, Map<Long, String>> mapItem : this.entryRowStrs.entrySet()) {
            if (!this.entryRowObjs.containsKey(mapItem.getKey())) {
                this.entryRowObjs.put(mapItem.getKey(), new HashMap<Long, DynamicObject>());
            }
            
            Map<Long, DynamicObject> rowObjs = this.entryRowObjs.get(mapItem.getKey());
            
            for (Entry<Long, String> rowItem : mapItem.getValue().entrySet()) {
                DynamicObject rowObj = deserObj(mapItem.getKey(), rowItem.getValue());
                
                rowObjs.put(rowItem.getKey(), rowObj);
            }
            
            mapItem.getValue().clear();
        }
    }
    
    private DynamicObject deserObj(EntityType entityType, String str) {
        // The entity type passed in must match the one the string was written from, because the
        // options leave the type out of the string.
        return (DynamicObject)DataEntitySerializer.deSerializerFromString(str, entityType);
    }
    
    private DataEntitySerializerOption getHeadSerializerOption() {
        // Keeps entity state and collection properties, leaves out complex (reference) properties
        // and type information. Reference data must therefore be reloaded after reading, as
        // getEntryRowObj does.
        DataEntitySerializerOption headSerializerOption = new DataEntitySerializerOption();
        headSerializerOption.setIncludeDataEntityState(true);
        headSerializerOption.setIncludeComplexProperty(false);
        headSerializerOption.setIncludeCollectionProperty(true);
        headSerializerOption.setIncludeType(false);
        
        return headSerializerOption;
    }
    
    private DataEntitySerializerOption getRowSerializerOption() {
        // Same settings as the head option, built separately for rows.
        DataEntitySerializerOption rowSerializerOption = new DataEntitySerializerOption();
        rowSerializerOption.setIncludeDataEntityState(true);
        rowSerializerOption.setIncludeComplexProperty(false);
        rowSerializerOption.setIncludeCollectionProperty(true);
        rowSerializerOption.setIncludeType(false);
        
        return rowSerializerOption;
    }
    
    /**
     * Returns the live set without synchronizing, unlike addBillCloseItem.
     */
    public Set<BillCloseItem> getBillCloseItems() {
        return this.billCloseItems;
    }
    
    public synchronized void addBillCloseItem(BillCloseItem billCloseItem) {
        this.billCloseItems.add(billCloseItem);
    }

	public String getMutexGroupId() {
		return mutexGroupId;
	}

	public void setMutexGroupId(String mutexGroupId) {
		this.mutexGroupId = mutexGroupId;
	}

	public boolean isMutexStrict() {
		return mutexStrict;
	}

	public void setMutexStrict(boolean mutexStrict) {
		this.mutexStrict = mutexStrict;
	}

	public Set<String> getMutexDataIds() {
		return mutexDataIds;
	}

	/**
	 * Not synchronized on lockMutex itself, but inside this class it is called only while
	 * startNetworkCtrl holds that lock.
	 */
	public void addMutexDataIds(String billId) {
		this.mutexDataIds.add(billId);
	}

    /**
     * 添加数据对象互斥锁
     *
     * @param srcBillIds 源单Ids
     */
    public void startNetworkCtrl(Set<String> srcBillIds) {
        // Returning early also guards buildRequireMutexLog, which reads the first element of this
        // set.
        if (srcBillIds.isEmpty()) {
            log.info("return, srcBillIds.isEmpty");
            return;
        }
        
        synchronized (lockMutex) {
            // Counts as the first try of the budget set by MUTEX_TRY_AGAIN.
            int try_again = 1;
            doStartNetworkCtrl(srcBillIds, try_again);
        }
    }
    
    /*
     * 释放数据对象互斥锁
     */
    public boolean releaseDataMutex(StringBuilder errMsg) {
        synchronized (lockMutex) {
            return doReleaseDataMutex(errMsg);
        }
    }
    
    /**
     * @Description 添加数据对象互斥锁
     * @param srcBillIds 源单Ids
     */
    private void doStartNetworkCtrl(Set<String> srcBillIds, int try_again) {
        // Ids already held by this instance are skipped, so calling again for the same bills does
        // not request their locks again.
        List<Map<String, Object>> mutexRequireList = new ArrayList<>(srcBillIds.size());
        Map<String, Object> requireParam = null;
        
        for (String objId : srcBillIds) {
            if (this.mutexDataIds.contains(objId)) {
                continue;
            }
            requireParam = createDataMutexParam(objId);
            mutexRequireList.add(requireParam);
        }
        
        Set<String> failIds = new HashSet<>();
        Set<String> successIds = new HashSet<>();
        
        // The lock request runs inside a TX.notSupported handle, which try-with-resources closes
        // after the DataMutex is closed.
        try (TXHandle h = TX.notSupported()) {
            try (DataMutex dataMutex = DataMutex.create()) {
                Map<String, Boolean> mutexResult = dataMutex.batchrequire(mutexRequireList);
                
                log.info(buildRequireMutexLog(srcBillIds, mutexResult));
                for (Entry<String, Boolean> mutexItem : mutexResult.entrySet()) {
                    String objId = mutexItem.getKey();
                    Boolean ret = mutexItem.getValue();
                    // A granted id is recorded at once, so doReleaseDataMutex releases it even if
                    // a later retry throws.
                    if (ret) {
                        successIds.add(objId);
                        addMutexDataIds(objId);
                    }
                    else {
                        // A refused id that this instance already holds is not a failure and is
                        // not retried.
                        if (this.mutexDataIds.contains(objId)) {
                            // 上一反写或者转换已经要走了互斥锁
                        }
                        else {
                            failIds.add(objId);
                        }
                    }
                }
                
                if (!successIds.isEmpty()) {
                    //本线程要走互斥锁
                    SourceBillMutexInfo.putSourceBillMutexCache(thread_mutex_id, getSubMainType().getName(),
                        successIds.toArray(new String[0]));
                }
                
            }
            catch (IOException e) {
                // An IOException from creating, using or closing the DataMutex becomes a
                // KDException. No retry is made, and ids already granted stay in mutexDataIds.
                ErrorCode ec = new ErrorCode("MUTEX_REQUIRE_ERROR",
                    ResManager.loadKDString("申请互斥锁出错;err:",
                        "WriteBackEngine_0", BOS_MSERVICE_OPERATION, new Object[0])
                        + e.getMessage());
                throw new KDException(e, ec, new Object[0]);
            }
        }
        
        if (!failIds.isEmpty()) {
            // The try counter is carried through every round. Once it reaches the limit, any
            // refused id ends the whole request with a conflict exception.
            if (try_again >= MUTEX_TRY_AGAIN) {
                throw newMutexConflictException();
            }
            
            // Only the refused ids are retried, and the try counter keeps its current value.
            doStartNetworkCtrlAgain(failIds, try_again);
        }
    }
    
    /**
     * Each loop pass adds one try, sleeps SLEEP_MS, refreshes the lock info of the refused ids and
     * reads their smallest same-count. It then either starts a new request round for those ids,
     * force-releases stale locks and waits again, or throws. A new round calls doStartNetworkCtrl
     * again, which may come back here, so the rounds recurse.
     */
    private void doStartNetworkCtrlAgain(Set<String> srcBillIds, int try_again) {
        while (true) {
            if (try_again >= MUTEX_TRY_AGAIN) {
                break;
            }
            else {
                try_again++;
            }
            
            sleep();
            Map<String, SourceBillMutexInfo> mutexInfos = refreshMutexInfos(srcBillIds);
            
            int sameCount = getSameCount(mutexInfos);
            
            // Blank for every id means the cache names no previous holder for any of these bills.
            if (isBlankLastThreadMutexId(mutexInfos)) {
                
                // 如果上次的线程ids 都是空
                
                // 用最小同步计数进行比较
                if (sameCount < MAX_SAME_COUNT_BLANK) {
                    // sameCount<500，继续第二轮申请互斥锁
                    doStartNetworkCtrl(srcBillIds, try_again);
                    // Example with no known holder: a minimum same-count of 120 is below 500, so
                    // the next round runs at once.
                    break;
                }
                else {
                    // sameCount=500 释放互斥锁，然后继续第二轮申请
                    if (sameCount == MAX_SAME_COUNT_BLANK) {
                        
                        // 释放超时对象的互斥锁
                        clearOverTimeMutex(mutexInfos);
                        
                        // Runs right after the forced release so the freed ids can be granted in
                        // this round.
                        doStartNetworkCtrl(srcBillIds, try_again);
                        break;
                    }
                    else {
                        // sameCount > 限定值，报错
                        
                        log.info(
                            "SourceBillInfo.doStartNetworkCtrl() failed: curr_thread_mutex_id is null, try again "
                                + try_again);
                        
                        throw newMutexConflictException();
                    }
                }
            }
            else {
                // 如果上次的线程id 不是空的
                if (sameCount == MAX_SAME_COUNT_MUTEX_ID) {
                    
                    // With a known holder, a new round starts only when the minimum count lands
                    // exactly on MAX_SAME_COUNT_MUTEX_ID. Smaller counts keep waiting in this
                    // loop.
                    doStartNetworkCtrl(srcBillIds, try_again);
                    break;
                }
                else {
                    
                    if (sameCount > MAX_SAME_COUNT_MUTEX_ID) {
                        log.info(
                            "SourceBillInfo.doStartNetworkCtrl() failed: curr_thread_mutex_id is not null, try again "
                                + try_again);
                        
                        throw newMutexConflictException();
                    }
                    
                    // The last allowed try still makes one more request round, and
                    // doStartNetworkCtrl throws if any id is still refused.
                    if (try_again >= MUTEX_TRY_AGAIN) {
                        
                        doStartNetworkCtrl(srcBillIds, try_again);
                        break;
                    }
                    // 释放超时对象的互斥锁
                    clearOverTimeMutex(mutexInfos);
                }
            }
        }
    }
    
    private Map<String, SourceBillMutexInfo> refreshMutexInfos(Set<String> srcBillIds) {
        Map<String, SourceBillMutexInfo> mutexInfos = new HashMap<>(srcBillIds.size());
        
        for (String srcBillId : srcBillIds) {
            
            // 本地缓存
            
            SourceBillMutexInfo sourceBillMutexInfo = this.thread_mutex_infos.get(srcBillId);
            
            // The info object is created once per id and reused, so values carried between
            // refreshes persist across retries.
            if (sourceBillMutexInfo == null) {
                sourceBillMutexInfo = new SourceBillMutexInfo();
                this.thread_mutex_infos.put(srcBillId, sourceBillMutexInfo);
            }
            
            // Refreshes the info from the shared cache, keyed by the sub main type name.
            sourceBillMutexInfo.getSourceBillMutexCache(getSubMainType().getName(), srcBillId);
            mutexInfos.put(srcBillId, sourceBillMutexInfo);
        }
        
        return mutexInfos;
    }
    
    private boolean isBlankLastThreadMutexId(Map<String, SourceBillMutexInfo> mutexInfos) {
        for (SourceBillMutexInfo mutexInfo : mutexInfos.values()) {
            
            // One id with a recorded holder is enough to use the known-holder rules.
            if (StringUtils.isNotBlank(mutexInfo.getLastThreadMutexId())) {
                
                return false;
            }
        }
        
        return true;
    }
    
    // 取同步计数最小值
    private int getSameCount(Map<String, SourceBillMutexInfo> mutexInfos) {
        // Returns the smallest count, so every id must reach a threshold before the whole set
        // moves on. For example, counts 3, 7 and 2 give 2. An empty map gives 0.
        int sameCount = 0;
        if (!mutexInfos.isEmpty()) {
            sameCount = mutexInfos.entrySet().iterator().next().getValue().getSameCount();
        }
        for (SourceBillMutexInfo mutexInfo : mutexInfos.values()) {
            if (sameCount > mutexInfo.getSameCount()) {
                sameCount = mutexInfo.getSameCount();
            }
        }
        return sameCount;
    }
    
    private void clearOverTimeMutex(Map<String, SourceBillMutexInfo> mutexInfos) {
        try (DataMutex dataMutex = DataMutex.create()) {
            
            // A lock is force-released when its info reports over max time, or when no holder is
            // recorded and its count has reached MAX_SAME_COUNT_BLANK. Every other id is skipped.
            for (Entry<String, SourceBillMutexInfo> mutexInfo : mutexInfos.entrySet()) {
                // 超时的对象，强制释放互斥锁
                
                if (mutexInfo.getValue().isOverMaxTime()) {
                    
                }
                else if (StringUtils.isBlank(mutexInfo.getValue().getLastThreadMutexId())
                    && mutexInfo.getValue().getSameCount() >= MAX_SAME_COUNT_BLANK) {
                    
                }
                else {
                    continue;
                }
                
                String srcBillId = mutexInfo.getKey();
                // The lock is identified by the main type name and the writeback operation key,
                // while the cache below is keyed by the sub main type name.
                boolean success = dataMutex.forcerelease(srcBillId, getMainType().getName(),
                    MUTEX_OP_KEY_WRITEBACK);
                // The cache entry is removed only if the forced release succeeded.
                if (success) {
                    
                    // 成功释放后，需要主动释放缓存
                    SourceBillMutexInfo.removeSourceBillMutexCache(getSubMainType().getName(),
                        new String[] {srcBillId});
                    
                    log.info(String.format(
                        "某一固定线程长时间持有反写网控，导致其他线程被阻塞，强制释放：%s, %s",
                        this.getMainType().getName(), srcBillId));
                }
            }
        }
        catch (IOException e) {
            // A failure here is only logged, and the retry loop carries on.
            log.error(e);
        }
    }
    
    private void sleep() {
        try {
            Thread.sleep(SLEEP_MS);
        }
        catch (InterruptedException e) {
            // The interrupt flag is restored before the wait ends with the same conflict error as
            // a failed request.
            Thread.currentThread().interrupt();
            throw newMutexConflictException();
        }
    }
    
    /**
     * @param billId 源单id
     * @return 互斥请求数据
     * @Description 创建DataMutex参数
     */
    private Map<String, Object> createDataMutexParam(String billId) {
        // Both the request and the release build their parameters here, so they send the same
        // group, entity and operation keys and flags for each bill.
        Map<String, Object> requireParam = new HashMap<>();
        requireParam.put("dataObjId", billId);
        requireParam.put("groupId", getMutexGroupId());
        requireParam.put("entityKey", getMainType().getName());
        requireParam.put("operationKey", MUTEX_OP_KEY_WRITEBACK);
        requireParam.put("isStrict", isMutexStrict());
        requireParam.put("isOpenIntentLocks", isOpenIntentClocks());
        return requireParam;
    }
    
    private String buildRequireMutexLog(Set<String> srcBillIds, Map<String, Boolean> mutexResult) {
        StringBuilder logMsg = new StringBuilder();
        logMsg.append("dataMutex.batchrequire(");
        logMsg.append(getSubMainType().getName()).append(",");
        logMsg.append(getMutexGroupId()).append(",");
        logMsg.append(MUTEX_OP_KEY_WRITEBACK).append(",");
        logMsg.append(srcBillIds.size()).append(",");
        // Logs only the count and the first id, not the whole set. The caller must pass a
        // non-empty set.
        logMsg.append(srcBillIds.iterator().next());
        logMsg.append("), ");
        if (mutexResult == null) {
            logMsg.append("return null");
        }
        else {
            logMsg.append("return ");
            logMsg.append(SerializationUtils.toJsonString(mutexResult));
        }
        return logMsg.toString();
    }
    
    private String buildReleaseMutexLog() {
        StringBuilder logMsg = new StringBuilder();

		logMsg.append("dataMutex.batchRelease(");
		logMsg.append(getSubMainType().getName()).append(",");
		logMsg.append(getMutexGroupId()).append(",");
		logMsg.append(MUTEX_OP_KEY_WRITEBACK).append(",");
		logMsg.append(this.getMutexDataIds().size()).append(",");
		// Reads the first held id. Only doReleaseDataMutex calls this, after checking that the set
		// is not empty.
		logMsg.append(this.getMutexDataIds().iterator().next());
		logMsg.append(")");
		return logMsg.toString();
	}
    
    /*
     * 释放数据对象互斥锁
     */
    private boolean doReleaseDataMutex(StringBuilder errMsg) {
        // With nothing held, there is nothing to release and the call counts as a success.
        if (this.getMutexDataIds().isEmpty()) {
            return true;
        }
        
        List<Map<String, Object>> mutexRequireList = new ArrayList<>(this.getMutexDataIds().size());
        
        for (String billId : this.getMutexDataIds()) {
            Map<String, Object> requireParam = createDataMutexParam(billId);
            mutexRequireList.add(requireParam);
        }
        
        try (DataMutex dataMutex = DataMutex.create()) {
            dataMutex.batchRelease(mutexRequireList);
        }
        catch (IOException e) {
            // On failure the message is appended to errMsg and false is returned. The ids stay in
            // mutexDataIds, so a later call requests their release again.
            errMsg.append(ResManager.loadKDString("释放数据对象互斥锁出错: ", "BFTrackerEngine_1",
                BOS_MSERVICE_OPERATION, new Object[0])).append(e.getMessage());
            return false;
        }
        finally {
            
            // 清除互斥锁缓存
            SourceBillMutexInfo.removeSourceBillMutexCache(getSubMainType().getName(),
                getMutexDataIds().toArray(new String[0]));
            
            log.info(buildReleaseMutexLog());
            
        }
        // The held set is cleared only after a release with no IOException.
        this.getMutexDataIds().clear();
        return true;
    }
    
    private IRefrencedataProvider getRefrencedataProvider() {
        
        // It is only reached from synchronized getEntryRowObj, so one provider is created per
        // instance.
        if (this.refrencedataProvider == null) {
            this.refrencedataProvider = new IRefrencedataProvider() {
                @Override
                public void fillReferenceData(Object[] dataEntitys, IDataEntityType dType) {
                    // Loads the reference properties that the serializer options leave out of row
                    // strings.
                    BusinessDataServiceHelper.loadRefence(dataEntitys, dType);
                }
            };
            
        }
        return this.refrencedataProvider;
    }
    
    public boolean isOpenIntentClocks() {
        return isOpenIntentClocks;
    }
    
    public void setOpenIntentClocks(boolean openIntentClocks) {
        isOpenIntentClocks = openIntentClocks;
    }
    
    public boolean isSaveByNewThread() {
		return this.saveByNewThread;
	}
    
    public void setSaveByNewThread(boolean saveByNewThread) {
		this.saveByNewThread = saveByNewThread;
	}

    /**
     * The error a write-back gets when it can't take the source bill's mutex.
     */
    private KDBizException newMutexConflictException() {
        // The message names the sub main type's display name, and the error carries the
        // writeback_datamutex code.
        String msg = String.format(ResManager
            .loadKDString("并发冲突，反写【%s】申请互斥锁失败，请稍后再试。",
                "SourceBillInfo_0", BOS_MSERVICE_OPERATION, new Object[0]),
            subMainType.getDisplayName().toString());
        return new KDBizException(new ErrorCode(MUTEX_ERROR_CODE, msg), new Object[0]);
    }
}
