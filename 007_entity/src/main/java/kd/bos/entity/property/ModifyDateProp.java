/*
 * Fills the modification time with the current time, both as the default value and when a record
 * not loaded from the database is read with no value yet.
 */
package kd.bos.entity.property;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IModifyTimeProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * <P>Description: 修改日期属性
 * 
 * 
 * <p>
 */
@KSObject
public class ModifyDateProp extends DateTimeProp implements IModifyTimeProperty {

	private static final long serialVersionUID = 2476314061001053813L;

	public ModifyDateProp(){
		this._hasDefaultValue = true;
	}
	
	/**
	 * 默认值为当前时间
	 * 
	 */
	@Override
	@KSMethod
	public void applyDefaultValue(IDataModel model, DynamicObject dataEntity, int rowIndex) {
		Date now = new Date();
		model.setValue(this, dataEntity, now);
	}

	/**
	 * 快速获取值，非数据库加载的空值补为当前时间.
	 */
	@Override
	public Object getDTValueFast(DynamicObject dataEntity) {
		Object v = super.getDTValueFast(dataEntity);
		// Records loaded from the database keep their null; others get the current time stored and
		// re-read through the parent, so the returned value is what was stored.
		if( v == null && !dataEntity.getDataEntityState().getFromDatabase() ){
			setDTValueFast(dataEntity, new Date());
			v = super.getDTValueFast(dataEntity);
		}
		return v;
	}
}
