/*
 * Edits a geographic point that the model stores as three properties: longitude, latitude and
 * address. The point is exchanged with the client as one map keyed "lo", "la" and "ad".
 */
package kd.bos.form.field;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.GeoPointProp;
import kd.bos.form.BindingContext;

public class GeoPointEdit extends FieldEdit {
	@SuppressWarnings("unchecked")
	public void postBack(Object value, int rowIndex, int parentRowIndex) {
		Map<String, Object> gValue = (Map<String, Object>) value;
		GeoPointProp gProp = (GeoPointProp) getProperty();
		IDataEntityProperty loProp = gProp.getLongitudeProp();
		IDataEntityProperty laProp = gProp.getLatitudeProp();
		IDataEntityProperty adProp = gProp.getAddressProp();
		Object loValue = gValue.get("lo");
		Object laValue = gValue.get("la");
		Object adValue = gValue.get("ad");
		getModel().setValue(loProp.getName(), loValue, rowIndex, parentRowIndex);
		getModel().setValue(laProp.getName(), laValue, rowIndex, parentRowIndex);
		getModel().setValue(adProp.getName(), adValue, rowIndex, parentRowIndex);
	}

	/**
	 * Builds the client map from the three properties of the bound entity, one key per property.
	 */
	protected Object getFieldValue(BindingContext bctx) {
		GeoPointProp gProp = (GeoPointProp) getProperty();
		IDataEntityProperty loProp = gProp.getLongitudeProp();
		IDataEntityProperty laProp = gProp.getLatitudeProp();
		IDataEntityProperty adProp = gProp.getAddressProp();
		Map<String, Object> gValue = new HashMap(3);
		Object dataEntity = bctx.getDataEntity();
		gValue.put("lo", loProp.getValue(dataEntity));
		gValue.put("la", laProp.getValue(dataEntity));
		gValue.put("ad", adProp.getValue(dataEntity));
		return gValue;
	}
}
