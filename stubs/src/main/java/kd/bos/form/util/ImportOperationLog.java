// Stand-in for the platform's ImportOperationLog: writes the business log entry of an import or export of an entity's data.
package kd.bos.form.util;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.ILogService;
import kd.bos.service.ServiceFactory;

public class ImportOperationLog {

	private static final String BOS_IMPORT = "bos-import";

	private static final ImportOperationLog INSTANCE = new ImportOperationLog();

	private ImportOperationLog() {
	}

	public static ImportOperationLog getInstance() {
		return INSTANCE;
	}

	public void createAppLog(String entityNumber, String opName, String opDesc) {
		RequestContext rc = RequestContext.get();
		AppLogInfo logInfo = new AppLogInfo();
		logInfo.setUserID(rc.getCurrUserId());
		MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
		logInfo.setBizAppID(entityType == null ? " " : entityType.getAppId());
		logInfo.setBizObjID(entityNumber);
		logInfo.setOrgID(rc.getOrgId());
		logInfo.setOpTime(new Date());
		logInfo.setClientType(rc.getClient());
		logInfo.setClientIP(rc.getLoginIP());
		logInfo.setOpName(opName);
		logInfo.setOpDescription(opDesc);
		ServiceFactory.getService(ILogService.class).addLog(logInfo);
	}

	/** The logged import and export outcomes: the operation's name and its description, some with a count. */
	public enum OperationEnum {
		EXPORT_LIST_RESULT("引出数据", "ImportOperationLog_0", "按列表引出成功%s条数据。", "ImportOperationLog_1"),
		EXPORT_LIST_FAIL("引出数据", "ImportOperationLog_0", "按列表引出数据失败。", "ImportOperationLog_2"),
		EXPORT_BY_IMPORT_TEMPLATE_RESULT("引出数据", "ImportOperationLog_0", "按引入模板引出成功%s条数据。", "ImportOperationLog_3"),
		EXPORT_BY_IMPORT_TEMPLATE_FAIL("引出数据", "ImportOperationLog_0", "按引入模板引出数据失败。", "ImportOperationLog_4"),
		EXPORT_BY_EXPORT_TEMPLATE_RESULT("引出数据", "ImportOperationLog_0", "按引出模板引出成功%s条数据。", "ImportOperationLog_5"),
		EXPORT_BY_EXPORT_TEMPLATE_FAIL("引出数据", "ImportOperationLog_0", "按引出模板引出数据失败。", "ImportOperationLog_6");

		private final String opName;
		private final String opNameKey;
		private final String opDescFormat;
		private final String opDescKey;

		OperationEnum(String opName, String opNameKey, String opDescFormat, String opDescKey) {
			this.opName = opName;
			this.opNameKey = opNameKey;
			this.opDescFormat = opDescFormat;
			this.opDescKey = opDescKey;
		}

		public String getOpName() {
			return ResManager.loadKDString(opName, opNameKey, BOS_IMPORT, new Object[0]);
		}

		public String getOpDescFormat() {
			return ResManager.loadKDString(opDescFormat, opDescKey, BOS_IMPORT, new Object[0]);
		}
	}
}
