// Stand-in for the platform's CheckDimObjParam: one object of a batch permission check, by its dimension values.
package kd.bos.permission.model;

import java.io.Serializable;

public class CheckDimObjParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private Object id;
	private Long dimensionOrg;
	private Long assistDimensionOrg;

	public void setId(Object id) {
		this.id = id;
	}

	public Long getDimensionOrg() {
		return dimensionOrg;
	}

	public void setDimensionOrg(Long dimensionOrg) {
		this.dimensionOrg = dimensionOrg;
	}

	public void setAssistDimensionOrg(Long assistDimensionOrg) {
		this.assistDimensionOrg = assistDimensionOrg;
	}
}
