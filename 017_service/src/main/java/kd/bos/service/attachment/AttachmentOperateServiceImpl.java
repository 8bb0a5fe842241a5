/*
 * Saves temporary attachments for successfully operated objects, reading two JSON payloads that
 * callers stored as variables on the OperateOption. The panel payload is split by panel key: keys
 * that ShareAttsMsg maps to a non-empty entity id are saved under that entity, and the remaining
 * keys are saved under FormId. The field payload is passed on whole, with its PkId resolved. Each
 * variable is removed once it has been processed.
 */
package kd.bos.service.attachment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.attachment.AttachmentFieldServiceHelper;

/** 附件持久化 */
public class AttachmentOperateServiceImpl implements IAttachmentOperateService {

	/**
	 * Variable names on the OperateOption under which the panel and field JSON payloads arrive.
	 */
	private static final String ATTACHMENT_PANEL = "AttachmentPanel";// 附件面板Tag
	private static final String ATTACHMENT_FIELD = "AttachmentField";// 附件字段Tag

	/** 附件持久化 */
	@Override
	@SuppressWarnings({ "unchecked" })
	public void persistAttachments(OperateOption option, DynamicObject[] successObjs) {

		/*只有存在附件时才需要处理持久化处理*/
		// 1.附件面板
		if (option.containsVariable(ATTACHMENT_PANEL)) {
			String attachmentPanelString = option.getVariableValue(ATTACHMENT_PANEL);
			// The parsed map is expected to hold AttachmentInfo, PkId, AppId and FormId, with
			// ShareAttsMsg optional. A missing PkId, AppId or FormId fails on toString.
			Map<String, Object> attachmentPanel = SerializationUtils.fromJsonString(attachmentPanelString, Map.class);
			// 附件信息
			Map<String, Object> attachmentInfo = (Map<String, Object>) attachmentPanel.get("AttachmentInfo");
			// 单据主键
			Object pkId = attachmentPanel.get("PkId");
			// A PkId of "0" is replaced by the primary key of successObjs[0]. In that case
			// successObjs must be non-empty.
			if ("0".equals(pkId.toString())) {
				pkId = successObjs[0].getPkValue();
			}
			String appId = attachmentPanel.get("AppId").toString();
			String formId = attachmentPanel.get("FormId").toString();
			List<String> attPanelKeys = new ArrayList<String>();
			// 如果共享了附件，先持久化被共享的附件
			if (attachmentPanel.get("ShareAttsMsg") != null) {
				Map<String, Object> shareAttsMsg = (Map<String, Object>) attachmentPanel.get("ShareAttsMsg");
				// Each panel key mapped to an entity id in ShareAttsMsg is saved under that shared
				// entity, with only that key's entry.
				for (Map.Entry<String, Object> entry : attachmentInfo.entrySet()) {
					String attPanelKey = entry.getKey();
					String entityId = (String) shareAttsMsg.get(attPanelKey);
					if (!StringUtils.isEmpty(entityId)) {
						attPanelKeys.add(attPanelKey);
						AttachmentServiceHelper.saveTempAttachments(entityId, pkId, appId, Collections.singletonMap(attPanelKey, entry.getValue()));
					}
				}
			}
			// 删除已被共享的附件，再持久化本单的附件数据
			if (attPanelKeys.size() > 0) {
				for (String attPanelKey : attPanelKeys) {
					attachmentInfo.remove(attPanelKey);
				}
			}
			AttachmentServiceHelper.saveTempAttachments(formId, pkId, appId, attachmentInfo);
			// Removing the variable keeps a later call with the same option from saving these
			// attachments again.
			option.removeVariable(ATTACHMENT_PANEL);
		}

		// 2.附件字段
		if (option.containsVariable(ATTACHMENT_FIELD)) {
			String attachmentFieldString = option.getVariableValue(ATTACHMENT_FIELD);
			Map<String, Object> attachmentField = SerializationUtils.fromJsonString(attachmentFieldString, Map.class);
			Object pkId = attachmentField.get("PkId");
			if ("0".equals(pkId.toString())) {
				pkId = successObjs[0].getPkValue();
			}
			// The resolved key is written back into the map before it is serialized again, so the
			// helper receives the real primary key instead of "0".
			attachmentField.put("PkId", pkId);
			AttachmentFieldServiceHelper.saveTempAttachments(SerializationUtils.toJsonString(attachmentField));
			option.removeVariable(ATTACHMENT_FIELD);
		}

	}

}
