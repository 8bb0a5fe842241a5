// Stand-in for the platform's WarnMessageConfig: the messages of an early warning schedule and who receives them.
package kd.bos.entity.earlywarn.warnschedule;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.WarnMessageReceiverType;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.WarnMessageSendType;

public class WarnMessageConfig {

	private String title;
	private List<WarnMessageSendType> sendTypes = new ArrayList<>();

	private String singleContent;
	private boolean mergeSendMessage;
	private String mergeContent;
	private List<WarnMessageReceiverType> receiverTypes = new ArrayList<>();

	/** The template of the message about one row. */
	@SimplePropertyAttribute
	public String getSingleContent() {
		return singleContent;
	}

	public void setSingleContent(String singleContent) {
		this.singleContent = singleContent;
	}

	/** Whether one message about all rows is sent. */
	@SimplePropertyAttribute
	public boolean isMergeSendMessage() {
		return mergeSendMessage;
	}

	public void setMergeSendMessage(boolean mergeSendMessage) {
		this.mergeSendMessage = mergeSendMessage;
	}

	@SimplePropertyAttribute
	public String getMergeContent() {
		return mergeContent;
	}

	public void setMergeContent(String mergeContent) {
		this.mergeContent = mergeContent;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = WarnMessageReceiverType.class)
	public List<WarnMessageReceiverType> getReceiverTypes() {
		return receiverTypes;
	}

	public void setReceiverTypes(List<WarnMessageReceiverType> receiverTypes) {
		this.receiverTypes = receiverTypes;
	}

	@SimplePropertyAttribute
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = WarnMessageSendType.class)
	public List<WarnMessageSendType> getSendTypes() {
		return sendTypes;
	}

	public void setSendTypes(List<WarnMessageSendType> sendTypes) {
		this.sendTypes = sendTypes;
	}
}
