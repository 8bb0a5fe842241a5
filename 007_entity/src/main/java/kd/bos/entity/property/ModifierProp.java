/*
 * Makes the modifier field default to the current user and pairs it with a ModifierIdProp as its
 * reference id property.
 */
package kd.bos.entity.property;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

@KSObject
public class ModifierProp extends UserProp {

	private static final long serialVersionUID = -364140210546445083L;

	
	@Override
	@KSMethod
	public void applyDefaultValue(IDataModel model, DynamicObject dataEntity, int rowIndex) {
		// The request's user id is parsed as a long and loaded as reference data of the referenced
		// type; if nothing loads, the field keeps its current value.
		DynamicObject obj = model.loadReferenceData((DynamicObjectType) this.getComplexType(), Long.parseLong(RequestContext.get().getUserId()));
		if(obj != null)
		{
			model.setValue(this, dataEntity, obj);
		}
	}
	
	
	@Override
	public DynamicSimpleProperty createRefIDProp()
	{
		return new ModifierIdProp(true, this);
	}



}
