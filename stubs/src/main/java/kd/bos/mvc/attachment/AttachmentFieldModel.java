// Stand-in for the platform's AttachmentFieldModel: the attachment-field model of a form, kept through the attachment field service helper.
package kd.bos.mvc.attachment;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IAttachmentFieldModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.attachment.AttachmentFieldServiceHelper;

public class AttachmentFieldModel implements IAttachmentFieldModel {

	@Override
	public List<DynamicObject> saveAttachments(IDataModel model, String pageId, String entityNum, List<Map<String, Object>> attachs) {
		return AttachmentFieldServiceHelper.saveAttachments(entityNum, pageId, attachs);
	}

	@Override
	public void deleteAttachments(String entityNum, String tableName, Map<String, Object> attachment) {
		AttachmentFieldServiceHelper.removeAttachments(entityNum, tableName, attachment);
	}

	@Override
	public void mark(String uid, LocaleString description) {
		AttachmentFieldServiceHelper.saveMark(uid, description);
	}

	@Override
	public void rename(String uid, String name) {
		AttachmentFieldServiceHelper.rename(uid, name);
	}

	@Override
	public String checkSpeSymbol(String name) {
		return AttachmentServiceHelper.checkSpeSymbol(name);
	}

	@Override
	public boolean ablePreView(String type) {
		return AttachmentFieldServiceHelper.ablePreView(type);
	}

	/** The preview address is the download address of the file with download.do turned into preview.do. */
	@Override
	public String getTempFilePreviewUrl(String url) {
		return url == null ? null : url.replace("download.do", "preview.do");
	}
}
