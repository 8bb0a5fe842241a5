package kd.bos.entity.operate;

import kd.bos.bill.OperationStatus;

/**
 * Attachment view: opens the bill's attachment panel to be read only.
 */
public class AttachmentView extends Attachment {

	@Override
	protected OperationStatus getPanelStatus() {
		return OperationStatus.VIEW;
	}
}
