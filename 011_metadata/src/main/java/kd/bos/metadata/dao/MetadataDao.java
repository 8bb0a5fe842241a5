/*
 * Static entry points for metadata storage: reading design and runtime form, entity and app
 * metadata; rebuilding runtime metadata; deploying serialized metadata packages and exporting them
 * as deploy files; clearing caches; and building and comparing runtime version strings. Most
 * lookups first use a reader bound to the current app group. When that reader finds nothing and
 * the group is a gray group, they retry with a reader that has no group set. Deploy methods
 * deserialize DCXML content, then delete the stored rows and save the new ones inside a
 * transaction before clearing the caches those rows feed. Rebuilds and form deploys take
 * distributed locks named after the id, and version checks pair buildRuntimeVersion or
 * getIdByVerDiff with getRuntimeMetaVersion and compareRuntimeVersion.
 */
package kd.bos.metadata.dao;

import com.alibaba.fastjson.JSONObject;

import java.io.Reader;
import java.io.StringReader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.data.BusinessDataReader;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.exception.OrmException;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlBuilder;
import kd.bos.db.SqlObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.BOSRuntime;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.gray.AppGroupUtils;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.FormMetadataCache;
import kd.bos.lang.Lang;
import kd.bos.metadata.AbstractDesignMeta;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.BuildFormDesignMeta;
import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.DesignMetaL;
import kd.bos.metadata.botp.DesignConvertRuleMeta;
import kd.bos.metadata.botp.DesignConvertRuleMetaL;
import kd.bos.metadata.botp.DesignWriteBackRuleMeta;
import kd.bos.metadata.botp.DesignWriteBackRuleMetaL;
import kd.bos.metadata.deploy.DeployAppMetadata;
import kd.bos.metadata.deploy.DeployCard;
import kd.bos.metadata.deploy.DeployCardBinder;
import kd.bos.metadata.deploy.DeployFile;
import kd.bos.metadata.deploy.DeployMetadata;
import kd.bos.metadata.deploy.DeploySchema;
import kd.bos.metadata.deploy.DeploySchemaBinder;
import kd.bos.metadata.deploy.DeployScript;
import kd.bos.metadata.deploy.DeployScriptBinder;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.devportal.AppReader;
import kd.bos.metadata.devportal.AppWriter;
import kd.bos.metadata.devportal.DesignAppMeta;
import kd.bos.metadata.devportal.DesignAppMetaL;
import kd.bos.metadata.devportal.DesignCloudMeta;
import kd.bos.metadata.devportal.DesignCloudMetaL;
import kd.bos.metadata.earlywarn.warn.DesignEarlyWarnMeta;
import kd.bos.metadata.earlywarn.warn.DesignEarlyWarnMetaL;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.entity.DesignEntityMetaL;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.metadata.form.DesignFormMetaL;
import kd.bos.metadata.form.RuntimeFormMeta;
import kd.bos.mservice.runmode.RunModeService;
import kd.bos.orm.ORM;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;
import kd.bos.util.SAXReaderUtil;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;

/**
 * Keeps no state beyond the string constants below. The current app group and account id are
 * fetched on each call, so results follow the caller's context.
 */
public class MetadataDao {
	
    /**
     * Prefix of the per-id distributed lock name taken by rebuildRuntimeMetaById.
     */
    private static final String METADATA_DAO = "MetadataDao";
    /**
     * Resource project name passed to ResManager.loadKDString for the localized error messages
     * here.
     */
    private static final String BOS_METADATA = "bos-metadata";
    private static final String FNUMBER = ":FNumber";
    /**
     * Column label used to read the form number from t_meta_formdesign result sets.
     */
    private static final String FNUMBER_NO_COMMENT = "Fnumber";
    
    private static final String T_META_BIZAPP = "t_meta_bizapp";
    /**
     * Relation table binding a form id to its business app id and business unit id;
     * insertPageIntoDevportal rewrites a form's row there on deploy.
     */
    private static final String T_META_BIZUNITREFROM = "T_META_BIZUNITRELFORM";

    /**
     * Message format for wrapped failures: the cause's message first, then the name of the failing
     * operation.
     */
    private static final String ERROR_STR_SQL = "Error:%s. sql:%s";

	/**
	 * Property name of the number field, used when removing caches by number and when filtering
	 * runtime rows in getRuntimeMetaVersion.
	 */
	private static final String LOWER_CASE_NUMBER = "number";
	
	/**
	 * Property name read from loaded script, card and schema objects to name their deploy files.
	 */
	private static final String UPPER_CASE_NUMBER = "Number";
	
	/**
	 * Name of the distributed cache region for app metadata, and the first part of each account's
	 * hash key built by getCacheKey.
	 */
	private static final String APP_META_DATA = "AppMetadata";
	
    /**
     * Field prefix for runtime entries inside the account's app-metadata hash. The full field is
     * this prefix, the account id, a hyphen, then an app id or the portalapp suffix.
     */
    private static final String RUNTIME_APP_META_DATA_ = "Runtime-AppMetadata-";
	
    /**
     * Field prefix for design-time app entries in the same hash, built the same way as the runtime
     * prefix.
     */
    private static final String DESIGN_APP_META_DATA_ = "Design-AppMetadata-";
	
    /**
     * Load metadata by form id or entity id.
     */
    public static AbstractMetadata readMeta(String id, MetaCategory category) {
    	if (category == MetaCategory.Entity) {
    		return readGroupMeta(id, DesignEntityMeta.class, false);
    	} else {
    		return readGroupMeta(id, DesignFormMeta.class, false);
    	}
	}
    
    public static AbstractMetadata readDefaultLayout(String entityId) {
    	// Reads the form design metadata stored under the given entity id, with the same design
    	// read and fallback as readMeta.
    	return readGroupMeta(entityId, DesignFormMeta.class, false);
    }
    
    public static AbstractMetadata readRuntimeMeta(String id, MetaCategory category) {
    	// Same dispatch as readMeta, but passes runtime=true to the reader.
    	if (category == MetaCategory.Entity) {
    		return readGroupMeta(id, DesignEntityMeta.class, true);
    	} else {
    		return readGroupMeta(id, DesignFormMeta.class, true);
    	}
    }
    public static void rebuildRuntimeAppMetaByNumber(String number) {
    	// Resolves the app number to an id and hands off to rebuildRuntimeAppMetaById. An unknown
    	// number raises metaNotFound with the number in the message. The span name includes the
    	// number, so traces differ per app.
    	try (TraceSpan span = Tracer.create("MetadataDao_rebuildAppMeta_" + number,"rebuildRuntimeAppMetaByNumber,number:"+number)){
	        String id = AppReader.getAppIdByNumber(number);
	        if (id == null) {
	        	throw new KDException(BosErrorCode.metaNotFound, String.format(
						ResManager.loadKDString("number为%s的应用元数据不存在。", "MetadataDao_0", BOS_METADATA,new Object[0]), number));
	        }
	        rebuildRuntimeAppMetaById(id);
    	}
    }
    
    public static void rebuildRuntimeAppMetaById(String id) {
    	try (TraceSpan span = Tracer.create("MetadataDao_rebuildAppMetaById","rebuildRuntimeAppMetaById")){
	        // An empty id returns without work or error, unlike an unknown id, which throws below.
	        if (StringUtils.isEmpty(id)) {
	        	return ;
	        }
	        // One monitor per app id serializes rebuilds of the same app inside this JVM before
	        // they contend for the distributed lock. The interned string is that monitor.
	        synchronized ((MetadataDao.class.getName() + ":" + id).intern()) {
	        	// The app must load before any distributed lock is taken; a null result throws
	        	// metaNotFound.
	        	AppMetadata appMetadata = AppReader.loadMeta(id, true);
		        if (appMetadata == null) {
		        	throw new KDException(BosErrorCode.metaNotFound, 
		    				String.format(ResManager.loadKDString("id为%s的应用元数据不存在。", "MetadataDao_1", 
		    						BOS_METADATA,new Object[0]), id));
		        }
		        AppWriter appWrite = new AppWriter("AppModel");
		        // The distributed lock name carries no app id, so across the cluster one app
		        // rebuild runs at a time. The monitor above only serializes same-app callers
		        // inside this JVM. Try-with-resources also closes the lock.
		        try (DLock lock = DLock.create("rebuildRuntimeAppMeta")) {
		        	// Waits at most 1000 * 600 ms, which is 600 seconds or ten minutes. On timeout
		        	// it throws with the app id appended to the message, and nothing is rebuilt.
		        	if (!lock.tryLock(1000 * 600)) {
		    			throw new RuntimeException(
		    					ResManager.loadKDString("等待重建元数据锁超时(10分钟), id=", 
		    							"MetadataDao_2", BOS_METADATA, new Object[0])
		    					+ id);
		    		}
		        	try {
		        		appWrite.rebuildRuntimeAppMeta(appMetadata);
		        	} finally {
		        		lock.unlock();
		        	}
		        }
	        }
    	}
    }

	/**
	 * Passes the argument to the reader's loadIdByNumber and returns that result. The app-group
	 * reader runs first. Only when it returns blank and the current group is gray does a reader
	 * with no app group retry. checkNumber, getMasterId, getNumberById, getEntityNumberById,
	 * checkName, loadDesignerMetadata and readGroupMeta repeat this two-step fallback.
	 */
	public static String getIdByNumber(String id, MetaCategory category) {
        MetadataReader reader = getMetadataReader();
        String number = reader.loadIdByNumber(id, category);
        if (StringUtils.isBlank(number)	&& isGrayGroup()) {
        	reader = new MetadataReader();
        	number = reader.loadIdByNumber(id, category);
        }
        return number;
    }
    
    @Deprecated
    public static void rebuildRuntimeMetaByNumber(String number) {
    	// Deprecated wrapper that rebuilds unconditionally (diffVer=false).
    	rebuildRuntimeMetaByNumber(number, false);
    }
    
    /**
     * 仅当设计时版本高于已有运行时元数据版本时重构运行时元数据。
     */
    @Deprecated
    public static void rebuildRuntimeMetaDiffVer(String number) {
    	// Deprecated wrapper that rebuilds only when rebuildMetaOfDiffVerById finds the design
    	// version higher than the runtime one.
    	rebuildRuntimeMetaByNumber(number, true);
    }

    private static void rebuildRuntimeMetaByNumber(String number, boolean diffVer) {
		try (TraceSpan span = Tracer.create(
				"MetadataDao_rebuildRuntimeMetaByNumber_number:" + number, "rebuildRuntimeMetaByNumber")) {
			// The number is resolved through the Form category lookup; a null id leads to the _mob
			// retry or an error below.
			String id = getIdByNumber(number, MetaCategory.Form);
			if (id != null) {
				// diffVer routes to the version-checked rebuild, whose 1/2/3 result is discarded
				// here.
				if (diffVer) {
					rebuildMetaOfDiffVerById(id);
				} else {
					rebuildRuntimeMetaById(id);
				}
			} else {
				// When no id matches and the number ends with _mob, the four-character suffix is
				// stripped and the lookup recurses: bd_demo_mob becomes bd_demo. Each recursion
				// removes one suffix, so it ends at a match or at a number without the suffix,
				// which throws metaNotFound.
				if (number.endsWith("_mob")) {
					number = number.substring(0,number.length()-4);
					rebuildRuntimeMetaByNumber(number,diffVer);
				} else {
					throw new KDException(BosErrorCode.metaNotFound, String.format(
							ResManager.loadKDString("number为%s的元数据不存在。", "MetadataDao_3", BOS_METADATA, new Object[0]),
							number));
				}
			}
		}
    }
    
    public static void delRuntimeMeta(String[] ids) {
    	// Null or empty arrays return before a MetaRebuilder is built; otherwise deletion runs
    	// against the current app group.
    	if (ids == null || ids.length == 0) {
    		return;
    	}
    	MetaRebuilder mr = new MetaRebuilder(getAppGroup());
    	mr.delRuntimeMeta(ids);
    }
    
    /**
     * 新生成的运行时版本不高于已有运行时元数据版本时不重构，返回3；
     * id为空返回2；重构后返回1。
     */
    public static int rebuildMetaOfDiffVerById(String id) {
    	// An empty current version makes the overload look up the stored runtime version itself.
    	return rebuildMetaOfDiffVerById(id, "");
    }
    
    /**
     * 如果参数传入有旧运行时元数据runtimeversion，则不进行查询参与判断，直接使用传入值
     */
    public static int rebuildMetaOfDiffVerById(String id, String currRuntimeVersion) {
    	// Return codes: 2 when the id is empty, 3 when the freshly built version is not higher
    	// than the runtime one, 1 after a rebuild. buildRuntimeVersion returns null for an
    	// extension form; the comparison is then skipped and the form is rebuilt. A
    	// caller-supplied currRuntimeVersion replaces the stored-version lookup.
    	try (TraceSpan span = Tracer.create("MetadataDao_rebuildMetaOfDiffVerById", "rebuildMetaOfDiffVerById")) {
		    if (StringUtils.isEmpty(id)) {
		    	return 2; //参数校验未通过
		    }
	    	//生成化版本
	        String version = buildRuntimeVersion(id);
	        if (version != null) {
	        	String oldVer = currRuntimeVersion;
	        	// Looks up the stored runtime version by the form's number. A missing runtime row
	        	// leaves oldVer null, which also leads to a rebuild.
	        	if (StringUtils.isEmpty(currRuntimeVersion)) {
		        	String number = getNumberById(id);
			        List<String> numbers = new ArrayList<>();
			        numbers.add(number);
			        Map<String, String> map = getRuntimeMetaVersion(numbers);
			        oldVer = map.get(number);
	        	}
		        if (StringUtils.isNotEmpty(oldVer)) {
			        // compareRuntimeVersion answers "new is not higher". A new core of 12 against
			        // a stored 15 gives true and returns 3. A new core of 16 against 15 falls
			        // through to the rebuild.
			        if (compareRuntimeVersion(version, oldVer)) {
			        	return 3; //不高于旧版本，未重构
			        }
		        }
	        }
	        rebuildRuntimeMetaById(id);
	        return 1;
    	}
    }
    
    public static void rebuildRuntimeMetaById(String id) {
    	try (TraceSpan span = Tracer.create("MetadataDao_rebuildRuntimeMetaById","rebuildRuntimeMetaById")){
		    if (StringUtils.isEmpty(id)) {
		    	return ;
		    }
			// Slashes in the id are replaced before the id becomes part of the lock name.
			String tId = id.replace("/", "aaaaaa");
			// Per-id lock in fast mode. Different ids rebuild in parallel, while concurrent
			// requests for one id collapse into a single rebuild.
			DLock lock = DLock.create(METADATA_DAO +"_rebuildRuntimeMetaById_"+tId).fastMode();
			try {
				// The lock winner reads the form metadata with runtime=true and rebuilds it with a
				// writer chosen by the metadata's model type and bound to the current app group. A
				// missing form throws metaNotFound while the lock is held, and finally still
				// releases it.
				if (lock.tryLock()) {
					AbstractMetadata formMetadata = readRuntimeMeta(id, MetaCategory.Form);
					if (formMetadata == null) {
						throw new KDException(BosErrorCode.metaNotFound,
								String.format(
										ResManager.loadKDString("id为%s的元数据不存在。", "MetadataDao_4", BOS_METADATA,
												new Object[0]),
										id));
					}
					MetadataWriter metadataWriter = getMetadataWriter(formMetadata.getModelType());
					metadataWriter.rebuildRuntimeMeta(formMetadata);
				} else {
					// A caller that loses does not rebuild. It blocks until the current holder
					// finishes, then releases at once, so it returns only after the in-flight
					// rebuild is done.
					lock.lock();
				}
			} finally {
				// Runs on both branches, releasing whichever acquisition succeeded.
				lock.unlock();
			}
    	}
    }
    
    public static boolean checkNumber(String number) {
    	MetadataReader reader = getMetadataReader();
    	// The gray-group retry happens only when the first check returns false; a true answer from
    	// the group reader is final.
    	boolean ret = reader.checkNumber(number);
		if (!ret && isGrayGroup()) {
			reader = new MetadataReader();
			ret = reader.checkNumber(number);
		}
		return ret;
    }
    
    public static boolean checkNumber(String number, String id) {
    	MetadataReader reader = getMetadataReader();
    	// Same false-then-retry rule as the one-argument overload, with the id passed through to
    	// the reader.
    	boolean ret = reader.checkNumber(number, id);
        if (!ret && isGrayGroup()) {
        	reader = new MetadataReader();
        	ret = reader.checkNumber(number, id);
        }
        return ret;
    }
    
    public static String getMasterId(String id) {
        MetadataReader reader = getMetadataReader();
        // Resolved through the group reader first, then through the ungrouped reader when in a
        // gray group and still blank.
        String masterId = reader.getMasterId(id);
        if (StringUtils.isBlank(masterId)	&& isGrayGroup()) {
        	reader = new MetadataReader();
        	masterId = reader.getMasterId(id);
        }
        // With no master found, the id itself is returned, so a non-blank id yields a non-blank
        // result.
        if (StringUtils.isBlank(masterId))
        {
          return id;
        }
        return masterId;
    }

    public static String getNumberById(String id) {
        MetadataReader reader = getMetadataReader();
    	// A blank result triggers the ungrouped retry only in a gray group; otherwise blank or
    	// null is returned as is.
    	String num = reader.getNumberById(id);
        if (StringUtils.isBlank(num)	&& isGrayGroup()) {
        	reader = new MetadataReader();
        	num = reader.getNumberById(id);
        }
        return num;
    }
    
    public static String getEntityNumberById(String id) {
        MetadataReader reader = getMetadataReader();
    	// Same two-step lookup as getNumberById, but through the reader's entity-number query.
    	String num = reader.getEntityNumberById(id);
        if (StringUtils.isBlank(num)	&& isGrayGroup()) {
        	reader = new MetadataReader();
        	num = reader.getEntityNumberById(id);
        }
        return num;
    }
    
    public static boolean checkName(String name) {
    	MetadataReader reader = getMetadataReader();
    	// Same false-then-retry rule as checkNumber, applied to the name check.
    	boolean ret = reader.checkName(name);
		if (!ret && isGrayGroup()) {
			reader = new MetadataReader();
			ret = reader.checkName(name);
		}
		return ret;
    }
    
    public static Map<String, Object> loadDesignerMetadata(String id) {
        MetadataReader reader = getMetadataReader();
        // Reads design form metadata (runtime=false) with an entity type aliased to the group
        // table when gray, then builds the designer map in zh_CN.
        AbstractMetadata metadata = reader.readMetaForMetadataDao(id,getDataEntityType(DesignFormMeta.class), false, false);
		if (metadata == null	&& isGrayGroup()) {
			reader = new MetadataReader();
			metadata = reader.readMetaForMetadataDao(id,getDataEntityType(DesignFormMeta.class), false, false);
		}
		return metadata.buildDesignMeta("zh_CN");
    }
    
    public static Map<String, Object> loadDesignerMetadata(String id, String lang) {
        // The reader is built with the requested language and bound to the current app group. The
        // gray retry keeps the language but drops the group and uses the plain OrmUtils type.
        MetadataReader reader = new MetadataReader(false, lang);
    	reader.setAppGroup(getAppGroup());
    	AbstractMetadata metadata = reader.readMetaForMetadataDao(id,getDataEntityType(DesignFormMeta.class), false, false);
		if (metadata == null	&& isGrayGroup()) {
			reader = new MetadataReader(false, lang);
			metadata = reader.readMetaForMetadataDao(id,OrmUtils.getDataEntityType(DesignFormMeta.class), false, false);
		}
		// The designer map is built in the same language used for reading.
		return metadata.buildDesignMeta(lang);
    }
    
    public static Map<String, Object> delFormMetadata(String id) {
        // This writer is not bound to an app group, unlike the one getMetadataWriter creates for
        // rebuilds.
        MetadataWriter writer = new MetadataWriter();
        return writer.delFormMetadata(id);
    }
    
    public static String getAppNumberByAppId(String appId) {
    	// Delegates straight to AppReader; no gray fallback is applied.
    	return AppReader.getAppNumberById(appId);
    }
    
    public static AppInfo getAppInfo(String appId) {
        // Reads only the first matching row. An unknown app id gives null rather than an empty
        // AppInfo.
        String sql = String.format("select FType,FNumber,FBizCloudId from %s where FId = ? ", 
			T_META_BIZAPP);
        SqlParameter[] params = new SqlParameter[1];
        params[0] = new SqlParameter(":FId", Types.VARCHAR, appId);
        ResultSetHandler<AppInfo> action = new ResultSetHandler<AppInfo>() {
            public AppInfo handle(ResultSet rs)
                    throws Exception {
                if (rs.next()) {
                    AppInfo appInfo = new AppInfo();
                    appInfo.setType(rs.getString(1));
                    appInfo.setNumber(rs.getString(2));
                    appInfo.setCloudId(rs.getString(3));
                    return appInfo;
                }
                return null;
            }
        };
        return DB.query(DBRoute.meta, sql, params, action);
     }
    
    public static AppInfo getMasterAppInfo(String appId) {
        // The self-join on FMasterId fetches the master app's number alongside the app's own
        // number, type, cloud id and ISV.
        String sql = "select a.FType,b.FNumber as FMasterNumber,a.FNumber,a.FBizCloudId, a.FISV from t_meta_bizapp a left join "
        		+ "t_meta_bizapp b on a.FMasterId = b.FId where a.FId = ? ";
        SqlParameter[] params = new SqlParameter[1];
        params[0] = new SqlParameter(":FId", Types.VARCHAR, appId);
        ResultSetHandler<AppInfo> action = new ResultSetHandler<AppInfo>() {
            public AppInfo handle(ResultSet rs)
                    throws Exception {
                if (rs.next()) {
                    AppInfo appInfo = new AppInfo();
                    String type = rs.getString(1);
                    appInfo.setType(type);
                    // Type "2" apps report their master's number (column 2); other types report
                    // their own (column 3). A type "2" app whose master row is absent gets a null
                    // number from the left join.
                    if ("2".equals(type)) {
                    	appInfo.setNumber(rs.getString(2));
                    } else {
                    	appInfo.setNumber(rs.getString(3));
                    }
                    appInfo.setCloudId(rs.getString(4));
                    appInfo.setIsv(rs.getString(5));
                    return appInfo;
                }
                return null;
            }
        };
        return DB.query(DBRoute.meta, sql, params, action);
    }
    
    public static String getAppIdByFormId(String formId) {
        // Reads the first binding row for the form from the unit relation table; null when the
        // form has no binding.
        String sql = String.format("select FBizAppId from %s where FFormId = ? ", 
        		"t_meta_bizunitrelform");
        SqlParameter[] params = new SqlParameter[1];
        params[0] = new SqlParameter(":FBizAppId", Types.VARCHAR, formId);
        ResultSetHandler<String> action = new ResultSetHandler<String>() {
            public String handle(ResultSet rs)
                    throws Exception {
                if (rs.next()) {
                   return rs.getString(1);
                }
                return null;
            }
        };
        return DB.query(DBRoute.meta, sql, params, action);
    }

    public static String getAppIdFromUnitrel(String formId){
        // Same app-id lookup against the constant table name. getFormDeployFile uses it to stamp
        // the package's app id.
        String sql = String.format("select FBIZAPPID from %s where FFORMID = ? ", T_META_BIZUNITREFROM);
        SqlParameter[] params = new SqlParameter[1];
        params[0] = new SqlParameter(":FBIZAPPID", Types.VARCHAR, formId);
        ResultSetHandler<String> action = new ResultSetHandler<String>() {
            public String handle(ResultSet rs)
                    throws Exception {
                if (rs.next()) {
                   return rs.getString(1);
                }
                return null;
            }
        };
        return DB.query(DBRoute.meta, sql, params, action);
    }

    public static String getUnitIdFromUnitrel(String formId) {
        // Unit-side counterpart, giving the business unit id that getFormDeployFile writes into
        // the package.
        String sql = String.format("select FBIZUNITID from %s where FFORMID = ? ", T_META_BIZUNITREFROM);
        SqlParameter[] params = new SqlParameter[1];
        params[0] = new SqlParameter(":FBIZUNITID", Types.VARCHAR, formId);
        ResultSetHandler<String> action = new ResultSetHandler<String>() {
            public String handle(ResultSet rs)
                    throws Exception {
                if (rs.next()) {
                   return rs.getString(1);
                }
                return null;
            }
        };
        return DB.query(DBRoute.meta, sql, params, action);
    }

    @Deprecated
    public static void deployScript(String content) {
    	// Deprecated form that passes null unit and app ids, so the scripts keep the ids in their
    	// content.
    	deployScript(content, null, null);
    }
    
    public static void deployScript(String content, String bizUnitid, String bizAppid) {
    	DcxmlSerializer serializer = new DcxmlSerializer(DeployScript.getDCBinder());
    	serializer.setColloctionIgnorePKValue(true);
    	DeployScript deployNew = (DeployScript) serializer.deserializeFromString(content, null);
    	List<DynamicObject> designDatas = deployNew.getScripts();
    	// TX.required joins a transaction the caller already holds, so the delete and save commit
    	// or roll back with it.
    	try (TXHandle h = TX.required()) {
    		try {
    			if (designDatas.size() > 0) {
    				Object[] pks = new Object[designDatas.size()];
    				int i = 0;
    				for (DynamicObject o : designDatas) {
    					// Unit and app ids override the content only when both are non-empty; one
    					// id alone is ignored.
    					if (StringUtils.isNotEmpty(bizUnitid) && StringUtils.isNotEmpty(bizAppid)) {
    						o.set("bizunitid", bizUnitid);
    						o.set("bizappid", bizAppid);
    					}
    					pks[i] = o.get("id");
    					// Each object is marked dirty before the save that follows the delete.
    					o.getDataEntityState().setDirty(true);
    					i++;
    				}
    				// Existing rows with these ids are deleted first, then all objects are saved,
    				// using the entity type of the first object for the whole list. An empty list
    				// skips both.
    				BusinessDataWriter.delete(designDatas.get(0).getDataEntityType(), pks);
    				BusinessDataWriter.save(designDatas.get(0).getDataEntityType(), designDatas.toArray());
    			}
    		} catch (Throwable e) {
    			// Any failure marks the transaction for rollback. KDException and OrmException
    			// pass through unchanged; anything else is wrapped as an SQL error naming
    			// deployScript.
    			h.markRollback();
    			if ((e instanceof KDException)) {
    				throw ((KDException) e);
    			}
    			if ((e instanceof OrmException)) {
    				throw ((OrmException) e);
    			}
    			throw new KDException(e, BosErrorCode.sQL,
    					new Object[] { String.format(ERROR_STR_SQL, e.getMessage(), "deployScript") });
    		}
    	}
    	// Cache entries keyed by each script number are removed only after the transaction block
    	// ends, so a failure that throws leaves them in place.
    	for (DynamicObject o : designDatas) {
    		MetaCacheUtils.removeDistributeCache(o.getString(LOWER_CASE_NUMBER));
    	}
    }
    
    @Deprecated
    public static void deployCard(String content) {
    	deployCard(content, null, null);
    }
    
    public static void deployCard(String content, String bizUnitid, String bizAppid) {
    	DcxmlSerializer serializer = new DcxmlSerializer(DeployCard.getDCBinder());
    	serializer.setColloctionIgnorePKValue(true);
    	DeployCard deployNew = (DeployCard) serializer.deserializeFromString(content, null);
    	List<DynamicObject> designDatas = deployNew.getCards();
    	try (TXHandle h = TX.required()) {
    		try {
    			if (designDatas.size() > 0) {
    				Object[] pks = new Object[designDatas.size()];
    				int i = 0;
    				for (DynamicObject o : designDatas) {
    					if (StringUtils.isNotEmpty(bizUnitid) && StringUtils.isNotEmpty(bizAppid)) {
    						o.set("bizunitid", bizUnitid);
    						// Cards store the app id under appid, where scripts use bizappid.
    						o.set("appid", bizAppid);
    					}
    					pks[i] = o.get("id");
    					o.getDataEntityState().setDirty(true);
    					// Multilanguage child rows are marked dirty too, so they are written with
    					// their card; a card without that collection is skipped here.
    					DynamicObjectCollection multilangCols = o.getDynamicObjectCollection("multilanguagetext");
    					if (multilangCols != null) {
    						for (DynamicObject multilang : multilangCols) {
    							multilang.getDataEntityState().setDirty(true);
    						}
    					}
    					i++;
    				}
    				BusinessDataWriter.delete(designDatas.get(0).getDataEntityType(), pks);
    				BusinessDataWriter.save(designDatas.get(0).getDataEntityType(), designDatas.toArray());
    			}
    		} catch (Throwable e) {
    			h.markRollback();
    			if ((e instanceof KDException)) {
    				throw ((KDException) e);
    			}
    			if ((e instanceof OrmException)) {
    				throw ((OrmException) e);
    			}
    			throw new KDException(e, BosErrorCode.sQL,
    					new Object[] { String.format(ERROR_STR_SQL, e.getMessage(), "deployCard") });
    		}
    	}
    }
    
    @Deprecated
    public static void deploySchema(String content) {
    	// Schema deploy follows the same delete-then-save pattern as cards, with no unit or app
    	// override.
    	DcxmlSerializer serializer = new DcxmlSerializer(DeploySchema.getDCBinder());
    	serializer.setColloctionIgnorePKValue(true);
    	DeploySchema deployNew = (DeploySchema) serializer.deserializeFromString(content, null);
    	List<DynamicObject> designDatas = deployNew.getSchemas();
    	try (TXHandle h = TX.required()) {
    		try {
    			if (designDatas.size() > 0) {
    				Object[] pks = new Object[designDatas.size()];
    				int i = 0;
    				for (DynamicObject o : designDatas) {
    					pks[i] = o.get("id");
    					o.getDataEntityState().setDirty(true);
    					DynamicObjectCollection multilangCols = o.getDynamicObjectCollection("multilanguagetext");
    					if (multilangCols != null) {
    						for (DynamicObject multilang : multilangCols) {
    							multilang.getDataEntityState().setDirty(true);
    						}
    					}
    					i++;
    				}
    				BusinessDataWriter.delete(designDatas.get(0).getDataEntityType(), pks);
    				BusinessDataWriter.save(designDatas.get(0).getDataEntityType(), designDatas.toArray());
    			}
    		} catch (Throwable e) {
    			h.markRollback();
    			if ((e instanceof KDException)) {
    				throw ((KDException) e);
    			}
    			if ((e instanceof OrmException)) {
    				throw ((OrmException) e);
    			}
    			throw new KDException(e, BosErrorCode.sQL,
    					new Object[] { String.format(ERROR_STR_SQL, e.getMessage(), "deploySchema") });
    		}
    	}
    }

    @Deprecated
    public static List<String> deployMetadata(String content) {
    	// Deprecated form: unit and app ids come only from the package content.
    	return deployMetadata(content, null, null);
    }
    
    public static List<String> deployMetadata(String content, String bizUnitid, String bizAppid) {
    	DcxmlSerializer serializer = new DcxmlSerializer(DeployMetadata.getDCBinder());
    	serializer.setColloctionIgnorePKValue(true);
    	DeployMetadata deployNew = (DeployMetadata) serializer.deserializeFromString(content, null);
    	
    	// The single id returned by the typed overload is wrapped in a one-element list.
    	String id = deployMetadata(deployNew, bizUnitid, bizAppid);
    	List<String> list = new ArrayList<String>();
    	list.add(id);
		return list;
    }
    
    /**
     * 部署元数据,如果是多语言元数据则直接覆盖相同的语言元数据
     * @return 主元数据id，没有主元数据时返回元数据id
     */
    public static String deployMetadata(DeployMetadata deployNew, String bizUnitid, String bizAppid) {
    	// A per-form distributed lock in fast mode is taken next, with slashes in the id replaced
    	// in the lock name. Try-with-resources closes it after the explicit unlock in finally.
    	String formId = deployNew.getId();
      	//按元数据id加分布式锁
  		try (DLock lock = DLock.create("/MetadataDao/deployMetadata/"+formId.replace("/","aaaaaa")).fastMode()) {
  			try {
			// Only the lock winner deploys. A concurrent deploy of the same form waits in lock()
			// below, then returns the id without writing.
			if (lock.tryLock()) {
				List<AbstractDesignMeta> designDatas = deployNew.getDesignMetas();
		
				// requiresNew runs the writes in their own transaction, so they commit or roll
				// back apart from any transaction the caller holds.
				try (TXHandle h = TX.requiresNew()) {
					try {
						// Multilanguage packages skip the binding step. For others, blank
						// arguments are filled from the ids carried in the package.
						if ((!deployNew.isMultilanguage())) {	//非多语言元数据,需记录该元数据的单元绑定关系
							if(StringUtils.isBlank(bizUnitid)) {
								bizUnitid = deployNew.getBizunitId();
							}
							if(StringUtils.isBlank(bizAppid)) {
								bizAppid = deployNew.getBizappId();
							}
							// Only with both ids non-empty is the form's unit relation row
							// rewritten and the app id stamped onto the form and entity design
							// metadata being deployed. Other design types keep their own app id.
							if ((bizAppid != null) && ((!bizAppid.equals(""))) && (bizUnitid != null)
									&& (!bizUnitid.equals(""))) {
								insertPageIntoDevportal(formId, bizUnitid, bizAppid);
								
								//当元数据为窗体和业务实体的时候，发布根据当前应用的应用id 回写继承应用id字段
								for (AbstractDesignMeta dmeta : designDatas) {
									if ((dmeta != null) && ((dmeta instanceof DesignFormMeta) || (dmeta instanceof DesignEntityMeta))){
										((DesignMeta) dmeta).setBizappId(bizAppid);
									}
								}
							}
						}
						// All deletes run before any save. Language rows are removed through
						// delFormMetadataLang. Any other element must be a DesignMeta; a null
						// subsystem id is set to 0 before its old row is deleted by id. In a gray
						// group the entity type is the aliased copy, so its alias is the group's
						// table name.
						for (AbstractDesignMeta dmeta : designDatas)
						{
							// Each element's deployMetadata() hook runs before its old rows are
							// deleted.
							dmeta.deployMetadata();
							IDataEntityType metadataType = getDataEntityType(dmeta.getClass());
							if ((dmeta instanceof DesignMetaL)) {
								MetadataWriter.delFormMetadataLang((DesignMetaL) dmeta);
							} else {
								if (((DesignMeta) dmeta).getSubSysId() == null) {
									((DesignMeta) dmeta).setSubSysId(Integer.valueOf(0));
								}
								BusinessDataWriter.delete(metadataType, new Object[] { dmeta.getId() });
							}
						}
						// The second pass saves every element with the same possibly aliased
						// entity type used for its delete.
						for (AbstractDesignMeta dmeta : designDatas) {
							IDataEntityType metadataType = getDataEntityType(dmeta.getClass());
							BusinessDataWriter.save(metadataType, new Object[] { dmeta });
						}
					} catch (Throwable e) {
						// Failures mark this new transaction for rollback and are rethrown or
						// wrapped as in deployScript, naming DeployMetadata.
						h.markRollback();
						if ((e instanceof KDException)) {
							throw ((KDException) e);
						}
						if ((e instanceof OrmException)) {
							throw ((OrmException) e);
						}
						throw new KDException(e, BosErrorCode.sQL,
								new Object[] { String.format(ERROR_STR_SQL, e.getMessage(), "DeployMetadata") });
					}
				}
			} else {
				// Blocks until the other deploy of this form releases the lock, then falls through
				// to finally.
				lock.lock();
			}
  			} finally {
  				lock.unlock();
  			}
  		}
		// Returns the master id when the package has one, otherwise its own id. This also happens
		// on the path that waited instead of deploying.
		return (deployNew.getMasterId() == null ? deployNew.getId() : deployNew.getMasterId());
    }
    
    @Deprecated
    public static List<String> deployMetadata(String content, String bizUnitid) {
    	return deployMetadata(content, bizUnitid, null);
    }

    @Deprecated
    public static List<String> deployAppMetadata(String content) {
    	// Deprecated form with no cloud id override.
    	return deployAppMetadata(content, null);
    }
    
    public static List<String> deployAppMetadata(String content, String bizCloudId) {
    	DcxmlSerializer serializer = new DcxmlSerializer(DeployAppMetadata.getDCBinder());
    	serializer.setColloctionIgnorePKValue(true);
    	DeployAppMetadata deployNew = (DeployAppMetadata) serializer.deserializeFromString(content, null);
    	
    	String masterId = deployAppMetadata(deployNew, bizCloudId);
    	List<String> appIds = new ArrayList<String>();
    	appIds.add(masterId);
		return appIds;
    }
    
    public static String deployAppMetadata(DeployAppMetadata deployNew, String bizCloudId) {
    	List<AbstractDesignMeta> designDatas = deployNew.getDesignMetas();

    	// Joins the caller's transaction as deployScript does, and deletes every element's stored
    	// rows before saving any.
    	try (TXHandle h = TX.required()) {
			try {
				for (AbstractDesignMeta dmeta : designDatas) {
					IDataEntityType metadataType = getDataEntityType(dmeta.getClass());
					if ((dmeta instanceof DesignMetaL)) {
						MetadataWriter.delFormMetadataLang((DesignMetaL) dmeta);
					} else {
						BusinessDataWriter.delete(metadataType, new Object[] { dmeta.getId() });
					}
				}
				for (AbstractDesignMeta dmeta : designDatas) {
					if ((dmeta instanceof DesignAppMeta)) {
						DesignAppMeta desianAppMeta = (DesignAppMeta) dmeta;
						// A non-empty bizCloudId replaces the app's cloud id, and a null industry
						// id defaults to 0 before the save.
						if(StringUtils.isNotEmpty(bizCloudId)) {
							desianAppMeta.setBizCloudID(bizCloudId);
						}
						if (desianAppMeta.getIndustryId() == null) {
							desianAppMeta.setIndustryId(Long.valueOf(0L));
						}
						IDataEntityType metadataType = getDataEntityType(dmeta.getClass());
						BusinessDataWriter.save(metadataType, new Object[] { desianAppMeta });
					} else {
						IDataEntityType metadataType = getDataEntityType(dmeta.getClass());
						BusinessDataWriter.save(metadataType, new Object[] { dmeta });
					}
				}
			} catch (OrmException e) {
				h.markRollback();
				throw e;
			} catch (Throwable e) {
				h.markRollback();
				throw new KDException(e, BosErrorCode.sQL,
						new Object[] { String.format("Error:%s. sql:%s", e.getMessage(), "DeployAppMetadata") });
			}
		}
    	
		// Caches are cleared after the transaction block for the app id, together with the master
		// id or, when there is none, the id itself.
		String id = (deployNew.getMasterId() == null ? deployNew.getId() : deployNew.getMasterId());
		cleanAppCache(deployNew.getId(), id);

		return id;
    }
    
    public static Map<String, Long> getMetaVersion(String appNumber) {
        // Maps each form design id of the app with the given number to its version; an unknown app
        // yields an empty map.
        String sql = "select a.FID, a.FVERSION from T_META_FORMDESIGN a inner join T_META_BIZAPP b on a.FBIZAPPID = b.FID where b.FNUMBER=? ";
        SqlParameter[] params = { new SqlParameter(":FNUMBER", Types.VARCHAR, appNumber) };
        ResultSetHandler<Map<String, Long>> action = new ResultSetHandler<Map<String, Long>>() {
            @Override
            public Map<String, Long> handle(ResultSet rs)  throws Exception {
                Map<String, Long> map = new HashMap<>(16);
                while (rs.next()) {
                    map.put(rs.getString("FID"), rs.getLong("FVERSION"));
                }
                return map;
            }
        };
        return DB.query(DBRoute.meta, sql, params, action);
    }
    
    public static void clearExtendCache(List<String> extendFormIds) {
    	// Null or empty input returns before any query.
    	if(null == extendFormIds || extendFormIds.isEmpty()){
    		return;
    	}
        
        // 构造查询条件
    	SqlBuilder sqlBuilder = new SqlBuilder();
    	// Only extension rows (FType '2') among the ids are selected and cleared; other ids in the
    	// list are left alone.
    	sqlBuilder.append("SELECT FId, Fnumber, FModelType, FType, FMasterId from t_meta_formdesign WHERE FType='2' and ");
    	sqlBuilder.appendIn("FId", extendFormIds.toArray());
        
        // 从数据库中获取扩展的窗体数据
        List<BuildFormDesignMeta> formDesignMetas = queryBuildFormDesignMeta(sqlBuilder);
        if(null == formDesignMetas || formDesignMetas.isEmpty()){
    		return;
    	}
        
        // 清理缓存
        clearCache(formDesignMetas);
    }
    
    public static void clearSubRuntimeMeta(List<String> formIds) {
    	// getRebuildFormDesignMeta expands the ids to inherited, master and referencing forms.
    	// Entries with dev type "3" get their runtime metadata deleted. Other entries not in
    	// formIds are rebuilt one by one, while those in formIds are neither rebuilt nor deleted.
    	// Caches of every entry are cleared after the deletes.
    	List<BuildFormDesignMeta> formDesignMetas = getRebuildFormDesignMeta(formIds);
    	List<String> delFormIds = new ArrayList<>();
    	for (int i = 0; i < formDesignMetas.size(); i++) {
			BuildFormDesignMeta meta = formDesignMetas.get(i);
			if (meta.getDevType().compareTo("3") == 0) {
				delFormIds.add(meta.getId());
			} else if (!formIds.contains(meta.getId())) {
				//不在参数formIds中的非引用表单重构
				rebuildRuntimeMetaById(meta.getId());
			}
		}
    	//删除所有引用表单的运行时元数据
    	delRuntimeMeta(delFormIds.toArray(new String[0]));
        clearCache(formDesignMetas);
    }
    
   
    public static void cleanAllAppMetadataCache() {
    	// Clears app data for the current account. It removes the whole app-metadata hash (design,
    	// runtime and portal fields at once) and the local t_meta_bizapp row cache. It also clears
    	// the per-app distributed and local caches for each app number, the number/id mapping, the
    	// clearAllUserAppCache permission cache and all run-mode caches.
    	String accountId = CacheKeyUtil.getAcctId();
    	DistributeSessionlessCache cache =
                CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(APP_META_DATA);
    	//删除当前账套的应用元数据缓存
        cache.remove(getCacheKey(APP_META_DATA, accountId));
    	//清空本地缓存
    	DataEntityCacheManager appCacheManager = new DataEntityCacheManager(T_META_BIZAPP);
    	appCacheManager.removeByDt();
    	//清楚分布式环境所有应用的缓存
    	Map<String, String> apps = AppReader.getAllOriAppNumbers();
    	// Per-app caches are cleared only when AppReader reports at least one app number.
    	if(apps!=null && apps.size()>0) {
    		String[] numbers = apps.values().toArray(new String[apps.size()]);
    		MetaCacheUtils.removeAppMetaDistributeCache(numbers);
    		//清空分布式环境所有应用的本地缓存
    		AppMetadataCache.removeAppmetaLocalCache(numbers);
    	}
    	
    	AppReader.cleanAllAppNumberAndIdCache();
    	PermissionService  permService = ServiceFactory.getService(PermissionService.class);
    	permService.clearAllUserAppCache();
    	
    	RunModeService runModeService = ServiceFactory.getService(RunModeService.class);
        runModeService.removeCache("all");   	
	}
    
    public static void cleanPreinsdataCache() {
        // 清除云数据缓存
        DataEntityCacheManager cacheManager = new DataEntityCacheManager("t_meta_bizcloud");
        // Drops only the local row cache of the cloud table.
        cacheManager.removeByDt();
    }
    
    /**
     * 获取全部portal应用
     */
    public static String getAllPortalAppCache() {
        // Reads the portal-app field from the account's hash. With account a1 and group g, the
        // hash is AppMetadata_g_a1 and the field is Runtime-AppMetadata-a1-portalapp.
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(APP_META_DATA);
    	String accountId = CacheKeyUtil.getAcctId();
    	String key = RUNTIME_APP_META_DATA_ + accountId + "-portalapp";
    	return cache.get(getCacheKey(APP_META_DATA, accountId), key);
    }
   
    /**
     * 缓存全部portal应用
     */
    public static void putAllPortalAppCache(String portalAppInfo) {
        // Writes the same field getAllPortalAppCache reads; cleanAppCache and deployCloud remove
        // it again.
        DistributeSessionlessCache  cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(APP_META_DATA);
    	String accountId = CacheKeyUtil.getAcctId();
    	String key = RUNTIME_APP_META_DATA_ + accountId + "-portalapp";
    	cache.put(getCacheKey(APP_META_DATA, accountId), key, portalAppInfo);
    }
    
    public static void cleanAllPortalAppCache() {
        // Removes only the portal field, leaving the per-app entries in the hash.
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(APP_META_DATA);
    	String accountId = CacheKeyUtil.getAcctId();
    	String key = RUNTIME_APP_META_DATA_ + accountId + "-portalapp";
        cache.remove(getCacheKey(APP_META_DATA, accountId),key);
	}
    
    /**
     * 清除应用缓存，按主应用id（为空时按应用id）取应用编码
     */
    public static void cleanAppCache(String appId, String appMasterId) {
    	// The number is looked up by master id when one is given, else by app id, so an app with a
    	// master clears the caches for its master's number.
    	String id = appMasterId;
    	if(StringUtils.isBlank(id)) {
    		id = appId;
    	}
    	String number = AppReader.getAppNumberById(id);
		cleanAppCache(appId, appMasterId, number);
	}
    
    /**
     * 清楚缓存，包括3级缓存
     * @param appId 请保证传入是id，不是number
     */
    public static void cleanAppCache(String appId, String appMasterId, String appNumber) {

    	// Prefixes end with the account id and a hyphen, so each entry is keyed as prefix plus app
    	// id.
    	String accountId = CacheKeyUtil.getAcctId();
    	String prefixRuntime = RUNTIME_APP_META_DATA_ + accountId + "-";
    	String prefixDesign = DESIGN_APP_META_DATA_+ accountId + "-";
			
		DistributeSessionlessCache cache =
				CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(APP_META_DATA);
		
		
		//全部portal应用缓存的key
		String portalAllAppkey = RUNTIME_APP_META_DATA_ + accountId + "-portalapp";
		
    	//清楚二级缓存数据中心本地缓存
		DataEntityCacheManager appCacheManager = new DataEntityCacheManager(T_META_BIZAPP);
    	// Drops the local row cache of this app's t_meta_bizapp row by primary key, which is why
    	// appId must be the id and not the number.
    	appCacheManager.removeByPrimaryKey(new Object[]{appId}); 
		
		//清楚一级缓存
		cache.remove(getCacheKey(APP_META_DATA, accountId),prefixDesign + appId);
		// Along with the design entry keyed by appId, the portal-app list field is dropped.
		cache.remove(getCacheKey(APP_META_DATA, accountId), portalAllAppkey);
		// The runtime entry is removed under the master id when one is given, else under appId.
		if (StringUtils.isNotEmpty(appMasterId)) {
			cache.remove(getCacheKey(APP_META_DATA, accountId), prefixRuntime + appMasterId);
        } else {
			cache.remove(getCacheKey(APP_META_DATA, accountId), prefixRuntime + appId);
        }

		// Calls clearAllUserAppCache rather than a per-app clear.
		PermissionService  permService = ServiceFactory.getService(PermissionService.class);
		permService.clearAllUserAppCache();

		// Number-keyed app caches and the run-mode caches are cleared only when a number is known.
		// The id-to-number mapping is removed after this block either way.
		if(StringUtils.isNotEmpty(appNumber)) {
	    	//清除应用元数据分布式缓存
	    	MetaCacheUtils.removeAppmetaDistributeCache(appNumber);

			//清楚三级缓存：应用元数据本地缓存
	    	AppMetadataCache.removeAppmetaLocalCache(appNumber);

			//清除运行模式缓存
	    	RunModeService runModeService = ServiceFactory.getService(RunModeService.class);
	        runModeService.removeCache("all");
		}
		//清除id与number的映射
    	AppReader.removeAppNumberAndIdCache(appId, appNumber);
	}
    
    /**
     * 获取应用
     */
    public static String getAppCacheById(String appId, boolean runtime) {
        // The field is prefix plus app id inside hash AppMetadata_<group>_<account>. With account
        // a1, group g, runtime=true and app X, the field is Runtime-AppMetadata-a1-X; with
        // runtime=false the prefix is Design-AppMetadata-a1-.
        DistributeSessionlessCache  cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(APP_META_DATA);
    	String accountId = CacheKeyUtil.getAcctId();
    	String prefix = DESIGN_APP_META_DATA_+ accountId + "-";
    	if(runtime) {
    		prefix = RUNTIME_APP_META_DATA_ + accountId + "-";
    	}
    	return cache.get(getCacheKey(APP_META_DATA, accountId), prefix + appId);
    }

    /**
     * put应用
     */
    public static void putAppCache(String appId, String appXml, boolean runtime) {
        // Uses the same hash and field layout as getAppCacheById, so a put with runtime=true is
        // read back only by a runtime get.
        DistributeSessionlessCache  cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(APP_META_DATA);
    	String accountId = CacheKeyUtil.getAcctId();
    	String prefix = DESIGN_APP_META_DATA_+ accountId + "-";
    	if(runtime) {
    		prefix = RUNTIME_APP_META_DATA_ + accountId + "-";
    	}
    	cache.put(getCacheKey(APP_META_DATA, accountId), prefix + appId, appXml);
	}
	
	/**
	 * 获取继承路径中包含该应用的所有应用
	 */
	public static List<String> getRelationApps(String id) {
		// Matches any app whose FInheritPath contains the id as a substring, with % wildcards on
		// both sides.
		String sql = "SELECT FID from T_Meta_BizApp WHERE FInheritPath like ?";
		SqlParameter[] params = new SqlParameter[1];
		params[0] = new SqlParameter(":FInheritPath", Types.VARCHAR, "%" + id + "%");
		ResultSetHandler<List<String>> action = new ResultSetHandler<List<String>>() {
			@Override
			public List<String> handle(ResultSet rs) throws Exception {
				List<String> list = new ArrayList<>(10);
				while (rs.next()) {
					list.add(rs.getString("FId"));
				}
				return list;
			}

		};
		return DB.query(DBRoute.meta, sql, params, action);
	}

	/**
	 * 获取所有子应用
	 */
	public static List<String> getSubApps(String id) {
		// Direct children only: rows whose FPARENTID equals the id.
		String sql = "SELECT FID from T_Meta_BizApp WHERE FPARENTID = ?";
		SqlParameter[] params = new SqlParameter[1];
		params[0] = new SqlParameter(":FPARENTID", Types.VARCHAR, id);
		ResultSetHandler<List<String>> action = new ResultSetHandler<List<String>>() {
			@Override
			public List<String> handle(ResultSet rs) throws Exception {
				List<String> list = new ArrayList<>(10);
				while (rs.next()) {
					list.add(rs.getString("FId"));
				}
				return list;
			}

		};
		return DB.query(DBRoute.meta, sql, params, action);
	}

	/**
	 * 获取继承路径中包含该应用的所有应用信息
	 */
	public static Map<String, JSONObject> getRelationAppsInfo(String soureId) {
		// The first query collects id, version and image for each app whose inherit path contains
		// soureId; empty columns are left out of that app's JSONObject.
		String sql = "SELECT FID,FVERSION,FIMAGE from T_Meta_BizApp WHERE FInheritPath like ?";
		SqlParameter[] params = new SqlParameter[1];
		params[0] = new SqlParameter(":FInheritPath", Types.VARCHAR, ("%" + soureId + "%"));
		ResultSetHandler<Object> action = new ResultSetHandler<Object>() {
			@Override
			public Map<String, JSONObject> handle(ResultSet rs) throws Exception {
				// The map stays null when no row matches, so callers get null instead of an empty
				// map; otherwise a LinkedHashMap keeps row order.
				Map<String, JSONObject> objs = null;
				while (rs.next()) {
					JSONObject obj = new JSONObject();
					String id = rs.getString("FID");
					if (StringUtils.isNotEmpty(id)) {
						obj.put("id", id);
					}
					String version = rs.getString("FVERSION");
					if (StringUtils.isNotEmpty(version)) {
						obj.put("version", version);
					}
					String image = rs.getString("FIMAGE");
					if (StringUtils.isNotEmpty(image)) {
						obj.put("image", image);
					}
					if (objs == null) {
						objs = new LinkedHashMap<String, JSONObject>();
					}
					objs.put(id, obj);
				}
				return objs;
			}
		};
		// 1、请求应用id,版本，镜像地址文件
		Map<String, JSONObject> rt = (Map<String, JSONObject>) DB.query(DBRoute.meta, sql, params, action);
		if (rt != null) {
			// 2、请求多语言名称
			StringBuilder ids = new StringBuilder();
			// Builds a quoted, comma-separated id list and drops the trailing comma: ids X and Y
			// give 'X','Y'.
			for (String id : rt.keySet()) {
				ids.append("'").append(id).append("',");

			}
			String langSql = String.format("SELECT FID,FLOCALEID,FNAME,FDESCRIPTION FROM %s_L WHERE FID in (%s)",
					"T_Meta_BizApp", ids.substring(0, ids.length() - 1));
			// Each localized row's name is merged into a LocaleString under key name. Rows for app
			// X in zh_CN and en_US produce one LocaleString holding both items. Rows with a blank
			// locale, id or name are skipped, and SQL errors are wrapped as SQL KDExceptions.
			ResultSetHandler<Object> callBackLangHanlder = rs -> {
				try {
                    while (rs.next()) {
                        String localeId = rs.getString("FLOCALEID");
                        String id = rs.getString("FID");
                        if (StringUtils.isNotEmpty(localeId) && StringUtils.isNotEmpty(id)) {
                            JSONObject sRet = rt.get(id);
                            String name = rs.getString("FNAME");
                            if (StringUtils.isNotEmpty(name)) {
                                LocaleString langObj = (LocaleString) sRet.get("name");
                                if (langObj != null) {
                                    langObj.setItem(localeId, name);
                                } else {
                                    langObj = new LocaleString(localeId, name);
                                    sRet.put("name", langObj);
                                }
                            }
                        }
                    }
                    return null;
				} catch (SQLException e) {
					throw new KDException(e, BosErrorCode.sQL,
							new Object[] { String.format("Error:%s", e.getMessage()) });
				}
			};
			// The handler fills rt in place and returns null, so this query's return value is not
			// used.
			DB.query(DBRoute.meta, langSql, null, callBackLangHanlder);
		}

		return rt;
	}
    
    /**
     * Deletes the form's existing relation row, then inserts a new one with a generated id,
     * leaving one binding per form. Each statement runs separately through DB.execute, and any
     * failure is wrapped as an SQL error naming DeployMetadata.
     */
    private static void insertPageIntoDevportal(String formid, String bizUnitId, String bizAppId)
    {
      List<SqlObject> list = new ArrayList<>();
      String delSql = "delete from T_META_BIZUNITRELFORM where FFORMID = ?;";
      list.add(new SqlObject(delSql, new Object[] { formid }));
    	     
      String insertSql = "insert into T_META_BIZUNITRELFORM (FID,FBIZAPPID,FBIZUNITID,FFORMID) values (?,?,?,?);";
      list.add(new SqlObject(insertSql, new Object[] { DB.genStringId("T_META_BIZUNITRELFORM"), bizAppId, bizUnitId, formid }));

      if (list.size() > 0)
      {
    	  try { 
    		  for (SqlObject sqlObject : list) {
    			  DB.execute(DBRoute.meta, sqlObject.getSql(), sqlObject.getParams());
    		  }
    	  } catch (Throwable e) {
    		  throw new KDException(e, BosErrorCode.sQL, new Object[] { 
				  String.format(ERROR_STR_SQL, new Object[] { e.getMessage(), "DeployMetadata" })
    		  });
    	  }

      }
    }
    
    /**
     * Loads scripts by id with the entity type built from the bundled ScriptEntity.xml, then wraps
     * each in its own DeployScript. Each script becomes one file named by its lowercased number:
     * number MyScript gives myscript.ks.
     */
    public static List<DeployFile> getScriptDeployFile(String... ids) {
        List<DeployFile> files = new ArrayList<>(10);
        DynamicObject[] objects = BusinessDataReader.load(ids, EntityMetadataCache.getDataEntityType(DeployScriptBinder.class.getResource("/SystemEntity/ScriptEntity.xml")), false);
        for (DynamicObject o : objects) {
        	DeployScript deploy = new DeployScript();
        	deploy.getScripts().add(o);
            files.add(deploy.toDeployFile(o.getString(UPPER_CASE_NUMBER).toLowerCase() + ".ks"));
        }
        return files;
    }
    
    /**
     * Card counterpart: one DeployCard per loaded card, with the file named by the lowercased
     * number plus .card.
     */
    public static List<DeployFile> getCardDeployFile(String... ids) {
        List<DeployFile> files = new ArrayList<>(10);
        DynamicObject[] objects = BusinessDataReader.load(ids, EntityMetadataCache.getDataEntityType(DeployCardBinder.class.getResource("/SystemEntity/CardEntity.xml")), false);
        for (DynamicObject o : objects) {
        	DeployCard deploy = new DeployCard();
        	deploy.getCards().add(o);
            files.add(deploy.toDeployFile(o.getString(UPPER_CASE_NUMBER).toLowerCase() + ".card"));
        }
        return files;
    }
    
    /**
     * Schema counterpart: one DeploySchema per row, with the file named by the lowercased number
     * plus .sch.
     */
    public static List<DeployFile> getSchemaDeployFile(String... ids) {
        List<DeployFile> files = new ArrayList<>(10);
        DynamicObject[] objects = BusinessDataReader.load(ids, EntityMetadataCache.getDataEntityType(DeploySchemaBinder.class.getResource("/SystemEntity/SchemaEntity.xml")), false);
        for (DynamicObject o : objects) {
        	DeploySchema deploy = new DeploySchema();
            deploy.getSchemas().add(o);
            files.add(deploy.toDeployFile(o.getString(UPPER_CASE_NUMBER).toLowerCase() + ".sch"));
        }
        return files;
    }
    
    /**
     * Scenes reuse the DeployScript wrapper with the SceneEntity.xml type; the _scene suffix keeps
     * their file names apart from scripts with the same number.
     */
    public static List<DeployFile> getSceneDeployFile(String... ids){
    	List<DeployFile> files = new ArrayList<>(10);
        DynamicObject[] objects = BusinessDataReader.load(ids, EntityMetadataCache.getDataEntityType(DeployScriptBinder.class.getResource("/SystemEntity/SceneEntity.xml")), false);
        for (DynamicObject o : objects) {
        	DeployScript deploy = new DeployScript();
        	deploy.getScripts().add(o);
            files.add(deploy.toDeployFile(o.getString(UPPER_CASE_NUMBER).toLowerCase() + "_scene.ks"));
        }
        return files;
    }
    
    public static List<DeployFile> getConvertRuleDeployFile(String id) {
        List<DeployFile> files = new ArrayList<>(10);
        // Reads the convert rule with the plain OrmUtils type, so no gray-group alias applies.
        DesignConvertRuleMeta designMeta = (DesignConvertRuleMeta) BusinessDataReader.read(id, OrmUtils.getDataEntityType(DesignConvertRuleMeta.class), false);

        DeployMetadata deploy = new DeployMetadata();
        deploy.getDesignMetas().add(designMeta);
        // The file base name joins source entity number, target entity number and id with
        // underscores: source a, target b, id 1 give a_b_1.cr.
        String fileName = String.format("%s_%s_%s", new Object[]{designMeta.getSourceEntityNumber(), designMeta.getTargetEntityNumber(), id});
        deploy.setId(id);
        files.add(deploy.toDeployFile(fileName + ".cr"));
        
        // Each localized row becomes its own package file named base, locale id, then .crx, such
        // as a_b_1.zh_CN.crx.
        List<Object> designFormMetaLs = getLocale(OrmUtils.getDataEntityType(DesignConvertRuleMetaL.class), id);
		for (Object fm : designFormMetaLs) {
			DesignMetaL fmL = (DesignMetaL) fm;
			deploy = new DeployMetadata();
			deploy.setId(id);
			deploy.getDesignMetas().add(fmL);
			files.add(deploy.toDeployFile(fileName + "." + fmL.getLocaleId() + ".crx"));
		}
        return files;
    }
    
    /**
     * Same layout as the convert rule export, with suffixes .wb and .wbx.
     */
    public static List<DeployFile> getWriteBackRuleDeployFile(String id) {
        List<DeployFile> files = new ArrayList<>(10);
        DesignWriteBackRuleMeta designMeta = (DesignWriteBackRuleMeta) BusinessDataReader.read(id, OrmUtils.getDataEntityType(DesignWriteBackRuleMeta.class), false);

        DeployMetadata deploy = new DeployMetadata();
        deploy.getDesignMetas().add(designMeta);
        String fileName = String.format("%s_%s_%s", new Object[]{designMeta.getSourceEntityNumber(), designMeta.getTargetEntityNumber(), id});
        deploy.setId(id);
        files.add(deploy.toDeployFile(fileName + ".wb"));
        
        List<Object> designFormMetaLs = getLocale(OrmUtils.getDataEntityType(DesignWriteBackRuleMetaL.class), id);
		for (Object fm : designFormMetaLs) {
			DesignMetaL fmL = (DesignMetaL) fm;
			deploy = new DeployMetadata();
			deploy.setId(id);
			deploy.getDesignMetas().add(fmL);
			files.add(deploy.toDeployFile(fileName + "." + fmL.getLocaleId() + ".wbx"));
		}
        return files;
    }
    
    public static List<DeployFile> getCustMetadataDeployFile(String id, IDataEntityType designMetaType,
    		IDataEntityType designMetaType_Lang, String fileSuffix) {
        List<DeployFile> files = new ArrayList<>(10);
        // The main file is number dot suffix; each locale file is number dot locale dot suffix
        // plus x. Number m, suffix rpt and locale zh_CN give m.rpt and m.zh_CN.rptx.
        AbstractDesignMeta designMeta = (AbstractDesignMeta) BusinessDataReader.read(id, designMetaType, false);
		DeployMetadata deploy = new DeployMetadata();
		deploy.getDesignMetas().add(designMeta);
		String fileName = designMeta.getNumber();
		deploy.setId(id);
		files.add(deploy.toDeployFile(fileName + "." + fileSuffix));

		List<Object> designFormMetaLs = getLocale(designMetaType_Lang, id);
		for (Object fm : designFormMetaLs) {
			DesignMetaL fmL = (DesignMetaL) fm;
			deploy = new DeployMetadata();
			deploy.setId(id);
			deploy.getDesignMetas().add(fmL);
			files.add(deploy.toDeployFile(fileName + "." + fmL.getLocaleId() + "." + fileSuffix + "x"));
		}
        return files;
    }
    
    public static List<DeployFile> getFormDeployFile(String id) {
        List<DeployFile> files = new ArrayList<>(10);
        DesignFormMeta designMeta = (DesignFormMeta) BusinessDataReader.read(id, OrmUtils.getDataEntityType(DesignFormMeta.class), false);
		DeployMetadata deploy = new DeployMetadata();
		// The form package carries the app and unit ids from the unit relation table, which
		// deployMetadata uses to rebind the form.
		deploy.setBizappId(MetadataDao.getAppIdFromUnitrel(id));
		deploy.setBizunitId(MetadataDao.getUnitIdFromUnitrel(id));
		deploy.setMultilanguage(false);
		deploy.getDesignMetas().add(designMeta);
        // When the form's id equals its entity id, the entity design metadata stored under the
        // same id goes into the same file.
        if (designMeta.getId().equals(designMeta.getEntityId())) {
            deploy.getDesignMetas().add((DesignEntityMeta) BusinessDataReader.read(id, OrmUtils.getDataEntityType(DesignEntityMeta.class), false));
        }
		String masterId;
		// Extension forms (dev type "2") name their master; other forms are their own master.
		if ("2".equals(designMeta.getDevType())) {
			masterId = designMeta.getMasterId();
		} else {
			masterId = id;
		}
		deploy.setMasterId(masterId);
		deploy.setId(id);
		deploy.setVersion(designMeta.getVersion());
		DeployFile deployFile = deploy.toDeployFile(designMeta.getNumber() + ".dym");
		// The main file is number.dym, tagged with the form's model type.
		deployFile.setModelType(designMeta.getModelType());
		files.add(deployFile);

		List<Object> designFormMetaLs = getLocale(OrmUtils.getDataEntityType(DesignFormMetaL.class), id);
		Map<String, AbstractDesignMeta> designEntityMetaLMap = new HashMap<>();
        if (designMeta.getId().equals(designMeta.getEntityId())) {
			List<Object> designEntityMetaLs = getLocale(OrmUtils.getDataEntityType(DesignEntityMetaL.class), id);
			for (Object em : designEntityMetaLs) {
				DesignMetaL am = (DesignMetaL) em;
				// Entity locale rows are keyed id.locale so each form locale file can pick up the
				// entity row of the same locale: form F in zh_CN matches key F.zh_CN.
				designEntityMetaLMap.put(am.getId() + "." + am.getLocaleId(), am);
			}
        }
		for (Object fm : designFormMetaLs) {
			DesignMetaL fmL = (DesignMetaL) fm;
			deploy = new DeployMetadata();
			deploy.setMasterId(masterId);
			deploy.setId(id);
			deploy.setVersion(designMeta.getVersion());
			deploy.getDesignMetas().add(fmL);
			AbstractDesignMeta emL = designEntityMetaLMap.get(fmL.getId() + "." + fmL.getLocaleId());
			if (null != emL) {
				deploy.getDesignMetas().add(emL);
			}
			// Locale files are named number.locale.dymx and carry the same master id, id and
			// version as the main file.
			files.add(deploy.toDeployFile(designMeta.getNumber() + "." + fmL.getLocaleId() + ".dymx"));
		}
        return files;
    }
    
    private static List<Object> getLocale(IDataEntityType designerMetaType, String id) {
        // Selects every simple property that has a column alias from the table named by the type's
        // alias, then builds one instance per row.
        String tableName = designerMetaType.getAlias();
        List<String> fieldNames = new ArrayList<>(10);
        for (ISimpleProperty property : designerMetaType.getProperties().getSimpleProperties(true)) {
        	String fieldName = property.getAlias();
            if (StringUtils.isNotBlank(fieldName)) {
                fieldNames.add(fieldName);
            }
        }
        String sql = String.format("select %s from %s where FId=? ", new Object[] { StringUtils.join(fieldNames.toArray(), ","), tableName });
        SqlParameter[] params = { new SqlParameter(":FId", Types.VARCHAR, id) };
        ResultSetHandler<List<Object>> action = new ResultSetHandler<List<Object>>() {
            @Override
            public List<Object> handle(ResultSet rs) throws Exception {
                List<Object> objs = new ArrayList<>(10);
                while (rs.next()) {
                    Object obj = designerMetaType.createInstance();
                    for (ISimpleProperty property : designerMetaType.getProperties().getSimpleProperties(true)) {
                        // String properties are read with getString and all others with getObject,
                        // then set on the new instance.
                        if (property.getPropertyType() == String.class) {
                            property.setValue(obj, rs.getString(property.getAlias()));
                        } else {
                        	property.setValue(obj, rs.getObject(property.getAlias()));
                        }
                    }
                    objs.add(obj);
                }
                return objs;
            }
        };
        return DB.query(DBRoute.meta, sql, params, action);
    }
    
    @Deprecated
    public static Map<String, String> getAllFormNumbers() {
    	// Standard forms (FType '0') only, mapped from number to model type; the HashMap does not
    	// keep the ORDER BY.
    	String sql = "SELECT Fnumber, FModelType from t_meta_formdesign WHERE FType='0' order by fnumber ";
    	ResultSetHandler<Map<String, String>> action = new ResultSetHandler<Map<String, String>>() {
    		@Override
	        public Map<String, String> handle(ResultSet rs) throws Exception {
		        Map<String, String> list = new HashMap<>(16);
		        while (rs.next()) {
		        	list.put(rs.getString(FNUMBER_NO_COMMENT), rs.getString("FModelType"));
		        }
		        return list;
	        }
		};
		return DB.query(DBRoute.meta, sql, null, action);
    }
    
    /**
     * 获取需要重构的form和formdesign数据，包括寻找被继承的元数据
     * 
     */
    @Deprecated
    public static List<BuildFormDesignMeta> getRebuildFormDesignMeta(List<String> formIds) {
		// Null or empty ids return an empty list; past this check dbParams has at least one slot.
		if (formIds == null || formIds.isEmpty()) {
			return new ArrayList<BuildFormDesignMeta>();
		}
		int listsize = formIds.size();
		Object[] dbParams = new Object[listsize];
		dbParams[0] = formIds.get(0);
		for (int i = 1; i < listsize; i++) {
			dbParams[i] = formIds.get(i);
		}

		// 构造查询SQL
		SqlBuilder sqlBuilder = new SqlBuilder();
		// Step 1 loads the requested forms. Extension rows (dev type "2") contribute their master
		// id for step 4. The rest are keyed by number in metas, so one entry per number survives.
		sqlBuilder.append("select FId, Fnumber, FModelType, FType, FMasterId from t_meta_formdesign where");
		sqlBuilder.appendIn("FId", dbParams);

		List<BuildFormDesignMeta> originalMetaList = queryBuildFormDesignMeta(sqlBuilder);
		List<String> extendFormIds = new ArrayList<>();
		Map<String, BuildFormDesignMeta> metas = new HashMap<>();
		for (BuildFormDesignMeta meta : originalMetaList) {
			if ("2".equals(meta.getDevType())) {
				extendFormIds.add(meta.getMasterId());
			} else {
				metas.put(meta.getNumber(), meta);
			}
		}
		SqlBuilder sqlInheritMeta = new SqlBuilder();
		// Step 2 finds every form whose FInheritPath contains one of the requested ids, using
		// charindex.
		sqlInheritMeta.append(
				"select c.FId, c.Fnumber, c.FModelType, c.FType, c.FMasterId from t_meta_formdesign a inner join t_meta_formdesign c on charindex(a.fid, c.finheritpath) > 0 where");
		sqlInheritMeta.appendIn("a.FId", dbParams);
		List<BuildFormDesignMeta> inheritMetalist = queryBuildFormDesignMeta(sqlInheritMeta);

		int size = inheritMetalist.size();
		// 查询继承表单的主实体表名
		Map<String, String> map = new HashMap<String, String>();
		if (size > 0) {
			Object[] entityInfoParams = new Object[size];
			entityInfoParams[0] = inheritMetalist.get(0).getNumber();
			for (int i = 1; i < size; i++) {
				entityInfoParams[i] = inheritMetalist.get(i).getNumber();
			}
			sqlInheritMeta = new SqlBuilder();
			// Step 3 looks up main entity table names. T_META_MAINENTITYINFO.FId is matched
			// against form numbers, so the map is keyed by number.
			sqlInheritMeta.append("select FId, FTableName from T_META_MAINENTITYINFO where ");
			sqlInheritMeta.appendIn("FId", entityInfoParams);
			
			map = DB.query(DBRoute.meta, sqlInheritMeta, new ResultSetHandler<Map<String, String>>() {
				@Override
				public Map<String, String> handle(ResultSet rs) throws Exception {
					Map<String, String> map = new HashMap<String, String>(16);
					while (rs.next()) {
						map.put(rs.getString("FId"), rs.getString("FTableName"));
					}
					return map;
				}
			});
		}
		// Inheriting extensions add their master id. Other inheriting forms not already present
		// are marked dev type "1" and given their table name, which clearCache later uses to drop
		// that table's data cache.
		for (BuildFormDesignMeta meta : inheritMetalist) {
			if ("2".equals(meta.getDevType())) {
				extendFormIds.add(meta.getMasterId());
			} else {
				if (!metas.containsKey(meta.getNumber())) {
					meta.setDevType("1");
					// 这条数据是被继承的，开发类型设置为1
					metas.put(meta.getNumber(), meta);
					String tableName = map.get(meta.getNumber());
					if (!StringUtils.isBlank(tableName)) {
						meta.setTableName(tableName);
					}
				}
			}
		}
		// Step 4 loads the master forms of all collected extensions, replacing any entry with the
		// same number.
		if (extendFormIds.size() > 0) {
			Object[] params = new Object[extendFormIds.size()];
			params[0] = extendFormIds.get(0);
			for (int i = 1; i < extendFormIds.size(); i++) {
				params[i] = extendFormIds.get(i);
			}
			SqlBuilder sqlInherit = new SqlBuilder();
			sqlInherit.append(
					"select FId, Fnumber, FModelType, FType, FMasterId from t_meta_formdesign where");
			sqlInherit.appendIn("FId", params);
			List<BuildFormDesignMeta> extendMetaList = queryBuildFormDesignMeta(sqlInherit);
			for (BuildFormDesignMeta meta : extendMetaList) {
				metas.put(meta.getNumber(), meta);
			}
		}
		// 查询引用了这些表单的其他表单，一并重构
		if (metas.size() > 0) {
			//需要对引用表单进行重构
			List<BuildFormDesignMeta> list  = new ArrayList<BuildFormDesignMeta>();
			list.addAll(metas.values());
			Object[] entityInfoParams = new Object[list.size()];
			if (!list.isEmpty()) {
				entityInfoParams[0] = list.get(0).getId();
				for (int i = 1; i < list.size(); i++) {
					entityInfoParams[i] = list.get(i).getId();
				}
				SqlBuilder sb = new SqlBuilder();
				// Step 5 finds forms that reference the requested ids through
				// t_meta_objecttyperef; PrintModel forms are left out.
				sb.append(
						"select a.FId, a.Fnumber, a.FModelType, a.FType, a.FMasterId,b.FREFENTITYID, b.FREFOBJECTTYPEID"
								+ " from t_meta_formdesign a "
								+ " inner join t_meta_objecttyperef b "
								+ "  on b.fentityid = a.fid and ");
				sb.appendIn("frefentityid", dbParams);
				List<Map<String,Object>> refList = DB.query(DBRoute.meta, sb, new ResultSetHandler<List<Map<String,Object>>>() {
					@Override
					public List<Map<String,Object>> handle(ResultSet rs) throws Exception {
						List<Map<String, Object>> refList = new ArrayList<Map<String, Object>>(10);
						while (rs.next()) {
							Map<String, Object> map = new HashMap<String, Object>(16);
							String modelType = rs.getString(3);
							if (!"PrintModel".equals(modelType)) {
								String id = rs.getString(1);
								String number = rs.getString(2);
								String type = rs.getString(4);
								String masterId = rs.getString(5);
								String refEntityId = rs.getString(6);
								String refObjectTypeId = rs.getString(7);
								map.put("id", id);
								map.put("number", number);
								map.put("modelType", modelType);
								map.put("type", type);
								map.put("masterId", masterId);
								map.put("refEntityId", refEntityId);
								map.put("refObjectTypeId", refObjectTypeId);
								refList.add(map);
							}
						}
						return refList;
					}
				});
				
				// Indexes the step 1 rows by id so each reference can find the form it points at;
				// references whose target is not among them are skipped.
				Map<String, BuildFormDesignMeta> originalMap = new HashMap<String, BuildFormDesignMeta>(originalMetaList.size());
				for (BuildFormDesignMeta meta : originalMetaList) {
					originalMap.put(meta.getId(), meta);
				}
				
				for (Map<String, Object> ref : refList) {
					String refNumber = (String) ref.get("refObjectTypeId");
					String refEntityId = (String) ref.get("refEntityId");
					String refFormId = (String) ref.get("id");
					BuildFormDesignMeta orginMeta = originalMap.get(refEntityId);
					if(orginMeta == null) continue;
					String originalNumber = orginMeta.getNumber();
					//引用对象与被引用表单本身不同时，引用表单需要重构
					if (!originalNumber.equalsIgnoreCase(refNumber)) {
						// Reached only when the referenced object type differs, ignoring case,
						// from the target form's number. The dev type read from FType is then
						// overwritten with "3".
						BuildFormDesignMeta meta = new BuildFormDesignMeta();
						meta.setId(refFormId);
						meta.setNumber((String) ref.get("number"));
						meta.setModelType((String) ref.get("modelType"));
						meta.setDevType((String) ref.get("type"));
						meta.setMasterId((String) ref.get("masterId"));
						meta.setDevType("3");//3:为引用元数据重构表单
						metas.put(meta.getNumber(), meta);
					}
				}
			}
		}
		// Entries come back in HashMap order, one per number.
		List<BuildFormDesignMeta> buildFormMetas = new ArrayList<>();
		buildFormMetas.addAll(metas.values());
		return buildFormMetas;
	}
    
    public static void clearCache(List<BuildFormDesignMeta> metas) {
    	// 清理缓存
        for (BuildFormDesignMeta meta : metas) {
        		// For each form, removes distributed caches by number and by id (entitynumber,
        		// formnumber), the local entity and form caches, and the main table's data cache
        		// when a table name is set. The _mob and _filter variants are removed too: number
        		// bd_x touches bd_x, bd_x_mob and bd_x_filter.
        		MetaCacheUtils.removeDistributeCache(meta.getNumber());
            	MetaCacheUtils.removeDistributeCache(meta.getId(), "entitynumber", 0);
            	EntityMetadataCache.removeDataEntityTypeLocalCache(meta.getNumber());
            	if (!StringUtils.isBlank(meta.getTableName())) {//存在主实体表名时，清除该表的数据缓存
					DataEntityCacheManager cm = new DataEntityCacheManager(meta.getTableName());
        			cm.removeByDt();
				}
        	String key = meta.getNumber();
        	String mobKey = String.format("%s_mob", key);
        	String filterKey = String.format("%s_filter", key);
        		MetaCacheUtils.removeDistributeCache(new String[] { key, mobKey, filterKey });
            MetaCacheUtils.removeDistributeCache(meta.getId(), "formnumber", 0);
            FormMetadataCache.removeLocalCache(key);//将form下的缓存也清理
            FormMetadataCache.removeLocalCache(mobKey);
            FormMetadataCache.removeLocalCache(filterKey);
            
            // Last, a new cache version holding the current time in milliseconds is stored under
            // the version key for the number.
            String cacheVerKey = CacheType.getCacheVersionKey(key);
            MetaCacheUtils.putDistributeCache(key, cacheVerKey, 0, String.valueOf(new Date().getTime()));
        } 
    }
    
    public static List<BuildFormDesignMeta> getAllRebuildFormDesignMeta() {
    	// 查询所有非扩展表单
    	SqlBuilder sqlBuilder = new SqlBuilder();
    	// All forms except extensions (FType '2'), ordered by number.
    	sqlBuilder.append("SELECT FId, Fnumber, FModelType, FType, FMasterId from t_meta_formdesign WHERE FType !='2' order by fnumber ");
    	// 从数据库中获取所有表单
    	return queryBuildFormDesignMeta(sqlBuilder);
    }
    
    private static List<BuildFormDesignMeta> queryBuildFormDesignMeta(SqlBuilder sqlBuilder) {
    	ResultSetHandler<List<BuildFormDesignMeta>> action = new ResultSetHandler<List<BuildFormDesignMeta>>() {
    		@Override
			public List<BuildFormDesignMeta> handle(ResultSet rs) throws Exception {
    			List<BuildFormDesignMeta> list = new ArrayList<BuildFormDesignMeta>(10);
    			while (rs.next()) {
    				// Maps the five selected columns onto BuildFormDesignMeta, with FType as the
    				// dev type. Every query passed in must select these column labels.
    				String modelType = rs.getString("FModelType");
					BuildFormDesignMeta meta = new BuildFormDesignMeta();
				    meta.setId(rs.getString("FId"));
				    meta.setNumber(rs.getString("Fnumber"));
				    meta.setModelType(modelType);
				    meta.setDevType(rs.getString("FType"));
				    meta.setMasterId(rs.getString("FMasterId"));
				    list.add(meta);
				}
    			return list;
			}
		};
		return DB.query(DBRoute.meta, sqlBuilder, action);
    }
    
    public static List<String> getAllExts(List<String> types, String day) {
    	String sqlPre = "SELECT Fnumber from t_meta_formdesign WHERE Ftype in (";
    	String sqlDiff = "";
    	SqlParameter[] params = null;
    	// A day value adds a creation-date filter: day 7 keeps rows with FCREATEDATE on or after
    	// now minus seven days. A non-numeric value throws NumberFormatException from parseInt.
    	if ((!StringUtils.isBlank(day)) && (StringUtils.isNotEmpty(day))) {
    		sqlDiff = " and FCREATEDATE >= ? ";
    		params = new SqlParameter[1];
    		Date now = new Date();
    		int days = Integer.parseInt(day);
    		days = 0 - days;
    		Calendar calendar = Calendar.getInstance();
    		calendar.setTime(now);
    		calendar.add(Calendar.DAY_OF_YEAR, days);
    		now = calendar.getTime();
    		params[0] = new SqlParameter(":FCREATEDATE", Types.DATE, now);
    	}
    	String sqlEnd = ") and Fmodeltype in ('BaseFormModel','BillFormModel','MobileBillFormModel') "+sqlDiff+"order by fnumber";
    	StringBuilder curTypes = new StringBuilder();
    	List<SqlParameter> sqlParams = new ArrayList<>(10);
    	// Adds one placeholder per type. types must hold at least one entry, since the last
    	// character of the placeholder list is cut off.
    	for (int i = 0; i < types.size(); i++) {
    		curTypes.append("?,");
    		sqlParams.add(new SqlParameter(":FType", Types.VARCHAR, types.get(i)));
    	}
    	// 类型参数在前，创建日期参数在后
    	if (params != null) {
    		// Type parameters go first and the date last, matching their order in the SQL text.
    		sqlParams.addAll(Arrays.asList(params));
    	}
    	String sql = sqlPre + curTypes.toString().substring(0, curTypes.length() - 1) + sqlEnd;
    	return queryExts(sql, sqlParams.toArray(new SqlParameter[0]));
    }

    /**
     * Collects the Fnumber column of every row in result order.
     */
    private static List<String> queryExts(String sql, Object[] dbParams) {
    	ResultSetHandler<List<String>> action = new ResultSetHandler<List<String>>() {
    		@Override
			public List<String> handle(ResultSet rs) throws Exception {
				List<String> list = new ArrayList<>(10);
				while (rs.next()) {
					String number = rs.getString(FNUMBER_NO_COMMENT);
					list.add(number);
				}
				return list;
			}
		};
		return DB.query(DBRoute.meta, sql, dbParams, action);
    }
    
    public static List<DeployFile> getCloudDeployFile(String id) {
    	List<DeployFile> files = new ArrayList<>(10);
    	// 1、读取云信息
		DesignCloudMeta designCloudMeta = (DesignCloudMeta) BusinessDataReader.read(id,
				OrmUtils.getDataEntityType(DesignCloudMeta.class), false);
		// The main cloud file is the lowercased number plus .cld; each locale row adds a
		// number.locale.cldx file.
		DeployMetadata deploy = new DeployMetadata();
		deploy.setId(id);
		deploy.setMultilanguage(false);
		deploy.getDesignMetas().add(designCloudMeta);
		files.add(deploy.toDeployFile(designCloudMeta.getNumber().toLowerCase() + ".cld"));
		
		// 2、读取云多语言信息
		List<Object> designCloudMetaLs = getCloudLocale(OrmUtils.getDataEntityType(DesignCloudMetaL.class), id);
		for (Object obj : designCloudMetaLs) {
			DesignCloudMetaL designCloudMeteaL = (DesignCloudMetaL) obj;
			deploy = new DeployMetadata();
			deploy.setId(id);
			deploy.getDesignMetas().add(designCloudMeteaL);
			files.add(deploy.toDeployFile(
					designCloudMeta.getNumber().toLowerCase() + "." + designCloudMeteaL.getLocaleId() + ".cldx"));

		}
		return files;
    }
    
    @Deprecated
    public static void deployCloudMetadata(String content) {
    	deployCloud(content);
    }
    
    public static void deployCloud(String content) {
		// Content whose root element is DeployCloudMetadata returns without writing. The contains
		// check lets other content skip parsing, and a parse failure raises OrmException.
		if (content.contains("DeployCloudMetadata")) {
			// 升级旧云，不处理
			SAXReader reader = SAXReaderUtil.getSAXReader();
			Reader strReader = new StringReader(content);
			try {
				Document doc = reader.read(strReader);
				String rooElementName = doc.getDocument().getRootElement().getName();
				if ("DeployCloudMetadata".equals(rooElementName)) {
					return;
				}
			} catch (DocumentException ex) {
				throw new OrmException("Deserialize.DocumentException", ex.getMessage(), ex);

			}
		}
    	// 1、读取云信息
    	DcxmlSerializer serializer = new DcxmlSerializer(DeployMetadata.getDCBinder());
        serializer.setColloctionIgnorePKValue(true);
        DeployMetadata deployNew = (DeployMetadata) serializer.deserializeFromString(content, null);
        // Unlike deployMetadata, delete and save alternate per element; localized cloud rows are
        // deleted through delFormMetadataLang.
        List<AbstractDesignMeta> designDatas = deployNew.getDesignMetas();
        try (TXHandle h = TX.required()) {
        	try {
	        	for (AbstractDesignMeta dmeta : designDatas) {
	                IDataEntityType metadataType = getDataEntityType(dmeta.getClass());
	                if ((dmeta instanceof DesignCloudMetaL)) {
	                	MetadataWriter.delFormMetadataLang((DesignMetaL) dmeta);
	                } else {
	                	BusinessDataWriter.delete(metadataType, new Object[] { dmeta.getId() });
	                } 
	                BusinessDataWriter.save(metadataType, new Object[] { dmeta });
	            }
			} catch (KDException e) {
				h.markRollback();
				throw new KDException(e, BosErrorCode.sQL, new Object[] { String.format("Error:%s. sql:%s", e.getMessage(), "DeployAppMetadata") });
			} catch (OrmException e) {
				h.markRollback();
				throw e;
			} catch (Throwable e) {
				h.markRollback();
				throw new KDException(e, BosErrorCode.sQL, new Object[] { String.format(ERROR_STR_SQL, e.getMessage(), "DeployAppMetadata") });
			}
        }
        // 2、删除预置信息缓存
        cleanPreinsdataCache();
        // Runs after the transaction block, following the local cache clear of the cloud table,
        // and drops the portal-app list.
        cleanAllPortalAppCache();
     }

    public static List<DeployFile> getAppDeployFile(String id) {

		// Reads the app design row and its locale rows, then builds the files in the shared
		// private overload.
		DesignAppMeta designMeta = (DesignAppMeta) BusinessDataReader.read(id, OrmUtils.getDataEntityType(DesignAppMeta.class), false);
		List<Object> designAppMetaLs = getAppLocale(OrmUtils.getDataEntityType(DesignAppMetaL.class), id);
		return getAppDeployFile(designMeta, designAppMetaLs);
	}
    
    public static List<DeployFile> getAppDeployFile(AppMetadata appMeta) {

		List<Object> designAppMetaLs = new ArrayList<Object>();
		DesignAppMeta designAppMeta = null;
		// Converts app metadata into design metadata. Localized entries become locale files, and
		// the DesignAppMeta (the last one, if several) becomes the main file.
		MetadataWriter writer = new MetadataWriter(appMeta.getModelType());
		List<AbstractDesignMeta> appDesigners = writer.convertToDesignMeta(appMeta);
		for (AbstractDesignMeta abstractDesignMeta : appDesigners) {
        	if (abstractDesignMeta instanceof DesignAppMetaL) {
        		designAppMetaLs.add(abstractDesignMeta);
        	} else if (abstractDesignMeta instanceof DesignAppMeta) {
        		designAppMeta = (DesignAppMeta)abstractDesignMeta;
        	}
        }
		return getAppDeployFile(designAppMeta, designAppMetaLs);
	}
    
    private static List<DeployFile> getAppDeployFile(DesignAppMeta designMeta, List<Object> designAppMetaLs) {
		String id = designMeta.getId();
		List<DeployFile> files = new ArrayList<>(10);
		DeployAppMetadata deploy = new DeployAppMetadata();
		deploy.setMultilanguage(false);
		deploy.getDesignMetas().add(designMeta);
		String masterId;
		// Extension apps (dev type "2") point at their master; others point at themselves.
		if ("2".equals(designMeta.getDevType())) {
			masterId = designMeta.getMasterId();
		} else {
			masterId = id;
		}
		deploy.setMasterId(masterId);
		deploy.setId(id);
		deploy.setVersion(designMeta.getVersion());
		// The main file is the lowercased number plus .app; each locale adds lowercased
		// number.locale.appx. App Demo in zh_CN gives demo.app and demo.zh_CN.appx.
		files.add(deploy.toDeployFile(designMeta.getNumber().toLowerCase() + ".app"));

		Map<String, AbstractDesignMeta> designEntityMetaLMap = new HashMap<>();
		for (Object fm : designAppMetaLs) {
			DesignMetaL fmL = (DesignMetaL) fm;
			deploy = new DeployAppMetadata();
			deploy.setMasterId(masterId);
			deploy.setId(id);
			deploy.setVersion(designMeta.getVersion());
			deploy.getDesignMetas().add(fmL);
			AbstractDesignMeta emL = designEntityMetaLMap.get(fmL.getId() + "." + fmL.getLocaleId());
			if (null != emL) {
				deploy.getDesignMetas().add(emL);
			}
			files.add(deploy.toDeployFile(designMeta.getNumber().toLowerCase() + "." + fmL.getLocaleId() + ".appx"));
		}
		return files;
	}
    
    private static List<Object> getAppLocale(IDataEntityType designerMetaType, String id) {
        String tableName = designerMetaType.getAlias();
		// Uses a fixed column list instead of getLocale's property scan; String properties use
		// getString and the rest getObject.
		String sql = String.format("select FPKID,FID,FLOCALEID,FNAME,FDESCRIPTION,FDATA from %s where FId=? ", tableName);
        SqlParameter[] params = { new SqlParameter(":FId", Types.VARCHAR, id) };
        ResultSetHandler<List<Object>> action = new ResultSetHandler<List<Object>>() {
            @Override
            public List<Object> handle(ResultSet rs) throws Exception {
                List<Object> objs = new ArrayList<>(10);
                while (rs.next()) {
                    Object obj = designerMetaType.createInstance();
                    for (ISimpleProperty property : designerMetaType.getProperties().getSimpleProperties(true)) {
                        if (property.getPropertyType() == String.class) {
                            property.setValue(obj, rs.getString(property.getAlias()));
                        } else {
                        	property.setValue(obj, rs.getObject(property.getAlias()));
                        }
                    }
                    objs.add(obj);
                }
                return objs;
            }
        };
        return DB.query(DBRoute.meta, sql, params, action);
    }
    
    private static List<Object> getCloudLocale(IDataEntityType designerMetaType, String id) {
        String tableName = designerMetaType.getAlias();
		// Like getAppLocale but without FDATA, and every property is set from getObject.
		String sql = String.format("select FPKID,FID,FLOCALEID,FNAME,FDESCRIPTION from %s where FId=? ", tableName);
        SqlParameter[] params = { new SqlParameter(":FId", Types.VARCHAR, id) };
        ResultSetHandler<List<Object>> action = new ResultSetHandler<List<Object>>() {
            @Override
            public List<Object> handle(ResultSet rs) throws Exception {
                List<Object> objs = new ArrayList<>(10);
                while (rs.next()) {
                    Object obj = designerMetaType.createInstance();
                    for (ISimpleProperty property : designerMetaType.getProperties().getSimpleProperties(true)) {
                    	property.setValue(obj, rs.getObject(property.getAlias()));
                    }
                    objs.add(obj);
                }
                return objs;
            }
        };
        return DB.query(DBRoute.meta, sql, params, action);
    }
    
    /**
     * 根据传入的表单、业务实体元数据及其多语言元数据生成部署文件
     * @param designFormMetaLs 表单多语言元数据（DesignFormMetaL）
     * @param designEntityMetaLs 业务实体多语言元数据（DesignEntityMetaL）
     * @return 表单元数据为空时返回null
     */
	public static List<DeployFile> getFormDeployFile(DesignFormMeta designFormMeta, DesignEntityMeta designEntityMeta,
			List<Object> designFormMetaLs, List<Object> designEntityMetaLs) {
        // Returns null when no form metadata is given. designFormMetaLs must not be null, while a
        // null entity meta or entity locale list just leaves those parts out.
        if(designFormMeta == null) {
        	return null;
        }
        String id = designFormMeta.getId();
        List<DeployFile> files = new ArrayList<>(10);
        DeployMetadata deploy = new DeployMetadata();
		deploy.setBizappId(MetadataDao.getAppIdFromUnitrel(id));
		deploy.setBizunitId(MetadataDao.getUnitIdFromUnitrel(id));
		deploy.setMultilanguage(false);
		deploy.getDesignMetas().add(designFormMeta);
		// The entity metadata is bundled only when the form id equals the entity id and entity
		// metadata was supplied.
		if (designFormMeta.getId().equals(designFormMeta.getEntityId()) && null != designEntityMeta) {
			deploy.getDesignMetas().add(designEntityMeta);
		}
		String masterId;
		// 扩展表单使用主表单id
		if ("2".equals(designFormMeta.getDevType())) {
			masterId = designFormMeta.getMasterId();
		} else {
			masterId = id;
		}
		deploy.setMasterId(masterId);
		deploy.setId(id);
		deploy.setVersion(designFormMeta.getVersion());
		files.add(deploy.toDeployFile(designFormMeta.getNumber() + ".dym"));
		Map<String, AbstractDesignMeta> designEntityMetaLMap = new HashMap<>();
        if (designFormMeta.getId().equals(designFormMeta.getEntityId()) && null != designEntityMetaLs) {
			for (Object em : designEntityMetaLs) {
				DesignMetaL am = (DesignMetaL) em;
				designEntityMetaLMap.put(am.getId() + "." + am.getLocaleId(), am);
			}
        }
		for (Object fm : designFormMetaLs) {
			DesignMetaL fmL = (DesignMetaL) fm;
			deploy = new DeployMetadata();
			deploy.setMasterId(masterId);
			deploy.setId(id);
			deploy.setVersion(designFormMeta.getVersion());
			deploy.getDesignMetas().add(fmL);
			AbstractDesignMeta emL = designEntityMetaLMap.get(fmL.getId() + "." + fmL.getLocaleId());
			if (null != emL) {
				deploy.getDesignMetas().add(emL);
			}
			files.add(deploy.toDeployFile(designFormMeta.getNumber() + "." + fmL.getLocaleId() + ".dymx"));
		}
        return files;
    }
    
	public static List<DeployFile> getEarlyWarnDeployFile(String id) {
		List<DeployFile> files = new ArrayList<>(10);
		DesignEarlyWarnMeta designMeta = (DesignEarlyWarnMeta) BusinessDataReader.read(id,
				OrmUtils.getDataEntityType(DesignEarlyWarnMeta.class), false);
		DeployMetadata deploy = new DeployMetadata();
		deploy.getDesignMetas().add(designMeta);
		// The base name joins number and id with an underscore, with .warn for the main file and
		// locale.warnx for each locale.
		String fileName = String.format("%s_%s",designMeta.getNumber(), id);
		deploy.setId(id);
		files.add(deploy.toDeployFile(fileName + ".warn"));

		List<Object> designFormMetaLs = getLocale(OrmUtils.getDataEntityType(DesignEarlyWarnMetaL.class), id);
		for (Object fm : designFormMetaLs) {
			DesignMetaL fmL = (DesignMetaL) fm;
			deploy = new DeployMetadata();
			deploy.setId(id);
			deploy.getDesignMetas().add(fmL);
			files.add(deploy.toDeployFile(fileName + "." + fmL.getLocaleId() + ".warnx"));
		}
		return files;
	}
	
    public static List<String> getIdByVerDiff(List<String> formIds) {
		IDataEntityType dt = getDataEntityType(DesignFormMeta.class);
		//构造sql.
		SqlBuilder sqlBuilder = new SqlBuilder();
		// Selects the requested forms plus every extension (FType '2') whose master is one of
		// them.
		sqlBuilder.append("SELECT FID, FISV, FVERSION, FMASTERID, FTYPE, FNUMBER from ").append(dt.getAlias())
				.append(" WHERE ").appendIn("FID", formIds.toArray()).append(" OR (")
				.appendIn("FMasterId", formIds.toArray()).append(" and FType = '2')");
		Map<String, List<Object[]>> map = DB.query(DBRoute.meta, sqlBuilder, new ResultSetHandler<Map<String, List<Object[]>>>() {
				@Override
				public Map<String, List<Object[]>> handle(ResultSet rs) throws Exception {
					Map<String, List<Object[]>> metaMap = new HashMap<>();
				    while (rs.next()) {
				    		String masterId = rs.getString(4);
				    		String id = rs.getString(1);
				    		String type = rs.getString(5);
				    		String key;
				    		// Extension rows are grouped under their master id and other rows
				    		// under their own id, so a form and its extensions share one group.
				    		if ("2".equals(type)) {
				    			key = masterId;
				    		} else {
				    			key = id;
				    		}
				    		List<Object[]> list = metaMap.get(key);
				    		if(list == null) {
				    			list = new ArrayList<>();
				    			metaMap.put(key, list);
				    		}
				    		String isv = rs.getString(2);
						long ver = rs.getLong(3);
						String number = rs.getString(6);
						Object[] v = new Object[] {id, isv, ver, masterId, type, number};
						list.add(v);
				    }
				    return metaMap;
				}
			}
		);
		Map<String, String> numberIdMap = new HashMap<>();
		List<String> metaNumbers = new ArrayList<>();
		//组装新的运行时版本号-开发环境.
		Map<String, String> designMetaVersions = new HashMap<>(16);
		// Each group sums its versions into a new runtime version: form A at version 5 with one
		// extension at version 3 gives core 8. Only groups whose own row came back record number
		// to id for the comparison.
		for(Map.Entry<String, List<Object[]>> entry : map.entrySet()) {
			String metaId = entry.getKey();
			long totalVer = 0;
			for(Object[] v : entry.getValue()) {
				String id = (String) v[0];
				String number = v[5].toString();
				//自身而非引用
				if(metaId.equals(id)) {
					numberIdMap.put(number, id);
					metaNumbers.add(number);
				}
				long ver = (long) v[2];
				totalVer += ver;
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss:SSS");
			String version = String.format("%s.%s.%s", BOSRuntime.getVersion(), totalVer, sdf.format(new Date()));
			designMetaVersions.put(metaId, version);
		}
		//获取发布环境版本.
		Map<String, String> oldVerMap = getRuntimeMetaVersion(metaNumbers);
		List<String> diffIds = new ArrayList<>();
		for(Map.Entry<String, String> entry : numberIdMap.entrySet()) {
			String number = entry.getKey();
			String id = entry.getValue();
			String ver = designMetaVersions.get(id);
			String oldVer = oldVerMap.get(number);
			// An id is returned when no runtime version exists or the new version is higher: core
			// 8 against a stored 7 is returned, 8 against 8 is not.
			if(StringUtils.isEmpty(oldVer) || !compareRuntimeVersion(ver, oldVer)) {
				diffIds.add(id);
			}
		}
		return diffIds;
	}
    
    public static String buildRuntimeVersion(String masterId) {
    	return buildRuntimeVersion(masterId, getAppGroup());
    }

    /**
     * The same, from the design rows of that app group.
     */
    public static String buildRuntimeVersion(String masterId, String appGroup) {
		// Reads from the design table of the given app group.
		String table = AppGroupUtils.getAppGroupTableName(appGroup,
				OrmUtils.getDataEntityType(DesignFormMeta.class).getAlias());
		String sql = String.format("SELECT FID, FISV, FVERSION, FTYPE from %s "
				+ "WHERE FID = ? OR (FMasterId = ? and FType = '2') ", table);
		Object[] params = new Object[] { masterId, masterId };
		List<Object[]> list = DB.query(DBRoute.meta, sql, params, new ResultSetHandler<List<Object[]>>() {
			@Override
			public List<Object[]> handle(ResultSet rs) throws Exception {
				List<Object[]> list = new ArrayList<>(10);
				while (rs.next()) {
					String id = rs.getString(1);
					String isv = rs.getString(2);
					long ver = rs.getLong(3);
					String type = rs.getString(4);
					Object[] v = new Object[] { id, isv, ver, type };
					list.add(v);
				}
				return list;
			}
		});
		long totalVer = 0;
		// Returns null as soon as the master id proves to be an extension itself. Otherwise all
		// versions are summed: rows at 3 and 4 give core 7.
		for (Object[] v : list) {
			String id = (String) v[0];
			if (masterId.equals(id) && "2".equals(v[3])) {
				// 扩展表单本身不生成版本
				return null;
			}
			long ver = (long) v[2];
			totalVer += ver;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");// 注意月份是MM
		// The result joins BOS version, total and formatted current time with dots;
		// compareRuntimeVersion compares only the first two parts.
		return String.format("%s.%s.%s", BOSRuntime.getVersion(), totalVer, sdf.format(new Date()));
	}
    
    public static Map<String, String> getRuntimeMetaVersion(List<String> numbers) {
    	return getRuntimeMetaVersion(numbers, getAppGroup());
    }

    /**
     * The same, from the runtime rows of that app group.
     */
    public static Map<String, String> getRuntimeMetaVersion(List<String> numbers, String appGroup) {
    	// Null or empty input gives an empty map without a query.
    	if (numbers == null || numbers.isEmpty()) {
    		return new HashMap<String, String>();
    	}
        StringBuilder numberIns = new StringBuilder();
        int listsize = numbers.size();
		numberIns.append("'").append(numbers.get(0)).append("'");
		for (int i = 1; i < listsize; i++) {
			numberIns.append(", '").append(numbers.get(i)).append("'");
		}
		
		// A reader bound to the given app group supplies the gray-aliased runtime entity type,
		// registered under its name on a fresh ORM.
		MetadataReader reader = new MetadataReader();
		reader.setAppGroup(appGroup);
		IDataEntityType runtimeFormMetaType = reader
				.getGrayDeataEntityType(OrmUtils.getDataEntityType(RuntimeFormMeta.class));
        ORM orm = ORM.create();
        orm.setDataEntityType(runtimeFormMetaType.getName(), runtimeFormMetaType);	
		// Selects runtime rows of type 10 whose number is in the list. Each row maps number
		// (column 1) to data (column 2), which callers compare as the runtime version.
		QFilter[] qfilters = new QFilter[] {new QFilter(LOWER_CASE_NUMBER, "in", numbers), new QFilter("type", "=", 10)};
	    Map<String, String> verMap = new HashMap<>(16);
	    try (DataSet ds = orm.queryDataSet("MetadataDao.getRuntimeMetaVersion", runtimeFormMetaType.getName(), "id,number,data", qfilters)) {
		    ds.forEach(row -> {
		    	String s = verMap.put(row.getString(1), row.getString(2));
		    });
	    }
		return verMap;
    }
    
    //ver1不能为空，否则报错；返回ver1是否不高于ver2
    public static boolean compareRuntimeVersion(String ver1, String ver2) {
    	// Versions look like <BOS version>.<core>.<time>. The prefix length comes from the running
    	// BOS version, and the core lies between the dot after that prefix and the last dot.
    	// Returns true when ver1 is not higher than ver2.
    	int bosVerLength = BOSRuntime.getVersion().length();
    	int ind1 = ver1.lastIndexOf('.');
    	String ver1core = ver1.substring(bosVerLength + 1, ind1);
    	int ind2 = ver2.lastIndexOf('.');
    	// If ver2's last dot falls inside the prefix length, ver2 counts as lower and false is
    	// returned.
    	if (ind2 < bosVerLength) {
    		//无法拿到ver2的组件，认为ver2更小
    		return false;
    	}
    	String bosver1 = ver1.substring(0, bosVerLength);
    	String bosver2 = ver2.substring(0, bosVerLength);
    	// Different BOS prefixes decide the result alone, compared as strings.
    	int comp = bosver1.compareTo(bosver2);
    	if (comp < 0) {
    		return true;
    	} else if (comp > 0) {
    		return false;
    	}
     	String ver2core = ver2.substring(bosVerLength + 1, ind2);
	    // Numeric cores compare as numbers: with BOS version 5.0, 5.0.12.t against 5.0.9.t gives
	    // false because 12 > 9, though as strings 12 sorts before 9. A numeric ver1 core against a
	    // non-numeric ver2 core gives false; otherwise string order decides. The time part is not
	    // compared, so equal prefix and core return true.
	    if(StringUtils.isNumeric(ver1core) && StringUtils.isNumeric(ver2core)) {
	    	return Long.valueOf(ver1core).compareTo(Long.valueOf(ver2core)) <= 0;
	    } else if(StringUtils.isNumeric(ver1core) && !StringUtils.isNumeric(ver2core)) {
	    	//未知版本<已知版本
	    	return false;
	    } else {
	    	return ver1core.compareTo(ver2core) < 1;
	    }
    }
    
    
    /**
     * 加载元数据的完整术语，包括所有的继承表单
     * @return key为术语编码，value为语言id与语言字符串的键值对
     */
	public static Map<String, Map<String, Object>> loadFullMetaTerm(IDataEntityType designerMetaType,
                                                                    String id, String[] inheritIds) {
        // Ids run in inherit-path order with the form's own id last. The term rows are grouped by
        // fid into a LocaleString of locale to JSON text.
        List<String> ids = new ArrayList<>();
        if (inheritIds !=null && inheritIds.length > 0 ){
            for ( String i : inheritIds){
                ids.add(i);
            }
        }
        ids.add(id);
        StringBuilder inSql = new StringBuilder(22*ids.size());
        inSql.append("?");
        for (int i =1 ; i<ids.size() ; i++) {
            inSql.append(",").append("?");
        }
		String sql = String.format("select fid,flocaleid, fdata from " + designerMetaType.getAlias()
				+ "_Term where  %1$s in (%2$s)", "fid", inSql);
        SqlBuilder sbBuilder = new SqlBuilder();
        sbBuilder.append(sql, ids.toArray());
        Map<String, LocaleString> res = DB.query(DBRoute.meta, sbBuilder, rs -> {
            Map<String, LocaleString> result = new HashMap<>();
            while (rs.next()) {
                String v = rs.getString("fdata");
                String localid = rs.getString("flocaleid");
                if (result.get(rs.getString("fid")) == null){
                    LocaleString localeString = new LocaleString();
                    localeString.put(localid,v);
                    result.put(rs.getString("fid"), localeString);
                } else {
                    LocaleString localeString =result.get(rs.getString("fid"));
                    localeString.put(localid,v);
                }
            }
            return result;
        });
        Map<String, Map<String, Object>> result = new HashMap<>();

        // Walks ids in that order, parses each locale's JSON into term code to text, skips blank
        // texts, and merges into code to locale to text. Later ids overwrite earlier ones, so the
        // form's own text wins: parent t1=A and own t1=B in zh_CN give t1 -> {zh_CN: B}. Ids with
        // no term rows are skipped.
        for (String i : ids){
            LocaleString data = res.get(i);
            if (data ==null || data.isEmpty()){
                continue;
            }
            for (Map.Entry<String, String> row : data.entrySet()) {
                Map<String, String> localeData = (Map<String, String>) SerializationUtils.fromJsonString(row.getValue(), Map.class);
                for (Map.Entry<String, String> r : localeData.entrySet()) {
                    if (StringUtils.isBlank(r.getValue())){
                        continue;
                    }
                    if (result.containsKey(r.getKey())){
                        result.get(r.getKey()).put(row.getKey(),r.getValue());
                    } else {
                        Map<String, Object> localeString = new HashMap<>();
                        localeString.put(row.getKey(),r.getValue());
                        result.put(r.getKey(),localeString);
                    }
                }

            }
        }
        return result;
    }

    /**
     * 加载元数据的完整术语，包括所有的继承表单
     * @return key为术语编码，value为语言id与语言字符串的键值对
     */
	public static Map<String, Map<String, Object>> loadFullMetaTerm(IDataEntityType designerMetaType, String id) {
        // Reads the design row with a reader not bound to an app group, and splits its inherit
        // path on commas for the overload above.
        MetadataReader reader = new MetadataReader();
    	AbstractMetadata meta = reader.readMetaForMetadataDao(id, designerMetaType, false, false);
        String inheritPath = meta.getInheritPath();
        String[] inheritIds =null;
        if (StringUtils.isNotBlank(inheritPath)){
            inheritIds = inheritPath.split(",");
        }

        return loadFullMetaTerm(designerMetaType,id,inheritIds);
    }

	/**
	 * 加载指定的多语言元数据术语
	 * 
	 * @param designerMetaType 元数据的实体类型
	 * @param id               元数据的id
	 * @param lang             要加载的语言
	 * @param includeParentRes 是否加载继承的父元数据的多语言
	 * @return 返回多语的code和文本的键值对
	 */
	public static Map<String, String> loadMetaTermByLang(IDataEntityType designerMetaType, String id, Lang lang,
			boolean includeParentRes) {

		// With includeParentRes, the inherit path ids come first, followed by the id itself.
		List<String> idStrings = new ArrayList<String>();
		if (includeParentRes) {
			MetadataReader reader = new MetadataReader();
			AbstractMetadata meta = reader.readMetaForMetadataDao(id, designerMetaType, false, false);
			String inheritPath = meta.getInheritPath();
			if (StringUtils.isNotBlank(inheritPath)) {
				idStrings.addAll(Arrays.asList(inheritPath.split(",")));
			}
		}
		idStrings.add(id);
		// Filters to one locale; each row's JSON map is merged with putAll into a single
		// code-to-text map.
		String sql = "select flocaleid, fdata from " + designerMetaType.getAlias() + "_Term where flocaleid = ? "
				+ " and ";
		SqlBuilder sbBuilder = new SqlBuilder();
		SqlParameter localeParam = new SqlParameter(":flocaleid", Types.VARCHAR, lang.toString());
		sbBuilder.append(sql, localeParam).appendIn("fid", idStrings.toArray());

		Map<String, String> data = new HashMap<>();
		data = DB.query(DBRoute.meta, sbBuilder, rs -> {
			Map<String, String> result = new HashMap<>();
			while (rs.next()) {
				String v = rs.getString("fdata");
				Map<String, String> res = (Map<String, String>) SerializationUtils.fromJsonString(v, Map.class);
				if (res != null) {
					result.putAll(res);
				}
			}
			return result;
		});
		return data;
    }
    
    public static AbstractMetadata readMeta(String id, IDataEntityType designerMetaType) {
        // Design read (runtime=false) with the same group-then-ungrouped fallback as
        // readGroupMeta.
        MetadataReader reader = getMetadataReader();
        AbstractMetadata metadata = reader.readMetaForMetadataDao(id, designerMetaType, false, false);
		if (metadata == null	&& isGrayGroup()) {
			reader = new MetadataReader();
			metadata = reader.readMetaForMetadataDao(id, designerMetaType, false, false);
		}
		return metadata;
    }
    
    private static MetadataReader getMetadataReader() {
    	// Reader bound to the current app group; the fallback readers elsewhere skip this binding.
    	MetadataReader reader = new MetadataReader();
        reader.setAppGroup(getAppGroup());
        return reader;
    }
    
    private static MetadataWriter getMetadataWriter(String modelType) {
    	// Writer bound to the current app group, like the reader above.
    	MetadataWriter metadataWriter = new MetadataWriter(modelType);
        metadataWriter.setAppGroup(getAppGroup());
        return metadataWriter;
    }
    
    private static AbstractMetadata readGroupMeta(String id, Class<?> designMetaClass, boolean runtime) {
        MetadataReader reader = getMetadataReader();
        // The first read uses the group-aliased type. The retry uses the plain OrmUtils type and
        // an ungrouped reader.
        AbstractMetadata metadata = reader.readMetaForMetadataDao(id, getDataEntityType(designMetaClass), runtime, false);
		if (metadata == null	&& isGrayGroup()) {
			reader = new MetadataReader();
			metadata = reader.readMetaForMetadataDao(id,OrmUtils.getDataEntityType(designMetaClass), runtime, false);
		}
		return metadata;
    }
    
    private static IDataEntityType getDataEntityType(Class<?> cls) {
    	IDataEntityType dataEntityType = OrmUtils.getDataEntityType(cls);
    	// In a gray group, the shared type is cloned and its alias replaced by the group table
    	// name, leaving the OrmUtils type unchanged for other callers. A failed clone becomes a
    	// KDException. Outside gray groups, the shared type is returned.
    	if (isGrayGroup()) {
    		IDataEntityType det;
			try {
				det = (IDataEntityType) dataEntityType.clone();
			} catch (CloneNotSupportedException e) {
				throw new KDException(e, BosErrorCode.bOS, new Object[] { e.getMessage() });
			}
    		det.setAlias(AppGroupUtils.getCurrentAppGroupTableName(det.getAlias()));
    		return det;
    	}
    	return dataEntityType;
    }
    
    private static boolean isGrayGroup() {
    	return AppGroupUtils.isGrayGroup();
    }
    
    private static String getAppGroup() {
		return AppGroupUtils.getCurrentAppGroup();
    }
    
    private static String getCacheKey(String key, String number) {
      // The hash key joins key, app group and account with underscores: AppMetadata, group g and
      // account a1 give AppMetadata_g_a1.
      return String.format("%s_%s_%s", new Object[] { key, getAppGroup(), number });
    }
    
}
