/*
 * Implements a long-valued key field: default 0, stored as BIGINT, with new values from
 * DB.genGlobalLongId. Null or 0 counts as empty, and its estimated stored length is 8 bytes.
 */
package kd.bos.entity.property;

import java.sql.Types;

import kd.bos.db.DB;
import kd.bos.entity.validate.IValueComparator;
import kd.bos.script.annotations.KSObject;

/**
 * 长整型属性
 */
@KSObject
public class LongProp extends PKFieldProp {

	private static final long serialVersionUID = -2313602692096014617L;

	public LongProp() {
		super();
		this._defaultValue = 0L;
		this.compareGroupID = "0,1,4";
		this.defaultCompareTypeId = "67";
		this.defaultMultiCompareTypeId = "17";
		this.filterControlType = "text";
	}
	
	/**
	 * Sets only the 0 default; filter and compare settings stay as the superclass leaves them.
	 */
	public LongProp(boolean isrefId) {
		super(isrefId);
		this._defaultValue = 0L;
	}

	/**
	 * 属性的实际类型
	 * 
	 * @return 属性的实际类型
	 */
	@Override
	public Class<?> getPropertyType() {

		return long.class;
	}

	/**
	 * 定义该属性的数据库类型
	 * 
	 * @return 数据库类型
	 */
	@Override
	public int getDbType() {

		return Types.BIGINT;
	}

	/**
	 * 属性值比较器
	 * 
	 * @return 比较器
	 */
	@Override
	public IValueComparator getValueComparator() {
		
		return new IValueComparator() {
			@Override
			public boolean isEmpty(Object o)
			{
				// Zero counts as empty as well as null, matching the 0 default.
				return o == null || (Long) o == 0;
			}
		};
	}

	/**
	 * 生成本属性的值
	 * 
	 * @return 值
	 */
	@Override
	public Object genPKValue() {
		
		return DB.genGlobalLongId();
	}

	/**
	 * 获取该属性保存的估计长度.
	 * 
	 * @return 估计长度
	 */
	@Override
	public long getEstimatedLen() {

		return Long.SIZE / 8L; // 固定8字节

	}
	
	
}
