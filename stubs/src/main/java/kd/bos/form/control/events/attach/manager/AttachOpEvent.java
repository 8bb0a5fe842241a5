// Stand-in for the platform's AttachOpEvent: an operation on attachments handed to the attachment manager plug-ins, which may cancel it with a message.
package kd.bos.form.control.events.attach.manager;

import java.io.Serializable;
import java.util.List;

import kd.bos.mservice.attachment.AttachmentInfo;
import kd.bos.mservice.attachment.AttachmentOpType;

public class AttachOpEvent implements Serializable {

	private static final long serialVersionUID = 1L;

	private final AttachmentOpType opType;
	private final List<AttachmentInfo> infos;
	private boolean cancel;
	private String cancelMsg;

	public AttachOpEvent(AttachmentOpType opType, List<AttachmentInfo> infos) {
		this.opType = opType;
		this.infos = infos;
	}

	public AttachmentOpType getOpType() {
		return opType;
	}

	public List<AttachmentInfo> getInfos() {
		return infos;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	public String getCancelMsg() {
		return cancelMsg;
	}

	public void setCancelMsg(String cancelMsg) {
		this.cancelMsg = cancelMsg;
	}
}
