/*
 * User reference field whose default is the current request user's record.
 */
package kd.bos.entity.property;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

@KSObject
public class CreaterProp extends UserProp {

	private static final long serialVersionUID = -6458468721340098951L;

	@KSMethod
	public void applyDefaultValue(IDataModel model, DynamicObject dataEntity, int rowIndex) {
		// The user id string is parsed to a long and loaded as this property's reference type; if
		// nothing is found the field keeps its value.
		DynamicObject obj =model.loadReferenceData(((DynamicObjectType)this.getComplexType()),Long.parseLong(RequestContext.get().getUserId()));
		if (obj!=null){
			model.setValue(this, dataEntity, obj);
		}
	}
}
