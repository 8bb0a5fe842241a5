/*
 * Holds a private static helper for control metadata. It reads the type key from a property's
 * editor map, treating a null type as "text", and returns a new HashMap.
 */
package kd.bos.newdevportal.entity.designer.propedit;

import java.util.HashMap;
import java.util.Map;

import kd.bos.metadata.domainmodel.Property;

/**
 * 
 * 画布实体元素类型创建器
 * 
 */


public class EntityUIElementCreator {
	
	
	private static Map<String, Object>  _createCtlMeta(Property prop) {
		
		Map<String, Object> data = new HashMap<>();					
		
		
		prop.getPropertyName();
		
		Map<String, Object> edit =  prop.getEditor();				
		// A null type value becomes "text"; any other value is used through its toString.
		String type = edit.get("type") == null ? "text": edit.get("type").toString();
		
		switch(type) {
		case "text":
		case "edit":
		case "combo":
		case "ecombo":
		case "btnedit":
		case "checkbox":
		case "daterange":
			
		}
		
		
		return data;
	}
	
}
