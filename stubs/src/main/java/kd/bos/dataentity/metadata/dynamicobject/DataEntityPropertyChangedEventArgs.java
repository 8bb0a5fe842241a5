// Stand-in for the platform's DataEntityPropertyChangedEventArgs: the change of one property's value on a row.
package kd.bos.dataentity.metadata.dynamicobject;

import java.beans.PropertyChangeEvent;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityPropertyChangedEventArgs extends PropertyChangeEvent {
	private static final long serialVersionUID = 1L;

	private final transient IDataEntityProperty property;

	public DataEntityPropertyChangedEventArgs(Object dataEntity, IDataEntityProperty property, Object oldValue,
			Object newValue) {
		super(dataEntity, property.getName(), oldValue, newValue);
		this.property = property;
	}

	public IDataEntityProperty getProperty() {
		return property;
	}

	public Object getDataEntity() {
		return getSource();
	}
}
