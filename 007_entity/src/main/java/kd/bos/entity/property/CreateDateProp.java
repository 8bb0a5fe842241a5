/*
 * Creation-time field that defaults to the current time, both when the data model applies defaults
 * and when a value is read from a record not loaded from the database.
 */
package kd.bos.entity.property;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.ICreateTimeProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

@KSObject
public class CreateDateProp extends DateTimeProp implements ICreateTimeProperty {

	private static final long serialVersionUID = 6061528538922980348L;

	public CreateDateProp() {
		_hasDefaultValue =true;
	}
	
	@KSMethod
	public void applyDefaultValue(IDataModel model, DynamicObject dataEntity, int rowIndex) {
		
		Date now = new Date();
		model.setValue(this,dataEntity, now);
	}

	@Override
	public Object getDTValueFast(DynamicObject dataEntity) {
		Object v = super.getDTValueFast(dataEntity);
		// 如果未从数据库加载出来，且变量为空（可能来自api设置），则从默认值获取
		if (v == null && !dataEntity.getDataEntityState().getFromDatabase()) {
			// Writes now and re-reads through super, so later reads return the same stored
			// timestamp instead of a new one.
			this.setDTValueFast(dataEntity, new Date());
			v = super.getDTValueFast(dataEntity);
		}
		return v;
	}

}
