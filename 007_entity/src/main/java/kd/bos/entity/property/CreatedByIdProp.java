/*
 * Long field holding the creating user's id, filled in on first read from the current request user
 * when a record built outside the database has no value or zero.
 */
package kd.bos.entity.property;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.ICreatedByProperty;

/**
 * 创建人ID属性
 */
public class CreatedByIdProp extends LongProp implements ICreatedByProperty {

	private static final long serialVersionUID = -1945901398781883757L;

	public CreatedByIdProp() {
	}

	/**
	 * Only this constructor marks the property as having a default value.
	 */
	public CreatedByIdProp(boolean isrefId) {
		super(isrefId);
		this._hasDefaultValue =true;
	}

	@Override
	public Object getDTValueFast(DynamicObject dataEntity) {
		Object v = super.getDTValueFast(dataEntity);
		// 如果未从数据库加载出来，且变量为空（可能来自api设置），则从默认值获取
		if ((v==null || v.equals(0L)) && !dataEntity.getDataEntityState().getFromDatabase()) {
			this.setDTValueFast(dataEntity, RequestContext.get().getUserId());
			v = super.getDTValueFast(dataEntity);
		}
		return v;
	}
}
