/*
 * Decides whether base-data records, given by id, are still referenced by other entities, and
 * reports the first reference key found for each referenced id. Reference keys come from metadata
 * for every entity that shares the base entity's table and primary key column. There are two
 * kinds: ordinary field references and flex-property references, minus ignored entities and
 * assistant types outside the configured filter. checkRef sets aside ids without a reference
 * status unless drafts count, queries each key's table for the remaining ids, recursively checks
 * flex value rows, and finally resolves references inside the entity's own table through its
 * parent field. The instance keeps mutable settings and caches (route map, ignore and allow sets,
 * assistant-type filter, draft flag, creation time) that later calls read, so they must be set
 * before checking.
 */
package kd.bos.basedataref;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.Operations;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.validate.BillStatus;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;

/**
 * Instances are stateful: the ignore set grows with each getAllRefKeys call and the route cache is
 * never cleared, so one instance reflects every setting loaded through it.
 */
public class BaseDataCheckRefrence {
	
	private final static Log	log							= LogFactory.getLog(BaseDataCheckRefrence.class);

	// 基础资料引用检查忽略的实体
	private static final String											ENTITY_BD_IGNORE_REF_CHECK						= "bd_ignorerefcheck";
	// 查询主列是否被单据字段列引用
	private static final String SQL_EXISTED_BILL = "select %s from %s where %s in (%s) ";
	// 查询辅助属性主列是否被其他辅助属性引用
	private static final String SQL_EXISTED_FLEX = "select %s, fid from %s where fflexfield = '%s' and fvalue in (%s) ";
	// 读取与指定表一样的主键
	private static final String SQL_READSAMETABLEOBJECTTYPES = "select fid from t_meta_mainentityinfo where ftablename = ? and fpkfieldname = ?  ";
	// 读取表的字段值引用
	private static final String SQL_READOBJECTTYPEREF = "select t1.FObjectTypeId, t1.FTableName, t1.FFieldName, t3.FDBRoute, t4.ftablename as fmaintable, t1.fassttypeid, t1.FSqlLoadIdByTime  "
			+ "from t_meta_objecttyperef t1 " + "inner join t_meta_entitydesign t2 on (t1.FObjectTypeId = t2.FNumber) "
			+ "left join t_meta_bizapp t3 on (t2.fbizappid = t3.fid) " + "left join t_meta_mainentityinfo t4 on (t1.FObjectTypeId = t4.fid) ";
	// 读取引用指定基础资料的辅助属性
	private static final String SQL_READFLEXTYPEREF = "select t0.fformid, t1.fflexfield, t1.fassistanttype from t_bas_flex t0 "
			+ "inner join t_bas_flex_property t1 on (t0.fid = t1.fid) where t1.fvaluesource in (%s) ";
	
	/**
     * 创建引用关系表
     * @param dbRoute
     * @param refKey
     */
	public void createRefTable(DBRoute dbRoute, BaseDataRefenceKey refKey) {
		BaseDataRefrenceTable.createRefTable(dbRoute, refKey);
	}
	
	/**
	 * 创建引用状态
	 * @param refKeys
	 */
	public void createOrUpdateRefStatus(Collection<BaseDataRefenceKey> refKeys) {
		BaseDataRefrenceTable.createOrUpdateRefStatus(refKeys);
	}
	
	/**
	 * 删除引用状态
	 * @param refKeys
	 */
	public void deleteRefStatus(Collection<BaseDataRefenceKey> refKeys) {
		BaseDataRefrenceTable.deleteRefStatus(refKeys);
	}

	/**
	 * Caches the DBRoute per referencing entity key; getDbRouteByEntityKey fills it lazily, and
	 * entries stay for the life of the instance.
	 */
	Map<String, DBRoute>							dbRouteMap							= new HashMap<String, DBRoute>();
	// 忽略引用实体
	Set<String>										ignoreRefEntityIds			= new HashSet<String>();
	// 检查引用实体
	Set<String>										checkRefEntityIds				= new HashSet<String>();
	// 草稿状态的数据是否也检查引用
	private boolean                                 draftValidReference         = false;
	
	/**
	 * When non-empty, a reference whose assistant type is non-blank and absent from this set is
	 * dropped while loading keys; keys with a blank type are kept either way.
	 */
	private Set<String>                             asstTypeIds                 = new HashSet<String>(1);	// 检查指定辅助资料引用
	
	/**
	 * When set, isExistModifyBill runs each key's time query with this date and skips keys whose
	 * query finds no row; null disables that check.
	 */
	private Date									bdCreateTime				= null;
	
	public Set<String> getIgnoreRefEntityIds() {
		return ignoreRefEntityIds;
	}
	
	public Set<String> getCheckRefEntityIds() {
		return checkRefEntityIds;
	}
	
	public boolean isDraftValidReference() {
		return draftValidReference;
	}
	
	public void setDraftValidReference(boolean draftValidReference) {
		this.draftValidReference = draftValidReference;
	}
	
	public Set<String> getAsstTypeIds() {
		return asstTypeIds;
	}
	
	public Date getBdCreateTime() {
		return bdCreateTime;
	}
	
	public void setBdCreateTime(Date bdCreateTime) {
		this.bdCreateTime = bdCreateTime;
	}
	
	/**
	 * Lists every key that references the single id. It calls the per-key checkRef directly, so
	 * unlike the array checkRef it neither sets drafts aside nor sends self-reference keys through
	 * the parent-field logic; those are queried like ordinary keys.
	 */
	public List<BaseDataRefenceKey> getAllRefs(BasedataEntityType baseEntityType, Object objId) {
		List<BaseDataRefenceKey> list = new ArrayList<BaseDataRefenceKey>();
		List<BaseDataRefenceKey> refKeys = this.getAllRefKeys(baseEntityType);
		if (refKeys == null || refKeys.isEmpty()) {
			return list;
		}
		
		Set<Object> idSet = new HashSet<Object>();
		idSet.add(objId);
		for (BaseDataRefenceKey refKey : refKeys) {
			Map<Object, BaseDataCheckRefrenceResult> result = checkRef(baseEntityType, refKey, idSet);
			for (Map.Entry<Object, BaseDataCheckRefrenceResult> entry : result.entrySet()) {
				// With a one-id set the per-key result holds at most that id, so each key is added
				// at most once.
				if (entry.getValue().isRefence()) {
					list.add(refKey);
				}
			}
		}
		return list;
	}

	public boolean isRefrenced(BasedataEntityType baseEntityType, Object objId) {
		return checkRef(baseEntityType, objId).isRefence();
	}

	/**
	 * Wraps the id in a one-element array; an id that is not referenced gets a newly constructed
	 * result with no reference key set.
	 */
	public BaseDataCheckRefrenceResult checkRef(BasedataEntityType baseEntityType, Object objId) {
		Map<Object, BaseDataCheckRefrenceResult> result = checkRef(baseEntityType, new Object[] { objId });
		if (result.containsKey(objId)) {
			return result.get(objId);
		}
		return  new BaseDataCheckRefrenceResult();
	}

	public Map<Object, BaseDataCheckRefrenceResult> checkRef(BasedataEntityType baseEntityType, Object[] objIds) {
		return checkRef(baseEntityType, objIds, false);
	}
	
	/**
	 * With isFlexRef true the call checks flex value rows and skips the flex entity's own _bd and
	 * _txt tables. The returned map holds only referenced ids, each mapped to the first key that
	 * hit it.
	 */
	private Map<Object, BaseDataCheckRefrenceResult> checkRef(BasedataEntityType baseEntityType, Object[] objIds, boolean isFlexRef) {
		try (TraceSpan span = Tracer.create("BaseDataCheckRefrence", "isRefrenced")) {
			span.addTag("baseEntity", baseEntityType.getName());
			span.addTag("baseEntityTable", baseEntityType.getAlias());
			
			Map<Object, BaseDataCheckRefrenceResult> result = new HashMap<Object, BaseDataCheckRefrenceResult> (objIds.length);
			// 区分已保存与草稿状态的数据
			Set<Object> existRefStatusIds = existsRefStatus(baseEntityType, objIds);
			Set<Object> draftIdSet = new HashSet<Object> (objIds.length);
			Set<Object> currCheckIdSet = new HashSet<Object> (existRefStatusIds.size());

			for (Object id : objIds) {
			    if (existRefStatusIds.contains(id)) {
                    currCheckIdSet.add(id);
                } else {
                    draftIdSet.add(id);
                }
			}
			
			// If every id is a draft the method returns empty without loading any keys, so drafts
			// alone are never reported, not even through self references.
			if (currCheckIdSet.isEmpty()) {
				return result;
			}
			
			List<BaseDataRefenceKey> refKeys = getAllRefKeys(baseEntityType);
			if (refKeys == null || refKeys.isEmpty()) {
				return result;
			}
			
			List<BaseDataRefenceKey> refSelfs = new ArrayList<BaseDataRefenceKey>(1);
			for (BaseDataRefenceKey refKey : refKeys) {
				// Stops once every saved id has been found, so no further keys are queried.
				if (currCheckIdSet.isEmpty()) {
                    break;
                }
				
				// Keys whose main table is the base entity's own table are deferred, so the
				// parent-child logic runs after all other keys.
				if (isSelfRefKey(baseEntityType, refKey)) {
					// 自循环引用不走引用表
					refSelfs.add(refKey);
					continue;
				}
				
				if (isFlexRef && isFlexVertialTableRef(baseEntityType, refKey)) {
					continue;
				}
				
				Map<Object, BaseDataCheckRefrenceResult> currResult = checkRef(baseEntityType, refKey, currCheckIdSet);
				
				for (Map.Entry<Object, BaseDataCheckRefrenceResult> entry : currResult.entrySet()) {
					if (entry.getValue().isRefence()) {
						result.put(entry.getKey(), entry.getValue());
						// Removing found ids means later keys query only what is still unresolved,
						// and each id keeps the first key that matched.
						currCheckIdSet.remove(entry.getKey());
					}
				}
			}
			
			// 自循环引用，最后统一判断
			for (BaseDataRefenceKey refKey : refSelfs) {
				if (currCheckIdSet.isEmpty()) {
                    break;
                }
				
                // Drafts are added so that parent links among records of this same batch are seen;
                // a draft found referenced this way is reported as well.
                Set<Object> checkSelfRefIds = new HashSet<Object>(draftIdSet);
                checkSelfRefIds.addAll(currCheckIdSet);

                Set<Object> existSelfRefIds = readSelfRefIds(baseEntityType, refKey, checkSelfRefIds.toArray());
                for (Object existSelfRefId: existSelfRefIds) {
                    BaseDataCheckRefrenceResult checkRefResult = new BaseDataCheckRefrenceResult();
                    checkRefResult.setRefenceKey(refKey);
                    result.put(existSelfRefId, checkRefResult);
                    draftIdSet.remove(existSelfRefId);
                    currCheckIdSet.remove(existSelfRefId);
                }
			}

			return result;
		}
	}
	
	/**
	 * Example: for a flex entity with alias t_flex this matches t_flex_bd and t_flex_txt, the
	 * entity's own value tables, which must not count as references to its rows.
	 */
	private boolean isFlexVertialTableRef(MainEntityType baseEntityType, BaseDataRefenceKey refKey) {
		if (refKey.getRefTable().equals(baseEntityType.getAlias() + "_bd")) {
			return true;
		}
		
		if (refKey.getRefTable().equals(baseEntityType.getAlias() + "_txt")) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns the referenced ids of ObjIdSet for one key. For ordinary keys every id found in the
	 * key's table is referenced. For flex keys a found id counts only when a flex value row
	 * holding it is itself referenced elsewhere.
	 */
	private Map<Object, BaseDataCheckRefrenceResult> checkRef(BasedataEntityType baseEntityType, BaseDataRefenceKey refKey, Set<Object> ObjIdSet) {
	    Map<Object, Set<Object>> existedIds = readExistRefIds(baseEntityType, refKey, ObjIdSet);
        Map<Object, BaseDataCheckRefrenceResult> result = new HashMap<Object, BaseDataCheckRefrenceResult> (16);
        
		// 辅助属性引用：再检查引用的辅助属性值是否被引用，忽略辅助属性自身的_bd表和_txt表
		if (!existedIds.isEmpty() && refKey.isRefFlexProperty()) {
			// The flex rows are checked as records of the entity named by the key, through the
			// array checkRef with isFlexRef set.
			BasedataEntityType bet = (BasedataEntityType) EntityMetadataCache.getDataEntityType(refKey.getRefEntityKey());
			String refTabNamebd = refKey.getRefTable();
			// Derives the text table from the _bd table by dropping its last three characters;
			// e.g. t_flex_bd becomes t_flex_txt.
			String refTabNametxt = refKey.getRefTable().substring(0, refKey.getRefTable().length() - 3) + "_txt";
			Set<Object> flexIds = new HashSet<Object>();
			Map<Object, Object> flexIdTobdIds = new HashMap<Object, Object>();
			for (Map.Entry<Object, Set<Object>> s : existedIds.entrySet()) {
				flexIds.addAll(s.getValue());
				for (Object flexId : s.getValue()) {
					// Maps each flex row id back to the base id it holds; if one row id appears
					// under several base ids, the last one put wins.
					flexIdTobdIds.put(flexId, s.getKey());
				}
			}
			Map<Object, BaseDataCheckRefrenceResult> refFlexIdResult = checkRef(bet, flexIds.toArray(), refKey.isRefFlexProperty());
            for (Map.Entry<Object, BaseDataCheckRefrenceResult> es : refFlexIdResult.entrySet()) {
            	if (es.getValue().isRefence()) {
            		Object flexId = es.getKey();
            		Object bdId = flexIdTobdIds.get(flexId);
            		if (bdId != null) {
            			String refTabName = es.getValue().getRefenceKey().getRefTable();
            			// Keeps only hits from tables other than the flex entity's own _bd and
            			// _txt tables, and records the result under the base id.
            			if (!(refTabName.equals(refTabNamebd) || refTabName.equals(refTabNametxt))) {
            				result.put(bdId, es.getValue());
            			}
            		}
                }
            }
            // Flex keys return here, so the direct marking below applies only to ordinary keys.
            return result;
		}
		
        for (Object objId: existedIds.keySet()) {
            BaseDataCheckRefrenceResult refCheckResult = new BaseDataCheckRefrenceResult();
            refCheckResult.setRefenceKey(refKey);
            result.put(objId, refCheckResult);
        }

        return result;
    }
	
	/**
	 * Returns, for each found base id, the set of values read with it: the id itself for ordinary
	 * keys, the flex row fid for flex keys. Ids are bound as parameters, while the table, column
	 * and flex field names are formatted into the SQL text.
	 */
	private Map<Object, Set<Object>> readExistRefIds(BasedataEntityType baseEntityType, BaseDataRefenceKey refKey, Set<Object> ObjIdSet) {
		Map<Object, Set<Object>> existedIds = new HashMap<Object, Set<Object>> (ObjIdSet.size());
		List<SqlParameter> sqlParams = new ArrayList<SqlParameter>(16);
		List<String> paramNames = new ArrayList<String>(16);
		int i = 0;
		for (Object objId : ObjIdSet) {
			// A pk field type of 0 binds ids as strings; any other type parses each id's text as a
			// long.
			if (refKey.getBasePKFieldType() == 0) {
				sqlParams.add(new SqlParameter("fobjectid" + String.valueOf(i), Types.VARCHAR, String.valueOf(objId)));
			} else {
				sqlParams.add(new SqlParameter("fobjectid" + String.valueOf(i), Types.BIGINT, Long.valueOf(objId.toString())));
			}

			paramNames.add("?");
			i++;
		}

		// An empty id set returns an empty map without any query.
		if (paramNames.isEmpty()) {
			return existedIds;
		}
		
		if (ignoreRefEntityIds.contains(refKey.getRefEntityKey())) {
			return existedIds;
		}
		
		if (!checkRefEntityIds.isEmpty() && !checkRefEntityIds.contains(refKey.getRefEntityKey())) {
			return existedIds;
		}
		
		// For a single ordinary id the row loop can stop at the first match, since one hit is
		// enough.
		boolean onlyOne = (ObjIdSet.size() == 1);
		// Example: refCol fmaterialid, table t_bill and two ids give "select fmaterialid from
		// t_bill where fmaterialid in (?,?) ".
		String sql = refKey.isRefFlexProperty() ? 
				String.format(SQL_EXISTED_FLEX, refKey.getRefCol(), refKey.getRefTable(), refKey.getRefFlexField(), 
						StringUtils.join(paramNames.toArray(), ",")) : 
							String.format(SQL_EXISTED_BILL, refKey.getRefCol(), refKey.getRefTable(), refKey.getRefCol(), StringUtils.join(paramNames.toArray(), ","));
		try {
			DBRoute dbRouteKey = this.getDbRouteByEntityKey(refKey);
			// When the time query finds no row, the key is treated as holding no reference and the
			// reference query is not run.
			if (!isExistModifyBill(dbRouteKey, refKey)) {
			    return existedIds;
			}
			
			existedIds = DB.query(dbRouteKey, sql, sqlParams.toArray(new SqlParameter[sqlParams.size()]), new ResultSetHandler<Map<Object, Set<Object>>>() {
				@Override
				public Map<Object, Set<Object>> handle(ResultSet rs) throws SQLException {
					Map<Object, Set<Object>> idSet = new HashMap<Object, Set<Object>>(16);
					while (rs.next()) {
						Object id = null;
						// Keys are read as String or Long to match the pk type, and they only
						// match caller ids of that same Java type in later contains and remove
						// calls.
						if (refKey.getBasePKFieldType() == 0) {
							id = rs.getString(1);
						} else {
							id = rs.getLong(1);
						}

						Set<Object> list = idSet.get(id);
						if (list == null) {
							list = new HashSet<Object>();
						}

						Object value = id;
						if (refKey.isRefFlexProperty()) {
							// Column 2 is fid in the flex query, the flex row that holds the
							// value.
							value = rs.getLong(2);
						}
						
						list.add(value);
						idSet.put(id, list);
						if (onlyOne && !refKey.isRefFlexProperty() && ObjIdSet.contains(id)) {
							break;
						}
					}

					return idSet;
				}
			});
		} catch (Throwable e) {
			// 查询异常时抛出
			log.error(e);
			// Query failures are logged and rethrown unchecked, so a failed query is not reported
			// as "not referenced".
			throw new RuntimeException(e);
		}
		
		return existedIds;
	}
	
	/**
	 * Returns whether the key's table needs the reference query. With no creation time or no time
	 * SQL it returns true. Otherwise it runs the key's own SQL with the date bound as fmodifydate
	 * and returns true if any row comes back. Any error also yields true, so the full reference
	 * query still runs.
	 */
	private boolean isExistModifyBill(DBRoute dbRouteKey, BaseDataRefenceKey refKey) {
	    if (getBdCreateTime() == null || StringUtils.isBlank(refKey.getSqlLoadIdByTime())) {
	        return true;
	    }
	    
	    try {
	        SqlParameter modifyTimeParam = new SqlParameter("fmodifydate", Types.DATE, getBdCreateTime());
	        Boolean existModifyBill = DB.query(dbRouteKey, refKey.getSqlLoadIdByTime(), new Object[] {modifyTimeParam}, new ResultSetHandler<Boolean>() {
	            @Override
                public Boolean handle(ResultSet rs) throws SQLException 
	            {
                    if (rs.next()) {
                        return true;
                    }
                    
                    return false;
	            }});
	        return existModifyBill;
	    } catch (Throwable e) {
	        return true;
	    }
	}

	/**
	 * 判断当前基础资料引用字段是否为自己，可能存在自己引用自己，需要特殊处理
	 * 
	 * @param baseEntityType
	 * @param refKey
	 * @return
	 */
	private  boolean isSelfRefKey(BasedataEntityType baseEntityType, BaseDataRefenceKey refKey) {
		// Flex keys are never self references; for other keys the key's main table is compared
		// with the base entity's table, ignoring case.
		if (refKey.isRefFlexProperty()) {
			return false;
		}
		
		return StringUtils.equalsIgnoreCase(baseEntityType.getAlias(), refKey.getRefMainTable());
	}

	/**
	 * 处理父子检查
	 * 
	 * @param baseEntityType
	 * @param refKey
	 * @param checkIds
	 * @return
	 */
	private  Set<Object> readSelfRefIds(BasedataEntityType baseEntityType, BaseDataRefenceKey refKey, Object[] checkIds) {
		// Returns the ids among checkIds that are referenced through the entity's own parent
		// field. The key's column is mapped back to a property name, and ids held in that field by
		// records outside the batch are referenced. A batch id also becomes referenced when any of
		// its batch children is. Nothing is returned when the referencing entity uses another
		// table, or the column maps to no property or to id.
		Set<Object> existRefIds = new HashSet<Object>(checkIds.length);

		try {
			if (checkIds.length == 0) {
				return existRefIds;
			}
			
			// 针对辅助属性基础资料引用实体的自引用字段不需要处理
			if (refKey.isRefFlexProperty()) {
				return existRefIds;
			}

			MainEntityType refMainType = EntityMetadataCache.getDataEntityType(refKey.getRefEntityKey());
			if (!StringUtils.equalsIgnoreCase(baseEntityType.getAlias(), refMainType.getAlias())) {
				return existRefIds;
			}

			String refFieldKey = null;

			for (Map.Entry<String, IDataEntityProperty> entry : refMainType.getAllFields().entrySet()) {
				IDataEntityProperty prop = entry.getValue();
				if (StringUtils.equalsIgnoreCase(refKey.getRefCol(), prop.getAlias())) {
					refFieldKey = prop.getName();
					break;
				}

			}

			// Skipping id keeps the primary key column from being treated as a parent link.
			if (StringUtils.isBlank(refFieldKey) || StringUtils.equals("id", refFieldKey)) {
				return existRefIds;
			}
			
			// 查询本次检查的父子关系
			Map<Object, Set<Object>> childIds = new HashMap<Object, Set<Object>>(checkIds.length);
			// The in-batch parent-child map is only built when two or more ids are checked.
			if (checkIds.length > 1) {
				QFilter[] filterChildren = new QFilter[] { new QFilter("id", "in", checkIds), new QFilter(refFieldKey, "in", checkIds) };
				try (DataSet dSet = ORM.create().queryDataSet("BaseDataCheckRefrence.readSelfRefIds(1)", refMainType.getName(), "id," + refFieldKey, filterChildren)) {
					while (dSet.hasNext()) {
						Row row = dSet.next();
						Object childId = row.get("id");
						Object parendId = row.get(refFieldKey);

						if (parendId != null) {
							if (!childIds.containsKey(parendId)) {
								childIds.put(parendId, new HashSet<Object>(1));
							}
							childIds.get(parendId).add(childId);
						}
					}
				}
			}
			
			// 查询已保存的父子关系
			QFilter[] filterOthers = new QFilter[] { new QFilter("id", "not in", checkIds), new QFilter(refFieldKey, "in", checkIds)};
			try (DataSet dSet = ORM.create().queryDataSet("BaseDataCheckRefrence.readSelfRefIds(2)", refMainType.getName(), refFieldKey, filterOthers)) {
				while (dSet.hasNext()) {
					Row row = dSet.next();
					Object parendId = row.get(refFieldKey);
					existRefIds.add(parendId);
				}
			}			
			
			// 判断本次保存相互引用关系
			boolean existRef = !existRefIds.isEmpty();
			int count = 0;
			// Each pass marks parents that have a referenced child in the batch. The loop ends
			// after a pass adds nothing, or after checkIds.length passes. Example: batch {A,B},
			// B's parent is A, and outside record X's parent is B. The second query gives {B},
			// pass one adds A, pass two adds nothing, and {A,B} is returned.
			while (existRef && count < checkIds.length) {
				count++;
				existRef = false;
				for (Object parentId : checkIds) {
					// Parents already marked, or with no children in the batch, are skipped.
					if (existRefIds.contains(parentId) || !childIds.containsKey(parentId)) {
						continue;
					}
					for (Object childId: childIds.get(parentId)) {
						if (existRefIds.contains(childId)) {
							existRef = true;
							existRefIds.add(parentId);
							break;
						}
					}
				}
			}

			return existRefIds;
		} catch (Throwable e) {
			// 查询异常时抛出
			log.error(e);
			// Errors, including metadata lookups, are logged and rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Resolves the route for the referencing entity: the route key read from its business
	 * application row when present, otherwise the entity's own route key. The result is cached in
	 * dbRouteMap.
	 */
	@SuppressWarnings("deprecation")
	private  DBRoute getDbRouteByEntityKey(BaseDataRefenceKey refKey) {
		DBRoute dbRoute = dbRouteMap.get(refKey.getRefEntityKey());
		if (dbRoute == null) {
			if (StringUtils.isNotBlank(refKey.getRefDBRouteKey())) {
				dbRoute = new DBRoute(refKey.getRefDBRouteKey());
			} else {
				MainEntityType entityType =  EntityMetadataCache.getDataEntityType(refKey.getRefEntityKey());
				dbRoute = new DBRoute(entityType.getDBRouteKey());
			}
			
			dbRouteMap.put(refKey.getRefEntityKey(), dbRoute);
		}

		return dbRoute;
	}

	/**
	 * Order matters: the ignore settings are merged into ignoreRefEntityIds before
	 * loadObjectTypeRefs runs, because that loader consults the set while reading rows.
	 */
	private  List<BaseDataRefenceKey> getAllRefKeys(BasedataEntityType baseEntityType) {
		List<BaseDataRefenceKey> list = new ArrayList<BaseDataRefenceKey>();

		// 获取相关存储表信息
		List<String> bdEntityNumbers = loadSameTableObjectTypes(baseEntityType);
		// No entity shares the table and primary key, so there are no keys and the base data
		// counts as unreferenced.
		if (bdEntityNumbers.isEmpty()) {
			return list;
		}

		// 加载忽略的引用检查
		Set<String> ignoreRefs = loadIgnoreRefCheckSetting(baseEntityType, new HashSet<String>(bdEntityNumbers));
		if (ignoreRefEntityIds == null) {
			ignoreRefEntityIds = new HashSet<String>();
		}
		ignoreRefEntityIds.addAll(ignoreRefs);

		// 获取基础资料引用列表
		list.addAll(loadObjectTypeRefs(baseEntityType, bdEntityNumbers));
		// 获取辅助属性引用列表
		list.addAll(loadFlexTypeRefs(baseEntityType, bdEntityNumbers));
		return list;
	}
	
	// 读取与指定表一样的ID列表
	private  List<String> loadSameTableObjectTypes(BasedataEntityType baseEntityType) {
		// 表名或主键为空，不需要后续主键引用检查
		if (StringUtils.isBlank(baseEntityType.getAlias()) || baseEntityType.getPrimaryKey() == null || StringUtils.isBlank(baseEntityType.getPrimaryKey().getAlias())) {
			// Without a table name or primary-key column no reference can be matched; the empty
			// list makes the whole check report "not referenced".
			return new ArrayList<String>();
		}

		// Table and column names are bound lowercased, so the lookup expects lowercase names in
		// the metadata table.
		SqlParameter[] selectParams = new SqlParameter[] { new SqlParameter("FTableName", Types.VARCHAR, String.valueOf(baseEntityType.getAlias().toLowerCase())),
				new SqlParameter("FPkFieldName", Types.VARCHAR, String.valueOf(baseEntityType.getPrimaryKey().getAlias().toLowerCase())) };

		return DB.query(DBRoute.meta, SQL_READSAMETABLEOBJECTTYPES, selectParams, new ResultSetHandler<List<String>>() {
			@Override
			public List<String> handle(ResultSet rs) throws SQLException {
				List<String> entityNumbers = new ArrayList<String>(16);
				while (rs.next()) {
					entityNumbers.add(rs.getString("FId"));
				}

				return entityNumbers;
			}
		});
	}

	/**
	 * Loads ordinary field references to any of the given entity ids. Each row becomes a key with
	 * its route key, referencing entity, main table, table, column and optional time SQL.
	 */
	private  List<BaseDataRefenceKey> loadObjectTypeRefs(BasedataEntityType baseEntityType, List<String> refBDTypeNames) {
		List<String> strParams = new ArrayList<String>(16);
		SqlParameter[] selectParams = new SqlParameter[refBDTypeNames.size()];
		for (int i = 0; i < refBDTypeNames.size(); i++) {
			selectParams[i] = new SqlParameter("FRefObjectTypeId" + String.valueOf(i), Types.VARCHAR, refBDTypeNames.get(i));
			strParams.add("?");
		}

		String sql = SQL_READOBJECTTYPEREF;
		// One id uses an equality filter, and several expand to a placeholder list such as "in
		// (?,?,?)". getAllRefKeys never passes an empty list.
		if (strParams.size() == 1) {
			sql += "where t1.FRefObjectTypeId = ? ";
		} else {
			sql += "where t1.FRefObjectTypeId in (%s)";
			sql = String.format(sql, StringUtils.join(strParams.toArray(), ","));
		}

		return DB.query(DBRoute.meta, sql, selectParams, new ResultSetHandler<List<BaseDataRefenceKey>>() {
			@Override
			public List<BaseDataRefenceKey> handle(ResultSet rs) throws SQLException {
				List<BaseDataRefenceKey> refs = new ArrayList<BaseDataRefenceKey>();

				while (rs.next()) {
					String tableName = rs.getString("FTableName");
					String refAsstType = rs.getString("FAsstTypeId");
					if (!getAsstTypeIds().isEmpty() && StringUtils.isNotBlank(refAsstType) && !getAsstTypeIds().contains(refAsstType)) {
					    continue;
					}
					
					String objectTypeId = rs.getString("FObjectTypeId");
					if (getIgnoreRefEntityIds().contains(objectTypeId)) {
					    continue;
					}

					// Rows without a table name are skipped, since no query can be built for them.
					if (!StringUtils.isNotBlank(tableName)) {
						continue;
					}

					BaseDataRefenceKey ref = BaseDataRefenceKey.create(baseEntityType, null);
					ref.setRefDBRouteKey(rs.getString("FDBRoute"));
					ref.setRefEntityKey(rs.getString("FObjectTypeId"));
					// The main table is what isSelfRefKey compares with the base entity's table.
					ref.setRefMainTable(rs.getString("FMainTable"));
					ref.setRefTable(tableName);
					ref.setRefCol(rs.getString("FFieldName"));
					ref.setSqlLoadIdByTime(rs.getString("FSqlLoadIdByTime"));
					refs.add(ref);
				}
				return refs;
			}
		});
	}

	/**
	 * Collects entities to ignore from enabled settings. A row with ignoreall set ignores its
	 * entity for every base entity; other rows count only when their base entity is one of the
	 * same-table ids. A read error is logged, and the entries gathered before it are returned.
	 */
	private  Set<String> loadIgnoreRefCheckSetting(BasedataEntityType baseEntityType, Set<String> refBDTypeNames) {
		Set<String> ignoreRefs = new HashSet<String>(0);
		QFilter[] qFilters = new QFilter[] { new QFilter("enable", "=", "1") };
		ORM orm = ORM.create();
		try (DataSet dataSet = orm.queryDataSet(this.getClass().getSimpleName() + ".loadIgnoreRefCheckSetting", ENTITY_BD_IGNORE_REF_CHECK,
				"id, entitynumber, ignoreall, baseentitynumber", qFilters);) {
			while (dataSet.hasNext()) {
				Row row = dataSet.next();
				String refEntity = row.getString("entitynumber");
				Boolean ignoreall = row.getBoolean("ignoreall");
				String baseEntity = row.getString("baseentitynumber");
				if (ignoreall) {
					ignoreRefs.add(refEntity);
				} else {
					if (refBDTypeNames.contains(baseEntity)) {
						ignoreRefs.add(refEntity);
					}
				}
			}
		} catch (Throwable exp) {
			log.error(exp);
		}

		return ignoreRefs;
	}

	/**
	 * Loads flex-property references: each flex property whose value source is one of the ids
	 * yields a key on column FValue, filtered by its flex field. The key's table is the form's
	 * main table plus _bd. Any failure returns an empty list, and flex references are then not
	 * checked.
	 */
	private  List<BaseDataRefenceKey> loadFlexTypeRefs(BasedataEntityType baseEntityType, List<String> refBDTypeNames) {
		List<String> strParams = new ArrayList<String>(16);
		SqlParameter[] selectParams = new SqlParameter[refBDTypeNames.size()];
		for (int i = 0; i < refBDTypeNames.size(); i++) {
			selectParams[i] = new SqlParameter("FValueSource" + String.valueOf(i), Types.VARCHAR, refBDTypeNames.get(i));
			strParams.add("?");
		}

		String sql = String.format(SQL_READFLEXTYPEREF, StringUtils.join(strParams.toArray(), ","));
		try {
			List<BaseDataRefenceKey> bdrList = DB.query(DBRoute.basedata, sql, selectParams, new ResultSetHandler<List<BaseDataRefenceKey>>() {
				@Override
				public List<BaseDataRefenceKey> handle(ResultSet rs) throws SQLException {
					List<BaseDataRefenceKey> refs = new ArrayList<BaseDataRefenceKey>();
					while (rs.next()) {
					    String refAsstType = rs.getString("fassistanttype");
                        if (!getAsstTypeIds().isEmpty() && StringUtils.isNotBlank(refAsstType) && !getAsstTypeIds().contains(refAsstType)) {
                            continue;
                        }
                        
						// 基础资料
                        BaseDataRefenceKey ref = BaseDataRefenceKey.create(baseEntityType, null);
						ref.setRefEntityKey(rs.getString("fformid"));
						ref.setRefCol("FValue");
						ref.setRefFlexProperty(true);
						ref.setRefFlexField(rs.getString("FFlexField"));
						
						// The flex field is written into the where clause of SQL_EXISTED_FLEX, so
						// rows without one are dropped.
						if (StringUtils.isNotBlank(ref.getRefFlexField())) {
							refs.add(ref);
						}
					}
					return refs;
				}
			});

			String[] ids = new String[bdrList.size()];
			int i = 0;
			for (BaseDataRefenceKey baseDataRefenceKey : bdrList) {
				ids[i++] = baseDataRefenceKey.getRefEntityKey();
			}
			String inStr = StringUtils.join(ids, "','");
			// Form ids are quoted into the SQL text, joined by ',', rather than bound as
			// parameters.
			String sql1 = String.format("select fid, ftablename from t_meta_mainentityinfo where fid in ('%s')", inStr);
			Map<String, String> refs = DB.query(DBRoute.meta, sql1, new ResultSetHandler<Map<String, String>>() {
				@Override
				public Map<String, String> handle(ResultSet rs) throws SQLException {
					Map<String, String> refs = new HashMap<String, String>(16);
					while (rs.next()) {
						refs.put(rs.getString(1), rs.getString(2));
					}

					return refs;
				}

			});
			for (BaseDataRefenceKey ref : bdrList) {
				String tab = refs.get(ref.getRefEntityKey());
				// Example: a form whose main table is t_flex gets t_flex_bd, the table later
				// scanned for fvalue.
				ref.setRefTable(tab + "_bd");
			}
			return bdrList;
		} catch (Exception exp) {
			// 读取失败时返回空列表
			return new ArrayList<BaseDataRefenceKey>(0);
		}
	}
	

	/**
	 *  返回已保存的基础资料ID
	 *  
	 * @param baseEntityType
	 * @param ids
	 * @return
	 */
	private Set<Object> existsRefStatus(BasedataEntityType baseEntityType, Object[] ids) {
		Set<Object> idSet = new HashSet<Object> (16);
		for (Object id : ids) {
			idSet.add(id);
		}
		
		// 草稿也有效引用
		if (isDraftValidReference()) {
			return idSet;
		}
		
        Operations ops = EntityMetadataCache.getDataEntityOperations(baseEntityType.getName());
        if (ops == null || StringUtils.isBlank(ops.getAudit())) {
            return idSet;
        }
               
        // The audit operation's parameter must name both the status property and the audited
        // value; without them every id counts as saved.
        Map<String, Object> opMeta = EntityMetadataCache.getDataEntityOperate(baseEntityType.getName(), ops.getAudit());
        if (opMeta == null || !opMeta.containsKey("parameter")) {
            return idSet;
        }
        
        @SuppressWarnings("unchecked")
        Map<String, Object> opParam = (Map<String, Object>) opMeta.get("parameter");
        if (opParam == null || !opParam.containsKey("statusProp") || !opParam.containsKey("value")) {
            return idSet;
        }
        
        String statusFieldKey = (String) opParam.get("statusProp");
        BillStatusProp statusProperty = null;
        if (StringUtils.isNotBlank(statusFieldKey)) {
            statusProperty = (BillStatusProp) baseEntityType.getProperty(statusFieldKey);
        }

        if (statusProperty == null) {
            return idSet;
        }
        
        String val = (String) opParam.get("value");
        // If the status property has no column, its default equals the audited value, or its
        // default is BillStatus.C, every id counts as saved.
        if (StringUtils.isBlank(statusProperty.getAlias()) || StringUtils.equalsIgnoreCase(val, (String)statusProperty.getDefValue())
        		|| BillStatus.C.getValue().equalsIgnoreCase((String)statusProperty.getDefValue())) {
            return idSet;
        }
        
        // Only this path consults the reference-status table; the ids it returns are the ones
        // checkRef queries.
        return BaseDataRefrenceTable.existsRefStatus(baseEntityType, idSet);
	}
}
