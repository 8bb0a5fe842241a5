// Stand-in for the platform's FileItem: a file to upload, by name, target path and content.
package kd.bos.fileservice;

import java.io.InputStream;

public class FileItem {

	private String fileName;
	private String path;
	private InputStream inputStream;
	private boolean createNewFileWhenExists;

	public FileItem(String fileName, String path, InputStream inputStream) {
		this.fileName = fileName;
		this.path = path;
		this.inputStream = inputStream;
	}

	public String getFileName() {
		return fileName;
	}

	public String getPath() {
		return path;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public boolean isCreateNewFileWhenExists() {
		return createNewFileWhenExists;
	}

	public void setCreateNewFileWhenExists(boolean createNewFileWhenExists) {
		this.createNewFileWhenExists = createNewFileWhenExists;
	}
}
