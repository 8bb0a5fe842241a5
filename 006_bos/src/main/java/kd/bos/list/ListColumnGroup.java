/*
 * Holds a column group's localized name, a visibility setting and a parent view key as plain
 * properties, with nothing computed between them.
 */
package kd.bos.list;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.form.container.Container;

/**
 * A group of list columns under one header.
 */
public class ListColumnGroup extends Container {

	private LocaleString name;

	/**
	 * Starts at 11 rather than the int default of zero, so a group built without a setting keeps
	 * 11.
	 */
	private int visible = 11;

	private String parentViewKey;

	@SimplePropertyAttribute
	public LocaleString getName() {
		return name;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}

	@SimplePropertyAttribute
	public int getVisible() {
		return visible;
	}

	public void setVisible(int visible) {
		this.visible = visible;
	}

	public String getParentViewKey() {
		return parentViewKey;
	}

	public void setParentViewKey(String parentViewKey) {
		this.parentViewKey = parentViewKey;
	}
}
