// Stand-in for the platform's QSPropExpr: a field of a query source in a query entity's condition, by its path.
package kd.bos.entity.mulentities.expr;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class QSPropExpr {

	private String propPath;

	@SimplePropertyAttribute
	public String getPropPath() {
		return propPath;
	}

	public void setPropPath(String propPath) {
		this.propPath = propPath;
	}
}
