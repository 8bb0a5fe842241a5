/*
 * Runs attachment data and operations through the attachment-manager services listed in the cached
 * public parameters, and writes a log row for each attachment an operation touched.
 * loadServiceList turns the "managerservice" parameter into the list of services; the other public
 * methods loop over that list and call each service remotely by its factory prefix, app id and
 * service name. beforeSendData passes the attachment list to "checkAttachPerm" and keeps what
 * comes back. beforeDoOperation asks "checkOpRight" whether the operation may go ahead.
 * afterDoOperation first calls doLog and only then sends "afterDoOperation".
 */
package kd.bos.service.attachment;

import java.io.IOException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.control.events.attach.manager.AttachOpEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.attachment.AttachmentInfo;
import kd.bos.mservice.attachment.AttachmentOpType;
import kd.bos.mservice.attachment.IAttachmentManagerService;
import kd.bos.param.ParameterReader;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.util.JSONUtils;

/**
 * 附件管理服务
 */
public class AttachmentManagerService implements IAttachmentManagerService {
	
	private static final Log log = LogFactory.getLog(AttachmentManagerService.class);
	
	/**
	 * Keys read from each service map; a missing key reaches String.valueOf as null and becomes
	 * the text "null".
	 */
	private static final String FACTORY_QUALIFIED_PREFIX = "factoryqualifiedprefix";
	
	private static final String SERVICE_NAME = "servicename";
	
	private static final String APPID = "appid";

	@SuppressWarnings("unchecked")
	@Override
	public List<Map<String, Object>> loadServiceList() {
		// A null parameter map or a blank "managerservice" value yields an empty list, so the
		// dispatch loops do not run.
		Map<String, Object> configs = ParameterReader.loadPublicParameterFromCache();
		if (configs == null) {
			return new ArrayList<>();
		}
		String serviceInfos = (String) configs.get("managerservice");
		if (StringUtils.isBlank(serviceInfos)) {
			return new ArrayList<>();
		}
		log.info("附件管理服务注册全局插件:" + serviceInfos);
		// The value is parsed as one JSON object, so the returned list holds at most one service
		// map.
		Map<String, Object> services = SerializationUtils.fromJsonString(serviceInfos, Map.class);
		List<Map<String, Object>> serviceList = new ArrayList<>();
		serviceList.add(services);
		return serviceList;
	}

	@Override
	public List<AttachmentInfo> beforeSendData(List<AttachmentInfo> infos) {
		// 插件列表
		List<Map<String, Object>> serviceList = loadServiceList();
		// Each service's returned list becomes the input of the next, so services are chained;
		// with no services the input list is returned unchanged.
		for (Map<String, Object> row : serviceList) {
			String factoryQualifiedPrefix = String.valueOf(row.get(FACTORY_QUALIFIED_PREFIX));
			String appId = String.valueOf(row.get(APPID));
			String serviceName = String.valueOf(row.get(SERVICE_NAME));

			// 调用插件处理
			try {
				// Serialization failures are only logged, so they never stop the dispatch.
				log.info("附件服务AttachmentManagerService.beforeSendData前数据 : -----" + JSONUtils.toString(infos));
			} catch (IOException e) {
				log.error(e);
			}
			infos = DispatchServiceHelper.invokeService(factoryQualifiedPrefix, appId, serviceName, "checkAttachPerm",
					new Object[] { infos });
			try {
				log.info("附件服务AttachmentManagerService.beforeSendData后数据 : -----" + JSONUtils.toString(infos));
			} catch (IOException e) {
				log.error(e);
			}
		}
		return infos;
	}

	@Override
	public Map<String, Object> beforeDoOperation(List<AttachmentInfo> infos, AttachmentOpType opType) {
		// 插件列表
		List<Map<String, Object>> serviceList = loadServiceList();
		Map<String, Object> map = new HashMap<>();
		// The result stays enabled unless some service cancels; a later cancel overwrites
		// "cancleMsg", and the loop keeps calling the remaining services after a cancel.
		map.put("enable", true);
		for (Map<String, Object> row : serviceList) {
			String factoryQualifiedPrefix = String.valueOf(row.get(FACTORY_QUALIFIED_PREFIX));
			String appId = String.valueOf(row.get(APPID));
			String serviceName = String.valueOf(row.get(SERVICE_NAME));
			
			// 调用插件处理
			AttachOpEvent event = new AttachOpEvent(opType, infos);
			event = DispatchServiceHelper.invokeService(factoryQualifiedPrefix, appId, serviceName, "checkOpRight",
					new Object[] { event });
			if (event.isCancel()) {
				map.put("enable", false);
				map.put("cancleMsg", event.getCancelMsg());
			}
		}
		
		return map;
	}
	
	@Override
	public void afterDoOperation(List<AttachmentInfo> infos, AttachmentOpType opType) {
		// 插件列表
		List<Map<String, Object>> serviceList = loadServiceList();
		
		// 记录日志
		doLog(infos, opType);
		
		for (Map<String, Object> row : serviceList) {
			String factoryQualifiedPrefix = String.valueOf(row.get(FACTORY_QUALIFIED_PREFIX));
			String appId = String.valueOf(row.get(APPID));
			String serviceName = String.valueOf(row.get(SERVICE_NAME));
			
			// 调用插件处理
	        AttachOpEvent event = new AttachOpEvent(opType, infos);
	        DispatchServiceHelper.invokeService(factoryQualifiedPrefix, appId, serviceName, "afterDoOperation",
					new Object[] { event });
		}
	}
	
	/**
	 * 记录附件操作日志
	 * 
	 * @param infos
	 * @param opType
	 */
	private void doLog(List<AttachmentInfo> infos, AttachmentOpType opType) {
		// 空数据不记录
		if (infos.isEmpty()) {
			// An empty list returns before any ids are reserved or SQL is run.
			return;
		}
		
		String sql = "insert into T_BAS_ATTACHMENT_OPLOG(FID,FATTTYPE,FATTPKID,FATTKEY,FENTITYNUM,FBILLPKID,FUSERID,FCLIENT,FORGID,FOPTYPE,FOPTIME) VALUES (?, ?, ?, ?, ?, ?, ?, ?,?,?,?)";
		// 为每条记录生成id
		long[] ids = DB.genLongIds("T_BAS_ATTACHMENT_OPLOG", infos.size());
		
		int i = 0;
		RequestContext rc = RequestContext.get();
		List<Object[]> insertData = new ArrayList<>(infos.size());
		Date now = new Date();
		for (AttachmentInfo info : infos) {
			// 插入附件日志表T_BAS_ATTACHMENT_OPLOG
			SqlParameter[] params = new SqlParameter[11];
			params[0] = new SqlParameter(":FID", Types.BIGINT, ids[i++]);
			params[1] = new SqlParameter(":FATTTYPE", Types.CHAR, info.getAttSourceType().getValue());
			// Null fields are stored as 0 or an empty string rather than as SQL null.
			params[2] = new SqlParameter(":FATTPKID", Types.BIGINT, info.getAttPkId() == null ? 0 : info.getAttPkId());
			params[3] = new SqlParameter(":FATTKEY", Types.VARCHAR, info.getAttKey() == null ? "" : info.getAttKey());
			params[4] = new SqlParameter(":FENTITYNUM", Types.VARCHAR, info.getEntityNum() == null ? "" : info.getEntityNum());
			params[5] = new SqlParameter(":FBILLPKID", Types.VARCHAR, info.getBillPkId() == null ? "" : info.getBillPkId());
			// A user id that is not numeric throws here, before the batch runs, so no rows for the
			// call are inserted.
			params[6] = new SqlParameter(":FUSERID", Types.BIGINT, Long.parseLong(rc.getUserId()));
			// The client falls back to the request's client when the attachment has none.
			params[7] = new SqlParameter(":FCLIENT", Types.VARCHAR, info.getClient() == null ? rc.getClient() : info.getClient());
	        params[8] = new SqlParameter(":FORGID", Types.BIGINT, rc.getOrgId());
	        params[9] = new SqlParameter(":FOPTYPE", Types.CHAR, opType.getValue());
	        params[10] = new SqlParameter(":FOPTIME", Types.DATE, now);
	        insertData.add(params);
		}
		
        // All rows go to the basedata route in one batch and share the single timestamp taken
        // before the loop.
        DB.executeBatch(DBRoute.basedata, sql, insertData);
	}
	
}
