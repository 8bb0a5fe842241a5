// Stand-in for the platform's JsParameter: the script a run-script operation runs.
package kd.bos.metadata.entity.operation;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class JsParameter extends OperationParameter {
	private String jsCode;

	@SimplePropertyAttribute
	public String getJsCode() {
		return jsCode;
	}

	public void setJsCode(String jsCode) {
		this.jsCode = jsCode;
	}
}
