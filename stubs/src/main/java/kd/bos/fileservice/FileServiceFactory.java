// Stand-in for the platform's FileServiceFactory: the attachment and image file stores, folders on this machine.
package kd.bos.fileservice;

import java.io.File;

public class FileServiceFactory {

	private static final FileService ATTACHMENT = new FileService(new File(root(), "attachment"));
	private static final FileService IMAGE = new FileService(new File(root(), "image"));

	private FileServiceFactory() {
	}

	/** The folder of the stores, from the setting "fileserver.rootpath" (a folder under the temp dir by default). */
	private static File root() {
		String root = System.getProperty("fileserver.rootpath");
		return root == null || root.trim().isEmpty() ? new File(System.getProperty("java.io.tmpdir"), "kd-fileserver")
				: new File(root);
	}

	public static FileService getAttachmentFileService() {
		return ATTACHMENT;
	}

	public static FileService getImageFileService() {
		return IMAGE;
	}
}
