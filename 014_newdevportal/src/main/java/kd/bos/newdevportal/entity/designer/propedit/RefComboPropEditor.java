/*
 * Builds dropdown options from a list kept in item data, as described by the editor's ref map. In
 * that map, name is the key of the list and displayItem gives the keys to use for the caption and
 * the value. The type entityparentitem reads the list from the parent item's data instead of the
 * current item's.
 */
package kd.bos.newdevportal.entity.designer.propedit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.field.ComboItem;

public class RefComboPropEditor extends ComboPropEditor {

	@Override
	protected List<ComboItem> getComboItem() {
		
		List<ComboItem> list = new ArrayList<>();
		
		Map<String,Object> map = (Map<String,Object>) this.propParams.getEditor().get("ref");
		       
		String type = (String) map.get("type");
		
		String name = (String) map.get("name");
		
		Map<String,Object> displayItem = (Map<String,Object>) map.get("displayItem");
	
		displayItem.get("captionp");
		displayItem.get("statuskey");
		
		Object comboSrc = null;
		
		if("entityparentitem".equals(type)) {
				
			String pid =  meta.getItemById((String)entityItemData.get("Id")).getParentId();
			
			// Without a parent id there is no source list, so an empty option list is returned.
			if(StringUtils.isBlank(pid)) {
				
				return list;
			}else {

				
				 comboSrc  = this.allItemDatas.get(pid).get(name);

			}		
		}else {
			 comboSrc = this.entityItemData.get(name);			
		}
		
		
		// Only a list source produces options.
		if(comboSrc instanceof List) {
			
			List<Map<String,Object>> oItems = (List<Map<String,Object>>) comboSrc;		   
		    for(Map<String,Object> it : oItems) {
		    	
		    	Object caption = it.get(displayItem.get("caption"));
		    	Object v = it.get(displayItem.get("value"));
		    	 
		    	// An entry whose value is null is skipped. For example, with displayItem
		    	// {caption:"name", value:"id"}, the entry {name:"A", id:7} gives caption A and
		    	// value "7". A missing caption shows as "null".
		    	if(v != null) {
		    	  list.add(new ComboItem(new LocaleString(String.valueOf(caption)), v.toString()));
		    	}
		    }
		    
		} else if(comboSrc instanceof Map){
			
		}	
		
		
		return list;
	}
	

}
