/*
 * Saves and deletes form metadata in the design tables, and rebuilds runtime metadata through a
 * plug-in chosen by model type. saveMeta turns each metadata into one base design row plus one row
 * per enabled language, each holding XML that differs from the base metadata. It then replaces the
 * stored rows in one transaction under a distributed lock keyed on the first metadata's id.
 * Runtime metadata is written after commit, and the schema is built last. delete refuses when
 * another row's inherit path contains the id; otherwise it removes the plug-in data, any print
 * data and both design rows in one transaction.
 */
package kd.bos.metadata.dao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.exception.OrmException;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.api.IInteService;
import kd.bos.metadata.AbstractDesignMeta;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.DesignMetaL;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.exception.ErrorInfo;
import kd.bos.orm.datasync.DtsExcludeSyncContext;
import kd.bos.service.ServiceFactory;

public abstract class AbstractMetadataWriter {

	@SuppressWarnings("rawtypes")
	protected IMetadataDaoPlugIn plugIn;
	
	protected AbstractMetadataSerializer serializer;
	
	private String appGroup = "defaultGroup";	
	public String getAppGroup() 
	{
		return this.appGroup; 
	}
	
	public void setAppGroup(String appGroup)
	{
		this.appGroup = appGroup;
		// The field keeps any value, blank included, but only a non-blank value is forwarded, so
		// after a blank value the plug-in keeps its previous group.
		if(plugIn != null && StringUtils.isNotBlank(appGroup))
		{
			plugIn.setAppGroup(appGroup);
		}
	}
	
	/**
	 * Leaves plugIn and serializer null. delete creates a plug-in from the stored model type when
	 * needed, but the save and rebuild paths dereference both and need them set.
	 */
	public AbstractMetadataWriter ()
	{
		
	}
	
	public AbstractMetadataWriter(String modelTypeId)
	{
		plugIn = MetadataServicePlugInProxy.create(modelTypeId);
		// This calls the abstract hook from the constructor, so the subclass's field initializers
		// have not run yet when it executes.
		serializer = initMetadataSerializer(modelTypeId);
	}

	protected abstract AbstractMetadataSerializer initMetadataSerializer(String modelTypeId);

	/**
	 * 重建运行时元数据
	 */
	public void rebuildRuntimeMeta(AbstractMetadata... metadatas) {
		try (DtsExcludeSyncContext context = DtsExcludeSyncContext.create()){
			// Runtime metadata is saved before the build errors are checked, so a level-2 error
			// stops the rebuild after that save has already run.
			this.plugIn.saveRuntimeMeta(metadatas);
			List<ErrorInfo> buildErrors = this.plugIn.getBuildErrors(metadatas);
			for (ErrorInfo errorInfo : buildErrors) {
				// 级别为 2 的错误会中断重建
				if (errorInfo.getLevel() == 2) {
					throw new KDBizException(errorInfo.getError());
				}
			}
		}
	}
	
	protected List<AbstractDesignMeta> saveMeta(AbstractMetadata... metadatas) {
		return saveMeta(false, metadatas);
	}
	
	protected List<AbstractDesignMeta> saveMeta(boolean isDraft, AbstractMetadata... metadatas) {

		// Worked out once for all metadatas before locking, and used only after a successful save.
		boolean useSharding = ShardingUtil.isUseShardingAndCheckReady(metadatas);

		// Only the first element's id forms the lock key, so an empty array fails here. Conversion
		// runs before the lock is taken, which keeps serialization work out of the locked section.
		String id = metadatas[0].getId();
		List<AbstractDesignMeta> designDatas = convertToDesignMeta(metadatas);
		
		String lockKey = "__saveMeta__" + id;
		try (DLock dlock = DLock.create(lockKey).fastMode()) {
			if (dlock.tryLock()) {
				try {
					doSaveMeta(isDraft, designDatas, metadatas);
					if (useSharding) {
						ShardingUtil.fireReloadShardingConfig(metadatas);
					}
				} finally {
					dlock.unlock();
				}
			} else {
				// Another caller holds the lock. This waits until it is released and then returns
				// the converted rows without saving them itself.
				dlock.lock();
				dlock.unlock();
			}
		}
		return designDatas;
	}

	@SuppressWarnings("unchecked")
	protected void doSaveMeta(boolean isDraft, List<AbstractDesignMeta> designDatas, AbstractMetadata... metadatas) {
		String errSql = null;
		try(DtsExcludeSyncContext context = DtsExcludeSyncContext.create()) {
    		try (TXHandle h = TX.required()) {
    			try {
    				// 删除元数据
    				for (AbstractDesignMeta dmeta : designDatas) {
    					kd.bos.metadata.dao.AbstractMetadataWriter.this.deleteDesignMeta(dmeta);
    				}
    				// Every delete runs before any save, so old rows for the same id are cleared
    				// first. Language rows are deleted by id and locale, so rows for locales
    				// absent from this save stay in place.
    				for (AbstractDesignMeta dmeta : designDatas) {
    					kd.bos.metadata.dao.AbstractMetadataWriter.this.saveDesignMeta(dmeta);
    				}
    				plugIn.save(metadatas);
    			} catch (Throwable e) {
    				// Rolls back the whole transaction. KDException and OrmException pass through
    				// unchanged, and any other Throwable is wrapped as an SQL error.
    				h.markRollback();
    				if (e instanceof KDException) {
    					throw (KDException) e;
    				}
    				if (e instanceof OrmException) {
    					throw (OrmException) e;
    				}
    				// 不要忽略捕获的异常信息
    				throw new KDException(e, BosErrorCode.sQL,
    						new Object[] { String.format("Error:%s. sql:%s", e.getMessage(), errSql) });
    			}
    		}
    		// Runs only after the transaction has committed, so a failure here leaves the design
    		// rows saved. The schema build comes after the sync-exclusion scope closes.
    		plugIn.saveRuntimeMeta(isDraft, metadatas);
		}
		plugIn.builderSchemaAfterSave();
	}
	
	@SuppressWarnings("unchecked")
	public List<AbstractDesignMeta> convertToDesignMeta(
			AbstractMetadata... metadatas) {
		// Rows are added per metadata in order: one DesignMeta, then one DesignMetaL per language.
		// For example, two enabled languages give three rows per metadata.
		List<AbstractDesignMeta> dms = new ArrayList<AbstractDesignMeta>(10);
		for (AbstractMetadata metadata : metadatas) {
			AbstractMetadata baseMetadata = null;
			// 有父元数据时读取基础元数据
			if (StringUtils.isNotBlank(metadata.getParentId())) {
				baseMetadata = readBaseMetadata(metadata);
				// For an entity with dev type "2", the root entity takes the base metadata's DB
				// route key before it is serialized.
				if ("2".equals(metadata.getDevType())
						&& metadata instanceof EntityMetadata) {
					EntityMetadata entityBaseType = (EntityMetadata) baseMetadata;
					String dbRoute = entityBaseType.getDBRouteKey();
					((EntityMetadata) metadata).getRootEntity().setdbRoute(
							dbRoute);
				}
			}
			
			plugIn.clearRootChildenParentId(metadata);
			if(baseMetadata != null) {
				plugIn.clearRootChildenParentId(baseMetadata);
			}
			
			// 序列化为Diff元数据: 原元数据与继承元数据不同的部分转换为xml
			serializer.getBinder().setLCId("zh_CN");
			// The binder locale is set to zh_CN before the base diff is built with the flag false.
			// Language diffs below pass true.
			String formXml = serializer.buildDiffXml(metadata, baseMetadata, false);

			DesignMeta designMeta = metadata.convertToDesignMeta(formXml);
			dms.add(designMeta);
			
			plugIn.setDesignMeta(metadata, designMeta);

			// Each language diff is built against this result of deserializing the base diff onto
			// baseMetadata, not against baseMetadata itself.
			AbstractMetadata formLangBase = (AbstractMetadata) serializer
					.deserializeFromXml(formXml, baseMetadata);
			plugIn.clearRootChildenParentId(formLangBase);

			IInteService inteService = ServiceFactory
					.getService(IInteService.class);
			List<EnabledLang> languages = inteService.getEnabledLang();
			List<String> supportLanguages = new ArrayList<String>();
			// Languages with a blank number are skipped. If none remain, the three fixed locales
			// below are used instead.
			if (null != languages && !languages.isEmpty()) {
				for (EnabledLang lang : languages) {
					if (StringUtils.isNotBlank(lang.getNumber())) {
						supportLanguages.add(lang.getNumber());
					}
				}
			}
			if (null == supportLanguages || supportLanguages.isEmpty()) {
				supportLanguages = Arrays.asList("zh_CN", "zh_TW", "en_US");
			}
			for (String language : supportLanguages) {
				// The binder locale is shared state and stays at the last language once the loop
				// ends.
				serializer.getBinder().setLCId(language);
				String formLangXml = serializer.buildDiffXml(metadata,
						formLangBase, true);
				dms.add(metadata.convertToDesignMetaL(language, formLangXml));
			}
		}
		return dms;
	}

	protected IDataEntityType getDataEntityType(AbstractDesignMeta dmeta) {
		return OrmUtils.getDataEntityType(dmeta.getClass());
	}

	@SuppressWarnings("rawtypes")
	protected abstract AbstractMetadata readBaseMetadata(
			AbstractMetadata metadata);

	/**
	 * Returns a map with "success" and "message". A refusal returns before any transaction starts,
	 * while failures inside the transaction are thrown rather than reported in the map.
	 */
	public Map<String, Object> delete(String id, IDataEntityType designMetaType, IDataEntityType designMetaType_Lang) {
		Map<String, Object> result = new HashMap<String, Object>();
		if(isInheritPathForm(id, designMetaType)) {
			result.put("success", false);
			result.put("message",
					ResManager.loadKDString("当前业务对象已被扩展或继承，请先删除其扩展或继承！", "AbstractMetadataWriter_0", "bos-metadata"));
			return result;
		}
		try(DtsExcludeSyncContext context = DtsExcludeSyncContext.create()) {
			try (TXHandle h = TX.required()) {
				try {
					// Gives "" when the row is missing, and a plug-in created on demand uses that
					// model type.
					String modelType = readModelType(id, designMetaType);
					if (this.plugIn == null) {
						this.plugIn = MetadataServicePlugInProxy.create(modelType);
					}

					this.plugIn.delete(id);

					if (modelType.equalsIgnoreCase("PrintModel")) {
						PrintMetadataWriter.delete(id);
					}

					// Removes the base row and the language rows for the id from their own tables.
					BusinessDataWriter.delete(designMetaType, new Object[] { id });
					BusinessDataWriter.delete(designMetaType_Lang, new Object[] { id });

					result.put("success", true);
					result.put("message", ResManager.loadKDString("删除成功！", "AbstractMetadataWriter_1", "bos-metadata"));
				} catch (Throwable e) {
					h.markRollback();
					String msg = String.format("error:%s", new Object[] { e.getMessage() });
					// 不要忽略捕获的异常信息
					throw new KDException(e, BosErrorCode.sQL, new Object[] { msg });
				}
			}
		}
		return result;
	}

	public void saveDesignMeta(AbstractDesignMeta dmeta) {
		IDataEntityType metadataType = getDataEntityType(dmeta);
		BusinessDataWriter.save(metadataType, new Object[] { dmeta });
	}

	public void deleteDesignMeta(AbstractDesignMeta dmeta) {
		// Language rows share their id with the base row, so they are deleted by id and locale
		// together rather than by id alone.
		if (dmeta instanceof DesignMetaL) {
			delFormLang((DesignMetaL) dmeta);
		} else {
			IDataEntityType metadataType = getDataEntityType(dmeta);
			BusinessDataWriter.delete(metadataType,
					new Object[] { dmeta.getId() });
		}
	}

	private void delFormLang(DesignMetaL metaL) {
		IDataEntityType metadataType = getDataEntityType(metaL);
		String delSql = String.format(
				"delete from %s where fid = ? and FLOCALEID=? ",
				new Object[] { metadataType.getAlias() });
		SqlParameter[] params = { new SqlParameter(":FID",
				Types.VARCHAR, metaL.getId()), new SqlParameter(":FLOCALEID",
				Types.VARCHAR, metaL.getLocaleId()) };
		DB.execute(getDbRoute(metadataType), delSql, params);
	}

	@Deprecated
	public static void delFormMetadataLang(DesignMetaL metaL) {
		IDataEntityType metadataType = OrmUtils.getDataEntityType(metaL
				.getClass());
		String delSql = String.format(
				"delete from %s where fid = ? and FLOCALEID=? ",
				new Object[] { metadataType.getAlias() });
		SqlParameter[] params = { new SqlParameter(":FID",
				Types.VARCHAR, metaL.getId()), new SqlParameter(":FLOCALEID",
				Types.VARCHAR, metaL.getLocaleId()) };
		
		DB.execute(getDbRoute(metadataType), delSql, params);
	}

	protected String readModelType(String formId, IDataEntityType type) {
		String sql = String.format("select FModelType from %s where FID = ? ",
				new Object[] { type.getAlias() });
		SqlParameter[] params = { new SqlParameter(":FID",
				Types.VARCHAR, formId) };
		// Only the first matching row is read. A missing row or a blank value both become "".
		String modelType = DB.query(getDbRoute(type), sql, params,
				new ResultSetHandler<String>() {
					public String handle(ResultSet rs) throws Exception {
						String sRet = null;
						try {
							if (rs.next()) {
								sRet = rs.getString("FModelType");
							}
							return sRet;
						} catch (SQLException e) {
							throw new KDException(e, BosErrorCode.sQL,
									new Object[] { String.format("Error:%s",
											new Object[] { e.getMessage() }) });
						}
					}
				});
		if (StringUtils.isBlank(modelType)) {
			modelType = "";
		}
		return modelType;
	}

	protected boolean isPrintTemplate(String id, IDataEntityType type) {
		String sql = String.format("select t.FID from %s t "
				+ "where fid = ? and t.FMODELTYPE = ? ",
				new Object[] { type.getAlias() });
		SqlParameter[] params = { new SqlParameter(":FENTITYID",
				Types.VARCHAR, id), new SqlParameter(":FMODELTYPE", Types.VARCHAR,
				"PrintModel") };
		return !isNullRow(sql, params);
	}

	protected boolean isInheritPathForm(String id, IDataEntityType type) {
		String sql = String.format(
				"select FINHERITPATH from %s where FINHERITPATH like ?",
				new Object[] { type.getAlias() });
		// The id is wrapped in % wildcards, so any row whose inherit path contains the id as a
		// substring counts as a match.
		SqlParameter[] params = { new SqlParameter(":FINHERITPATH", Types.VARCHAR, "%"+id+"%") };
		return !isNullRow(sql, params);
	}

	/**
	 * Returns true when the query yields no row. It always queries DBRoute.meta, whatever the
	 * entity type's route key is.
	 */
	protected boolean isNullRow(String sql, SqlParameter[] params) {
		Boolean isNull = DB.query(DBRoute.meta, sql, params,
				new ResultSetHandler<Boolean>() {
					public Boolean handle(ResultSet rs) throws Exception {
						Boolean sRet = Boolean.valueOf(true);
						try {
							if (rs.next()) {
								sRet = Boolean.valueOf(false);
							}
							return sRet;
						} catch (SQLException e) {
							throw new KDException(e, BosErrorCode.sQL,
									new Object[] { String.format("Error:%s",
											new Object[] { e.getMessage() }) });
						}
					}
				});
		return isNull.booleanValue();
	}
	
	private static DBRoute getDbRoute(IDataEntityType metaType) {
		String dbRouteKey = metaType.getDBRouteKey();
		// A blank route key on the entity type falls back to the metadata route.
		return StringUtils.isBlank(dbRouteKey)
				? DBRoute.meta : DBRoute.of(dbRouteKey);
	}
	
}
