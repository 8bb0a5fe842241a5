/*
 * Pairs a column index in a row set with the property that value is written to.
 */
package kd.bos.list.query;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * 行集字段到返回实体属性的映射：字段序号与其写入的属性
 */
public class Mapper {

	public int index;

	public IDataEntityProperty property;
}
