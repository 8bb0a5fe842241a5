/*
 * Reads runtime metadata for apps, menus, entities, forms, permission items, table definitions and
 * plugin scripts. Most loaders first look in a distributed cache through MetaCacheUtils. On a miss
 * they query the meta or permission database and write the result back to the cache. App and menu
 * lookups build JSON objects from runtime tables named for an app group, then attach per-locale
 * names and descriptions as LocaleString values from a second query. Entity and form lookups read
 * one FDATA column, trying the gray-group table first and the base table second. For some types,
 * blank data triggers rebuildRuntimeMeta for the number, and the lookup is then retried.
 */
package kd.bos.service.metadata;

import com.alibaba.fastjson.JSONObject;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.gray.AppGroupUtils;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCacheUtils;
import kd.bos.metadata.dao.MetaRebuilder;
import kd.bos.metadata.devportal.AppReader;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;

class MetadataServiceReader {

	private static final String FAPPID = ":FAPPID";
	private static final String ERROR_S = "Error:%s";
	private static final String DESCRIPTION = "description";
	private static final String FKEY = ":FKEY";
	private static final String FNUMBER = ":FNUMBER";
	private static final String FTYPE = ":FTYPE";
	
	private static final String T_META_FORM = "T_META_FORM";

	private static Log log = LogFactory.getLog(MetadataServiceReader.class);

	private static final String SQL_READPERMISSIONITEMS = "select fpermitemid from t_perm_functionperm where fentitytypeid = ? ";
	
	/**
	 * Resolves the app group from the current context, so the same number can yield different
	 * metadata under a gray group.
	 */
	public String loadAppInfo(String number) {
		return loadAppInfo(AppGroupUtils.getCurrentAppGroup(), number);
	}
	
	/**
	 * 根据appId获取应用元数据打包信息，优先从运行时接口获取，
	 * 取不到时使用旧接口查询非运行时数据。
	 */
	String loadAppInfo(String appGroup, String number){
		//优先从运行时接口获取应用打包信息
		String metaStr = queryAppMeta(number, number,RuntimeMetaType.App, appGroup);
		// Both null and blank results fall through to the older lookup. If that lookup throws
		// KDException, the error is only logged and metaStr keeps its blank value, so callers must
		// handle null or empty.
		if(StringUtils.isBlank(metaStr)) {
			//使用旧接口方式查询非运行时数据
			try {
				metaStr = BizAppServiceHelp.getAppRuntimeInfo(number);
			}catch(KDException ex) {
				log.error("使用AppMetadataCache获取非运行时应用元数据！number=" + number, ex);
			}
		}
		
		return metaStr;
	}

	public String getAppMenusInfoByAppId(String number) {
		// The cache key is the app number plus ".menus", so menus and app info for the same number
		// occupy separate cache entries; for app "x" the key is "x.menus".
		String metaStr = queryAppMeta(number, number+".menus",RuntimeMetaType.AppMenu, AppGroupUtils.getCurrentAppGroup());
		
		if(StringUtils.isBlank(metaStr)) {
			//使用旧接口方式查询非运行时数据
			try {
				metaStr = BizAppServiceHelp.getAppRuntimeMenusInfo(number);
			}catch(KDException ex) {
				log.error("使用AppMetadataCache获取非运行时应用元数据！number=" + number, ex);
			}
		}
		
		return metaStr;
	}
	
	/**
	 * On a cache miss, only the App and AppMenu types trigger a database query. For any other
	 * type, the value read from the cache is returned unchanged.
	 */
	private String queryAppMeta(String number, String key, RuntimeMetaType type, String appGroup) {
		String val = MetaCacheUtils.getAppmetaDistributeCache(number, key, type.getValue());
		if (StringUtils.isBlank(val)) {
			if(RuntimeMetaType.App.equals(type)) {
				val = doQueryAppMeta(number, key, type, appGroup);
				// A gray group falls back to the rows stored under "defaultGroup" when its own
				// runtime tables have no row for this app.
				if(StringUtils.isBlank(val) && isGrayGroup()) {
					val = doQueryAppMeta(number, key, type, "defaultGroup");
				}
			}else if(RuntimeMetaType.AppMenu.equals(type)) {
				val = doQueryAppMenuMetaByAppId(number, appGroup);
				// "[]" counts as empty here because doQueryAppMenuMetaByAppId returns it when the
				// app exists without menus; treating it as empty lets a gray group fall back to
				// defaultGroup menus.
				if((StringUtils.isBlank(val)||"[]".equals(val)) && isGrayGroup()) {
					val = doQueryAppMenuMetaByAppId(number, "defaultGroup");
				}
			}
			
			// A null result is not cached, so a missing app is queried again on the next call. A
			// blank string or "[]" is cached.
			if (val != null) {
				MetaCacheUtils.putAppmetaDistributeCache(number, key, type.getValue(), val);
			}
		}
		return val;
	}

	/**
	 * Only number and appGroup shape the SQL. The result is a JSON object whose keys are added
	 * only for non-blank columns, with a second query filling localized name and description.
	 */
	private String doQueryAppMeta(String number, String ctlKey, RuntimeMetaType type, String appGroup) {
		//根据应用ID获取 T_META_APPRUNTIME 信息
		String selectFields= "FAPPID,FID,FSEQ,FCLOUDID,FCLOUDNUM,FDBROUTE,FIMAGE,FHOMEID,FHOMENUM,FOPENTYPE,FALLUSERAPP,FUSERTYPE,FORGFUNC,FDATA";
		StringBuilder sb =new StringBuilder();
		sb.append("SELECT ").append(selectFields).append(" FROM ")
		  .append(AppGroupUtils.getAppGroupTableName(appGroup, "T_META_APPRUNTIME")).append(" WHERE FAPPID = ?");
		String sql = sb.toString();
		SqlParameter[] params = new SqlParameter[] { new SqlParameter(":FAPPID", Types.VARCHAR, number) };
		final ResultSetHandler<Object> callBackHanlder = rs -> {
			JSONObject obj = null;
			try {
				// Only the first matching row is used. With no row, obj stays null, and the method
				// ends up returning null.
				if (rs.next()) {
					obj = new JSONObject();
					String appId = rs.getString("FAPPID");
					if (StringUtils.isNotBlank(appId)) {
						obj.put("number", appId);
						//有的调用方需要appId，有的需要appNumber
						obj.put("appId", appId);
					}
					String id = rs.getString("FID");
					if (StringUtils.isNotBlank(id)) {
						obj.put("id", id);
					}
					//更新应用id／编码映射表
					AppReader.updateAppNumberAndIdCache(id, number);
					
					// Per JDBC, getShort returns 0 for an SQL NULL, so seq cannot carry a null.
					Short seq = rs.getShort("FSEQ");
					if (StringUtils.isNotBlank(seq)) {
						obj.put("seq", seq);
					}
					
					String cloudId = rs.getString("FCLOUDID");
					if (StringUtils.isNotBlank(cloudId)) {
						obj.put("cloudId", cloudId);
					}
					String cloudNum = rs.getString("FCLOUDNUM");
					if (StringUtils.isNotBlank(cloudNum)) {
						obj.put("cloudNum", cloudNum);
					}
					
					String dbRoute = rs.getString("FDBROUTE");
					if (StringUtils.isNotBlank(dbRoute)) {
						obj.put("dbRoute", dbRoute);
					}
					String image = rs.getString("FIMAGE");
					if (StringUtils.isNotBlank(image)) {
						obj.put("image", image);
					}
					
					String homeId = rs.getString("FHOMEID");
					if (StringUtils.isNotBlank(homeId)) {
						obj.put("homeId", homeId);
					}
					String homeNum = rs.getString("FHOMENUM");
					if (StringUtils.isNotBlank(homeNum)) {
						obj.put("homeNum", homeNum);
					}
					
					String openType = rs.getString("FOPENTYPE");
					if (StringUtils.isNotBlank(openType)) {
						obj.put("openType", openType);
					}
					// Per JDBC, getBoolean returns false for an SQL NULL, so a null column reads
					// as false.
					boolean allUserApp = rs.getBoolean("FALLUSERAPP");
					if (StringUtils.isNotBlank(allUserApp)) {
						obj.put("allUserApp", allUserApp);
					}
					
					String userType = rs.getString("FUSERTYPE");
					if (StringUtils.isNotBlank(userType)) {
						obj.put("userType", userType);
					}
					String orgFunc = rs.getString("FORGFUNC");
					if (StringUtils.isNotBlank(orgFunc)) {
						obj.put("orgFunc", orgFunc);
					}
					String data = rs.getString("FDATA");
					if (StringUtils.isNotBlank(data)) {
						obj.put("data", data);
					}
				}
				return obj;
			} catch (SQLException e) {
				throw new KDException(e, BosErrorCode.sQL, new Object[] { String.format("Error:%s", e.getMessage()) });
			}
		};
		JSONObject sRet = (JSONObject)DB.query(DBRoute.meta, sql, params, callBackHanlder);
		if(StringUtils.isNotBlank(sRet)){
			//获取多语言信息，需要设置到 LocaleString 中，由于存在多行，所以做两次查询
			String langSql = "SELECT FLOCALEID,FNAME,FDESCRIPTION FROM " +
					AppGroupUtils.getAppGroupTableName(appGroup, "T_META_APPRUNTIME_L") + " WHERE FAPPID = ?";
			SqlParameter[] parameters = new SqlParameter[] { new SqlParameter(":FAPPID", Types.VARCHAR, number) };
			// The language table has one row per locale. The first locale seen creates the
			// LocaleString for "name" or "description", and each later locale is added to it
			// through setItem, so two locale rows yield one object with two entries.
			final ResultSetHandler<Object> callBackLangHanlder = rs -> {
				try {
					while (rs.next()) {
						String localeId = rs.getString("FLOCALEID");
						if (StringUtils.isNotBlank(localeId)) {
							String name = rs.getString("FNAME");
							if ( StringUtils.isNotBlank(name) ) {
								LocaleString langObj = (LocaleString)sRet.get("name");
								if ( langObj != null) {
									langObj.setItem(localeId, name);
								} else {
									langObj = new LocaleString(localeId, name);
									sRet.put("name", langObj);
								}
							}
							String description = rs.getString("FDESCRIPTION");
							if ( StringUtils.isNotBlank(description) ) {
								LocaleString langObj = (LocaleString)sRet.get(DESCRIPTION);
								if ( langObj != null) {
									langObj.setItem(localeId, description);
								} else {
									langObj = new LocaleString(localeId, description);
									sRet.put(DESCRIPTION, langObj);
								}
							}
						}
					}
					return null;
				} catch (SQLException e) {
					throw new KDException(e, BosErrorCode.sQL, new Object[] { String.format("Error:%s", e.getMessage()) });
				}
			};
			DB.query(DBRoute.meta, langSql, parameters, callBackLangHanlder);
		}
		
		// An empty or missing object becomes null rather than "{}", which keeps queryAppMeta from
		// caching a miss.
		return (sRet != null && sRet.size() > 0)? sRet.toJSONString():null;
	}
	
	/**
	 * The left joins go from each menu's form through form design to entity design, so menus whose
	 * form has no design row are still returned, just without entityNumber. Ordering by FSEQ, then
	 * FID, fixes the order of the output array.
	 */
	private String doQueryAppMenuMetaByAppId(String appNumber,String appGroup) {

		StringBuilder sb =new StringBuilder();
		sb.append("SELECT A.FID,A.FAPPID,A.FSEQ,A.FFORMID,A.FPARAMTYPE,A.FPARAMS,A.FOPENTYPE,A.FPERMISSION,A.FPARENTID,A.FNAVIVECTOR,A.FSHORTCUTICON,A.FDATA,C.FNUMBER ")
		  .append(" FROM ").append(AppGroupUtils.getAppGroupTableName(appGroup, "T_META_MENURUNTIME"))
		  .append(" A left join ").append(AppGroupUtils.getAppGroupTableName(appGroup, "T_META_FORMDESIGN"))
		  .append(" B ON A.FFORMID = B.FNUMBER left join ").append(AppGroupUtils.getAppGroupTableName(appGroup, "T_META_ENTITYDESIGN"))
		  .append(" C ON B.FENTITYID = C.FID WHERE FAPPID = ? ORDER BY FSEQ,FID");
		
		String sql = sb.toString();
		SqlParameter[] params = new SqlParameter[] { new SqlParameter(":FAPPID", Types.VARCHAR, appNumber) };
		final ResultSetHandler<Object> callBackHanlder = rs -> {
			Map<String,JSONObject> objs = null;
			try {
				while (rs.next()) {
					JSONObject obj = new JSONObject();
					//每一行记录代表着一个菜单项的数据，所有这里将每一次的数据存到map中以菜单项id做为key，后续需要通过 sql查询到的对应语言数据填充进同一菜单项对应的json中
					String id1 = rs.getString("FID");
					if (StringUtils.isNotBlank(id1)) {
						obj.put("id", id1);
					}
					String appId = rs.getString("FAPPID");
					if (StringUtils.isNotBlank(appId)) {
						obj.put("appId", appId);
					}
					Short seq = rs.getShort("FSEQ");
					if (StringUtils.isNotBlank(seq)) {
						obj.put("seq", seq);
					}
					
					String formId = rs.getString("FFORMID");
					if (StringUtils.isNotBlank(formId)) {
						obj.put("formId", formId);
					}
					String entityNumber = rs.getString("FNUMBER");
					if (StringUtils.isNotBlank(entityNumber)) {
						obj.put("entityNumber", entityNumber);
					}
					
					String paramType = rs.getString("FPARAMTYPE");
					if (StringUtils.isNotBlank(paramType)) {
						obj.put("paramType", paramType);
					}
					String parameters = rs.getString("FPARAMS");
					if (StringUtils.isNotBlank(parameters)) {
						obj.put("params", parameters);
					}
					
					String openType = rs.getString("FOPENTYPE");
					if (StringUtils.isNotBlank(openType)) {
						obj.put("openType", openType);
					}
					String permission = rs.getString("FPERMISSION");
					if (StringUtils.isNotBlank(permission)) {
						obj.put("permission", permission);
					}
					
					String parentId = rs.getString("FPARENTID");
					if (StringUtils.isNotBlank(parentId)) {
						obj.put("parentId", parentId);
					}
					String naviVector = rs.getString("FNAVIVECTOR");
					if (StringUtils.isNotBlank(naviVector)) {
						obj.put("naviVector", naviVector);
					}
					
					String shortcutIcon = rs.getString("FSHORTCUTICON");
					if (StringUtils.isNotBlank(shortcutIcon)) {
						obj.put("shortcutIcon", shortcutIcon);
					}
					
					String data = rs.getString("FDATA");
					if (StringUtils.isNotBlank(data)) {
						obj.put("data", data);
					}
					// The map is created lazily, so a query with no rows leaves menus null, which
					// later separates "no menus" from "menus found". The LinkedHashMap keeps the
					// SQL row order. A repeated FID replaces the earlier entry.
					if (objs == null) {
						objs = new LinkedHashMap<String,JSONObject>();
					}
					objs.put(id1, obj);
				}
				return objs;
			} catch (SQLException e) {
				throw new KDException(e, BosErrorCode.sQL, new Object[] { String.format("Error:%s", e.getMessage()) });
			}
		};
		// The cast succeeds because LinkedHashMap extends HashMap.
		Map<String,JSONObject> menus = (HashMap<String,JSONObject>)DB.query(DBRoute.meta, sql, params, callBackHanlder);
		//通过前序查询到的菜单项，进一步查询对应的多语言数据
		if (StringUtils.isNotBlank(menus)) {
			// Builds a quoted, comma-separated id list and cuts off the trailing comma; for ids a
			// and b the result is 'a','b'.
			StringBuilder ids = new StringBuilder();
			for (String id : menus.keySet()) {
				ids.append("'").append(id).append("',");
			}
			String langSql = String.format(
					"SELECT FID,FLOCALEID,FNAME,FDESCRIPTION,FFORMNAME FROM %s WHERE FID in (%s)",
					AppGroupUtils.getAppGroupTableName(appGroup, "T_META_MENURUNTIME_L"), ids.substring(0, ids.length() - 1));
			final ResultSetHandler<Object> callBackLangHanlder = rs -> {
				try {
					while (rs.next()) {
						String localeId = rs.getString("FLOCALEID");
						String id = rs.getString("FID");
						if (StringUtils.isNotBlank(localeId) && StringUtils.isNotBlank(id)) {
							
							// Every FID in this result came from the IN list built from the map
							// keys, so each language row maps back to a menu object.
							JSONObject sRet = menus.get(id);
							
							String name = rs.getString("FNAME");
							if (StringUtils.isNotBlank(name)) {
								LocaleString langObj = (LocaleString)sRet.get("name");
								if ( langObj != null) {
									langObj.setItem(localeId, name);
								} else {
									langObj = new LocaleString(localeId, name);
									sRet.put("name", langObj);
								}
							}
							String description = rs.getString("FDESCRIPTION");
							if (StringUtils.isNotBlank(description)) {
								LocaleString langObj = (LocaleString)sRet.get(DESCRIPTION);
								if ( langObj != null) {
									langObj.setItem(localeId, description);
								} else {
									langObj = new LocaleString(localeId, description);
									sRet.put(DESCRIPTION, langObj);
								}
							}
							String formName = rs.getString("FFORMNAME");
							if (StringUtils.isNotBlank(formName)) {
								LocaleString langObj = (LocaleString)sRet.get("formName");
								if ( langObj != null) {
									langObj.setItem(localeId, formName);
								} else {
									langObj = new LocaleString(localeId, formName);
									sRet.put("formName", langObj);
								}
							}
						}
					}
					return null;
				} catch (SQLException e) {
					throw new KDException(e, BosErrorCode.sQL, new Object[] { String.format("Error:%s", e.getMessage()) });
				}
			};
			// No parameters are passed because the ids are written directly into the SQL text.
			DB.query(DBRoute.meta, langSql, null, callBackLangHanlder);
		}
		
		String rt = null;
		// With no menu rows, the app itself is looked up, which may also fill the app cache. An
		// existing app yields "[]", and an unknown app yields null.
		if (menus == null) {
			// 应用存在但没有菜单时返回空数组
			String appInfo = queryAppMeta(appNumber, appNumber, RuntimeMetaType.App, appGroup);
			if (appInfo != null)
				rt = "[]";
		} else
			rt = menus.values().toString();
		
		return rt;
	}

	/**
	 * If the entity data is blank, it is rebuilt once and read again; a second blank result is
	 * returned as is.
	 */
	public String loadEntityMeta(String number) {
		String metaStr = queryEntityMetaCache(number, number, RuntimeMetaType.Entity);
		if (StringUtils.isBlank(metaStr)) {
			rebuildRuntimeMeta(number);
			metaStr = queryEntityMetaCache(number, number, RuntimeMetaType.Entity);
		}
		return metaStr;
	}
	
	/**
	 * Unlike loadEntityMeta, a blank operation result does not trigger a rebuild.
	 */
	public String loadEntityOperationMeta(String number, String operKey) {

		return queryEntityMetaCache(number, operKey, RuntimeMetaType.Operate);

	}
	
	/**
	 * Bypasses the cache and returns every FDATA row of the type from the entity table for the
	 * current group, with no fallback to the base table.
	 */
	public List<String> loadEntityAllOperationMeta(String number) {
		
		return doQueryMetas(number, RuntimeMetaType.Operate);
	}

	public List<String> loadEntityNetCtrlOperationMeta(String number) {
		// The list is cached as a JSON string under the fixed key "netCtrl" and deserialized on a
		// hit, so a hit returns a freshly parsed list.
		String val = MetaCacheUtils.getDistributeCache(number, "netCtrl", RuntimeMetaType.NetCtrlOperate.getValue());
		List<String> netCtrlOperationMeta = null;
		if (StringUtils.isBlank(val)) {
			netCtrlOperationMeta = doQueryMetas(number, RuntimeMetaType.NetCtrlOperate);
			val = SerializationUtils.toJsonString(netCtrlOperationMeta);
			MetaCacheUtils.putDistributeCache(number, "netCtrl", RuntimeMetaType.NetCtrlOperate.getValue(), val);
		} else {
			netCtrlOperationMeta = SerializationUtils.fromJsonString(val, List.class);
		}
		return netCtrlOperationMeta;
	}

	public String loadEntityPrincipalRelationMeta(String number) {
		String principalRelation = MetaCacheUtils.getDistributeCache(number, "principalRelation",
				RuntimeMetaType.PrincipalRelation.getValue());
		if (StringUtils.isBlank(principalRelation)) {
			// loadEntityRuntimeMeta caches its own entry under the number as key. This adds a
			// second entry under "principalRelation". Because the type is not Entity, no rebuild
			// happens.
			principalRelation = loadEntityRuntimeMeta(number, RuntimeMetaType.PrincipalRelation.getValue(), number);
			MetaCacheUtils.putDistributeCache(number, "principalRelation", RuntimeMetaType.PrincipalRelation.getValue(),
					principalRelation);
		}
		return principalRelation;
	}

	public Set<String> loadPermissionItems(String number) {
		Set<String> permItemIds = new HashSet<>();
		// The cached value is a comma-joined id list, so a cached "p1,p2" yields the set {p1, p2}.
		// Only a null value counts as a miss, so a cached empty string avoids another query.
		String val = MetaCacheUtils.getDistributeCache(number, (String) null, RuntimeMetaType.PermissionItems.getValue());
		if (val != null) {
			String[] itemIds = StringUtils.split(val, ",");
			for (String itemId : itemIds) {
				if (StringUtils.isNotBlank(itemId)) {
					permItemIds.add(itemId);
				}
			}
		} else {
			SqlParameter[] parameters = new SqlParameter[1];
			parameters[0] = new SqlParameter(":FEntityTypeId", Types.VARCHAR, number);
			final ResultSetHandler<Set<String>> action = rs -> {
				Set<String> itemIds = new HashSet<>();
				while (rs.next()) {
					String itemId = rs.getString("fpermitemid");
					if (StringUtils.isNotBlank(itemId)) {
						itemIds.add(itemId);
					}
				}
				return itemIds;
			};

			permItemIds = DB.query(
					DBRoute.permission,
					SQL_READPERMISSIONITEMS,
					parameters,
					action);
			// The set from the permission database is joined and cached even when it is empty, so
			// later calls take the cache branch.
			val = StringUtils.join(permItemIds.toArray(), ",");
			MetaCacheUtils.putDistributeCache(number, (String) null, RuntimeMetaType.PermissionItems.getValue(), val);
		}
		return permItemIds;
	}
	
	public String loadTableDefine(String entityNumber, String entityKey) {
		String val = MetaCacheUtils.getDistributeCache(entityNumber, entityKey, RuntimeMetaType.TableDefine.getValue());
		// The null check, rather than a blank check, means any cached string, including the
		// serialized form of a missing row, is returned without another query.
		if(val == null) {
			SqlParameter[] parameters = new SqlParameter[2];
			StringBuilder sBuilder = new StringBuilder();
			sBuilder.append("SELECT FId, FEntityKey, FTableId "); 
			sBuilder.append("FROM T_META_EntityInfo ");
			sBuilder.append("WHERE FId = ? and FEntityKey = ? ");
			parameters[0] = new SqlParameter(":FId", Types.VARCHAR, entityNumber);
			parameters[1] = new SqlParameter(":FEntityKey", Types.VARCHAR, entityKey);
			final ResultSetHandler<TableDefine> action = rs -> {
				TableDefine tableDefine = null;
				if(rs.next()) {
					tableDefine = new TableDefine();
					tableDefine.setEntityNumber(entityNumber);
					tableDefine.setEntityKey(entityKey);
					// The number and key come from the arguments, and only FTableId is read from
					// the row.
					tableDefine.setTableId(rs.getLong("FTableId"));
				}
				return tableDefine;
			};
			TableDefine tableDefine = DB.query(DBRoute.meta, sBuilder.toString(), parameters, action);
			val = SerializationUtils.toJsonString(tableDefine);
			MetaCacheUtils.putDistributeCache(entityNumber, entityKey, RuntimeMetaType.TableDefine.getValue(), val);
		}
		return val;
	}
	
	public String loadTableDefine(Long tableId) {
		// The id's decimal text serves as both number and key of the cache entry; table id 1001 is
		// cached under "1001"/"1001".
		String key = String.format("%s", tableId);
		String val = MetaCacheUtils.getDistributeCache(key, key, RuntimeMetaType.TableDefine.getValue());
		if(val == null) {
			SqlParameter[] parameters = new SqlParameter[1];
			StringBuilder sBuilder = new StringBuilder();
			sBuilder.append("SELECT FId, FEntityKey, FTableId "); 
			sBuilder.append("FROM T_META_EntityInfo ");
			sBuilder.append("WHERE FTableId = ? ");
			// BIGINT matches the Long id.
			parameters[0] = new SqlParameter(":FTableId", Types.BIGINT, tableId);
			final ResultSetHandler<TableDefine> action = rs -> {
				TableDefine tableDefine = null;
				if(rs.next()) {
					tableDefine = new TableDefine();
					// This lookup goes in the reverse direction: the number and key come from the
					// row, and the table id comes from the argument.
					tableDefine.setEntityNumber(rs.getString("FId"));
					tableDefine.setEntityKey(rs.getString("FEntityKey"));
					tableDefine.setTableId(tableId);
				}
				return tableDefine;
			};
			TableDefine tableDefine = DB.query(DBRoute.meta, sBuilder.toString(), parameters, action);
			val = SerializationUtils.toJsonString(tableDefine);
			MetaCacheUtils.putDistributeCache(key, key, RuntimeMetaType.TableDefine.getValue(), val);
		}
		
		return val;
	}

	public String loadBaseDataFieldFilterMeta(String number, String operKey) {
		return queryEntityMetaCache(number, operKey, RuntimeMetaType.BaseDataFieldFilter);
	}

	public String loadEntityRuntimeMeta(String entityNumber, int entityMetaType, String key) {
		String metaStr = queryEntityMetaCache(entityNumber, key, RuntimeMetaType.valueOf(entityMetaType));
		// Only the Entity type gets a rebuild and retry when the result is blank; other types
		// return blank as is.
		if (StringUtils.isBlank(metaStr) && entityMetaType == RuntimeMetaType.Entity.getValue()) {
			rebuildRuntimeMeta(entityNumber);
			metaStr = queryEntityMetaCache(entityNumber, key, RuntimeMetaType.valueOf(entityMetaType));
		}
		return metaStr;
	}
	
	public String loadFormConfig(String number) {
		String configStr = queryFormMetaCache(number, number, RuntimeMetaType.Config);
		if (StringUtils.isBlank(configStr)) {
			rebuildRuntimeMeta(number);
			configStr = queryFormMetaCache(number, number, RuntimeMetaType.Config);
		}
		return configStr;
	}

	/**
	 * Reads only from the distributed cache and never queries the database, so a miss is returned
	 * to the caller directly.
	 */
	public String loadDataEntityTypeMeta(String dbId, String entityTypeId) {
		return MetaCacheUtils.getDistributeCache(entityTypeId, entityTypeId, 0);
	}


	private String queryEntityMetaCache(String number, String fieldKey, RuntimeMetaType type) {
		return this.queryMeta(number, fieldKey, type, "T_META_ENTITY");
	}
	
	private String queryFormMetaCache(String number, String ctlKey, RuntimeMetaType type) {
		return this.queryMeta(number, ctlKey, type, T_META_FORM);
	}
	
	/**
	 * The result is cached even when blank. Because the check uses isBlank, a cached "" still
	 * triggers a fresh database query on the next call, so missing rows are retried after a
	 * rebuild.
	 */
	private String queryMeta(String number, String key, RuntimeMetaType type, String tableName){
		String val = MetaCacheUtils.getDistributeCache(number, key, type.getValue());
		if (StringUtils.isBlank(val)) {
			// For a gray group, the suffixed table is tried first and the base table second.
			// Outside a gray group, both names are the same and no second query runs.
			val = doQueryMetaData(number, key, type, getGrayTableName(number, tableName));
			if(StringUtils.isBlank(val) && isGrayGroup()) {
				val = doQueryMetaData(number, key, type, tableName);
			}
			MetaCacheUtils.putDistributeCache(number, key, type.getValue(), val);
		}
		return val;
	}
	

	private String doQueryMetaData(String number, String ctlKey, RuntimeMetaType type, String table) {
		String sql;
		SqlParameter[] params;
		// With a non-empty key, FKEY is also filtered. Otherwise the first row matching only the
		// number and type is returned.
		if (StringUtils.isNotEmpty(ctlKey)) {
			sql = String.format("select FDATA from %s where FNUMBER = ? and FKEY = ? and FTYPE = ?", table);
			params = new SqlParameter[] { new SqlParameter(":FNUMBER", Types.VARCHAR, number), new SqlParameter("FKEY", Types.VARCHAR, ctlKey),
					new SqlParameter(":FTYPE", Types.SMALLINT, type.getValue()) };
		} else {
			sql = String.format("select FDATA from %s where FNUMBER = ? and FTYPE = ?", table);
			params = new SqlParameter[] { new SqlParameter(":FNUMBER", Types.VARCHAR, number),
					new SqlParameter(":FTYPE", Types.SMALLINT, type.getValue()) };
		}

		String sRet = queryDB(sql, params);

		// Blank and null results are normalized to "", so callers always get a non-null string
		// from this method.
		if (StringUtils.isBlank(sRet)) {
			sRet = "";
		}

		return sRet;
	}
	
	private List<String> doQueryMetas(String number, RuntimeMetaType type) {
		String sql = String.format("select FDATA from %s where FNUMBER = ? and FTYPE = ?", getGrayTableName(number, "T_META_ENTITY"));

		SqlParameter[] params = new SqlParameter[] { new SqlParameter(":FNUMBER", Types.VARCHAR, number),
				new SqlParameter(":FTYPE", Types.SMALLINT, type.getValue()) };

		final ResultSetHandler<List<String>> callBackHanlder = rs -> {
			List<String> list = new ArrayList<>();
			try {
				while (rs.next()) {
					list.add(rs.getString(1));
				}
				return list;
			} catch (SQLException e) {
				throw new KDException(e, BosErrorCode.sQL,
						new Object[] { String.format("Error:%s", e.getMessage()) });
			}
		};

		return DB.query(DBRoute.meta, sql, params, callBackHanlder);
	}
	
	/**
	 * Looks up plugin script text by class name. An empty key returns "" without querying, and a
	 * missing row returns null.
	 */
	private String doQueryScriptMeta(String ctlKey,  RuntimeMetaType type) {
		String jsonStr = "";
		if (StringUtils.isNotEmpty(ctlKey)) {
			String sql = "select FSCRIPTCONTEXT_TAG from t_meta_pluginscript where FCLASSNAME = ?";
			SqlParameter[] params = new SqlParameter[] { new SqlParameter(":FKEY", Types.VARCHAR, ctlKey) };

			final ResultSetHandler<Object> callBackHanlder = rs -> {
				Object sFdata = null;
				try {
					if (rs.next()) {
						sFdata = rs.getString(1);
					}
					return sFdata;
				} catch (SQLException e) {
					throw new KDException(e, BosErrorCode.sQL,
							new Object[] { String.format("Error:%s", e.getMessage()) });
				}
			};
			jsonStr = (String) DB.query(DBRoute.meta, sql, params, callBackHanlder);
		}

		return jsonStr;
	}
	
    /**
     * Joins the account id, the class's full name and the key with underscores; account "a",
     * String.class and key "k" give "a_java.lang.String_k".
     */
    public static String getCacheKey(String key, Class<?> type) {
        String dbId = CacheKeyUtil.getAcctId();
        return String.format("%s_%s_%s", dbId, type.getName(), key);
    }
	
	public String loadFormPluginScript(String number, String key) {
		RuntimeMetaType type = RuntimeMetaType.FormPluginScript;
		// The cache is keyed by script key alone. Only a null value counts as a miss, so a cached
		// blank script is returned without a query.
		String val = MetaCacheUtils.getDistributeCache(key, key, type.getValue());
		if (val == null) {
			val = doQueryScriptMeta(key, type);
			MetaCacheUtils.putDistributeCache(key, key, type.getValue(), val);
		}
		return val;
	}
	
	public String loadFormRuntimeMeta(String number, short type, String key) {
		String meta = this.queryFormMetaCache(number, key, RuntimeMetaType.valueOf(type));
		if (StringUtils.isBlank(meta)) {
			// Only the List, Config, Form, MobList and Client types are rebuilt when blank; any
			// other form type returns blank.
			if (RuntimeMetaType.List.getValue() == type || RuntimeMetaType.Config.getValue() == type
					|| RuntimeMetaType.Form.getValue() == type || RuntimeMetaType.MobList.getValue() == type
					|| RuntimeMetaType.Client.getValue() == type) {
				this.rebuildRuntimeMeta(number);
				meta = this.queryFormMetaCache(number, key, RuntimeMetaType.valueOf(type));
			}
		}
		return meta;
	}
	
	public String loadLis(String number, String key) {
		String listMeta = this.queryFormMetaCache(number, key, RuntimeMetaType.List);
		if (StringUtils.isBlank(listMeta)) {
			this.rebuildRuntimeMeta(number);
			listMeta = this.queryFormMetaCache(number, key, RuntimeMetaType.List);
		}
		return listMeta;
	}
	
	
	public String getRuntimeFormMetaVersion(String number) {
		// The "FV." prefix keeps form versions apart from other thread-cache entries. The supplier
		// runs once per key while the thread cache holds the value.
		return ThreadCache.get("FV." + number, () -> {
			String redisMetaVer = MetaCacheUtils.getFormMetaVersion(number);
			// The lookup falls from the version cache to the form table, then to a rebuild and a
			// second read. Whatever is found is written back to the version cache, and null is
			// turned into "".
			if (StringUtils.isBlank(redisMetaVer)) {
				redisMetaVer = this.queryMeta(number, number, RuntimeMetaType.Version, T_META_FORM);
				if (StringUtils.isBlank(redisMetaVer)) {
					this.rebuildRuntimeMeta(number);
					redisMetaVer = this.queryMeta(number, number, RuntimeMetaType.Version, T_META_FORM);
				}
				MetaCacheUtils.setFormMetaVersion(number, redisMetaVer);
			}
			return redisMetaVer == null ? "" : redisMetaVer;
		});
	}

	/**
	 * Rebuilds in the current group. If the metadata is not found and the group is gray, it
	 * retries in "defaultGroup". Any other error, and not-found outside a gray group, is rethrown.
	 */
	private void rebuildRuntimeMeta(String number) {
		String appGroup = AppGroupUtils.getCurrentAppGroup();
		MetaRebuilder mr = new MetaRebuilder(appGroup);
		try {
			mr.rebuildRuntimeMetaByNumber(number);
		}catch(KDException e) {
			if(e.getErrorCode().getCode().equals(BosErrorCode.metaNotFound.getCode()) && isGrayGroup()) {
				mr = new MetaRebuilder("defaultGroup");
				mr.rebuildRuntimeMetaByNumber(number);
			}else {
				throw e;
			}
		}
		
	}
	
	
	public String loadBilltypeCtlInfo(String number, String key) {
		return this.queryEntityMetaCache(number, key, RuntimeMetaType.BilltypeCtlInfo);
	}
	
	private String getGrayTableName(String formId, String tabName) {
		String appGroup = AppGroupUtils.getCurrentAppGroup();
		// A gray group reads tables suffixed with its name; group g1 turns T_META_FORM into
		// T_META_FORM_g1.
		if (isGrayGroup()) {
			return String.format("%s_%s", tabName, appGroup);
		}

		return tabName;

	}

	private boolean isGrayGroup() {

		return AppGroupUtils.isGrayGroup();

	}
	
	/**
	 * Returns the first column of the first row, or null when the query matches nothing.
	 * SQLException is wrapped in KDException with the SQL error code.
	 */
	private String queryDB(String sql, SqlParameter[] params) {
		final ResultSetHandler<Object> callBackHanlder = rs -> {
			Object sFdata = null;
			try {
				if (rs.next()) {
					sFdata = rs.getString(1);
				}
				return sFdata;
			} catch (SQLException e) {
				throw new KDException(e, BosErrorCode.sQL,
						new Object[] { String.format("Error:%s", e.getMessage()) });
			}
		};
		return (String) DB.query(DBRoute.meta, sql, params, callBackHanlder);
	}
	
}
