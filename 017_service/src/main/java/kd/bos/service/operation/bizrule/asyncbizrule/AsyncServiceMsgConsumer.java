/*
 * Consumes a queued message that asks for an asynchronous business-rule service to run on a list
 * of bills, and runs it bill by bill. For each bill it takes a distributed lock keyed by entity
 * number plus bill number, then invokes the app's remote action service inside a new transaction.
 * The outcome is written onto an in-memory async log record loaded by the bill's log ID. On
 * failure the record gets the serialized call parameters and the error text. On success, if the
 * bill has no other failed log, the bill's async status is set to finished. The log is saved only
 * after the transactions close, so a rollback does not discard it.
 */
package kd.bos.service.operation.bizrule.asyncbizrule;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.entity.operate.bizrule.asyncbizrule.AsyncOpBizRuleServiceMsgInfo;
import kd.bos.entity.operate.bizrule.asyncbizrule.AsyncServiceParam;
import kd.bos.entity.operate.bizrule.asyncbizrule.enums.AsyncStatusEnum;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class AsyncServiceMsgConsumer implements MessageConsumer {

	private static final Log logger = LogFactory.getLog(AsyncServiceMsgConsumer.class);

	/**
	 * Field key of the bill's async status, both loaded and written in setBillAsyncFinished.
	 */
	private static final String ASYNC_STATUS = "asyncstatus";

	@Override
	public void onMessage(Object message, String messageId, boolean resend, MessageAcker acker) {
		try {
			// A message of any other type throws ClassCastException, which lands in the outer
			// catch and is only logged.
			AsyncOpBizRuleServiceMsgInfo msgInfo = (AsyncOpBizRuleServiceMsgInfo) message;
			logger.info("kd.bos.service.operation.bizrule.asyncbizrule.AsyncServiceMsgConsumer.onMessage-开始消费消息,消息对象为：" + msgInfo
					+ new Date());
			// 读取每张单据的异步服务参数
			List<AsyncServiceParam> params = msgInfo.getAsycParams();
			// The catch sits outside the loop, so an exception escaping for one bill skips all
			// later bills in the message. The lock is released by try-with-resources after each
			// call, so two messages for the same bill run one after the other.
			for (AsyncServiceParam param : params) {
				// 对某一张单据上锁
				try (DLock dlock = DLock.create(msgInfo.getEntity() + param.getBillNo(), "异步服务单据分布式锁")) {
					// 加锁
					dlock.lock();
					// 调用异步服务
					invokeAsyncService(msgInfo, param);
				}
			}
			logger.info(
					"kd.bos.service.operation.bizrule.asyncbizrule.AsyncServiceMsgConsumer.onMessage-完成消费消息" + new Date());
		} catch (Exception ex) {
			logger.info("kd.bos.service.operation.bizrule.asyncbizrule.AsyncServiceMsgConsumer.onMessage-消息消费异常" + ex.getMessage()
					+ new Date());
		} finally {
			// Acknowledged in finally, so the message is acked whether processing finished or
			// threw.
			acker.ack(messageId);
		}
	}

	/**
	 * 执行异步服务
	 */
	private void invokeAsyncService(AsyncOpBizRuleServiceMsgInfo msgInfo, AsyncServiceParam param) {
		// 将执行结果记入日志
		DynamicObject logDyc = null;
		// 事务1：调用异步服务，并将结果记录到日志对象内
		try (TXHandle txHandle = TX.requiresNew()) {
			// Anything thrown here, including from setBillAsyncFinished, marks the log failed and
			// rolls back this outer transaction, undoing any status change.
			try {
				// 开始日志
				logDyc = startLog(param); // 暂不入库
				// The remote call gets its own nested transaction, so a failure rolls back only
				// its work. Control then falls through to the success check, which now sees false.
				try (TXHandle logTxHandle = TX.requiresNew()) {
					try {
						logger.info(
								"开始执行：" + msgInfo.getServiceClassName() + ".execute(), 执行开始时间：" + new Date());
						long start = System.currentTimeMillis();

						// Both arguments are passed to the remote service as Base64 strings, not
						// as objects.
						String serviceMessageInfoSer = SerializationUtils.serializeToBase64(msgInfo);
						String asyncParamSer = SerializationUtils.serializeToBase64(param);
						DispatchServiceHelper.invokeBOSService(msgInfo.getAppId(), "AsyncOpBizRuleActionService",
								"execute", new Object[] { serviceMessageInfoSer, asyncParamSer });

						long end = System.currentTimeMillis();
						logger.info("完成执行：" + msgInfo.getServiceClassName() + ".execute(), 执行结束时间：" + new Date()
								+ "，共耗时：" + (end - start) + "ms");

					} catch (Exception ex) {
						String errorMsg = getErrorMsg(ex);
						recordErrorLog(logDyc, errorMsg, msgInfo, param);
						logTxHandle.markRollback();
					}
				}

				// success is still true from startLog unless recordErrorLog cleared it after the
				// remote call failed.
				if (logDyc.getBoolean("success")) {
					// 如果当前单据不存在其它执行失败的日志，即将单据异步状态设置为finished
					setBillAsyncFinished(msgInfo, param, logDyc.getPkValue());
				}
			} catch (Exception ex) {
				// 将错误信息记入内存中的日志对象，待事务结束后入库
				String errorMsg = getErrorMsg(ex);
				recordErrorLog(logDyc, errorMsg, msgInfo, param);
				txHandle.markRollback();
				logger.info("kd.bos.service.operation.bizrule.asyncbizrule.AsyncServiceMsgConsumer.invokeAsyncService-消息消费异常"
						+ ex.getMessage() + new Date());
				logger.error(ex);
			}
		}

		// 事务结束后将日志入库
		if (logDyc != null) {
			// Saved outside both transactions, so the failure details persist even when they were
			// rolled back.
			SaveServiceHelper.save(new DynamicObject[] { logDyc });
		}
	}

	/**
	 * 设置为已处理
	 */
	private void setBillAsyncFinished(AsyncOpBizRuleServiceMsgInfo msgInfo, AsyncServiceParam param, Object logID) {
		// 如果当前单据不存在其它执行失败的日志，即将单据异步状态设置为finished
		// 判断当前单据是否存在失败的异步日志
		QFilter logf = new QFilter("entity", "=", msgInfo.getEntity());
		logf.and(new QFilter("billid", "=", param.getBillID().toString()));
		logf.and(new QFilter("operator", "=", msgInfo.getOperator()));
		logf.and(new QFilter("success", "=", Boolean.FALSE));
		// Excludes the current log, whose stored row may still hold an earlier failed result, so
		// only other failures block the finished status.
		logf.and(new QFilter("id", "<>", logID));
		boolean hasFailLog = QueryServiceHelper.exists("bos_log_asyncop", logf.toArray());
		if (!hasFailLog) {
			// Loads only the status field. If the bill no longer exists, the array is empty and
			// nothing is changed.
			DynamicObject[] billDycs = BusinessDataServiceHelper.load(msgInfo.getEntity(), ASYNC_STATUS,
					new QFilter[] { new QFilter("id", "=", param.getBillID()) });
			for (DynamicObject billDyc : billDycs) {
				billDyc.set(ASYNC_STATUS, AsyncStatusEnum.FINISHED.getValue());
			}
			SaveServiceHelper.save(billDycs);
		}
	}

	private Map<String, Object> getMserviceParamMap(AsyncOpBizRuleServiceMsgInfo msgInfo, AsyncServiceParam param) {
		// Builds the parameter map that recordErrorLog serializes into param_tag, holding what was
		// needed to make the call.
		Map<String, Object> paramMap = new HashMap<String, Object>(4);
		paramMap.put("appid", msgInfo.getAppId());
		paramMap.put("serviceclassname", msgInfo.getServiceClassName());
		paramMap.put("serviceparam", param.getServiceParam());
		paramMap.put("operateoption", msgInfo.getOperateOption());
		return paramMap;
	}

	/**
	 * 每次执行之前，记录开始日志
	 */
	private DynamicObject startLog(AsyncServiceParam param) {
		String[] selects = new String[] { "success", "consume", "param", "log",
				"exetime", "user", "param_tag", "log_tag" };
		// The log row must already exist under param's log ID. The object is changed in memory
		// only, and invokeAsyncService saves it.
		DynamicObject logDyc = BusinessDataServiceHelper.loadSingle(param.getLogID(), "bos_log_asyncop",
				StringUtils.join(selects, ','));
		// Starts optimistic: success true and the tag fields cleared, so results left from a
		// previous run are overwritten.
		logDyc.set("success", Boolean.TRUE);
		logDyc.set("consume", Boolean.TRUE);
		logDyc.set("exetime", new Date());
		logDyc.set("param_tag", "");
		logDyc.set("log_tag", "");
		logDyc.set("user", RequestContext.get().getUserId());
		return logDyc;
	}

	/**
	 * 执行异常时，更新异步日志，记录错误信息
	 */
	private void recordErrorLog(DynamicObject logDyc, String errorMsg, AsyncOpBizRuleServiceMsgInfo msgInfo,
			AsyncServiceParam param) {
		Map<String, Object> paramMap = getMserviceParamMap(msgInfo, param);
		// The map is stored as a Base64 string, and the error text goes into log_tag.
		String paramMapSer = SerializationUtils.serializeToBase64(paramMap);
		logDyc.set("param_tag", paramMapSer);
		logDyc.set("success", Boolean.FALSE);
		logDyc.set("log_tag", errorMsg);
	}

	/**
	 * 获取错误堆栈
	 */
	private String getErrorMsg(Exception exception) {
		// A KDBizException with a message yields just that message. Any other exception, or one
		// with a null message, yields its full stack trace.
		if (exception instanceof KDBizException) {
			if (exception.getMessage() != null) {
				return exception.getMessage();
			}
		}
		try (StringWriter sw = new StringWriter()) {
			try (PrintWriter pw = new PrintWriter(sw)) {
				exception.printStackTrace(pw);
				pw.flush();
				return sw.toString();
			}
		} catch (IOException ex) {
			// Closing a StringWriter declares IOException, so it is wrapped to keep this method
			// free of checked exceptions.
			throw new RuntimeException(ex);
		}
	}
}
