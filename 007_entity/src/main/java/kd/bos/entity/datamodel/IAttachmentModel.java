package kd.bos.entity.datamodel;

import java.util.List;
import java.util.Map;

/**
 * 附件面板模型: keeps the attachments of attachment panels: the saved attachments of a record, and
 * the ones uploaded to a page and not saved yet.
 */
public interface IAttachmentModel {

	/**
	 * The saved attachments of the panel for the record of the model.
	 */
	List<Map<String, Object>> getData(IDataModel model, String panelKey, String entityId, boolean isMobile);

	/**
	 * The page's cache of unsaved attachments with these ones added for the panel, as JSON text.
	 */
	String getCacheJsonString(String panelKey, List<Map<String, Object>> attachs, String cacheJsonString);

	void remove(IDataModel model, Map<String, Object> attach, String entityId);

	void mark(String uid, String description);

	void rename(String uid, String name);

	/**
	 * The special characters of the name that a file name may not hold; blank when none.
	 */
	String checkSpeSymbol(String name);

	/**
	 * The preview address of a file still in the temporary file store.
	 */
	String getTempFilePreviewUrl(String url);
}
