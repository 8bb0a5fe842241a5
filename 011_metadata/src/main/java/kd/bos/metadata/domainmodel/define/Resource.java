package kd.bos.metadata.domainmodel.define;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * A file of templates a domain model is read from: a resource on the class path for a built-in
 * model, a file beside the .model file for an extension.
 */
public class Resource {

	private String fileName;

	@SimplePropertyAttribute
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
