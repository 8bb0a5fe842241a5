package kd.bos.metadata.entity.commonfield;

import java.util.Map;

/**
 * A combo field shown as a group of radio buttons.
 */
public class RadioField extends ComboField {

	private String item;

	private String group;

	/**
	 * The value the radio button stands for; the group's value is that of its chosen button.
	 */
	public void setItems(String item) {
		this.item = item;
	}

	/**
	 * The key of the radio group the button belongs to.
	 */
	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	@Override
	public Map<String, Object> createEditor() {
		Map<String, Object> editor = super.createEditor();
		editor.put("type", "radiogroup");
		if (item != null) {
			editor.put("value", item);
		}
		if (group != null) {
			editor.put("group", group);
		}
		return editor;
	}
}
