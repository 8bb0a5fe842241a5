// Stand-in for the platform's DefValueDesign: a field default given by a function (its type and parameter).
package kd.bos.metadata.entity.fielddefvalue;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class DefValueDesign {

	private String funcType;
	private String funcParameter;

	@SimplePropertyAttribute
	public String getFuncType() {
		return funcType;
	}

	public void setFuncType(String funcType) {
		this.funcType = funcType;
	}

	@SimplePropertyAttribute
	public String getFuncParameter() {
		return funcParameter;
	}

	public void setFuncParameter(String funcParameter) {
		this.funcParameter = funcParameter;
	}
}
