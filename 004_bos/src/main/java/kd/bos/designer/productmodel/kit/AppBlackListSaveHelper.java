/*
 * Keeps per-application blacklist entries for a product model type in the meta database table and
 * in the shared cache, using the product model type that getType derives from a string code.
 * getAppBlackList reads the table first. Only when the table has no rows for that type does it
 * build entries from the product blacklist file, enrich them with app and menu metadata, and
 * persist them through updateToDBBatch. updateToDB pairs a delete with a save inside one
 * transaction. The cache methods read the whole cached map, change it, and write it back as JSON
 * through BlackListCacheUtils.
 */
package kd.bos.designer.productmodel.kit;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.designer.productmodel.model.AppBlackListInfo;
import kd.bos.designer.productmodel.model.AppBlackListMap;
import kd.bos.designer.productmodel.model.FunctionBlackListInfo;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.productmodel.ProductBlackList;
import kd.bos.productmodel.ProductFileServiceHelper;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.bos.productmodel.BlackSettingCacheManager.ProductModelType;

/**
 * 应用黑名单存储类型
 *
 */
public class AppBlackListSaveHelper {

	// region 服务于IAppBlackListService
	/**
	 * 更新缓存信息
	 *
	 * @param id
	 * @param key
	 * @param value
	 */
	public static void UpdateToCache(String id, String key, String value) {
		// A null id returns at once, so the cache is left untouched.
		if (id == null) {
			return;
		}
		// This method always works on the Standard entry. It merges one key/value pair into that
		// app's map and creates the map if the app is missing. It then writes the entire map back.
		String cached = BlackListCacheUtils.getFromCache(ProductModelType.Standard, BlackListType.App);
		Map<String, Map<String, Object>> apps = new HashMap<>(10);
		if (cached != null) {
			// The JSON is parsed as a plain Map, so each app entry here is an untyped map rather
			// than an AppBlackListInfo.
			apps = SerializationUtils.fromJsonString(cached, Map.class);
			Map<String, Object> app = apps.get(id);
			if (app == null) {
				app = new HashMap<>(10);
				apps.put(id, app);
			}
			app.put(key, value);
		} else {
			Map<String, Object> app = new HashMap<>(10);
			app.put(key, value);
			apps.put(id, app);
		}
		BlackListCacheUtils.putToCache(ProductModelType.Standard, BlackListType.App, apps);
	}

	/**
	 * 更新应用信息至缓存
	 *
	 * @param modelType 产品类别
	 * @param info      应用信息
	 */
	public static void updateToCache(String modelType, AppBlackListInfo info) {
		if (info == null) {
			return;
		}
		// This is a read-modify-write of the whole cached map, keyed by app id. An existing entry
		// with the same id is replaced.
		Map<String, AppBlackListInfo> apps = getAppFromCache(modelType);
		apps.put(info.getAppId(), info);
		BlackListCacheUtils.putToCache(getType(modelType), BlackListType.App, apps);
	}

	/**
	 * 更新多个应用信息到缓存
	 *
	 * @param modelType 产品类别
	 * @param infos     应用信息集合
	 */
	public static void updateToCacheBatch(String modelType, Map<String, AppBlackListInfo> infos) {
		if (infos == null || infos.isEmpty()) {
			return;
		}
		Map<String, AppBlackListInfo> apps = getAppFromCache(modelType);
		apps.putAll(infos);
		BlackListCacheUtils.putToCache(getType(modelType), BlackListType.App, apps);
	}

	/**
	 * 更新应用信息至数据库
	 *
	 * @param modelType 产品类别
	 * @param info      应用信息
	 */
	public static void updateToDB(String modelType, AppBlackListInfo info) {
		if (info == null) {
			return;
		}
		// The model type is stamped before the delete and save, so the saved row carries the same
		// value that delete and getAppFromDB filter on.
		info.setModelType(getType(modelType).getValue());
		IDataEntityType entityType = OrmUtils.getDataEntityType(AppBlackListInfo.class);
		// The delete and the save run in one TX.required scope, so the old row and its replacement
		// commit together, or roll back together when either fails.
		try (TXHandle txHandle = TX.required()) {
			try {
				// 先删除该应用在此产品类别下的旧记录，再保存
				delete(info, modelType);
				BusinessDataWriter.save(entityType, new Object[]{info});
			} catch (Throwable e) {
				// Marking the handle for rollback before rethrowing makes the enclosing
				// transaction discard the delete when the save fails. The original exception still
				// reaches the caller.
				txHandle.markRollback();
				throw e;
			}
		}
	}

	/**
	 * 删除应用在指定产品类别下的黑名单记录
	 *
	 * @param info      应用信息
	 * @param modelType 产品类别
	 */
	private static void delete(AppBlackListInfo info, String modelType) {
		// Only the row with this app id and this model type is removed. Rows of other model types
		// for the same app stay.
		String sql = String.format("delete from %s where fappid = ? and fmodeltype = '%s' ", AppBlackListInfo.T_BAS_AppBlackList, getType(modelType).getValue());
		DB.execute(DBRoute.meta, sql, new Object[]{info.getAppId()});
	}

	/**
	 * 批量更新/保存应用信息
	 *
	 * @param modelType
	 * @param infos
	 */
	public static void updateToDBBatch(String modelType, Map<String, AppBlackListInfo> infos) {
		if (infos == null || infos.isEmpty()) {
			return;
		}
		// Each entry runs its own updateToDB call. The map key is ignored, and the row is chosen
		// by info.getAppId().
		for (Map.Entry<String, AppBlackListInfo> entry : infos.entrySet()) {
			updateToDB(modelType, entry.getValue());
		}
	}

	/**
	 * 获取模块黑名单，产品类别默认为标准版
	 *
	 * @param modelType 产品类别
	 * @param apps      所有模块的信息dynamicobjects
	 * @return Map<String, AppBlackListInfo> （key:模块ID）
	 */
	public static Map<String, AppBlackListInfo> getAppBlackList(String modelType, DynamicObjectCollection apps) {
		// Any existing row for this model type makes this call return at once. The product file is
		// consulted only when the table is empty for that type.
		Map<String, AppBlackListInfo> appInfos = getAppFromDB(modelType);
		if (appInfos != null && !appInfos.isEmpty()) {
			return appInfos;
		}
		// When the blacklist file is not to be loaded, the result is an empty map and nothing is
		// written.
		if (CloudBlackListSaveHelper.isLoadBlackList()) {
			ProductBlackList blackList = ProductFileServiceHelper.loadBlackListSetting();
			// 如果产品黑名单为空，返回空集合
			if (blackList == null || blackList.getAppBlackList().isEmpty()) {
				return new HashMap<>(1);
			}
			// 从黑名单取出所有模块id
			List<String> appBlackList = blackList.getAppBlackList();
			appInfos = new HashMap<>(appBlackList.size());
			Map<String, DynamicObject> appsMap = groupApp(apps);
			for (String appId : appBlackList) {
				String appName = "";
				String cloudId = "";
				String appNum = "";

				// Apps absent from the passed collection keep empty name, cloud id and number.
				// They are still saved.
				DynamicObject appsMapValue = appsMap.get(appId);
				if (appsMapValue != null) {
					DynamicObject obj = appsMap.get(appId);
					appName = obj.getString("name");
					cloudId = obj.getString("bizcloud");
					appNum = obj.getString("number");
				}

				List<String> appFunctionList = blackList.getAppFuncPackBlackList(appId);
				Map<String, AppMenuElement> menues = groupMenu(appId);
				List<FunctionBlackListInfo> funcInfos = FuncPackToBlackList(appId, appName, menues, appFunctionList);
				// An app with no blacklisted function packs stores "" rather than an empty JSON
				// array.
				String functionInner = funcInfos.isEmpty() ? "" : SerializationUtils.toJsonString(funcInfos);
				// Each entry gets a fresh global id, and the disable flag is set to true.
				long id = DB.genGlobalLongId();
				AppBlackListInfo info = new AppBlackListInfo(id, cloudId, appId, appName, appNum, true, functionInner);
				info.setModelType(getType(modelType).getValue());
				appInfos.put(appId, info);
			}
			// 批量保存应用信息至数据库
			updateToDBBatch(modelType, appInfos);
			return appInfos;
		}
		return new HashMap<>(1);
	}
	// endregion

	// region 服务于各缓存DB方法
	protected static Map<String, AppBlackListInfo> getAppFromCache(String modelType) {
		String cached = BlackListCacheUtils.getFromCache(getType(modelType), BlackListType.App);
		Map<String, AppBlackListInfo> apps = new HashMap<>(10);
		if (cached != null) {
			// Parsing into AppBlackListMap yields typed AppBlackListInfo values. An empty map is
			// returned when nothing is cached.
			apps = SerializationUtils.fromJsonString(cached, AppBlackListMap.class);
		}
		return apps;
	}

	protected static Map<String, AppBlackListInfo> getAppFromDB(String modelType) {
		// The query loads every row of this model type into a map keyed by FAPPID. If two rows
		// share an app id, the later one read replaces the earlier.
		String sql = String.format("select FID, FCLOUDID, FAPPID, FAPPNUM, FAPPNAME, FFUNCTIONS, FDISABLE, FMODELTYPE from %s where FMODELTYPE = '%s'", AppBlackListInfo.T_BAS_AppBlackList, getType(modelType).getValue());
		ResultSetHandler<Map<String, AppBlackListInfo>> callBackHanlder = rs -> {
			Map<String, AppBlackListInfo> map = new HashMap<>(16);
			try {
				while (rs.next()) {
					long id = rs.getLong("FID");
					String cloudId = rs.getString("FCLOUDID");
					String appId = rs.getString("FAPPID");
					String appNum = rs.getString("FAPPNUM");
					String appName = rs.getString("FAPPNAME");
					boolean disable = rs.getBoolean("FDISABLE");
					String functions = rs.getString("FFUNCTIONS");
					int type = rs.getInt("FMODELTYPE");
					// 处理应用信息
					AppBlackListInfo info = new AppBlackListInfo(id, cloudId, appId, appName, appNum, disable, functions);
					info.setModelType(type);
					map.put(appId, info);
				}
				return map;
			} catch (SQLException e) {
				// SQLException is rethrown as KDException with the SQL error code, and the driver
				// message is kept.
				throw new KDException(e, BosErrorCode.sQL, String.format("Error:%s", e.getMessage()));
			}
		};
		return DB.query(DBRoute.meta, sql, callBackHanlder);
	}

	protected static Set<String> getAppIdsByCloud(String cloudId) {
		// The query returns the fid of each t_meta_bizapp row whose fbizcloudid equals the bound
		// cloudId. Duplicates collapse in the set.
		String sql = String.format("select fid,fnumber,fbizcloudid from %s where fbizcloudid = ?", "t_meta_bizapp");
		ResultSetHandler<Set<String>> callBackHanlder = rs -> {
			Set<String> appIds = new HashSet<>(16);
			try {
				while (rs.next()) {
					String appId = rs.getString("fid");
					appIds.add(appId);
				}
				return appIds;
			} catch (SQLException e) {
				throw new KDException(e, BosErrorCode.sQL, String.format("Error:%s", e.getMessage()));
			}
		};
		return DB.query(DBRoute.meta, sql, new Object[]{cloudId}, callBackHanlder);
	}

	/**
	 * 清理缓存
	 */
	public static void clearCache(String modelType) {
		// Only the App field is removed, so other blacklist types cached under the same model type
		// remain.
		BlackListCacheUtils.removeCache(getType(modelType), BlackListType.App);
	}

	/**
	 * 清理数据
	 */
	public static void deleteAll(String modelType) {
		// This deletes every row of the model type, whatever the app.
		String sql = String.format("delete from %s where fmodeltype = '%s' ", AppBlackListInfo.T_BAS_AppBlackList, getType(modelType).getValue());
		DB.execute(DBRoute.meta, sql);
	}

	public static ProductModelType getType(String modelType) {
		ProductModelType type = ProductModelType.Standard;
		// Blank or null input returns Standard here, before the switch, which would throw on a
		// null string.
		if (StringUtils.isBlank(modelType)) {
			return type;
		}
		// For example, "2" gives Enterprise and "3" gives Exclusive. "1", "x" and any other value
		// fall through to Standard.
		switch (modelType) {
			case "2":
				type = ProductModelType.Enterprise;
				break;
			case "3":
				type = ProductModelType.Exclusive;
				break;
			default:
				break;
		}
		return type;
	}

	// endregion

	// region 服务于getAppBlackList
	private static Map<String, DynamicObject> groupApp(DynamicObjectCollection apps) {
		// Null or empty input yields an empty map, so every lookup in getAppBlackList misses.
		if (apps == null || apps.isEmpty()) {
			return new HashMap<>(1);
		}
		Map<String, DynamicObject> map = new HashMap<>(apps.size());
		for (DynamicObject obj : apps) {
			// Objects are keyed by their "id" property. A repeated id keeps the last object.
			String id = obj.getString("id");
			map.put(id, obj);
		}
		return map;
	}

	private static Map<String, AppMenuElement> groupMenu(String appId) {
		Map<String, AppMenuElement> map = new HashMap<>(16);
		// The metadata is read from the cache by app id. A missing app or missing menus gives an
		// empty map.
		AppMetadata appMeta = AppMetaServiceHelper.loadAppMetadataFromCacheById(appId, false);
		if (appMeta == null) {
			return map;
		}
		List<AppMenuElement> menues = appMeta.getAppMenus();
		if (menues == null || menues.isEmpty()) {
			return map;
		}
		for (AppMenuElement menu : menues) {
			String menuId = menu.getId();
			map.put(menuId, menu);
		}
		return map;
	}

	private static List<FunctionBlackListInfo> FuncPackToBlackList(String appId, String appName, Map<String, AppMenuElement> menues, List<String> appFunctionList) {
		// A null or empty function list yields an empty list, which getAppBlackList stores as "".
		if (appFunctionList == null || appFunctionList.isEmpty()) {
			return new ArrayList<>(1);
		}
		List<FunctionBlackListInfo> infos = new ArrayList<>(appFunctionList.size());
		for (String funcId : appFunctionList) {
			AppMenuElement menu = menues.get(funcId);
			if (menu == null) {
				// A function id with no matching menu still produces an entry. The id fills the
				// id, name and number fields, and the form fields are left empty.
				infos.add(new FunctionBlackListInfo(appId, appName, funcId, funcId, funcId, "", "", ""));
				continue;
			}
			String id = menu.getId();
			// A null menu name or form name becomes "". The number, form number and form id are
			// passed as they are.
			String name = menu.getName() == null ? "" : menu.getName().getLocaleValue();
			String number = menu.getNumber();
			String formName = menu.getFormName() == null ? "" : menu.getFormName();
			String formNumber = menu.getFormNumber();
			String formId = menu.getFormId();
			infos.add(new FunctionBlackListInfo(appId, appName, id, name, number, formId, formName, formNumber));
		}
		return infos;
	}
	// endregion
}
