/*
 * Column whose editor type defaults to attachment field unless the editor metadata already sets a
 * type.
 */
package kd.bos.form.mcontrol.mobtable.tablecolumn;

import java.util.Map;

/**
 * 移动端附件字段
 *
 */
public class AttachmentMobTableColumn extends MobTableColumn {

	@Override
	protected Map<String, Object> createEditor() {
		Map<String, Object> editor=super.createEditor();
		editor.putIfAbsent("type", "attachmentfield");
		return editor;
	}
}
