/*
 * Turns query result rows into dynamic objects of a list's return type. getDynamicObjectCollection
 * first matches each row-set column to a return-type property. It then copies each row's values
 * into a new object. Finally it loads referenced data for the whole collection.
 */
package kd.bos.list.query.impl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.property.BasedataProp;
import kd.bos.list.query.Mapper;

/**
 * 查询行转为列表返回实体的数据包：按字段名写入同名属性（基础资料写入其主键属性），再加载引用数据
 */
public class DataSetMapper {

	private final DynamicObjectType returnType;
	private final RowMeta rowMeta;
	private final List<Row> rows;

	public DataSetMapper(MainEntityType mainEntityType, DynamicObjectType returnType, RowMeta rowMeta, List<Row> rows,
			List<ListField> pkListFields) {
		this.returnType = returnType;
		this.rowMeta = rowMeta;
		this.rows = rows;
	}

	public DynamicObjectCollection getDynamicObjectCollection() {
		List<Mapper> mappers = new ArrayList<>();
		for (int i = 0; i < rowMeta.getFieldCount(); i++) {
			String name = rowMeta.getFieldName(i);
			IDataEntityProperty property = returnType.getProperty(name);
			if (property == null) {
				// A column named with dots, such as a.b, is tried again as a_b; a column that
				// matches neither spelling is skipped.
				property = returnType.getProperty(name.replace('.', '_'));
			}
			if (property == null) {
				continue;
			}
			Mapper mapper = new Mapper();
			mapper.index = i;
			// For a base data property the column holds only its key, so the value goes to the
			// property's ref id property and the reference load at the end fills in the base data
			// object.
			mapper.property = property instanceof BasedataProp ? ((BasedataProp) property).getRefIdProp() : property;
			mappers.add(mapper);
		}
		DynamicObjectCollection collection = new DynamicObjectCollection(returnType, null);
		for (Row row : rows) {
			DynamicObject obj = new DynamicObject(returnType);
			for (Mapper mapper : mappers) {
				mapper.property.setValueFast(obj, row.get(mapper.index));
			}
			collection.add(obj);
		}
		// References are loaded once over all objects instead of row by row.
		BusinessDataReader.loadRefence(collection.toArray(new DynamicObject[0]), returnType);
		return collection;
	}
}
