// Stand-in for the platform's ImportPreInsFile: one preset file of an import operation.
package kd.bos.metadata.entity.operation;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class ImportPreInsFile {
	private String preInsFile;
	private boolean enabled;

	@SimplePropertyAttribute
	public String getPreInsFile() {
		return preInsFile;
	}

	public void setPreInsFile(String preInsFile) {
		this.preInsFile = preInsFile;
	}

	@SimplePropertyAttribute
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public ImportPreInsFile() {
	}

	public ImportPreInsFile(String preInsFile, boolean enabled) {
		this.preInsFile = preInsFile;
		this.enabled = enabled;
	}
}
