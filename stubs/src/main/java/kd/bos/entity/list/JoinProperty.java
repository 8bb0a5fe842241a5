// Stand-in for the platform's JoinProperty: a property of a query entity read through a join on another entity (its complex type).
package kd.bos.entity.list;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.IJoinProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;

public class JoinProperty extends DynamicComplexProperty implements IJoinProperty {
	private static final long serialVersionUID = 1L;

	public JoinProperty() {
	}

	public JoinProperty(String name, IDataEntityType joinType) {
		super(name, joinType);
	}
}
