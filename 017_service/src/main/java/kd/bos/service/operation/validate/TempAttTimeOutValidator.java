/*
 * Reports temporary attachments that have expired before the operation proceeds. Two option
 * variables are checked independently: "AttachmentField", whose JSON gives a page id for which the
 * attachment helper returns expired attachments, and "AttachmentPanel", whose JSON lists
 * attachments per panel whose temporary urls are looked up in the temp file cache. Every expired
 * file name is appended to one message, which is added with the AttTimeout error code, and only to
 * the first record.
 */
package kd.bos.service.operation.validate;

import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ValidataErrorCode;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.attachment.AttachmentFieldServiceHelper;

/**
 * 校验临时附件是否已超时
 */
public class TempAttTimeOutValidator extends AbstractValidator{

	@Override
	public void validate() {
		// Empty input returns at once, since the error is attached to the first record.
		if(!(getDataEntities().length > 0)) {
			return;
		}
        // Boolean.getBoolean reads a JVM system property, so setting
        // op.tempattvalidator.disable=true turns this validator off for the whole process.
        if (Boolean.getBoolean("op.tempattvalidator.disable")) {
            return;
        }
		ExtendedDataEntity entity = getDataEntities()[0];
		Boolean hasTimeoutAtt = false;
		// 拼接超时临时附件提示信息
		StringBuilder timeoutMessage = new StringBuilder(
				ResManager.loadKDString("临时附件已超时，请重新上传以下文件:\r\n", "TempAttTimeOutValidator_0", "bos-mservice-operation", new Object[0]));
		if (getOption().containsVariable("AttachmentField")) {
			// 获取AttachmentField
			String attachmentFieldString = getOption().getVariableValue("AttachmentField");
			Map<String, Object> attachmentField = (Map<String, Object>) SerializationUtils.fromJsonString(attachmentFieldString, Map.class);
			String pageId = attachmentField.get("PageId").toString();
			List<DynamicObject> timeOutAttList = AttachmentFieldServiceHelper.getTimeOutAttList(pageId);
			if (!CollectionUtils.isEmpty(timeOutAttList)) {
				for (DynamicObject attDynamicObj : timeOutAttList) {
					timeoutMessage.append(attDynamicObj.getLocaleString("name").getLocaleValue() + "\r\n");
					hasTimeoutAtt = true;
				}
			}
		} 
		if (getOption().containsVariable("AttachmentPanel")) {
			// 获取AttachmentPanel
			String attachmentPanelString = getOption().getVariableValue("AttachmentPanel");
			Map<String, Object> attachmentPanel = (Map<String, Object>) SerializationUtils.fromJsonString(attachmentPanelString, Map.class);
			// "AttachmentInfo" maps each panel key to a list of attachment maps that carry "url"
			// and "name".
			Map<String, Object> attachmentInfo = (Map<String, Object>) attachmentPanel.get("AttachmentInfo");
			for (Map.Entry<String, Object> info : attachmentInfo.entrySet()) {
				List<Map<String, Object>> attachments = (List<Map<String, Object>>) info.getValue();
				for (Map<String, Object> attach : attachments) {
					String tempUrl = (String) attach.get("url");
					// Only urls containing "configKey" are treated as temporary files; blank urls
					// and any others are skipped.
					if (StringUtils.isNotBlank(tempUrl) && tempUrl.contains("configKey")) {
						TempFileCache downLoad = CacheFactory.getCommonCacheFactory().getTempFileCache();
						// A temporary url that is no longer in the cache counts as expired, and
						// its name is added on its own line.
						if (!downLoad.exists(tempUrl)) {
							timeoutMessage.append(attach.get("name") + "\r\n");
							hasTimeoutAtt = true;
						}
					}
				}
			}
		}

		// Nothing is reported when neither source found an expired file.
		if (hasTimeoutAtt) {
			entity.setValidataErrorCode(ValidataErrorCode.AttTimeout);
			addErrorMessage(entity, timeoutMessage.toString());
		}
	}

}
