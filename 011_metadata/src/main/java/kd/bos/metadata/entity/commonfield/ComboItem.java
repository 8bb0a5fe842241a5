/*
 * Holds one option of a combo field as designer metadata; ComboField copies its value, caption,
 * image key and visibility into runtime items and into the client editor.
 */
package kd.bos.metadata.entity.commonfield;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid16;

/**
 * One choice of a combo field: the value stored, the caption shown, in seq order.
 */
public class ComboItem {

	private String id;
	private LocaleString caption;
	private String value;
	private String imageKey;
	private int seq;
	/**
	 * True by default, matching the declared default of the ItemVisible property.
	 */
	private boolean itemVisible = true;

	@SimplePropertyAttribute(isPrimaryKey = true)
	public String getId() {
		// A blank id, null or spaces, is replaced on first read with a new Uuid16. Every item
		// therefore has a key once getId is called, and keeps it unless setId changes it.
		if (StringUtils.isBlank(id)) {
			id = Uuid16.create().toString();
		}
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute
	public LocaleString getCaption() {
		return caption;
	}

	public void setCaption(LocaleString caption) {
		this.caption = caption;
	}

	@SimplePropertyAttribute
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@SimplePropertyAttribute
	public String getImageKey() {
		return imageKey;
	}

	public void setImageKey(String imageKey) {
		this.imageKey = imageKey;
	}

	@SimplePropertyAttribute
	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	@SimplePropertyAttribute(name = "ItemVisible")
	@DefaultValueAttribute("true")
	public boolean isItemVisible() {
		return itemVisible;
	}

	public void setItemVisible(boolean itemVisible) {
		this.itemVisible = itemVisible;
	}
}
