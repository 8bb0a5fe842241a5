/*
 * Stores only the names of the three sibling fields that hold longitude, latitude and address. It
 * resolves each name to the real property on the same parent entity when asked. The names are set
 * through the serialized attributes, and the get...Prop methods then look them up in getParent().
 * Those methods therefore need the property to be attached to a parent type already.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.script.annotations.KSObject;

/**
 * 地理位置属性：经度、纬度及地址分别存于同一实体上的三个字段
 */
@KSObject
public class GeoPointProp extends FieldProp {

	private static final long serialVersionUID = 1836459027461835204L;

	private String longitudeField;
	private String latitudeField;
	private String addressField;

	@SimplePropertyAttribute
	public String getLongitudeField() {
		return longitudeField;
	}

	public void setLongitudeField(String longitudeField) {
		this.longitudeField = longitudeField;
	}

	@SimplePropertyAttribute
	public String getLatitudeField() {
		return latitudeField;
	}

	public void setLatitudeField(String latitudeField) {
		this.latitudeField = latitudeField;
	}

	@SimplePropertyAttribute
	public String getAddressField() {
		return addressField;
	}

	public void setAddressField(String addressField) {
		this.addressField = addressField;
	}

	public IDataEntityProperty getLongitudeProp() {
		// The property is looked up on every call rather than cached, so changing longitudeField
		// takes effect immediately.
		return getParent().getProperty(longitudeField);
	}

	public IDataEntityProperty getLatitudeProp() {
		return getParent().getProperty(latitudeField);
	}

	public IDataEntityProperty getAddressProp() {
		return getParent().getProperty(addressField);
	}
}
