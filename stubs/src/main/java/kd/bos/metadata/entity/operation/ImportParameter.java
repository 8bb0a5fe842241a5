// Stand-in for the platform's ImportParameter: the plug-ins and preset files of an import operation.
package kd.bos.metadata.entity.operation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class ImportParameter extends OperationParameter {
	private String plugins;
	private List<ImportPreInsFile> preInsFiles = new ArrayList<>();

	@SimplePropertyAttribute
	public String getPlugins() {
		return plugins;
	}

	public void setPlugins(String plugins) {
		this.plugins = plugins;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = ImportPreInsFile.class)
	public List<ImportPreInsFile> getPreInsFiles() {
		return preInsFiles;
	}

	public void setPreInsFiles(List<ImportPreInsFile> preInsFiles) {
		this.preInsFiles = preInsFiles;
	}
}
