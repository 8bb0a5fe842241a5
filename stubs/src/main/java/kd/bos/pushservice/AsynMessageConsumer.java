// Stand-in for the platform's AsynMessageConsumer: hands a message's action ({"actionName", "parameter"} with the parameter's userId) to that user's pages by web-socket push.
package kd.bos.pushservice;

import java.util.Collections;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.api.AsynMessage;
import kd.bos.servicehelper.pushMessage.PushServiceHelper;

public class AsynMessageConsumer {

	@SuppressWarnings("unchecked")
	public void process(AsynMessage message) {
		Map<String, Object> data = SerializationUtils.fromJsonString(message.getBody(), Map.class);
		Map<String, Object> parameter = (Map<String, Object>) data.get("parameter");
		Object userId = parameter == null ? null : parameter.get("userId");
		PushServiceHelper.sendWebSocketAction(String.valueOf(data.get("actionName")), parameter,
				Collections.singletonList(String.valueOf(userId)));
	}
}
