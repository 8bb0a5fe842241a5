/*
 * Column whose editor type falls back to text when the editor metadata gives none.
 */
package kd.bos.form.mcontrol.mobtable.tablecolumn;

import java.util.Map;

/**
 * 文本字段
 *
 */
public class TextMobTableColumn extends MobTableColumn{

	@Override
	protected Map<String, Object> createEditor() {
		final String TEXT="text";
		Map<String,Object> editor=super.createEditor();
		editor.putIfAbsent("type", TEXT);
		return editor;
	}
}
