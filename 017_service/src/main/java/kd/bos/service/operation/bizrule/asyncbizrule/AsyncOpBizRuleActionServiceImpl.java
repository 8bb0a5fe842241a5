/*
 * Handles asynchronous business-rule messages that arrive as Base64-serialized strings.
 * setAsyncLogID makes sure each bill in the message has a row in bos_log_asyncop and stores that
 * row's ID in the bill's parameter. It then returns the message re-serialized, so callers must
 * pass on the returned string to keep the IDs. publishMsg hands a message to the publish helper.
 * execute builds the service class named in the message by reflection and runs it for one
 * parameter.
 */
package kd.bos.service.operation.bizrule.asyncbizrule;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.bizrule.asyncbizrule.AbstractAsyncMService;
import kd.bos.entity.operate.bizrule.asyncbizrule.AsyncOpBizRuleServiceMsgInfo;
import kd.bos.entity.operate.bizrule.asyncbizrule.AsyncServiceParam;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.AsyncOpBizRuleActionService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/***
 * <p>业务规则异步服务实现类，实现<code>AsyncOpBizRuleActionService</code>接口</p>
 *
 */
public class AsyncOpBizRuleActionServiceImpl implements AsyncOpBizRuleActionService {
	
	private static final String ASYNC_STATUS = "asyncstatus";

	/***
	 * 为每个异步参数设置日志表记录ID：不存在则新增，存在则重置状态
	 *
	 * @param serviceMessageInfoSer 消息内容
	 * @return 设置日志ID后重新序列化的消息内容
	 */
	public String setAsyncLogID(String serviceMessageInfoSer) {
		AsyncOpBizRuleServiceMsgInfo msgInfo = (AsyncOpBizRuleServiceMsgInfo) SerializationUtils
				.deSerializeFromBase64(serviceMessageInfoSer);

		// requiresNew gives the log writes their own transaction, committed or rolled back apart
		// from any caller transaction. Any throwable marks it for rollback and is rethrown.
		try (TXHandle h = TX.requiresNew()) {
			try {
				setAsyncLogID(msgInfo);
			} catch (Throwable e) {
				h.markRollback();
				throw e;
			}
		}

		// The message is serialized again only after the transaction closes, and it now carries
		// the log IDs set on each parameter.
		serviceMessageInfoSer = SerializationUtils.serializeToBase64(msgInfo);

		return serviceMessageInfoSer;
	}

	/***
	 * 发布异步业务规则消息
	 *
	 * @param serviceMessageInfoSer 消息内容
	 */
	public void publishMsg(String serviceMessageInfoSer) {
		AsyncOpBizRuleServiceMsgInfo msgInfo = (AsyncOpBizRuleServiceMsgInfo) SerializationUtils
				.deSerializeFromBase64(serviceMessageInfoSer);
		AsyncServicePublishHelper.publishMsg(msgInfo);
	}

	/***
	 * 反序列化消息与参数，创建并执行异步服务
	 *
	 * @param serviceMessageInfoSer 消息内容
	 * @param asyncParamSer 异步参数
	 */
	public void execute(String serviceMessageInfoSer, String asyncParamSer) {
		// Any checked or runtime failure, including a service class that cannot be found or
		// instantiated, is rethrown as a RuntimeException with the same message and cause.
		try {
			AsyncOpBizRuleServiceMsgInfo msgInfo = (AsyncOpBizRuleServiceMsgInfo) SerializationUtils
					.deSerializeFromBase64(serviceMessageInfoSer);

			AsyncServiceParam asyncParam = (AsyncServiceParam) SerializationUtils.deSerializeFromBase64(asyncParamSer);

			AbstractAsyncMService asyncMService = createAsyncMService(msgInfo, asyncParam);

			asyncMService.execute();
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}
	
	private void setAsyncLogID(AsyncOpBizRuleServiceMsgInfo msgInfo) {
		// Bill IDs are converted to strings so they match the string billid stored in the log
		// rows.
		List<String> asycBillIds = new ArrayList<>(msgInfo.getAsycParams().size());
		for (AsyncServiceParam asycParam : msgInfo.getAsycParams()) {
			asycBillIds.add(asycParam.getBillID().toString());
		}
		
		// An existing log row is reused only if its bill, entity, operator and rule key all match
		// this message.
		QFilter logFilter = new QFilter("billid", "in", asycBillIds);
		logFilter.and("entity", "=", msgInfo.getEntity());
		logFilter.and("operator", "=", msgInfo.getOperator());
		logFilter.and("oprulekey", "=", msgInfo.getOpRuleKey());

		Map<String, DynamicObject> billLogMap = new HashMap<>(msgInfo.getAsycParams().size());
		
		DynamicObject[] logDycs = BusinessDataServiceHelper.load("bos_log_asyncop",
				"id,billid,success,consume", new QFilter[] { logFilter });
		
		// If two loaded rows share a billid, the one loaded later replaces the earlier one in the
		// map.
		for(DynamicObject logDyc: logDycs) {
			billLogMap.put(logDyc.getString("billid"), logDyc);
		}
		
		List<DynamicObject> newLogDycs = new ArrayList<>(msgInfo.getAsycParams().size() - billLogMap.size());

		for (AsyncServiceParam asycParam : msgInfo.getAsycParams()) {
			DynamicObject logDyc = billLogMap.get(asycParam.getBillID().toString());
			
			// A logID of 0 marks a bill without a matching row. A null primary key on a loaded row
			// is also treated as new.
			Long logID = 0L;
			
			if(logDyc != null) {
				logID = (Long)logDyc.getPkValue();
			} 
			if(logID == null || logID.equals(0L)) {
				// A new ID is taken from the log table's sequence before the row is saved, so the
				// parameter can carry it immediately.
				logID = DB.genLongId("bos_log_asyncop");
				
				DynamicObject newLogDyc = createLogDyc(msgInfo, asycParam);
				
				newLogDyc.set("id", logID);
				newLogDycs.add(newLogDyc);
				
				asycParam.setLogID(logID);

			} else {
				asycParam.setLogID(logID);
				// A rerun for the same bill reuses the old row and ID, resetting success and
				// consume to false.
				logDyc.set("success", Boolean.FALSE);
				logDyc.set("consume", Boolean.FALSE);
			}
		}
		
		// New rows are inserted first. Then every loaded row is saved, which persists the resets
		// made above.
		SaveServiceHelper.save(newLogDycs.toArray(new DynamicObject[0]));
		SaveServiceHelper.save(logDycs);
	}
	
	private DynamicObject createLogDyc(AsyncOpBizRuleServiceMsgInfo msgInfo, AsyncServiceParam param) {
		DynamicObject logDyc = BusinessDataServiceHelper.newDynamicObject("bos_log_asyncop");
		
		logDyc.set("entity", msgInfo.getEntity());
		logDyc.set("billid", param.getBillID().toString());
		logDyc.set("billno", param.getBillNo());
		logDyc.set("exetime", new Date());
		logDyc.set("operator", msgInfo.getOperator());
		logDyc.set("operatorname", msgInfo.getOperatorName());
		logDyc.set("oprulekey", msgInfo.getOpRuleKey());
		logDyc.set("oprulename", msgInfo.getOpRuleName());
		logDyc.set("org", Long.valueOf(param.getOrgID()));
		logDyc.set("success", Boolean.FALSE);
		logDyc.set("consume", Boolean.FALSE);
		
		return logDyc;
	}
	
	private AbstractAsyncMService createAsyncMService(AsyncOpBizRuleServiceMsgInfo msgInfo, AsyncServiceParam param)
			throws ClassNotFoundException, IllegalAccessException, InstantiationException {
		
		// The class named in the message must extend AbstractAsyncMService and have an accessible
		// no-argument constructor. Otherwise these reflective calls throw, and execute wraps the
		// exception.
		Class<AbstractAsyncMService> asyncMServiceClass = (Class<AbstractAsyncMService>) Class
				.forName(msgInfo.getServiceClassName());
		AbstractAsyncMService asyncMService = asyncMServiceClass.newInstance();
		asyncMService.setBillID(param.getBillID());
		asyncMService.setCustomParamMap(param.getServiceParam());
		asyncMService.setOperateOption(msgInfo.getOperateOption());
		return asyncMService;
	}
}
