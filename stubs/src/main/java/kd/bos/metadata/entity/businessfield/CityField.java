// Stand-in for the platform's CityField: a field holding a city, one of the administrative divisions of the base data, picked in a city editor.
package kd.bos.metadata.entity.businessfield;

import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.CityProp;
import kd.bos.form.field.CityEdit;
import kd.bos.form.field.FieldEdit;

public class CityField extends BasedataField {

	public CityField() {
		setBaseEntityId("bd_admindivision");
	}

	@Override
	protected BasedataProp createDynamicProperty() {
		return new CityProp();
	}

	@Override
	protected FieldEdit createServerEditor() {
		return new CityEdit();
	}
}
