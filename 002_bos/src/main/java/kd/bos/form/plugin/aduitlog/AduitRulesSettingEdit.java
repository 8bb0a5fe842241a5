/*
 * Keeps the modify-fields combo of an audit-log rule in step with the chosen business object. When
 * bizobj changes, or the form loads with one set (possibly taken from the tree list's nodeId
 * parameter), setComboItems reads that entity's metadata and rebuilds the combo items. It also
 * rewrites the stored selection so that only entries still offered by the combo survive.
 * setComboItemsValue, getModifyFieldsValue and getModifyFieldsKey apply the same type and length
 * rules, so the labels, stored values and match keys line up.
 */
package kd.bos.form.plugin.aduitlog;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.LinkEntryType;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.utils.AduitLogParameterUtil;
import kd.bos.orm.query.QFilter;

/**
 * 数据管理-安全管理-审计日志
 * 
 * 审计日志规则配置-业务对象-修改字段属性动态联动
 */
public class AduitRulesSettingEdit extends AbstractFormPlugin {
	
	/**
	 * Stored value is a comma-led list such as ",Name(name),Entries.Qty(entry.qty),". Header
	 * fields appear as displayName(key) and entry fields as entryName.displayName(entryKey.key).
	 */
	private static final String MODIFYFIELDS = "modifyfields";
	private static final String BIZOBJ ="bizobj";	
	
	/**
	 * Only a change to bizobj is handled. A non-null object rebuilds the combo and shows the
	 * field, while clearing the object also clears the stored selection.
	 */
	@SuppressWarnings("all")
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		/**
		 * 业务对象变更后将所有字段填充到修改字段字段
		 */
		if(BIZOBJ.equalsIgnoreCase(e.getProperty().getName())){
			
			// Only the first change set is read, so the new value is the object picked in the
			// single bizobj field.
			DynamicObject bizObj = (DynamicObject)e.getChangeSet()[0].getNewValue();
			
			if(bizObj != null){
				// The entity id is the value of the basedata's number property. It is later passed
				// to EntityMetadataCache as the entity key.
				String entityId = bizObj.getString(((BasedataEntityType) bizObj.getDataEntityType()).getNumberProperty());
				setComboItems(entityId);
				getView().setVisible(true, new String[]{MODIFYFIELDS});
			}
			else {
				// 如果业务对象字段清空，那么动态设置修改字段内容为空
				getModel().setValue(MODIFYFIELDS, null);
			}
		}
	}
	
	/**
	 * Runs on every load, so a saved rule's combo items are rebuilt from current metadata rather
	 * than trusted as saved.
	 */
	@Override
	public void afterBindData(EventObject e) {
		// 新增时设置业务对象的值
		Object nodeId = getView().getFormShowParameter().getShowParameter().getCustomParam("nodeId");
		// nodeId is present only when the tree list opened this form from a bill node, which
		// presets the business object for a new rule.
		if(nodeId!=null) {
			getModel().setValue(BIZOBJ, nodeId);
		}
		
		// 每次加载表单时动态刷新修改字段
		DynamicObject monitoringobject = (DynamicObject)getModel().getValue(BIZOBJ);
		// Reads bizobj after the optional preset above, so a preset object also gets its combo
		// items.
		if(monitoringobject != null){
			String entityId = monitoringobject.getString(((BasedataEntityType) monitoringobject.getDataEntityType()).getNumberProperty());
			setComboItems(entityId);
		}
	}
	
	/**
	 * Builds the combo items from every field of the entity, then rewrites the selection. A
	 * previous entry is kept only if its key in parentheses still matches a field that qualifies
	 * under the same rules.
	 */
	@SuppressWarnings("all")
	private void setComboItems(String entityId){

		// 获取在设置中配置的审计日志字段最大长度
		int fieldMaxLength = AduitLogParameterUtil.getMonitoringFieldMaxLength();
		
		ComboEdit monitoringfields = (ComboEdit)getControl(MODIFYFIELDS);
		
		// 保存已经存在的修改字段属性
		List<String> modifyFieldsList = new ArrayList<String>(10); 
		
		// 遍历所有的修改字段属性至数组里，存在规则中或者需要添加该字段至审计日志时使用
		String modifyFields = (String)getModel().getValue(MODIFYFIELDS);
		// Stored text always starts with a comma, so element 0 of the split is empty and the loop
		// starts at 1. For example, ",A(a),E.B(e.b)," yields keys "a" and "e.b": each key is taken
		// from after the last "(" up to but not including the final character.
		if(modifyFields!=null){
			String[] modifyFieldsArr = modifyFields.split(",");
			
			for(int i=1; i<modifyFieldsArr.length; i++)
				modifyFieldsList.add(modifyFieldsArr[i].substring(modifyFieldsArr[i].lastIndexOf("(")+1, modifyFieldsArr[i].length()-1));
		}
				
		// 将该应用单据的所有属性写到修改字段属性中去
        Map<String, IDataEntityProperty> allFields = EntityMetadataCache.getDataEntityType(entityId).getAllFields();
        // Field keys come from getAllFields, so entry fields are walked together with header
        // fields.
        Iterator<Entry<String, IDataEntityProperty>> it =  allFields.entrySet().iterator();
        List<ComboItem> list = new ArrayList<ComboItem>(10);
        
        // 保存修改字段属性
        StringBuilder s = new StringBuilder();

        // The leading comma is what the parsing loop above skips. A lone "," afterwards means
        // nothing was kept, and the selection is then set to null.
        s.append(",");// 开头先加上逗号
        while(it.hasNext()) {
        	Entry<String, IDataEntityProperty> data = it.next();
        	String key = data.getKey();
        	
        	// 设置单据图片类型属性，将其隐藏(选中3种通用控件类型时不允许选择为审计日志修改字段属性)
        	setComboItemsValue(key, data, list, fieldMaxLength);
        	
        	// getModifyFieldsKey returns "" for excluded fields, so a field that is no longer
        	// allowed (wrong type, too long, link entry) drops out of the selection.
        	if(modifyFieldsList.contains(getModifyFieldsKey(key, data, fieldMaxLength))){
        		
        		// The rebuilt entry uses current display names, so a renamed field gets its new
        		// label while keeping its key.
        		String modifyFieldsValue = getModifyFieldsValue(key, data, fieldMaxLength);
            	
            	s.append(modifyFieldsValue);
            	s.append(",");
            }
        }
        
        // 填充修改字段到该实体的数据属性值
        monitoringfields.setComboItems(list);
        
        /**
         * 修改字段属性添加已经存在且可以选择控件，同理非可以选控件的在业务对象改变时应删除
         */
        if(",".equals(s.toString()))
        	getModel().setValue(MODIFYFIELDS, null);
        else 
        	getModel().setValue(MODIFYFIELDS, s);
	}
	
	/**
	 * The bizobj F7 only lists entities whose modeltype is BillFormModel or BaseFormModel.
	 */
	@SuppressWarnings("all")
	@Override
    public void registerListener(EventObject e) {
    	BasedataEdit monitoringobjectF7 = (BasedataEdit) getControl(BIZOBJ);
    	monitoringobjectF7.addBeforeF7SelectListener(beforeF7SelectEvent ->
    		beforeF7SelectEvent.addCustomQFilter(new QFilter("modeltype", "in", new String[] { "BillFormModel", "BaseFormModel" })));
        super.registerListener(e);
    }
	
	/**
	 * 处理需要启用审计日志记录对象字段的内容
	 */
	@SuppressWarnings("all")
	private void setComboItemsValue(String key, Entry<String, IDataEntityProperty> data, List<ComboItem> list, int fieldMaxLength) {
		// 字段来源于单据实体或者子单据体等的获取
		IDataEntityProperty value = data.getValue();
		// Adds at most one combo item for a field. The parent type decides between entry naming
		// (entryName.name(entryKey.key)) and header naming (name(key)).
		IDataEntityType parent = value.getParent();
		String parentKey = parent.getName();
		String parentName = parent.getDisplayName().toString();
		// Entries without a display name fall back to a fixed default label.
		if (StringUtils.isBlank(parentName)) {
			parentName = "单据体";
		}
		
		LocaleString name = value.getDisplayName();
		
		/**
		 * 单据图片类型属性，将其隐藏(选中3种通用控件类型时不允许选择为审计日志修改字段属性)
		 */
		if (((value instanceof PictureProp || value instanceof AttachmentProp) || value instanceof LargeTextProp)) {
			// Picture, attachment and large-text fields can never be chosen.
			return;
		}
		 
		/**
		 *  关联分录中的字段不处理
		 */
		else if (parent instanceof LinkEntryType) {
			// Checked before the EntryType branch, so link-entry fields are excluded even if their
			// type also passes that test.
			return;
		}
		 
		else if(parent instanceof EntryType) {
			// 若为分录中的字段那么在字段名字上也带上分录中的名字
			if (value instanceof TextProp) {
				// Text fields are offered only if their declared max length is within the
				// audit-log setting. For example, with a setting of 255, a length of 500 is left
				// out.
				int maxLength = ((TextProp) value).getMaxLenth();
				// 限制最大长度小于等于设定最大长度的进行保存
				if (maxLength <= fieldMaxLength) {  
					ComboItem item = new ComboItem(new LocaleString(parentName+"."+name.toString()), parentName+"."+name+"("+parentKey+"."+key+")");
			    	list.add(item);
				}
			}
			else if(name != null){
				// Non-text entry fields need a display name. Header fields below have no such
				// check.
				ComboItem item = new ComboItem(new LocaleString(parentName+"."+name.toString()), parentName+"."+name+"("+parentKey+"."+key+")");
			    list.add(item);
			}
		}
		else {
			// 单据字段属性
			if (value instanceof TextProp) {
				int maxLength = ((TextProp) value).getMaxLenth();
				// 限制最大长度小于等于设定最大长度的进行保存
				if (maxLength <= fieldMaxLength) { 
					ComboItem item = new ComboItem(name, name+"("+key+")");
			    	list.add(item);
				}
			}
			else {
				ComboItem item = new ComboItem(name, name+"("+key+")");
		    	list.add(item);
			}
		}
	}
	
	/**
	 * 处理修改字段的值显示内容
	 */
	@SuppressWarnings("all")
	private String getModifyFieldsValue(String key, Entry<String, IDataEntityProperty> data, int fieldMaxLength) {
		// Returns the same string used as the combo item value for the field, or "" when
		// setComboItemsValue would skip it.
		String v = "";
		
		// 字段来源于单据实体或者子单据体等的获取
		IDataEntityProperty value = data.getValue();
		IDataEntityType parent = value.getParent();
		String parentKey = parent.getName();
		
		String parentName = parent.getDisplayName().toString();
		// 单据体作为默认的单据分录名称
		if(StringUtils.isBlank(parentName)) parentName = "单据体";
		
		String name = value.getDisplayName().toString();
		
		// Exclusions and length limit match setComboItemsValue, so this text is always one of the
		// combo's values.
		if ((!(value instanceof PictureProp) && !(value instanceof AttachmentProp)) && !(value instanceof LargeTextProp)) {
			// 字段来源于单据实体或者子单据体等的获取
			
			// 关联分录中的字段不处理
			if (parent instanceof LinkEntryType)
				;

			// 若为分录中的字段那么在字段名字上也带上分录中的名字
			else if (parent instanceof EntryType) {
				if (value instanceof TextProp) {
					int maxLength = ((TextProp) value).getMaxLenth();
					// 限制最大长度小于等于设定最大长度的进行保存
					if (maxLength <= fieldMaxLength) {
						v = parentName + "." + name + "(" + parentKey + "." + key + ")";
					}
				} else {
					v = parentName + "." + name + "(" + parentKey + "." + key + ")";
				}
			}
			// 单据字段属性
			else {
				if (value instanceof TextProp) {
					int maxLength = ((TextProp) value).getMaxLenth();
					// 限制最大长度小于等于设定最大长度的进行保存
					if (maxLength <= fieldMaxLength) {
						v = name + "(" + key + ")";
					}
				} else {
					v = name + "(" + key + ")";
				}
			}
		}
		return v;
	}
	
	/**
	 * 处理修改字段的值存储内容
	 */
	@SuppressWarnings("all")
	private String getModifyFieldsKey(String key, Entry<String, IDataEntityProperty> data, int fieldMaxLength) {
		// Returns just the part in parentheses of the combo value. It is compared with the keys
		// parsed from the stored selection.
		String v = "";
		
		// 字段来源于单据实体或者子单据体等的获取
		IDataEntityProperty value = data.getValue();
		IDataEntityType parent = value.getParent();
		String parentKey = parent.getName();
		
		if ((!(value instanceof PictureProp) && !(value instanceof AttachmentProp)) && !(value instanceof LargeTextProp)) {
			// 字段来源于单据实体或者子单据体等的获取
			
			// 关联分录中的字段不处理
			if (parent instanceof LinkEntryType)
				;

			// 若为分录中的字段那么在字段名字上也带上分录中的名字
			else if (parent instanceof EntryType) {
				if (value instanceof TextProp) {
					int maxLength = ((TextProp) value).getMaxLenth();
					// 限制最大长度小于等于设定最大长度的进行保存
					if (maxLength <= fieldMaxLength) {
						// Entry fields are keyed entryKey.fieldKey, so same-named fields in
						// different entries stay distinct.
						v = parentKey + "." + key;
					}
				} else {
					v = parentKey + "." + key;
				}
			}
			// 单据字段属性
			else {
				if (value instanceof TextProp) {
					int maxLength = ((TextProp) value).getMaxLenth();
					// 限制最大长度小于等于设定最大长度的进行保存
					if (maxLength <= fieldMaxLength) {
						v = key;
					}
				} else {
					v = key;
				}
			}
		}
		return v;
	}
}
