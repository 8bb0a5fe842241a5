/*
 * Strategy for reading the compare values of a saved filter row.
 */
package kd.bos.entity.filter;

import java.util.List;

/**
 * 取保存的过滤行的比较值
 */
public interface IFilterValueSetter {

	List<Object> getFieldValue(SimpleFilterRow filterRow);
}
