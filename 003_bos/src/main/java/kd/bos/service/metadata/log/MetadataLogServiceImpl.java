/*
 * Records snapshots of form metadata in two log tables and prunes them. T_LOG_METAOPERATE holds
 * one operation row per logId, and T_LOG_METAVERSION holds the versioned XML rows that point to
 * it. The public addMetaLog overloads either build a DeployMetadata from the design tables and
 * serialize it, or deserialize XML the caller supplies. Both fill a MetaLogParam and pass it to
 * the private writer. cleanLog first trims each metadata item to its three newest version rows,
 * then removes operation rows left with no version rows. Failures in both paths are logged rather
 * than thrown to the caller.
 */
package kd.bos.service.metadata.log;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlObject;
import kd.bos.db.SqlParameter;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.DBVersion;
import kd.bos.entity.ISVInfo;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.deploy.DeployMetadata;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.service.metadata.MetadataLogService;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.bos.util.ExceptionUtils;

/**
 * 元数据日志保存
 *
 */
public class MetadataLogServiceImpl implements MetadataLogService {

	private static Log log = LogFactory.getLog(MetadataLogServiceImpl.class);

	@Override
	public void addMetaLog(String metaId, int type, long logId, int metaType) {
		// Delegates with a null number, so the five-argument overload looks the number up from
		// metaId.
		addMetaLog(metaId, null, type, logId, metaType);
	}

	/* 
	 * 记录当前最新的元数据
	 * <p>KeyWord-元数据日志</p>
	* @param metaId 元数据编号/对应表单的fid
	* @param logId 共用的日志表fid，和操作日志和其它业务日志的fid是同一个
	* @param metaType 元数据类型，当表单时：1 基础资料 2 单据 3 边界，其它传0
	* @param type 操作类型，如DesignerMetaOperate.BOS_TENANT_PUBLISH，具体参考设计器的该枚举。
	 */
	@Override
	public void addMetaLog(String metaId, String metaNumber, int type, long logId, int metaType) {
		try {
			// A blank id or a missing log table ends the call quietly, so callers on databases
			// without these tables see no error.
			if (StringUtils.isBlank(metaId) || (!DB.exitsTable(DBRoute.log, "T_LOG_METAOPERATE"))
					|| (!DB.exitsTable(DBRoute.log, "T_LOG_METAVERSION"))) {
				log.info("表单ID为空或元数据日志表不存在，退出。");
				return;
			}
			if (StringUtils.isBlank(metaNumber)) {
				// A number supplied by the caller is kept as is; only a blank one triggers the
				// lookup.
				metaNumber = MetadataDao.getNumberById(metaId);
			}
			String bizAppId = metaId;// 边界、BOTP的bizappid是id
			// Types 1 and 2 look up the owning app; for other types the metaId itself serves as
			// bizAppId.
			if (metaType == 1 || metaType == 2) {
				bizAppId = MetadataDao.getAppIdByFormId(metaId);
			}
			// 1.获取DCX元数据文件内容
			DeployMetadata deploy = getDeployMeta(metaId, bizAppId);
			String data = getDeployMeta(deploy);
			// 2.保存
			long version = deploy.getVersion();
			MetaLogParam param = new MetaLogParam(metaId, metaNumber, type, logId, metaType);
			param.setVersion(version);
			param.setData(data);
			param.setBizAppId(bizAppId);
			// Anything thrown here, including a serialization failure from getDeployMeta, is
			// caught below and only logged.
			this.addMetaLog(param);

		} catch (Exception e) {
			log.error("保存元数据日志失败，err：" + ExceptionUtils.getExceptionStackTraceMessage(e));
		}
	}

	/* 
	 * 记录当前最新的元数据
	 * <p>KeyWord-元数据日志</p>
	* @param metaId 元数据编号/对应表单的fid
	* @param logId 共用的日志表fid，和操作日志和其它业务日志的fid是同一个
	* @param metaType 元数据类型，当表单时：1 基础资料 2 单据 3 边界，其它传0
	* @param type 操作类型，如DesignerMetaOperate.BOS_TENANT_PUBLISH，具体参考设计器的该枚举。
	 */
	@Override
	public void addMetaLog(String metaId, String metaNumber, String data, int type, long logId, int metaType) {
		// Unlike the other overload, this one skips the table existence check and trusts the
		// supplied XML as the version data.
		try {
			if (StringUtils.isBlank(metaId)) {
				return;
			}
			DcxmlSerializer serializer = new DcxmlSerializer(DeployMetadata.getDCBinder());
			// The serializer is told to ignore primary key values in collections during
			// deserialization.
			serializer.setColloctionIgnorePKValue(true);
			// 反序列化
			DeployMetadata deploy = (DeployMetadata) serializer.deserializeFromString(data, null);
			// Multilanguage packages are not logged, so only base metadata versions reach
			// T_LOG_METAVERSION through this path.
			if (deploy.isMultilanguage()) {
				log.info("Multilanguage 元数据暂不记录");
				return;
			}
			if (StringUtils.isBlank(metaNumber)) {
				metaNumber = MetadataDao.getNumberById(metaId);
			}
			MetaLogParam param = new MetaLogParam(metaId, metaNumber, type, logId, metaType);
			param.setVersion(deploy.getVersion());
			param.setData(data);
			// Taken from the deserialized package; if it is blank, the private writer falls back
			// to the app lookup by form id.
			param.setBizAppId(deploy.getBizappId());
			this.addMetaLog(param);
		} catch (Exception e) {
			log.error("保存元数据日志失败，err：" + ExceptionUtils.getExceptionStackTraceMessage(e));
		}
	}

	/* 
	 * 存储元数据日志内容
	 *
	* @param param MetaLogParam
	 */
	private void addMetaLog(MetaLogParam param) {
		if (param == null || StringUtils.isBlank(param.getMetaId())) {
			return;
		}
		String formId = param.getMetaId();
		String formNumber = param.getMetaNumber();
		ISVInfo isv = ISVServiceHelper.getISVInfo();
		String data = param.getData();
		String dbVer = DBVersion.getVer();

		// A blank user id is stored as 0; a non-numeric one throws here and is caught by the
		// calling public overload.
		String userId = RequestContext.get().getUserId();
		long user = 0L;
		if (StringUtils.isNotBlank(userId)) {
			user = Long.parseLong(userId);
		}
		Date current = new Date();
		String bizAppId = param.getBizAppId();
		if (StringUtils.isBlank(bizAppId)) {
			bizAppId = MetadataDao.getAppIdByFormId(formId);
		}
		long version = param.getVersion();
		long fid = param.getLogId();// bizid
		// A fresh global id per call, so repeated calls with the same logId add several version
		// rows under one operation row.
		long entryId = DB.genGlobalLongId();

		IDataEntityType operateLogType = OrmUtils.getDataEntityType(MetaOperateLog.class);
		IDataEntityType logDataType = OrmUtils.getDataEntityType(MetaLogData.class);
		MetaOperateLog operateLog = new MetaOperateLog(fid, isv.getId(), param.getType(), dbVer, user, current);
		MetaLogData logData = new MetaLogData(entryId, fid, formId, formNumber, data, version, bizAppId, 1);
		
		// Checks for an existing operation row with this logId so that it is not inserted twice.
		Object[] logs = BusinessDataReader.load(new Object[] { fid }, operateLogType);
		if (logs != null && logs.length > 0) {
			// 如果操作日志已存在，则只需要保存日志数据，相当于补充日志记录
			try (TXHandle h = TX.required()) {
				BusinessDataWriter.save(logDataType, new Object[] { logData });
			}
		} else {
			try (TXHandle h = TX.required()) {
				BusinessDataWriter.save(operateLogType, new Object[] { operateLog });
				BusinessDataWriter.save(logDataType, new Object[] { logData });
			}
		}
	}

	/* 
	 * 获取要保存的元数据对象
	 *
	* @param formId 表单/元数据ID
	* @param bizAppId 所属应用id
	 */
	private DeployMetadata getDeployMeta(String formId, String bizAppId) {
		// 获取表单信息
		DesignFormMeta designMeta = (DesignFormMeta) BusinessDataReader.read(formId,
				OrmUtils.getDataEntityType(DesignFormMeta.class), false);
		DeployMetadata deploy = new DeployMetadata();
		deploy.setBizappId(bizAppId);
		deploy.setBizunitId(MetadataDao.getUnitIdFromUnitrel(formId));
		deploy.setMultilanguage(false);
		// 设置属性
		deploy.getDesignMetas().add(designMeta);
		// The entity design is added only when the form and entity share an id, so both
		// definitions travel in one package.
		if (designMeta.getId().equals(designMeta.getEntityId())) {
			// 如果实体和表单为同一个
			deploy.getDesignMetas().add((DesignEntityMeta) BusinessDataReader.read(formId,
					OrmUtils.getDataEntityType(DesignEntityMeta.class), Boolean.FALSE));
		}

		// masterId是分录实体父节点的ID
		String masterId = null;
		// For devType "2" the package keeps the form's own masterId; for any other devType the
		// form id itself is the master.
		if ("2".equals(designMeta.getDevType())) {
			masterId = designMeta.getMasterId();
		} else {
			masterId = formId;
		}

		// 设置相关属性：主实体、ID和版本
		deploy.setMasterId(masterId);
		deploy.setId(formId);
		// The logged version is the design form's version, which the public caller copies into
		// MetaLogParam.
		deploy.setVersion(designMeta.getVersion());

		return deploy;
	}

	/* 
	 * 将序列化要记录的元数据对象转换为xml表示
	 *
	* @param deploy 要记录的元数据对象
	 */
	private String getDeployMeta(DeployMetadata deploy) {
		// A null package yields an empty string, not an exception.
		if (deploy == null) {
			return "";
		}
		DcxmlSerializer serializer = new DcxmlSerializer(DeployMetadata.getDCBinder());
		serializer.setIndent(true);
		serializer.setNewlines(true);
		// 序列化
		String fileContent = serializer.serializeToString(deploy, null);
		// 判断序列化结果是否符合预期
		if (!fileContent.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")) {
			// If the deploy object does not serialize to an XML document, serialization is retried
			// on the deploy object; if that also lacks the header, a KDException is thrown.
			fileContent = serializer.serializeToString(deploy, null);
			if (!fileContent.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")) {
				throw new KDException(BosErrorCode.jSONParsing, new Object[] {
						ResManager.loadKDString("元数据序列化文件出现异常！", "DeployMetadata_0", "bos-metadata", new Object[0]) });
			}
		}
		// On success the content always begins with the UTF-8 XML declaration checked above.
		return fileContent;
	}

	/**
	 * 清理元数据日志和多余的操作日志
	 */
	@Override
	public void cleanLog() {
		// 清理元数据日志
		this.cleanMeta();
		// 清理多余的操作日志
		this.cleanOperateLog();
	}

	/**
	 * 清理元数据日志
	 */
	private void cleanMeta() {
		// Failures anywhere in selection or deletion are logged, and cleanLog still goes on to
		// cleanOperateLog.
		try {
			// 获取要清除的数据
			Map<String, List<Long>> metaIds = getNeedClearMeta();
			if (metaIds.isEmpty()) {
				log.info("未找到需要清理的元数据日志，退出。");
				return;
			}
			List<SqlObject> sqlList = new ArrayList<SqlObject>(10);
			for (Map.Entry<String, List<Long>> entry : metaIds.entrySet()) {
				String metaId = entry.getKey();
				List<Long> ids = entry.getValue();
				// Only lists with more than three ids are trimmed, so a metadata item with three
				// or fewer versions keeps them all.
				if ((ids == null) || (ids.isEmpty()) || (ids.size() <= 3)) {
					continue;
				}
				// 批量删除
				Long thirdId = ids.get(2);
				// 转义单引号，避免拼接SQL被注入
				String safeMetaId = metaId == null ? null : metaId.replace("'", "''");
				// Deletes every row of this metadata item older than the third-newest entry. For
				// ids [50, 40, 30, 20, 10], thirdId is 30, so 20, 10 and any older rows beyond the
				// five fetched are removed, keeping 50, 40 and 30.
				String sql = String.format("DELETE FROM %s WHERE fmetaid = '%s' and fentryid < %s", "T_LOG_METAVERSION", safeMetaId, thirdId);
				sqlList.add(new SqlObject(sql, new SqlParameter[0]));
			}

			if (sqlList.isEmpty()) {
				log.info("未找到匹配的元数据日志，退出清理。");
				return;
			}

			// 执行sql
			for (SqlObject sql : sqlList) {
				// Each metadata item's delete runs in its own transaction scope, one statement at
				// a time.
				try (TXHandle tx = TX.required()) {
					DB.execute(DBRoute.log, sql.getSql(), sql.getParams());
				}
			}
			log.info("元数据日志清理成功");
		} catch (Exception e) {
			log.error("元数据日志清理出错，err:" + ExceptionUtils.getExceptionStackTraceMessage(e));
		}

	}

	/**
	 * Builds a map from metaid to at most five entry ids in descending order, covering only items
	 * with more than three rows.
	 */
	private Map<String, List<Long>> getNeedClearMeta() {
		// 取记录数超过三条的元数据，每个元数据按fentryid倒序最多取五条
		String sql = "SELECT fmetaid,fentryid from T_LOG_METAVERSION "
				+ "WHERE fmetaid in (SELECT fmetaid FROM T_LOG_METAVERSION GROUP BY fmetaid HAVING COUNT(fmetaid) > 3) "
				+ " ORDER BY fentryid desc ";
		Map<String, List<Long>> metaIds = DB.query(DBRoute.log, sql,
				new ResultSetHandler<Map<String, List<Long>>>() {
					public Map<String, List<Long>> handle(ResultSet rs) throws Exception {
						Map<String, List<Long>> metaIds = new HashMap<String, List<Long>>(16);
						while (rs.next()) {
							String metaId = rs.getString(1);
							long fentryId = rs.getLong(2);
							List<Long> ids = metaIds.get(metaId);
							if (metaIds.get(metaId) == null) {
								ids = new LinkedList<Long>();
							}
							// 添加
							if (ids.size() > 4) {
								continue;
							}
							ids.add(fentryId);
							// Putting the list back on every row registers the list that was
							// created for the first row of an item.
							metaIds.put(metaId, ids);
						}
						return metaIds;
					}
				});
		return metaIds;
	}

	/**
	 * 清理操作日志
	 */
	private void cleanOperateLog() {
		try {
			List<Long> logIds = getNeedClearLogIds();
			if (logIds == null || logIds.isEmpty()) {
				log.info("未找到冗余的操作日志，退出清理");
				return;
			}
			// 在新事务中执行
			try (TXHandle h = TX.requiresNew("delMetaOperateLog")) {
				// 删除无日志数据存在的日志
				String deleteSql = "DELETE FROM T_LOG_METAOPERATE WHERE FID =?";
				List<Object[]> list = new ArrayList<Object[]>(10);
				for (int i = 0; i < logIds.size(); i++) {
					Object[] param = {logIds.get(i)};
					list.add(param);
				}
				// One batch removes every orphaned operation row; the list holds one
				// single-parameter row per id.
				DB.executeBatch(DBRoute.log, deleteSql, list);
				log.info(String.format("找到%s条需清理的操作日志，清除成功！", logIds.size()));
			}
		} catch (Exception e) {
			log.error("清理冗余操作日志失败，err：" + ExceptionUtils.getExceptionStackTraceMessage(e));
		}
	}

	/**
	 * Running after cleanMeta, this also finds operation rows whose last version rows were just
	 * deleted, which is why cleanLog calls the two in this order.
	 */
	private List<Long> getNeedClearLogIds() {
		// 查找没有对应元数据日志数据的操作日志
		String sql = "SELECT a.FID FROM T_LOG_METAOPERATE a WHERE NOT EXISTS (SELECT 1 FROM T_LOG_METAVERSION b WHERE b.FID = a.FID)";
		List<Long> logIds = DB.query(DBRoute.log, sql, new ResultSetHandler<List<Long>>() {
			public List<Long> handle(ResultSet rs) throws Exception {
				List<Long> logIds = new ArrayList<Long>(10);
				while (rs.next()) {
					Long fid = rs.getLong(1);
					logIds.add(fid);
				}
				return logIds;
			}
		});
		return logIds;
	}

}
