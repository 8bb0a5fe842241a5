// Stand-in for the platform's PermissionParam: the id of a log attachment that also names the app and entity whose rights guard its download.
package kd.bos.svc.util;

public class PermissionParam {

	private PermissionParam() {
	}

	/**
	 * The log's id and entity, the file's kind when given, then the app and entity that guard it,
	 * joined by "@", e.g. "1001@bos_importlog@srcFile@app1@bd_material".
	 */
	public static String genAttacId(String appId, String entityNum, String logEntityNum, Object logPkId,
			String fileType) {
		StringBuilder id = new StringBuilder().append(logPkId).append('@').append(logEntityNum);
		if (fileType != null && !fileType.isEmpty()) {
			id.append('@').append(fileType);
		}
		return id.append('@').append(appId).append('@').append(entityNum).toString();
	}
}
