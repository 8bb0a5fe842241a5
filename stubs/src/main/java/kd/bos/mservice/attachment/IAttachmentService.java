// Stand-in for the platform's IAttachmentService: attachment settings, file paths, watermarks and file permission switches.
package kd.bos.mservice.attachment;

import java.util.Map;

public interface IAttachmentService {

	Map<String, Object> getAttachmentInfoById(AttachmentType attachmentType, String pkId);

	String createAttFilePath(String fileName);

	Map<String, Object> getAttSetting();

	Object getAttachmentWaterMark(String formPkId);

	boolean isEncrptyPath();

	boolean isImageEncrptyPath();

	boolean checkFilePermission();

	boolean checkTempFilePermission();
}
