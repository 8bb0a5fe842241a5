/*
 * Contract for a table column: field key, caption, width and a visibility string, a numeric form
 * of the visibility, a method that produces the column as a map, and a settable custom editor map.
 */
package kd.bos.form.mcontrol.mobtable.tablecolumn;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public interface IMobTableColumn {
	
	public String getFieldKey();
	
	public void setFieldKey(String key);
		
	public LocaleString getCaption();
		
	public void setCaption(LocaleString caption);
		
	public LocaleString getWidth();
		
	public void setWidth(LocaleString width);
		
	public String getVisible();
	
	public void setVisible(String visible);
	
	public String getMobTableField();
	
	public int getVisibleValue();
	
	public Map<String,Object> createColumn();
	
	Map<String,Object> getCustomEditor();
	
	void setCustomEditor(Map<String,Object> customEditor);
}
