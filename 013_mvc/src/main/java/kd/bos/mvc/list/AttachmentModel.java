package kd.bos.mvc.list;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.entity.datamodel.IAttachmentModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.servicehelper.AttachmentServiceHelper;

/**
 * The attachment-panel model of a form: the panel's attachments of the record, kept through the
 * attachment service helper.
 */
public class AttachmentModel implements IAttachmentModel {

	@Override
	public List<Map<String, Object>> getData(IDataModel model, String panelKey, String entityId, boolean isMobile) {
		return AttachmentServiceHelper.getAttachments(getEntityId(model, entityId), getPkId(model), panelKey);
	}

	@Override
	public String getCacheJsonString(String panelKey, List<Map<String, Object>> attachs, String cacheJsonString) {
		return AttachmentServiceHelper.getCacheJsonString(panelKey, attachs, cacheJsonString);
	}

	@Override
	public void remove(IDataModel model, Map<String, Object> attach, String entityId) {
		AttachmentServiceHelper.remove(getEntityId(model, entityId), getPkId(model), attach.get("uid"));
	}

	@Override
	public void mark(String uid, String description) {
		AttachmentServiceHelper.mark(uid, description);
	}

	@Override
	public void rename(String uid, String name) {
		AttachmentServiceHelper.rename(uid, name);
	}

	@Override
	public String checkSpeSymbol(String name) {
		return AttachmentServiceHelper.checkSpeSymbol(name);
	}

	/**
	 * The preview address is the download address of the file with download.do turned into
	 * preview.do.
	 */
	@Override
	public String getTempFilePreviewUrl(String url) {
		return url == null ? null : url.replace("download.do", "preview.do");
	}

	/**
	 * The entity that the panel's attachments are kept under: the one the panel shares them with, else the model's
	 * own, as the save keeps them.
	 */
	private static String getEntityId(IDataModel model, String entityId) {
		return entityId == null || entityId.isEmpty() ? model.getDataEntityType().getName() : entityId;
	}

	private static Object getPkId(IDataModel model) {
		ISimpleProperty pk = model.getDataEntityType().getPrimaryKey();
		return pk == null ? null : model.getDataEntity().get(pk);
	}
}
