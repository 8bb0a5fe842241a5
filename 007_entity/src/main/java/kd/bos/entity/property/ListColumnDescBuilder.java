/*
 * Builds list column descriptors for columns that show a property of a referenced basedata record.
 * It resolves the referenced property from the column's dotted key and clones the column with the
 * key shortened. It then asks that property for its own descriptor and wraps it in a single- or
 * multi-basedata descriptor, depending on the field's class.
 */
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.BaseDataColumnDesc;
import kd.bos.entity.list.column.MulBaseDataColumnDesc;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;

/**
 * 明细列定义创建
 */
class ListColumnDescBuilder {
	
	private IBasedataField basedataField = null;
	
	ListColumnDescBuilder(IBasedataField basedataField){
		this.basedataField = basedataField;
	}
	
	/**
	 * 创建明细列头定义
	 * @param col 列头定义
	 * @return 列定义，基础资料字段类型不支持时返回null
	 */
	AbstractColumnDesc createColumnDesc(ListField col) {
		
		if (col.getListFieldKey().isEmpty()) {
			return null;
		}
		String[] keys = col.getListFieldKey().split("\\.");
		IDataEntityProperty prop = null;
		// A key with no dot shows the basedata's display property; a missing display property is
		// reported as a business exception.
		if (keys.length == 1) {
			prop = basedataField.getDispProp();
			if (prop == null) {
				throw new KDBizException(BosErrorCode.fieldNotExist, basedataField.getComplexType().getName(), "的显示属性，错误代码: FIELDNOTEXISTS000008");
			}
		}else{
			List<String> propNames = new ArrayList<>(10);
			for (int i = 0; i < keys.length; i++) {
				propNames.add(keys[i]);
			}
			
			// Leading segments are dropped until one equals the field name. For example,
			// "entry.item.number" with field "item" leaves ["item", "number"], and "number" is
			// looked up in the referenced type. Only the segment right after the field name is
			// used.
			while (!propNames.get(0).equals(basedataField.getName())) {
				propNames.remove(0);
			}
			
			if (propNames.size() > 1) {
				prop = ((MainEntityType)basedataField.getComplexType()).findProperty(propNames.get(1));
			}
			if (prop == null) {
				throw new KDBizException(BosErrorCode.fieldNotExist, basedataField.getComplexType().getName(), propNames.get(1) + "，错误代码: " + "FIELDNOTEXISTS000003");
			}
		}
		
		ListField listField = new ListField(col);	// 克隆一个列头定义
        // Only the first segment and its dot are cut: "item.number" becomes "number",
        // "entry.item.number" becomes "item.number", and "item" becomes "".
        int length = keys[0].length();
        if(col.getListFieldKey().substring(length).startsWith(".")){
        	length++;
        }
        String listFieldKey = col.getListFieldKey().substring(length);
        listField.setListFieldKey(listFieldKey);
        listField.setSrcFieldProp((IDataEntityProperty)basedataField);
        listField.setKey(prop.getName());
        listField.setFieldName(prop.getName());
        listField.setFieldProp(prop);

        // The inner descriptor comes from the referenced property; the wrapper keeps the original
        // column key and field property. Any other field class gets no descriptor.
        AbstractColumnDesc columnDesc = ((IFieldHandle)prop).getListColumnDesc(listField);
        if(basedataField instanceof BasedataProp) {
        	return new BaseDataColumnDesc(col.getKey(), (IDataEntityProperty)basedataField, col.getFieldProp(), columnDesc);
        }else if(basedataField instanceof MulBasedataProp) {
        	return new MulBaseDataColumnDesc(col.getKey(), (IDataEntityProperty)basedataField, col.getFieldProp(), columnDesc);
        }else {
        	return null;
        }
	}
}
