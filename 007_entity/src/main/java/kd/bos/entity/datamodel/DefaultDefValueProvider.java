/*
 * Answers default-value queries directly from field metadata. Plain fields and base-data fields
 * return their designed default, and any other handle returns null. The app id comes from the
 * model's main entity type, and an organisation field's default follows the change that triggered
 * the call.
 */
package kd.bos.entity.datamodel;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldDefValue;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.OrgProp;

/**
 * 默认的默认值提供者：取字段自身设计的默认值；关联组织变化时，组织字段取变化后的组织
 */
public class DefaultDefValueProvider implements IDefValueProvider {

	@Override
	public Object getDefValue(IFieldHandle fieldProp) {
		// Only FieldProp and BasedataProp are checked; a handle of any other kind falls through to
		// null, even if getDefValue2 gives it a default setting.
		if (fieldProp instanceof FieldProp) {
			return ((FieldProp) fieldProp).getDefValue();
		} else if (fieldProp instanceof BasedataProp) {
			return ((BasedataProp) fieldProp).getDefValue();
		}
		return null;
	}

	@Override
	public FieldDefValue getDefValue2(IFieldHandle fieldProp) {
		return fieldProp.getDefValue2();
	}

	@Override
	public String getAppId(IDataModel model) {
		MainEntityType entityType = model.getDataEntityType();
		// A model with no entity type yields a null app id rather than failing.
		return entityType == null ? null : entityType.getAppId();
	}

	@Override
	public Object getOrgDefValue(IDataModel model, OrgProp orgProp, ChangeData changeData) {
		// The organisation field simply takes the new value carried by the change.
		return changeData.getNewValue();
	}
}
