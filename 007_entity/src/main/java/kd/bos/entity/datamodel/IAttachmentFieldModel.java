package kd.bos.entity.datamodel;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;

/**
 * 附件字段模型: keeps the attachments of attachment fields: saves uploaded files as attachment rows,
 * renames, describes and deletes them, and tells which files can be previewed.
 */
public interface IAttachmentFieldModel {

	/**
	 * Saves the uploaded files of a page as attachment rows of the entity, and returns the rows.
	 */
	List<DynamicObject> saveAttachments(IDataModel model, String pageId, String entityNum, List<Map<String, Object>> attachs);

	/**
	 * Deletes the attachment (a map with its "uid") of the entity; the table is the field's table when known.
	 */
	void deleteAttachments(String entityNum, String tableName, Map<String, Object> attachment);

	void mark(String uid, LocaleString description);

	void rename(String uid, String name);

	/**
	 * The special characters of the name that a file name may not hold; blank when none.
	 */
	String checkSpeSymbol(String name);

	/**
	 * Whether files of the type (the extension) can be previewed.
	 */
	boolean ablePreView(String type);

	/**
	 * The preview address of a file still in the temporary file store.
	 */
	String getTempFilePreviewUrl(String url);
}
