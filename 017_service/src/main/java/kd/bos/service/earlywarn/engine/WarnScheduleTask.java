/*
 * Runs one schedule in a fixed order: load the schedule and its warning, put the found rows on the
 * shared EarlyWarnContext, log the count, send messages, then run the write-out action. Every step
 * reads and writes the same context, and all log lines go to this instance's EngineLog under the
 * schedule number. Plug-ins are created anew by class name on each run, and the first enabled
 * entry is used. An exception in any step stops the steps after it.
 */
package kd.bos.service.earlywarn.engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.earlywarn.kit.StringTemplateParser;
import kd.bos.entity.earlywarn.warn.EWPlugin;
import kd.bos.entity.earlywarn.warn.EarlyWarnElement;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnDataSource;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnMessageCompiler;
import kd.bos.entity.earlywarn.warnschedule.WarnMessageConfig;
import kd.bos.entity.earlywarn.warnschedule.WarnSchedule;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.WarnMessageReceiver;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.WarnMessageReceiverType;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.WarnMessageSendType;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.WarnMessageSendType.SendType;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.metadata.earlywarn.warn.EarlyWarnReader;
import kd.bos.metadata.earlywarn.warnschedule.WarnScheduleMetadata;
import kd.bos.metadata.earlywarn.warnschedule.WarnScheduleReader;
import kd.bos.notification.NotificationBody;
import kd.bos.notification.NotificationFormInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.earlywarn.engine.action.EngineLog;
import kd.bos.service.earlywarn.engine.action.WriteOutAction;
import kd.bos.servicehelper.earlywarn.WarnScheduleMetaServiceHelper;
import kd.bos.servicehelper.notification.NotificationServiceHelper;

/**
 * One run of an early warning schedule, as the scheduler starts it (parameter "warnScheduleId", or the
 * schedule's "number"): the warning's data source finds the rows of the schedule's condition, its
 * message compiler fills the schedule's message for each row (or the merged message once), each
 * message goes to the schedule's receivers through the message center, and the write-out plug-in
 * gets the rows.
 */
public class WarnScheduleTask extends AbstractTask {

	private static final String BOS_MSERVICE_OPERATION = "bos-mservice-operation";

	/**
	 * One log per task instance, shared by the send step and the write-out action.
	 */
	private final EngineLog log = new EngineLog();

	@Override
	public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {
		Object id = params.get("warnScheduleId");
		// An explicit id wins. Otherwise the number is looked up, and a blank result leaves meta
		// null.
		String scheduleId = id != null ? id.toString() : WarnScheduleMetaServiceHelper.getIdByNumber((String) params.get("number"));
		WarnScheduleMetadata meta = StringUtils.isBlank(scheduleId) ? null : WarnScheduleReader.loadMeta(scheduleId, true);
		if (meta == null) {
			// The message shows the whole params map, so a schedule asked for by number still
			// reports what was requested.
			throw new KDBizException(String.format(ResManager.loadKDString("预警方案【%s】不存在。", "WarnScheduleTask_0",
					BOS_MSERVICE_OPERATION), params));
		}
		WarnSchedule schedule = meta.getWarnSchedule();
		EarlyWarnElement earlyWarn = EarlyWarnReader.loadMeta(schedule.getEarlyWarnId(), true).getWarnElement();
		EarlyWarnContext context = new EarlyWarnContext();
		context.setWarnSchedule(schedule);
		context.setEarlyWarn(earlyWarn);

		IEarlyWarnDataSource dataSource = plugin(earlyWarn.getDataSources());
		String source = earlyWarn.getDataSourceId();
		// The data source builds its own filter from the schedule's condition before fetching; the
		// returned rows are the list every later step reads.
		context.setWarnDataList(dataSource.getData(source,
				dataSource.buildFilter(source, schedule.getWarnCondition().getFilterCondition(), context), context));
		log.logBatch(schedule.getNumber(), String.format(ResManager.loadKDString("找到%s条预警数据。", "WarnScheduleTask_1",
				BOS_MSERVICE_OPERATION), context.getWarnDataList().size()));
		// If sending throws, the exception propagates and the write-out action does not run.
		sendMessages(schedule, plugin(earlyWarn.getMessageCompilers()), context);
		new WriteOutAction().execute(context, log);
	}

	/** To the users the receivers name, or those a field of each row names; through the message center only. */
	private void sendMessages(WarnSchedule schedule, IEarlyWarnMessageCompiler compiler, EarlyWarnContext context) {
		WarnMessageConfig config = schedule.getMessageConfig();
		// Sending happens only when some send type is the message center; no other send type is
		// acted on here.
		boolean toCenter = false;
		for (WarnMessageSendType sendType : config.getSendTypes()) {
			toCenter |= sendType.getSendType() == SendType.MessageCenter;
		}
		// Without rows, nothing is sent, not even a merged message.
		if (!toCenter || context.getWarnDataList().isEmpty()) {
			return;
		}
		if (config.isMergeSendMessage()) {
			String content = compiler.getMergeMessage(config.getMergeContent(), macros(config.getMergeContent()), context);
			// Row is null here, so only receivers given by a fixed id count; receivers given by a
			// field add no one.
			send(schedule, config, content, receivers(config, null));
			return;
		}
		// Macro names are parsed once and reused for every row.
		List<String> fields = macros(config.getSingleContent());
		for (DynamicObject row : context.getWarnDataList()) {
			send(schedule, config, compiler.getSingleMessage(config.getSingleContent(), fields, row, context), receivers(config, row));
		}
	}

	private void send(WarnSchedule schedule, WarnMessageConfig config, String content, List<String> userIds) {
		NotificationBody body = new NotificationBody();
		body.setAppId(schedule.getBizAppId());
		body.setTitle(config.getTitle());
		body.setContent(content);
		NotificationFormInfo message = new NotificationFormInfo();
		message.setNotification(body);
		NotificationServiceHelper.sendNotification(userIds, message);
		// Logs the receiver list with the content, even when the list is empty.
		log.logBatch(schedule.getNumber(), userIds + ": " + content);
	}

	private static List<String> receivers(WarnMessageConfig config, DynamicObject row) {
		List<String> userIds = new ArrayList<>();
		for (WarnMessageReceiverType type : config.getReceiverTypes()) {
			for (WarnMessageReceiver receiver : type.getReceivers()) {
				// A receiver with no field is a fixed user id. One with a field takes that field's
				// value from the row, or null when there is no row.
				Object user = StringUtils.isBlank(receiver.getField()) ? receiver.getId()
						: row == null ? null : row.get(receiver.getField());
				// A base-data reference yields its primary key.
				user = user instanceof DynamicObject ? ((DynamicObject) user).getPkValue() : user;
				// Blank users are skipped, and duplicates are dropped by string value in
				// first-seen order: id 10 from a fixed receiver plus 10 from a row field gives
				// ["10"].
				if (StringUtils.isNotBlank(user) && !userIds.contains(user.toString())) {
					userIds.add(user.toString());
				}
			}
		}
		return userIds;
	}

	/** The names of the macros ("{name}") of the template. */
	private static List<String> macros(String template) {
		if (template == null) {
			return Collections.emptyList();
		}
		List<String> names = new ArrayList<>();
		// The callback only records each macro name; the empty replacement it returns is never
		// used.
		new StringTemplateParser().parse(template, name -> {
			names.add(name);
			return "";
		});
		return names;
	}

	/** A new instance of the first enabled plug-in. */
	@SuppressWarnings("unchecked")
	private static <T> T plugin(List<EWPlugin> plugins) {
		for (EWPlugin plugin : plugins) {
			// Disabled entries and entries without a class name are skipped. The cast to T is
			// unchecked, so a plug-in of the wrong type fails where the result is assigned.
			if (plugin.isEnabled() && StringUtils.isNotBlank(plugin.getClassName())) {
				return (T) TypesContainer.createInstance(plugin.getClassName());
			}
		}
		// Also reached when the list is empty.
		throw new KDBizException(ResManager.loadKDString("预警对象没有启用的插件。", "WarnScheduleTask_2", BOS_MSERVICE_OPERATION));
	}
}
