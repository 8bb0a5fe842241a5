/*
 * Turns property metadata into a configured property editor. A static table maps the editor "type"
 * string to an editor class name, and the private lookup instantiates that class through
 * TypesContainer. The public overload then injects the property, item data, entity metadata, other
 * items' data and element type before returning the editor. createTemplateDataByElementType reuses
 * the bare lookup to collect each property's default value.
 */
package kd.bos.newdevportal.entity.designer.propedit;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.metadata.domainmodel.ElementType;
import kd.bos.metadata.domainmodel.Property;
import kd.bos.metadata.entity.EntityMetadata;

public class PropEditorFactory {
	
	/**
	 * Filled once at class load; the empty key maps to DefaultPropEditor, matching the blank-type
	 * case in the lookup.
	 */
	private static Map<String, String> map = new HashMap<>();
	
	static {
		
		/***
		 * 
		 * 根据前端传来的type 创建对应的属性编辑器
		 * 
		 */				
		map.put("text", TextPropEditor.class.getName());
		map.put("btnedit", BtneditPropEditor.class.getName());
		map.put("combo",   ComboPropEditor.class.getName());
		map.put("ecombo",  EcomboPropEditor.class.getName());
		map.put("checkbox",CheckboxPropEditor.class.getName());		
		map.put("daterange", DaterangePropEditor.class.getName());		
		map.put("decimal", DecimalPropEditor.class.getName());
		map.put("integer", IntergerPropEditor.class.getName());
		map.put("readonly", ReadOnlyPropEditor.class.getName());
		map.put("refcombo", RefComboPropEditor.class.getName());
		map.put("", DefaultPropEditor.class.getName());
	
	}
	

	public static IPropEditor getPropEditor(ElementType elementType,Property prop,Map<String,Object> item,EntityMetadata meta
			,Map<String,Map<String,Object>> otherItemDatas) {
		
       // The editor is configured through setters after it is created, so callers receive it with
       // every context field already set.
       AbstractPropEditor editor = getPropEditor(prop);

       editor.setEditotProp(prop);
       editor.setItemData(item);
       editor.setEntityMata(meta);
       editor.setAllItemDatas(otherItemDatas);
       editor.setElementType(elementType);
	   return editor;
	   
	}
	
	private static AbstractPropEditor getPropEditor(Property prop) {
		
		
		String type = "";
		
		// A read-only property always gets the read-only editor, whatever type its editor map
		// declares.
		if(prop.isReadOnly()) {
			type ="readonly";
		}
		else {
			
			// A null editor map gives "text" and a blank type gives ""; for example, a type of
			// "ecombo" resolves to EcomboPropEditor.
			type = prop.getEditor() == null  ? "text": StringUtils.isBlank(prop.getEditor().get("type")) ? ""
					:  prop.getEditor().get("type").toString() ;			
		}
				
		String className = map.get(type);		
		// Any type not in the table, such as a misspelled one, falls back to DefaultPropEditor
		// instead of failing.
		if(className == null) {
			
			className =  DefaultPropEditor.class.getName();
		}
		    
		return (AbstractPropEditor) TypesContainer
				.createInstance(className);		
	}
	

	
	/***
	 * 
	 * 依据元类型 创建模板数据
	 * 
	 * @param elementType
	 * @return
	 */
	public static Map<String,Object> createTemplateDataByElementType(ElementType elementType){
		
		
		Map<String,Object> data =  new HashMap<String,Object>(16);
		
		for(Property prop : elementType.getProperties()) {
			
			   // None of the context setters are called here, so each default comes from a bare
			   // editor instance.
			   AbstractPropEditor editor =  PropEditorFactory.getPropEditor(prop);  
	           Object v = editor.getDefaultValue();
	           // Entries are keyed by property name, so a repeated name keeps only the last
	           // property's default.
	           data.put(prop.getPropertyName(), v);			
		}
		
		return data;
	}
}
