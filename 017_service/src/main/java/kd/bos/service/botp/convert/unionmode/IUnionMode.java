/*
 * Defines how one field's values are combined across several source rows. An implementation holds
 * an IGetValueMode that reads a single row's value, and getValue applies it across the rows to
 * build the combined result. create maps a FieldSumType to a new strategy instance; the value mode
 * still has to be set on it before getValue is called.
 */
package kd.bos.service.botp.convert.unionmode;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.botp.FieldSumType;
import kd.bos.service.botp.convert.getvaluemode.IGetValueMode;

/**
 * 字段累计方式接口<br/>
 */
public interface IUnionMode {

	/**
	 * 字段取值模式<br/>
	 * 
	 * @return 取值模式
	 */
	IGetValueMode getValueMode();

	/**
	 * 设置字段取值模式<br/>
	 * 
	 * @param valueMode 字段取值模式
	 */
	void setValueMode(IGetValueMode valueMode);

	/**
	 * 通过引用规则获取聚合之后的字段值<br/>
	 * 
	 * @param fldProperties 字段取值的属性
	 * @param sourceRows    字段取值的行集合
	 * @return 聚合之后的值
	 */
	Object getValue(Map<String, DynamicProperty> fldProperties, List<DynamicObject> sourceRows);

	/**
	 * 获取模式类型的实例<br/>
	 * 
	 * @param sumType 汇总类型
	 * @return 对应汇总类型的实例
	 */
	static IUnionMode create(FieldSumType sumType) {

		IUnionMode unionMode = null;

		switch (sumType) {
		case First:
			unionMode = new GetFirstValue();
			break;
		case Sum:
			unionMode = new GetSumValue();
			break;
		case Average:
			unionMode = new GetAverageValue();
			break;
		case Count:
			unionMode = new GetCountValue();
			break;
		case Max:
			unionMode = new GetMaxValue();
			break;
		case Min:
			unionMode = new GetMinValue();
			break;
		case Join:
			unionMode = new GetJoinValue();
			break;
		// Sum types without their own case fall back to the first-value strategy, the same as
		// First.
		default:
			unionMode = new GetFirstValue();
			break;
		}

		return unionMode;
	}
}
