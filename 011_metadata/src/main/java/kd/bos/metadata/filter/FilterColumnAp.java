/*
 * Holds the field name bound to one filter column. After the inherited simple properties are set,
 * it copies that field name onto a runtime FilterColumn and uses the item name as the caption.
 */
package kd.bos.metadata.filter;

import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.filter.FilterColumn;
import kd.bos.form.container.Container;
import kd.bos.metadata.form.ContainerAp;

/**
 * 过滤面板-过滤列基础元数据类
 *
 */
public class FilterColumnAp extends ContainerAp<FilterColumn> {
	private String fieldName;
	
	@SimplePropertyAttribute(name = "FieldName")
	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	
	@Override
	protected FilterColumn createRuntimeControl() {
		return new FilterColumn();
	}
	
	@Override
	protected void setRuntimeSimpleProperties(Container ctl){
		super.setRuntimeSimpleProperties(ctl);
		FilterColumn filterColumn = (FilterColumn) ctl;
		filterColumn.setCaption(this.getName());
		filterColumn.setFieldName(this.fieldName);
	}

	public void setProperties(Map<String, Object> entityTreeNode) {
			// Reads the field name from the tree node's "Id" entry. A missing key stores null, and
			// a value that is not a String fails the cast.
			setFieldName((String)entityTreeNode.get("Id"));				
	}
}
