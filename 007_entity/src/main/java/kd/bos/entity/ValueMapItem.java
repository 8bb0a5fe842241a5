/*
 * Describes one drop-down choice: its stored value, localized display name and image key. Each of
 * these is readable by scripts and saved as a simple property, and a visibility flag sits
 * alongside them.
 */
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * 下拉项：存储的值、显示的名称及图标
 */
@KSObject
public class ValueMapItem {

	private String imageKey;
	private String value;
	private LocaleString name;
	/**
	 * Defaults to visible, so items built by either constructor are shown until
	 * setItemVisible(false) is called.
	 */
	private boolean itemVisible = true;

	public ValueMapItem() {
	}

	public ValueMapItem(String imageKey, String value, LocaleString name) {
		this.imageKey = imageKey;
		this.value = value;
		this.name = name;
	}

	@KSMethod
	@SimplePropertyAttribute
	public String getImageKey() {
		return imageKey;
	}

	public void setImageKey(String imageKey) {
		this.imageKey = imageKey;
	}

	@KSMethod
	@SimplePropertyAttribute
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@KSMethod
	@SimplePropertyAttribute
	public LocaleString getName() {
		return name;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}

	/**
	 * 下拉项是否可见
	 */
	@SimplePropertyAttribute
	public boolean isItemVisible() {
		// Unlike the other getters, this one carries no KSMethod mark, so only the simple-property
		// annotation applies to it.
		return itemVisible;
	}

	public void setItemVisible(boolean itemVisible) {
		this.itemVisible = itemVisible;
	}
}
