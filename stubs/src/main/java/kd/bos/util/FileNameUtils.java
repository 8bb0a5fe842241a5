// Stand-in for the platform's FileNameUtils: the path of an attachment or export file, its parts (tenant, account, owner, file) joined by "/".
package kd.bos.util;

public class FileNameUtils {

	private FileNameUtils() {
	}

	/** "/" followed by the parts joined by "/", e.g. "/t1/a1/ABC/x.png". */
	public static String getAttachmentFileName(Object... parts) {
		StringBuilder path = new StringBuilder();
		for (Object part : parts) {
			path.append('/').append(part);
		}
		return path.toString();
	}

	/** The path of an exported file: under "export", then tenant, account, app, form and file. */
	public static String getExportFileName(String tenantId, String accountId, String appId, String formName,
			String fileName) {
		return getAttachmentFileName("export", tenantId, accountId, appId, formName, fileName);
	}
}
