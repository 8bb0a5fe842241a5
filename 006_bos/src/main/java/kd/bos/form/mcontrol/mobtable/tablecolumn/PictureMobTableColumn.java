/*
 * Column whose editor type defaults to picture. It always writes the display mode under dm, even
 * when null, replacing any dm entry from the editor metadata.
 */
package kd.bos.form.mcontrol.mobtable.tablecolumn;

import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.script.annotations.KSMethod;

public class PictureMobTableColumn extends MobTableColumn {
	
	private String displayMode;

	@KSMethod
	@SimplePropertyAttribute
	public String getDisplayMode() {
		return displayMode;
	}

	public void setDisplayMode(String displayMode) {
		this.displayMode = displayMode;
	}

	@Override
	protected Map<String, Object> createEditor() {
		Map<String, Object> editor=super.createEditor();
		editor.putIfAbsent("type", "picture");
		editor.put("dm", getDisplayMode());
		return editor;
	}
       
}
