// Stand-in for the platform's FlexColumnDesc: the list column of a flex field, with the basedata field whose flex properties it shows.
package kd.bos.entity.list.column;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class FlexColumnDesc extends ColumnDesc {

	private final String basePropKey;

	public FlexColumnDesc(String key, IDataEntityProperty fieldProp, IDataEntityProperty srcFieldProp, String basePropKey) {
		super(key, fieldProp, srcFieldProp);
		this.basePropKey = basePropKey;
	}

	public String getBasePropKey() {
		return basePropKey;
	}
}
