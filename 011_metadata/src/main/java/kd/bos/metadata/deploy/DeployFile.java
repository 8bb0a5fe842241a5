package kd.bos.metadata.deploy;

/**
 * A file of a deployment package: its name (the metadata number with the kind's extension, e.g.
 * "abc.dym", "abc.zh_CN.dymx") and its XML content.
 */
public class DeployFile {

	private final String fileName;
	private final String fileContent;
	private String modelType;

	public DeployFile(String fileName, String fileContent) {
		this.fileName = fileName;
		this.fileContent = fileContent;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFileContent() {
		return fileContent;
	}

	/**
	 * Model type of the form the file holds; null for other kinds.
	 */
	public String getModelType() {
		return modelType;
	}

	public void setModelType(String modelType) {
		this.modelType = modelType;
	}
}
