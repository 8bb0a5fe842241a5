/*
 * Column that builds a time editor, defaulting the type to time.
 */
package kd.bos.form.mcontrol.mobtable.tablecolumn;

import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.script.annotations.KSMethod;

public class TimeMobTableColumn extends MobTableColumn{
	
	private String timeFormat;

	@KSMethod
	@SimplePropertyAttribute
	public String getTimeFormat() {
		return timeFormat;
	}

	public void setTimeFormat(String timeFormat) {
		this.timeFormat = timeFormat;
	}

	@Override
	protected Map<String, Object> createEditor() {
		Map<String,Object> editor=super.createEditor();
		editor.putIfAbsent("type", "time");
		// The time format goes under df, the same key the date column uses, and always overwrites
		// any value from the metadata, null included.
		editor.put("df", getTimeFormat());
		return editor;
	}
}
