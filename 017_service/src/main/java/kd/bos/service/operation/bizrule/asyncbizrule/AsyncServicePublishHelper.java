package kd.bos.service.operation.bizrule.asyncbizrule;

import java.util.UUID;

import kd.bos.entity.operate.bizrule.asyncbizrule.AsyncOpBizRuleServiceMsgInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Publishes the requests of asynchronous rule services. No message queue runs beside this program,
 * so a request is handed straight to the consumer of the queue, in this process.
 */
class AsyncServicePublishHelper {

	private static final Log log = LogFactory.getLog(AsyncServicePublishHelper.class);

	private AsyncServicePublishHelper() {
	}

	static void publishMsg(AsyncOpBizRuleServiceMsgInfo msgInfo) {
		String messageId = UUID.randomUUID().toString();
		new AsyncServiceMsgConsumer().onMessage(msgInfo, messageId, false,
				id -> log.info("async service message consumed: " + id));
	}
}
