// Stand-in for the platform's PropertyChangedArgs: the field that changed and its changes.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * Raised before and after a field value changes; the source is the changed property.
 */
public class PropertyChangedArgs extends EventObject {

	private static final long serialVersionUID = 1L;

	private final IDataEntityProperty property;
	private final ChangeData[] changeSet;

	public PropertyChangedArgs(IDataEntityProperty property, ChangeData[] changeSet) {
		super(property);
		this.property = property;
		this.changeSet = changeSet;
	}

	public IDataEntityProperty getProperty() {
		return property;
	}

	public ChangeData[] getChangeSet() {
		return changeSet;
	}
}
