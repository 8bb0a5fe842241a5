// Stand-in for the platform's OpenFormParameter: the form an open-form operation shows and how.
package kd.bos.metadata.entity.operation;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class OpenFormParameter extends OperationParameter {
	private String form;
	private String modelType;
	private String showType;
	private String targetKey;

	@SimplePropertyAttribute
	public String getForm() {
		return form;
	}

	public void setForm(String form) {
		this.form = form;
	}

	@SimplePropertyAttribute
	public String getModelType() {
		return modelType;
	}

	public void setModelType(String modelType) {
		this.modelType = modelType;
	}

	@SimplePropertyAttribute
	public String getShowType() {
		return showType;
	}

	public void setShowType(String showType) {
		this.showType = showType;
	}

	@SimplePropertyAttribute
	public String getTargetKey() {
		return targetKey;
	}

	public void setTargetKey(String targetKey) {
		this.targetKey = targetKey;
	}
}
