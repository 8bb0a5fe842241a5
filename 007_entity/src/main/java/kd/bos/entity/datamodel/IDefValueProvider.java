package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.property.FieldDefValue;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.OrgProp;

/**
 * 字段默认值提供者：数据模型新建数据时按它取各字段的默认值
 */
public interface IDefValueProvider {

	/**
	 * 字段的默认值（常量、主键或编码），没有时返回null
	 */
	Object getDefValue(IFieldHandle fieldProp);

	/**
	 * 字段的默认值设置（变量、函数、表达式），没有时返回null
	 */
	FieldDefValue getDefValue2(IFieldHandle fieldProp);

	/**
	 * 数据模型所属的应用
	 */
	String getAppId(IDataModel model);

	/**
	 * 关联组织变化后组织字段的默认值，没有时返回null
	 */
	Object getOrgDefValue(IDataModel model, OrgProp orgProp, ChangeData changeData);
}
