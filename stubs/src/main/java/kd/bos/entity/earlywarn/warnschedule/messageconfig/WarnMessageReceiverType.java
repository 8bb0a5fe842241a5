// Stand-in for the platform's WarnMessageReceiverType: one kind of receiver of an early warning's messages, with its receivers.
package kd.bos.entity.earlywarn.warnschedule.messageconfig;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;

public class WarnMessageReceiverType {

	private List<WarnMessageReceiver> receivers = new ArrayList<>();

	@CollectionPropertyAttribute(collectionItemPropertyType = WarnMessageReceiver.class)
	public List<WarnMessageReceiver> getReceivers() {
		return receivers;
	}

	public void setReceivers(List<WarnMessageReceiver> receivers) {
		this.receivers = receivers;
	}
}
