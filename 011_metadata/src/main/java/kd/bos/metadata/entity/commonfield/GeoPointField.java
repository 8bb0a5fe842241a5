/*
 * Describes a location field whose GeoPointProp is told which columns hold the latitude, longitude
 * and address. The client editor map gets only its type added, and the server side uses a
 * GeoPointEdit.
 */
package kd.bos.metadata.entity.commonfield;

import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.property.GeoPointProp;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.GeoPointEdit;

/**
 * A map location: the point itself, with its latitude, longitude and address in columns of their
 * own.
 */
public class GeoPointField extends Field<GeoPointProp> {

	/**
	 * These column names are copied onto the prop as they stand; none is checked for null or blank
	 * here.
	 */
	private String latitudeFieldName;
	private String longitudeFieldName;
	private String addressFieldName;

	@SimplePropertyAttribute
	public String getLatitudeFieldName() {
		return latitudeFieldName;
	}

	public void setLatitudeFieldName(String latitudeFieldName) {
		this.latitudeFieldName = latitudeFieldName;
	}

	@SimplePropertyAttribute
	public String getLongitudeFieldName() {
		return longitudeFieldName;
	}

	public void setLongitudeFieldName(String longitudeFieldName) {
		this.longitudeFieldName = longitudeFieldName;
	}

	@SimplePropertyAttribute
	public String getAddressFieldName() {
		return addressFieldName;
	}

	public void setAddressFieldName(String addressFieldName) {
		this.addressFieldName = addressFieldName;
	}

	@Override
	protected GeoPointProp createDynamicProperty() {
		return new GeoPointProp();
	}

	@Override
	protected void setDynamicProperty(GeoPointProp prop) {
		// The shared settings are applied first, then the three column names.
		super.setDynamicProperty(prop);
		prop.setLatitudeField(latitudeFieldName);
		prop.setLongitudeField(longitudeFieldName);
		prop.setAddressField(addressFieldName);
	}

	@Override
	public Map<String, Object> createEditor() {
		Map<String, Object> editor = super.createEditor();
		// The three column names are not put into the editor map; only the type is added to what
		// the base builds.
		editor.put("type", "geopoint");
		return editor;
	}

	@Override
	protected FieldEdit createServerEditor() {
		return new GeoPointEdit();
	}
}
