/*
 * Column that builds a date editor, defaulting the type to date.
 */
package kd.bos.form.mcontrol.mobtable.tablecolumn;

import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.script.annotations.KSMethod;

public class DateMobTableColumn extends MobTableColumn{
	
	private String dateFormat;

	@KSMethod
	@SimplePropertyAttribute
	public String getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	@Override
	protected Map<String, Object> createEditor() {
		Map<String,Object> editor=super.createEditor();
		editor.putIfAbsent("type", "date");
		// The format is always written, even when null, and replaces any df entry from the editor
		// metadata, while an existing type is kept.
		editor.put("df",getDateFormat());
		return editor;
	}
      
}
