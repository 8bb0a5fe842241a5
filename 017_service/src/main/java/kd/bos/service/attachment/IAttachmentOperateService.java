package kd.bos.service.attachment;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;

/**
 * Keeps the attachments staged on a form (named in the operation's option) once their bills are saved.
 */
public interface IAttachmentOperateService {

	void persistAttachments(OperateOption option, DynamicObject[] successObjs);
}
