// Stand-in for the platform's QSIdentifierExpr: a bare name (a variable or constant) in a query entity's condition.
package kd.bos.entity.mulentities.expr;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class QSIdentifierExpr {

	private String identifier;

	@SimplePropertyAttribute
	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
}
