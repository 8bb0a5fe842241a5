/*
 * Shows a base-data value through its master record when the referenced type's master id type is
 * 2; other types use the parent's display value.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BasedataEntityType;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

@KSObject
public class MaterielProp extends BasedataProp {

	private static final long serialVersionUID = -2662508438008936354L;

	/**
	 * 获取基础资料对象的显示值.<br>
	 * 主数据类型为2时，取主数据参照属性的显示值。<br>
	 * 
	 * @param basedataObj
	 *            基础资料对象
	 * @return 显示值
	 */
	@Override
	@KSMethod
	public String getDisplayValue(Object basedataObj) {
		if (basedataObj == null)
			return null;

		BasedataEntityType type = (BasedataEntityType) this.getComplexType();
		if (type.getMasteridType() != 2)
			return super.getDisplayValue(basedataObj);

		// The found property is cast to MasterBasedataProp; when it is missing, the object's own
		// display value is used instead.
		MasterBasedataProp masteridProp = (MasterBasedataProp) type.findProperty(type.getMasteridPropName());
		if (masteridProp == null)
			return super.getDisplayValue(basedataObj);

		DynamicObject masterObj = (DynamicObject) masteridProp.getValue(basedataObj);
		return masteridProp.getDisplayValue(masterObj);
	}
}
